/*
 * Carries only the voucher code to validate; the constructor sets nothing.
 */
package com.example.bbc.dataModels;

public class ValidateVoucherRequest {

    public String VoucherCode;

    public ValidateVoucherRequest() {
    }
}
