/*
 * Sets out what a printer back end must provide: receipts, invoices, refunds, gift receipts,
 * vouchers, payment slips, Z reports and status. Every method returns void, so results reach the
 * caller only through the listener passed in. Extending Serializable allows an implementation to
 * be passed in serialized form.
 */
package com.example.bbc.interfaces;

import android.app.Activity;
import android.content.Context;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.VoucherInfo;

import java.io.Serializable;
import java.util.List;

public interface Printer extends Serializable
{
    void printVoucherNonFiscal(Activity activity, VoucherInfo voucherDetails, String logo, OnPrintListener onPrintListener);
    void printShoppingCartReceipt(Activity activity, ShoppingCart shoppingCart, OnPrintListener onPrint);
    void printInvoice(Activity activity, ShoppingCart cart, OnPrintListener onPrint, Contact contact, Receipt receipt, boolean isSalePrinted);
    void printElectronicPaymentReceipt(Activity activity, ElectronicPaymentResponse electronicPaymentResponse, OnPrintListener onPrintListener);
    void printShoppingCartRefund(Activity activity, ShoppingCart cart, OnPrintListener onPrintListener);

    /**
     * Reports idle or busy to the listener rather than returning it.
     */
    void isPrinterIdle(Activity activity, GetPrinterStatusListener getPrinterStatusListener);
    /**
     * Takes no listener, so the caller gets no completion or error callback.
     */
    void printZReport(Activity activity);
    void printShoppingCartGiftReceipt(Activity activity, Receipt receipt, List<Movement> listMovement, PaymentType paymentType, final OnPrintListener onPrint);

    void getFiscalPrinterSerialNumber(Context context);
}
