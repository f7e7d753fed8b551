/*
 * Payment method definition with codes, colours, flags and a base64 icon. It also holds lookup and
 * decoding helpers and string constants for categories and type codes.
 */
package com.example.bbc.dataModels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.example.bbc.modules.State;

import java.io.Serializable;

public class PaymentType implements Serializable {
    public Integer PosPaymentTypeId, PaymentIndex;
    public Boolean IsRefundEnabled, IsMoneyMovementEnabled, IsEnabled;
    public String Code, ExternalCode, Name, CategoryCode, BackColor1, BackColor2, ImageIcon;
    public SatispayPayment SatispayPayment;

    /**
     * Decodes the argument, not the ImageIcon field. Bad base64 makes Base64.decode throw, and
     * bytes that are not an image make BitmapFactory return null.
     */
    public Bitmap getImageIconAsBitmap(String base64Image) {
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Scans State.Instance.payments in order and returns the first type whose Code equals the
     * given code exactly, or null when none does. Every entry's Code must be non-null.
     */
    public static PaymentType getPaymentType(String paymentTypeCode) {
        for (PaymentType paymentType : State.Instance.payments) {
            if (paymentType.Code.equals(paymentTypeCode)) {
                return paymentType;
            }
        }

        return null;
    }

    public static class PaymentCategory {
        /**
         * Public static but not final, so these values can be reassigned at runtime.
         */
        public static String CASH = "CASH", VOUCHER = "VOUCHER", EFT = "EFT", BANK = "BANK", CHECK = "CHECK", DISCOUNT = "DISCOUNT", TICKET = "TICKET", NOT_PAID = "NOT_PAID";
    }

    public static class PaymentTypeString {
        /**
         * A few constant names differ from their values, so match codes by value, not by name.
         */
        public static String ROUNDUP = "ROUNDUP", ROUNDDOWN = "ROUNDDOWN", CASH = "CASH", BR = "BR", DC1 = "DC1", DC2 = "DC2", CR = "CR", CENTAX = "CENTAX", GIFT = "GIFT",
                BT = "BT", CC01 = "CC01", CC02 = "CC02", CC03 = "CC03", CC04 = "CC04", CC05 = "CC05", CC06 = "CC06", CC07 = "CC07", CC08 = "CC08", CC09 = "CC09", EP1 = "EP1",
                EP2 = "EP2", BP = "BP", PP = "PP", CCV = "CCV", CHECK = "CHECK", TICKET = "TICKET", NOT_PAID = "NOT_PAID", ODC = "ODC", GC = "GC", CCOFF = "CCOFF", DCOFF = "DCOFF",
                CCO = "CCO", SumUp = "SU", ADV = "ADV", CC1 = "CC1", CC2 = "CC2", SATISPAY = "EPSTP";
    }
}
