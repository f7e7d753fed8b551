/*
 * Response wrapper that pairs a code and message with a transaction payload.
 */
package com.example.bbc.dataModels;

public class CashmaticTransactionResponse {
    public Integer code;
    public String message;
    public CashmaticTransaction data;
}
