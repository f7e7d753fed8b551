package com.example.bbc.dataModels;

/**
 * ResultCode "OK" means VoucherInfo describes the voucher.
 */
public class ValidateVoucherResponse {

    public String ResultCode, ResultMessage;
    /**
     * Read only when ResultCode is "OK"; otherwise use ResultCode and ResultMessage.
     */
    public VoucherInfo VoucherInfo;
}
