package com.example.bbc.dataModels;

/**
 * The company data the service's VIES look-up gives for a VAT number; Valid is false when the VAT
 * number is not known there.
 */
public class ViesResponse {

    /**
     * Boxed, so it is null when the answer carries no validity flag.
     */
    public Boolean Valid;
    public String Name, StreetName, StreetNumber, PostalCode, City, RegionCode;
}
