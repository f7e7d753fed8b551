package com.example.bbc.dataModels;

/**
 * Asks for the label of the given type for the product with the barcode, in the store.
 */
public class GetLabelForProductRequest {

    /**
     * Boxed ids stay null until the caller sets them.
     */
    public Integer StoreId, IdLabelType;
    public String Barcode;
}
