/*
 * One counted product row: barcode, quantity, validity and optional name, code and price. It can
 * be built from parts or parsed from a short comma-separated line.
 */
package com.example.bbc.dataModels;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InvProductContainerDetail implements Serializable {

    public String Barcode, Name, ProductCode;
    public int Quantity;
    public boolean IsValid;

    public double Price;

    /**
     * Annotated so Gson leaves this selection flag out in both directions when exposure filtering
     * is on.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean IsChecked = false;

    public InvProductContainerDetail(String barcode, int quantity, boolean isValid) {
        this.Barcode = barcode;
        this.Quantity = quantity;
        this.IsValid = isValid;
    }

    /**
     * Uses the first and last comma: "123,4,1" gives barcode 123, quantity 4, valid. It needs at
     * least two commas, and the text between the first and last comma must be one integer. With no
     * comma, every field keeps its default.
     */
    public InvProductContainerDetail(String line) {
        int length = line.length();

        int firstComma = line.indexOf(InvProductContainer.LINE_SEPARATOR);
        int secondComma = line.lastIndexOf(InvProductContainer.LINE_SEPARATOR);
        if (firstComma != -1)
            this.Barcode = line.substring(0, firstComma);
        if (secondComma != -1) {
            this.Quantity = Integer.valueOf(line.substring(firstComma + 1, secondComma));
            this.IsValid = line.substring(secondComma + 1, length).equals("1");

        }
    }

    /**
     * Defaults the quantity to 1.
     */
    public InvProductContainerDetail(String barcode, boolean isValid) {
        this(barcode, 1, isValid);
    }

    public InvProductContainerDetail(String barcode, int quantity, String name, String productCode, double price, boolean isValid) {
        this.Barcode = barcode;
        this.Quantity = quantity;
        this.IsValid = isValid;
        this.Name = name;
        this.ProductCode = productCode;
        this.Price = price;
    }
}
