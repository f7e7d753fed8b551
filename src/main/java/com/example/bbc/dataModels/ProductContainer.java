/*
 * A container identified by barcode, holding its detail rows and its location.
 */
package com.example.bbc.dataModels;

import java.util.List;

/**
 * Loaded with $expand=ProductContainerDetails,Locations.
 */
public class ProductContainer {

    public String Barcode;
    public List<ProductContainerDetail> ProductContainerDetails;
    public Location Locations;
}
