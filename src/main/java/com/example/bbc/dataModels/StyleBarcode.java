/*
 * Pairs a style's integer id with one barcode string; serializable.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class StyleBarcode implements Serializable {

    public Integer StyleId;
    public String Barcode;
}
