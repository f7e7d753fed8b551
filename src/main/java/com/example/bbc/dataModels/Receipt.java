/*
 * Serializable receipt header with store, numbers, totals, fiscal data, contact and payments, plus
 * helpers that total amounts using the transaction sign.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Receipt implements Serializable {

    public UUID ReceiptId, contactId, orderId, InvoiceContactId;
    public Integer StoreId, ReceiptNumber, ZReportNumber, CashRegister, TransactionSign, DiningTableId;
    public Double TotalAmount, DiscountValue;
    public String ReceiptBarcode, FiscalCode, FiscalPrinterSN, ReceiptLines, InvoiceNumber;
    /**
     * Starts empty rather than null.
     */
    public String receiptType = "";
    public Date Day;
    public Date CreateTime;

    /**
     * Gson reads and writes this field under the JSON key Contacts2.
     */
    @SerializedName("Contacts2")
    public Contact Contact;

    public List<ReceiptPayment> ReceiptPayments = new ArrayList<>();
    public Boolean HasLotteryCode = false;

    public Receipt() {
    }

    /**
     * A null sign counts as +1. Example: TotalAmount 10 with sign -1 gives -10. TotalAmount must
     * be non-null.
     */
    public double getTotalAmount() {
        int sign = this.TransactionSign != null ? this.TransactionSign : 1;
        return this.TotalAmount * sign;
    }

    /**
     * Adds the signed totals; an empty list gives 0. Example: 10 plus a refund of 4 with sign -1
     * gives 6.
     */
    public static double getReceiptsTotalAmount(List<Receipt> receipts) {
        double total = 0d;

        for (Receipt receipt : receipts)
            total += receipt.getTotalAmount();

        return total;
    }
}
