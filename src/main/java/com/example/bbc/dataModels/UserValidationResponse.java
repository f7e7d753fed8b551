/*
 * Holds a login check's outcome: invalid-credential and disabled flags, plus user, store,
 * currency, country, company and store setup data.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.UUID;

public class UserValidationResponse implements Serializable {

    public boolean IsUsernameOrPasswordInvalid, IsUsernameDisabled;
    public UUID UserId;
    public Integer StoreId;
    public String CurrencyId, CountryCode, CompanyName;
    public StoreSetup_Result StoreSetup_Result;
}
