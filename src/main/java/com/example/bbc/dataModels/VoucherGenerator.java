package com.example.bbc.dataModels;

import java.io.Serializable;

/**
 * Voucher generator (the voucher's kind). VoucherType is the type code, e.g. "FIN" for a financial
 * voucher that can pay a sale.
 */
public class VoucherGenerator implements Serializable {

    public Integer VoucherGeneratorId;
    public String VoucherGeneratorName, VoucherType, PosPaymentTypeCode, Message;
    public boolean Cumulative, IsScalable, PrintBarcode;
    /**
     * Boxed, unlike the other flags, so it can be null.
     */
    public Boolean IsRedeemedByPromotion;

    public enum VoucherTypeEnum {
        FIN, PRM
    }

    /**
     * The enum constant named by VoucherType, or null when the code is missing or unknown.
     */
    public VoucherTypeEnum getVoucherType() {
        if (VoucherType == null)
            return null;

        try {
            // Trimmed so a padded code such as "FIN " still matches; valueOf is case-sensitive, so
            // "fin" gives null.
            return VoucherTypeEnum.valueOf(VoucherType.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
