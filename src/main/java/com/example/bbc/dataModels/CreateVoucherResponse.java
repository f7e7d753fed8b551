package com.example.bbc.dataModels;

/**
 * ResultCode "OK" means VoucherInfo describes the new voucher.
 */
public class CreateVoucherResponse {

    /**
     * The result code here is a string compared with "OK", unlike the int codes elsewhere.
     */
    public String ResultCode, ResultMessage;
    public VoucherInfo VoucherInfo;
}
