/*
 * Holds a store and its company as read from JSON; Gson's SerializedName maps the service's plural
 * keys "Companies" and "Countries" onto the singular fields.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Store with its company, as loaded with $expand=Companies/Countries.
 */
public class Store implements Serializable {

    public Integer StoreId;

    @SerializedName("Companies")
    public Company Company;

    public static class Company implements Serializable {
        public String Name, Address, PostalCode, City, RegionCode, VatCode, FiscalCode;

        @SerializedName("Countries")
        public Country Country;
    }
}
