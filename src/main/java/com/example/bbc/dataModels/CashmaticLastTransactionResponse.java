/*
 * Response wrapper that pairs a code and message with a last-transaction payload.
 */
package com.example.bbc.dataModels;

public class CashmaticLastTransactionResponse {
    public Integer code;
    public String message;
    public CashmaticLastTransaction data;
}
