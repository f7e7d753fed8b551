/*
 * Carries the generator code, amount, store and cash register of a new voucher.
 */
package com.example.bbc.dataModels;

public class CreateVoucherRequest {

    public String VoucherGeneratorCode;
    public Double Amount;
    public Integer StoreId, CashRegister;

    public CreateVoucherRequest() {
    }
}
