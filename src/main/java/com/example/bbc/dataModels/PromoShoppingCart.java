/*
 * Cart sent for promotion and payment handling: items, vouchers, payments, effects and receipt or
 * fiscal identifiers. Its two methods turn it into a credit note by changing the sign and the row
 * values.
 */
package com.example.bbc.dataModels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PromoShoppingCart {

    public List<PromoCartItem> Items = new ArrayList<>();
    public List<String> Vouchers = new ArrayList<>();
    public List<Payment> Payments = new ArrayList<>();
    public List<Effect> Effects = new ArrayList<>();

    public ShoppingCart.PayMethod paymentMethod;
    public int SplitPayments;

    public Boolean SplitPaymentsPrintSeparateFiscalReceipt;
    public Double RestValue;
    public String ClientFiscalCode;
    public UUID CashierUserId, contactId, ContactId, FidelityCardId;
    public Integer StoreId, CashRegister, ReceiptFiscalNumber, ZReportNumber, CreditNoteNumber,
            TransactionNumber, TransactionSign;
    public String ClientCode, FiscalPrinterSN, BoardingPass, TransactionTime;

    public Contact contact;

    public Integer diningTableId;
    public Boolean HasLotteryCode, AllowSendToHealthInsurance;
    public boolean updateReceiptMovementVats = false;

    public PromoShoppingCart() {
    }

    /**
     * Sets the sign to -1 and makes every row type 2 with absolute quantity and net value.
     * Example: quantity -3 becomes 3. Each item's Quantity and NetRowValueVatIncluded must be
     * non-null.
     */
    public void convertToCreditNote() {

        this.TransactionSign = -1;
        for (PromoCartItem item : this.Items) {
            item.RowType = 2;
            item.Quantity = Math.abs(item.Quantity);
            item.NetRowValueVatIncluded = Math.abs(item.NetRowValueVatIncluded);
        }
    }

    /**
     * Multiplies each quantity by TransactionSign, which must be non-null. After
     * convertToCreditNote, quantity 3 becomes -3; a second call flips it back.
     */
    public void convertSetQuantitiesForCreditNote() {

        for (PromoCartItem item : this.Items) {
            item.Quantity = item.Quantity * this.TransactionSign;
        }
    }

    public enum payMethod {UNIQUE_ACCOUNT, MULTIPLE_ACCOUNTS, EQUAL_PARTS}
}
