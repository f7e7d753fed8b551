/*
 * Describes one style variant (color, size, attribute, price, stock and producer) and converts it
 * to and from JSON with Gson through two static map overloads.
 */
package com.example.bbc.dataModels;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class WSStylesView implements Serializable {
    public Integer StyleId;
    public String ProductName;
    public String ProductId;
    public String Barcode;
    public Integer ColorGroupId;
    public String ColorGroupName;
    public Integer ColorId;
    public String ColorName;
    public Integer SizeId;
    public String SizeCode;
    public Integer StyleAttributeId;
    public String StyleAttributeName;
    public Double Discount;
    public Double SalePrice;
    public Integer StoreId;
    public Integer ProducerId;
    public String ProducerName;
    public Integer ProducerLineId;
    public String ProducerLineName;
    public Double AvailableStockQuantity;
    public Double TransitStockQuantity;
    // Gson keeps these defaults (an empty list and true) when the JSON leaves the keys out.
    public List<StyleBarcode> StyleBarcodes = new ArrayList<>();
    public Boolean ShouldReloadStyleBarcode = true;

    public static List<WSStylesView> map(String styleListString) {
        // Parses a JSON array. Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException. Null input makes Gson return null, and Arrays.asList then
        // throws NullPointerException.
        return Arrays.asList(new GsonBuilder().create().fromJson(styleListString, WSStylesView[].class));
    }

    public static String map(WSStylesView styleObj) {
        return new GsonBuilder().create().toJson(styleObj);
    }
}
