/*
 * Models one cart row: the product's barcode info, quantity, unit price, discount and net row
 * value, plus promotion effects, links to returned sales and topping modifiers. Prices are
 * VAT-included doubles, and the derived getters round to two decimals through Util. Toppings are
 * stored as strings prefixed with + or - and are turned into Topping objects on request.
 */
package com.example.bbc.dataModels;

import com.example.bbc.utility.Util;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShoppingCartItem implements Serializable, Cloneable {
    public UUID rowIdentifier;
    public WSBarcodeInfo barcodeInfo;
    public String barcode;
    public int styleId;
    public Boolean canApplyPromotions;
    public Double quantity, grossUnitValue, discountValue,discountPercentage, distributedDiscount, netRowValue;
    public Integer rowNumber, promotionId, fiscalExpenseTypeId;
    public String fiscalExpenseTypeCode;
    public List<Effect> effects;
    public Lot Lot;
    public UUID ReturnProductMovementId;
    public Integer ReturnProductReasonId;
    /**
     * Gets a fresh random id for each instance, separate from rowIdentifier, which the cart
     * assigns.
     */
    public UUID CartItemId = UUID.randomUUID();
    public List<String> toppingsList;
    public String Notes;

    @Expose(deserialize = false, serialize = false)
    public boolean IsChecked;

    /**
     * Numeric fields start at zero and the lists start empty, so cart arithmetic and iteration
     * need no null checks on a new row.
     */
    public ShoppingCartItem() {
        barcodeInfo = new WSBarcodeInfo();
        canApplyPromotions = true;
        quantity = 0d;
        grossUnitValue = 0d;
        discountValue = 0d;
        discountPercentage = 0d;
        distributedDiscount = 0d;
        netRowValue = 0d;
        rowNumber = 0;
        effects = new ArrayList<>();
        toppingsList = new ArrayList<>();
        IsChecked = false;
    }

    public String getFormattedQuantityString() {
        return Util.doubleToStringWithDynamicDecimalPlaces(quantity, barcodeInfo.DecimalPlaces);
    }

    /**
     * The division is done in double, so a zero quantity gives an infinite or NaN quotient before
     * rounding.
     */
    public double getNetUnitPrice() {
        return Util.formatDoubleToTwoDecimalPlaces(netRowValue / quantity);
    }

    public double getGrossRowPrice() {
        return Util.formatDoubleToTwoDecimalPlaces(grossUnitValue * quantity);
    }

    /**
     * Math.abs keeps the per-unit discount positive on return rows, e.g. 3.00 off on -2 units
     * gives 1.50.
     */
    public double getUnitDiscount() {
        return Util.formatDoubleToTwoDecimalPlaces(discountValue / Math.abs(quantity));
    }

    /**
     * Builds Topping objects only from strings prefixed with + or -, with state 1 or -1; any other
     * entry is dropped.
     */
    public ArrayList<Topping> getToppingsList() {
        ArrayList<Topping> returnToppingsList = new ArrayList<>();
        for (String s : this.toppingsList) {
            if (s.startsWith("+")) {
                Topping t = new Topping(s, 1);
                t.setState(1);
                returnToppingsList.add(t);
            } else if (s.startsWith("-")) {
                Topping t = new Topping(s, -1);
                t.setState(-1);
                returnToppingsList.add(t);
            }
        }
        return returnToppingsList;
    }

    /**
     * Works like the cart-level addEffect but stores the effect on this row and adds a flag for
     * discounts that apply to the total.
     */
    public void addEffect(DiscountCause discountCause, int rowNumber, Double discountValue, Double discountPercentage, String effectCategory, Boolean IsDiscountForTotal) {
        Effect effect = new Effect();
        effect.DiscountCauseId = discountCause.DiscountCauseId;
        effect.RowNumber = rowNumber;
        effect.RowDiscountValue = discountValue;
        effect.EffectCategory = effectCategory;
        effect.RowDiscountPercent = discountPercentage;
        effect.IsManualDiscount = true;
        effect.IsDiscountForTotal = IsDiscountForTotal;

        if (effects == null)
            effects = new ArrayList<>();

        effects.add(effect);
    }

    public void addTopping(String topping, int state){

        topping = topping.trim();
        String finalTopping = topping;
        // ShoppingCart.addItem makes the row share its product's list: that one is written once.
        boolean own = barcodeInfo.toppingsList != toppingsList;
        // substring(1) strips the sign, so an earlier + or - entry for the same topping is
        // replaced rather than duplicated, and a state of 0 only removes it.
        toppingsList.removeIf(e -> e.trim().substring(1).equals(finalTopping));
        if (own) barcodeInfo.toppingsList.removeIf(e -> e.trim().substring(1).equals(finalTopping));
        if(state < 0){
            toppingsList.add("-" + finalTopping);
            if (own) barcodeInfo.toppingsList.add("-" + finalTopping);
        }
        else if(state > 0){
            toppingsList.add("+" + finalTopping);
            if (own) barcodeInfo.toppingsList.add("+" + finalTopping);
        }
    }
}
