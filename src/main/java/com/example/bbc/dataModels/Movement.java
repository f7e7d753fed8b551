/*
 * Serializable stock or sales movement with quantities, unit and row values, invoice and receipt
 * links, and barcode details used for quantity formatting.
 */
package com.example.bbc.dataModels;

import com.example.bbc.utility.Util;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Movement implements Serializable {

    public UUID MovementId, InvoiceId, ReceiptId;

    public String ContactId;

    public Double Quantity, TotalDiscountValue, GrossUnitValueVatIncluded, NetRowValueVatIncluded, NetUnitValueVatIncluded, NetRowValueVatExcluded;

    public Date MovementTime;
    public String InvoiceNumber;

    /**
     * Gson reads and writes this field under the JSON key WSStyleInfo.
     */
    @SerializedName("WSStyleInfo")
    public WSBarcodeInfo BarcodeInfo;
    public String ProductFamilyId, SeasonName;
    public Integer SeasonId, MovementNumber, StoreId;

    @Expose(serialize = false, deserialize = false)
    public boolean IsChecked = false;

    /**
     * Formats Quantity with the barcode info's decimal places; BarcodeInfo must be non-null.
     */
    public String getFormattedQuantityString() {
        return Util.doubleToStringWithDynamicDecimalPlaces(Quantity, BarcodeInfo.DecimalPlaces);
    }


}
