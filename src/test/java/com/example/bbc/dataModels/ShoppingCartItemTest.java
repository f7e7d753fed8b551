/*
 * Checks ShoppingCartItem's derived prices, its quantity formatting and its topping list on items
 * built field by field. No Android runtime is needed.
 */
package com.example.bbc.dataModels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ShoppingCartItemTest {

    /**
     * Sets only the four stored values that the price getters read, so each expected value can be
     * traced from these numbers.
     */
    private static ShoppingCartItem item(double grossUnitValue, double quantity, double discountValue, double netRowValue) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.grossUnitValue = grossUnitValue;
        item.quantity = quantity;
        item.discountValue = discountValue;
        item.netRowValue = netRowValue;
        return item;
    }

    @Test
    public void rowPricesAreRoundedToCents() {
        // Gross row 1.15 × 3 = 3.45; net unit 2.45 / 3 = 0.8166… rounds to 0.82; unit discount
        // 1.00 / 3 = 0.333… rounds to 0.33.
        ShoppingCartItem item = item(1.15, 3, 1.00, 2.45);
        assertEquals(3.45, item.getGrossRowPrice(), 0);
        assertEquals(0.82, item.getNetUnitPrice(), 0);
        assertEquals(0.33, item.getUnitDiscount(), 0);

        // A returned row (negative quantity) keeps a positive unit discount
        ShoppingCartItem returned = item(2.50, -2, 1.00, -4.00);
        // 2.50 × −2 = −5.00, but the unit discount 1.00 over the two units is 0.50, not −0.50.
        assertEquals(-5.00, returned.getGrossRowPrice(), 0);
        assertEquals(0.50, returned.getUnitDiscount(), 0);
    }

    @Test
    public void quantityIsWrittenWithTheProductsDecimalPlaces() {
        // Quantity 1.2345 at three decimal places rounds half up to "1.235".
        ShoppingCartItem weighed = item(10, 1.2345, 0, 12.35);
        weighed.barcodeInfo.DecimalPlaces = 3;
        assertEquals("1.235", weighed.getFormattedQuantityString());
        weighed.quantity = 2d;
        // A whole quantity is written with no trailing zeros, "2" rather than "2.000".
        assertEquals("2", weighed.getFormattedQuantityString());
    }

    @Test
    public void toppingsKeepOneSignedEntryPerName() {
        ShoppingCartItem item = new ShoppingCartItem();
        // The name is trimmed, so re-adding "cheese" replaces this entry instead of creating a
        // second one; the replacement moves it to the end.
        item.addTopping(" cheese ", 1);
        item.addTopping("onion", -1);
        item.addTopping("cheese", -1);
        // The item's list and its barcode info's list are expected to hold the same entries.
        assertEquals(Arrays.asList("-onion", "-cheese"), item.toppingsList);
        assertEquals(Arrays.asList("-onion", "-cheese"), item.barcodeInfo.toppingsList);

        // State 0 removes the named entry entirely.
        item.addTopping("onion", 0);
        assertEquals(Arrays.asList("-cheese"), item.toppingsList);

        // Entries added straight to the list test the parser: only entries that start with + or −
        // become Toppings, and each keeps its sign in the name.
        item.toppingsList.add("+ham");
        item.toppingsList.add("note without sign");
        List<Topping> toppings = item.getToppingsList();
        assertEquals(2, toppings.size());
        assertEquals("-cheese", toppings.get(0).getName());
        assertEquals(-1, toppings.get(0).getState());
        assertEquals("+ham", toppings.get(1).getName());
        assertEquals(1, toppings.get(1).getState());
    }
}
