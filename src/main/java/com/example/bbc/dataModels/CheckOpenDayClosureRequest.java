/*
 * Carries the user, store and cash register of an open-day closure check.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class CheckOpenDayClosureRequest {

    public UUID UserId;
    public Integer StoreId, CashRegister;

    public CheckOpenDayClosureRequest() {
    }
}
