/*
 * Serializable record of a printed product line; the order number starts at 1 and the printed
 * quantity at 0.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.UUID;

public class PrintedItem implements Serializable {

    public UUID printedItemId;
    public String productName;
    public Integer preparationZoneId, printedOrderNumber = 1;
    public Double printedQuantity = 0d;
}
