/*
 * Payment of a receipt; Gson reads the JSON key "PosPaymentTypes" into the PosPaymentType field.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class ReceiptPayment implements Serializable {

    public UUID ReceiptId;
    public Double Amount;

    @SerializedName("PosPaymentTypes")
    public PaymentType PosPaymentType;
}
