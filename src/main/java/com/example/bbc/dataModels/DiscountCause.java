/*
 * Discount cause identified by id, with a flag telling whether it's enabled.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class DiscountCause implements Serializable {

    public Integer DiscountCauseId;
    public Boolean IsEnabled;
}
