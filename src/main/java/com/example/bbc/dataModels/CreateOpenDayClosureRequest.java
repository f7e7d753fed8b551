/*
 * Carries user, store, cash register and amount for creating an open day.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class CreateOpenDayClosureRequest {

    public UUID UserId;
    public Integer StoreId, CashRegister;
    public Double Amount;

    public CreateOpenDayClosureRequest() {
    }
}
