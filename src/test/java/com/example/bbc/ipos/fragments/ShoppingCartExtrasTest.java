/*
 * Covers cart features beyond adding products: total and row discounts, keypad discounts, table
 * toppings and notes, scanning, choosing a customer, bill splitting, returns and the arithmetic of
 * the total-discount dialog. cart() signs in to the POS module, adds a product and waits for a
 * given total. Tests that check a receipt call fiscalPrinter() first, so the printer preferences
 * are in place when sign-in reads them, and stopPrinter() shuts that printer down after each test.
 * Checks read the cart screen, State.Instance and the service's records: sent() gives the last
 * cart posted, paidInCash() the saved sale, and kept() checks a discount's stored fields.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.expand;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.find;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.key;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.tap;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.ipos.activities.ContactsActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.FiscalPrinter;
import com.example.bbc.utility.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ShoppingCartExtrasTest extends AppTest {
    /**
     * Set by cart() or directly by tests that sign in themselves; menu clicks go to this screen.
     */
    MainActivity main;
    FiscalPrinter printer;

    /** The POS module's cart after sign-in, with the product of the barcode in it. */
    private ShoppingCartFragment cart(String barcode, double price) {
        modules("mobilePOS");
        main = next(signIn("demo", "demo"), MainActivity.class);
        // The content frame may hold another fragment, or one whose view does not exist yet, so
        // both conditions are awaited before the cast.
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ShoppingCartFragment
                && main.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        ShoppingCartFragment cart = (ShoppingCartFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        type(cart, barcode);
        // Waiting for the total confirms that the barcode's product was added before the caller
        // goes on.
        total(cart, price);
        return cart;
    }

    private void total(ShoppingCartFragment cart, double total) {
        // Compares against the price formatted by the same utility the screen uses, so the decimal
        // separator of the locale does not matter.
        waitUntil(() -> Util.getPriceString(total).contentEquals(((TextView) cart.getView().findViewById(R.id.tvShoppingCartTotal)).getText()));
    }

    /** The last cart the promo engine was sent. */
    private JsonObject sent() {
        JsonArray carts = service.set("ShoppingCarts");
        // Throws if no cart has been sent yet, since the index would then be -1.
        return carts.get(carts.size() - 1).getAsJsonObject();
    }

    /** The fiscal printer stand-in as the settings screen sets it (before sign-in). */
    private void fiscalPrinter() throws Exception {
        printer = new FiscalPrinter(0);
        // Stores printer enabled, type 0 and the printer's own address; commit writes
        // synchronously, so the values are present for the sign-in that follows.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_PRINTER_KEY, true)
                .putInt(Settings.PRINTER_TYPE_KEY, 0).putString(Settings.PRINTER_ADDRESS_KEY, printer.address()).commit();
    }

    @After
    public void stopPrinter() {
        if (printer != null)
            printer.stop();
    }

    /** Pays the cart in cash as offered; the sale the service saved, once the printer has its receipt. */
    private JsonObject paidInCash(ShoppingCartFragment cart) {
        soldInCash(cart);
        // Waits for exactly one printed receipt, then takes the first transaction the service
        // saved as this sale.
        waitUntil(() -> printer.printed.size() == 1);
        return service.set("Transactions").get(0).getAsJsonObject();
    }

    /** The discount as the store's cause and the sale's receipt total, as the service keeps them. */
    private void kept(JsonObject effect, double value, double receiptTotal) {
        // The discount must carry cause 1, the given value and the manual flag. The receipt total
        // is read from the last receipt the service saved.
        assertEquals(1, effect.get("DiscountCauseId").getAsInt());
        assertEquals(value, effect.get("RowDiscountValue").getAsDouble(), 0.001);
        assertTrue(effect.get("IsManualDiscount").getAsBoolean());
        assertEquals(receiptTotal, service.set("Receipts").get(service.set("Receipts").size() - 1).getAsJsonObject().get("TotalAmount").getAsDouble(), 0.001);
    }

    @Test
    public void totalDiscountGoesWithTheSaleAndOnTheReceipt() throws Exception {
        fiscalPrinter();
        ShoppingCartFragment cart = cart("8001234567895", 6.5);
        type(cart, "8001234567892");
        // 6.50 plus the second product gives 9.00 before the discount.
        total(cart, 9.0);
        shadowOf(main).clickMenuItem(R.id.menuTotalDiscount);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDiscountPercentage)).setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10 percent of 9.00 is 0.90, leaving 8.10. kept checks 0.90 on the sale's first effect
        // and 8.10 as the receipt total.
        total(cart, 8.1);
        kept(paidInCash(cart).getAsJsonArray("Effects").get(0).getAsJsonObject(), 0.9, 8.1);
        String receipt = printer.printed.get(0);
        // The 0.90 appears on the receipt as a subtotal adjustment, and the cash payment equals
        // the discounted total.
        assertTrue(receipt, receipt.contains("<printRecSubtotalAdjustment operator=\"1\" font=\"1\" description=\"Discount \" adjustmentType=\"1\" amount=\"0.90\""));
        assertTrue(receipt, receipt.contains("description=\"Cash\" payment=\"8.10\""));
    }

    @Test
    public void rowDiscountGoesWithTheSaleAndOnTheReceiptAndInvalidInputKeepsOkOff() throws Exception {
        fiscalPrinter();
        ShoppingCartFragment cart = cart("8001234567896", 7.5);
        type(cart, "8001234567895");
        // Diavola at 7.50 plus 6.50 makes 14.00.
        total(cart, 14.0);
        tap(expand(cart, "Diavola").findViewById(R.id.btDiscount));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText value = dialog.findViewById(R.id.etDiscountValue);
        // A lone minus sign is not a valid amount, so OK must be disabled.
        value.setText("-");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        value.setText("1.50");
        // The dialog shows the row's new price: 7.50 minus 1.50 = 6.00. The comma is replaced so
        // the check works with either decimal separator.
        assertEquals("6.00", ((EditText) dialog.findViewById(R.id.etPrice)).getText().toString().replace(',', '.'));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 14.00 minus 1.50 gives 12.50.
        total(cart, 12.5);
        JsonObject row = paidInCash(cart).getAsJsonArray("Items").get(0).getAsJsonObject();
        assertEquals(1.5, row.get("RowDiscountValue").getAsDouble(), 0.001);
        JsonObject effect = row.getAsJsonArray("Effects").get(0).getAsJsonObject();
        // 1.50 off 7.50 is stored as 20 percent as well as the value, and the receipt prints it as
        // 20.00%.
        assertEquals(20, effect.get("RowDiscountPercent").getAsDouble(), 0.001);
        kept(effect, 1.5, 12.5);
        String receipt = printer.printed.get(0);
        assertTrue(receipt, receipt.contains("description=\"20.00%\" adjustmentType=\"0\" amount=\"1.50\""));
        assertTrue(receipt, receipt.contains("description=\"Cash\" payment=\"12.50\""));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void keypadDiscountGoesToTheLastRowOrAfterSbtToTheTotal() {
        main = next(signIn("demo", "demo"), MainActivity.class);
        tap(find(main.findViewById(R.id.recyclerViewTables), "T2"));
        ShoppingCartActivity activity = next(main, ShoppingCartActivity.class);
        waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_container_right).getView() != null);
        ShoppingCartFragment cart = (ShoppingCartFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container_right);
        // Typing 2 and pressing "€sc." gives the second item sent a 2.00 row discount with a PDV
        // effect. The total drops to 3.00, and the cart itself carries no effects.
        key(cart.getView(), "2");
        key(cart.getView(), "€sc.");
        total(cart, 3.0);
        JsonObject water = sent().getAsJsonArray("Items").get(1).getAsJsonObject();
        assertEquals(2.0, water.get("RowDiscountValue").getAsDouble(), 0.001);
        assertEquals("PDV", water.getAsJsonArray("Effects").get(0).getAsJsonObject().get("EffectCategory").getAsString());
        assertFalse(sent().has("Effects"));

        // After "Sbt" the same keys discount the cart instead: the total goes from 3.00 to 1.00,
        // the cart gets its own 2.0 effect, and the row keeps its single effect.
        key(cart.getView(), "Sbt");
        key(cart.getView(), "2");
        key(cart.getView(), "€sc.");
        total(cart, 1.0);
        assertEquals(2.0, sent().getAsJsonArray("Effects").get(0).getAsJsonObject().get("RowDiscountValue").getAsDouble(), 0.001);
        assertEquals(1, sent().getAsJsonArray("Items").get(1).getAsJsonObject().getAsJsonArray("Effects").size());
    }

    /** Taps the table on the restaurant's start screen; its cart screen once it shows. */
    private ActivityController<ShoppingCartActivity> table(String name) {
        tap(find(main.findViewById(R.id.recyclerViewTables), name));
        // nextController returns the controller itself, so the test can pause and resume the table
        // screen around the details screen.
        ActivityController<ShoppingCartActivity> table = nextController(main, ShoppingCartActivity.class);
        // The screen is usable only once cartOf finds its cart fragment with a view.
        waitUntil(() -> cartOf(table.get()).getView() != null);
        return table;
    }

    @Test
    public void toppingsAndNoteOfATableRowAreKeptWithTheTable() {
        main = next(signIn("demo", "demo"), MainActivity.class);
        ActivityController<ShoppingCartActivity> table = table("T1");
        ShoppingCartFragment cart = cartOf(table.get());
        type(cart, "8001234567896");
        total(cart, 7.5);
        tap(expand(cart, "Diavola").findViewById(R.id.btInfo));
        NewProductDetailsActivity details = next(table.get(), NewProductDetailsActivity.class);
        // The table screen is paused while the details screen is in front and resumed once the
        // details screen is done, so it gets a resume when that screen closes.
        table.pause();
        View toppings = details.findViewById(R.id.rvToppingsList);
        ((View) find(toppings, "Mozzarella").getParent()).findViewById(R.id.btnRemove).performClick();
        ((View) find(toppings, "Basil").getParent()).findViewById(R.id.btnConfirm).performClick();
        ((EditText) details.findViewById(R.id.etExtraNote)).setText("well done");
        // The topping rows' add buttons share the confirm button's id.
        find(details.getWindow().getDecorView(), v -> v.getId() == R.id.btnConfirm && v.getParent().getParent() != toppings).performClick();
        table.resume();
        // The note showing up in the service's tables means the table was saved before the screen
        // is left.
        waitUntil(() -> service.set("DiningTables").toString().contains("well done"));
        table.get().onBackPressed();

        // Reopening T1 loads its cart again, so the checks read what was kept with the table.
        table("T1");
        ShoppingCartItem row = State.Instance.shoppingCart.cartItems.get(0);
        assertEquals(List.of("-Mozzarella", "+Basil"), row.toppingsList);
        assertEquals("well done", row.Notes);
    }

    @Test
    public void productAndContactScannedIntoTheCart() {
        // Scanner type 2 is stored before sign-in; after menuScan,
        // BarcodeScannerFragmentTest.scanFor completes each scan.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.SCANNER_TYPE_KEY, 2).commit();
        ShoppingCartFragment cart = cart("8001234567895", 6.5);
        shadowOf(main).clickMenuItem(R.id.menuScan);
        BarcodeScannerFragmentTest.scanFor(main, "8001234567892");
        // The scanned product adds 2.50 to 6.50.
        total(cart, 9.0);
        shadowOf(main).clickMenuItem(R.id.menuScan);
        // Scanning a fiscal code selects the matching contact. Its name then shows on the cart,
        // and its id goes with the next cart sent.
        BarcodeScannerFragmentTest.scanFor(main, "BNCLCU75C03L219W");
        find(cart.getView(), "Luca Bianchi");
        waitUntil(() -> sent().has("ContactId") && sent().get("ContactId").getAsString().equals("c1000000-0000-4000-8000-000000000002"));
    }

    @Test
    public void chosenCustomerShowsAndGoesWithTheSale() {
        ShoppingCartFragment cart = cart("8001234567895", 6.5);
        shadowOf(main).clickMenuItem(R.id.menuCustomer);
        ContactsActivity picker = next(main, ContactsActivity.class);
        ListView list = picker.findViewById(R.id.lvContacts);
        waitUntil(() -> list.getCount() > 0);
        int i = 0;
        // The row position is taken from State.Instance.contacts, so the list is expected to show
        // contacts in that order.
        while (!State.Instance.contacts.get(i).getFullName().equals("Maria Rossi"))
            i++;
        list.performItemClick(null, i, 0);
        back(picker, main);
        find(cart.getView(), "Maria Rossi");
        // The chosen contact goes with the sent cart as a contact object that includes its fiscal
        // code.
        waitUntil(() -> sent().has("contact") && sent().getAsJsonObject("contact").get("FiscalCode").getAsString().equals("RSSMRA80A41F205B"));
    }

    @Test
    public void splitIntoEqualPartsWithSeparateReceipts() {
        cart("8001234567895", 6.5);
        shadowOf(main).clickMenuItem(R.id.menuSplitBill);
        // Choosing the third option of the split menu opens the dialog that produces the
        // equal-parts split.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // One increment brings the number of parts to 3.
        dialog.findViewById(R.id.btnIncrement).performClick();
        ((Switch) dialog.findViewById(R.id.switchMultipleReceipts)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        ShoppingCart sale = State.Instance.shoppingCart;
        assertEquals(ShoppingCart.PayMethod.EQUAL_PARTS, sale.paymentMethod);
        assertEquals(3, sale.splitPayments);
        assertTrue(sale.splitPaymentsPrintSeparateFiscalReceipts);
    }

    @Test
    public void receiptBarcodeBringsItsLinesBackAsAReturn() {
        ShoppingCartFragment cart = cart("8001234567895", 6.5);
        shadowOf(main).clickMenuItem(R.id.menuReturn);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("R000000002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second reason in the list is chosen, and it is stored as reason id 2.
        shadowOf(alert(context.getString(R.string.ShoppingCartReturnReason))).clickOnItem(1);
        // The total goes from 6.50 to -2.40, so the returned lines come to -8.90; the second row
        // has quantity -2.
        total(cart, -2.4);
        ShoppingCartItem returned = State.Instance.shoppingCart.cartItems.get(1);
        assertEquals(-2.0, returned.quantity, 0);
        assertEquals(2, (int) returned.ReturnProductReasonId);
    }

    @Test
    public void totalDiscountTypedAfterANewPriceSetsThePrice() {
        cart("8001234567895", 6.5);
        shadowOf(main).clickMenuItem(R.id.menuTotalDiscount);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.etTotalPrice);
        price.setText("6");
        ((EditText) dialog.findViewById(R.id.etDiscountPercentage)).setText("10");
        // The 10 percent is applied to the cart's 6.50, not to the 6 typed: 6.50 × 0.90 = 5.85.
        assertEquals("5.85", price.getText().toString().replace(',', '.'));
        ((EditText) dialog.findViewById(R.id.etDiscountValue)).setText("1.5");
        // A value of 1.50 is likewise taken off 6.50, giving 5.00.
        assertEquals("5.00", price.getText().toString().replace(',', '.'));
    }
}
