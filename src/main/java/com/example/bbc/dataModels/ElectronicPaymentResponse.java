/*
 * Card payment result with authorization, terminal and transaction details; IsTransactionOK starts
 * false until set.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.SerializedName;

public class ElectronicPaymentResponse {

    public String AuthorizationCode, CardType, Ticket, AcquirerId, TerminalId, TransactionDate, TransactionHHMM,
            SpecificCardType, IdOnline, TransactionMessage;

    public Boolean IsTransactionOK = false;

    /**
     * Gson maps the JSON key STAN here; without the annotation it would look for a key named Stan.
     */
    @SerializedName("STAN")
    public String Stan;

    @SerializedName("PAN")
    public String Pan;
}
