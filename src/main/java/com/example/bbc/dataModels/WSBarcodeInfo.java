/*
 * Holds the data returned for one barcode as public fields: product identity, pricing, stock, VAT
 * and fiscal settings, and kitchen routing. clone() copies it for reuse, and getToppingsList()
 * turns the raw topping strings into Topping objects.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class WSBarcodeInfo implements Serializable, Cloneable {
    public String Barcode;
    public Integer StoreId;
    public String ProductId;
    public String Code;
    public String UsageInstructions;

    public String SizeCode;
    public String Description;
    public String ColorName;
    public String Name;
    public String ProductFamilyName;
    public String Notes;
    public String Product;
    public String ProductSubfamilyName;
    public String ProductSubfamilyCode;
    public String UnitOfMeasure;
    public String CompositionExtended;
    public Integer DecimalPlaces;
    public Double Discount;
    public Double SalePrice;
    public Integer StyleId;

    public Double AvailableStockQuantity;
    public Double TransitStockQuantity;

    public Boolean IsPosSaleEnabled;
    public Boolean IsOutOfStockSaleEnabled;
    public Boolean IsDiscountEnabled;
    public Double VatRate;
    public Integer VatId;
    public Integer FiscalExpenseTypeId;
    public Integer FiscalPrinterDepartment;
    public String FiscalExpenseTypeCode;
    public Boolean IsPriceChangeRequired;
    public Boolean MedicalDevice;
    public Double WeightInGrams;
    public Boolean HasLotNumber;
    // Starts as an empty list, so getToppingsList() can loop over it without a null check when no
    // toppings were ever added.
    public List<String> toppingsList = new ArrayList<>();
    public Integer PreparationZoneId;
    public PreparationZone PreparationZone;
    // Marked transient, so Java serialization skips it and it is null on a deserialized copy.
    public transient String ImageIcon;

    // super.clone() makes a shallow copy: the copy and the original share the same toppingsList
    // and PreparationZone objects. Any exception makes this return null.
    public WSBarcodeInfo clone() {
        try {
            return (WSBarcodeInfo) super.clone();
        } catch (Exception e) {
            return null;
        }
    }
    // Entries prefixed with "+" become added toppings, "-" removed ones; others are skipped.
    public List<Topping> getToppingsList() {
        // Returns a new list on every call, so changes to the result do not reach toppingsList.
        List<Topping> modifiers = new ArrayList<>();
        for (String modifier : toppingsList) {
            if (modifier.startsWith("+")) {
                // The string keeps its "+" prefix, and the sign goes to both the constructor and
                // setState: "+cheese" gives Topping("+cheese", 1) with state 1.
                Topping topping = new Topping(modifier, 1);
                topping.setState(1);
                modifiers.add(topping);
            }else if (modifier.startsWith("-")) {
                // Mirrors the "+" branch with -1: "-onion" gives Topping("-onion", -1) with state
                // -1.
                Topping topping = new Topping(modifier, -1);
                topping.setState(-1);
                modifiers.add(topping);
            }
        }
        return modifiers;
    }



}
