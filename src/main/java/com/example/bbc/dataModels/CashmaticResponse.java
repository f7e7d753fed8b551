/*
 * Response wrapper holding only a result code and message, with no data payload.
 */
package com.example.bbc.dataModels;

public class CashmaticResponse {
    public Integer code;
    public String message;
}
