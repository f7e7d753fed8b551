/*
 * Wraps a single barcode string, set by its constructor, for decoding.
 */
package com.example.bbc.dataModels;

public class DecodeBarcodeRequest {

    public String Barcode;

    public DecodeBarcodeRequest(String barcode) {
        this.Barcode = barcode;
    }
}
