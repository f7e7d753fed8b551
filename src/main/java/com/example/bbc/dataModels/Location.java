/*
 * Serializable location identified only by its barcode.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Location implements Serializable {

    public String Barcode;
}
