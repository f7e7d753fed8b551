/*
 * Carries a transaction's UUID identifier together with its integer number.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class TransactionResponse {

    public UUID TransactionId;
    public Integer TransactionNumber;
}
