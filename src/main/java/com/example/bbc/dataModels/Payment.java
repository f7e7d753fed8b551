/*
 * Serializable payment line: type, amount, rest, voucher and card terminal details. It also
 * declares enums for voucher states and ticket, row and receipt types.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Payment implements Serializable {

    public Integer PaymentTypeId, VoucherGeneratorId;
    public String VoucherCode, Name, Ticket, STAN, TerminalId, PAN;
    public Double Amount, Rest;

    /**
     * Annotated so Gson skips OperationType in both directions when exposure filtering is on.
     */
    @Expose(serialize = false, deserialize = false)
    public String OperationType;
    public VoucherInfo VoucherInfo;
    public PaymentType PaymentType;

    public enum VoucherStates {Creation, Redemption}

    public enum TicketType {Receipt, Refund, AdvancePayment, FinancialVoucher, ChangeVoucherToMoney, ReturnAdvance}

    public enum TicketRowTypes {Product, ReturnProduct, Subtotal, GeneralDiscount, ExtraInformation, GiftCard}

    public enum ReceiptType {ShoppingCart, WorkOrder}
}
