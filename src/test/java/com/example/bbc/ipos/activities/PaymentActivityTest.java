/*
 * Pays carts in the point-of-sale flow and checks the sale the service saves. Each test signs in
 * and fills the cart through cartWith, then taps pay. It adds payments on the add-payment screen
 * with paid, returns with back, and reads the stored transaction through closed. Cases cover
 * change from cash, removing a payment, refused, scanned and used vouchers, a return paid back as
 * a new voucher, freeing a table, equal and by-item splits, offline payment, failing calls and a
 * single enabled type. The totals fix the prices used throughout: code ...895 costs 6.5, ...892
 * costs 2.5 and ...897 costs 8.0.
 */
package com.example.bbc.ipos.activities;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.BarcodeScannerFragmentTest;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.FiscalPrinter;
import com.example.bbc.utility.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying the cart and closing the sale, from the cart's pay button. */
public class PaymentActivityTest extends AppTest {

    /** The POS module's cart after sign-in with the products of the typed codes, once it shows the total. */
    private ShoppingCartFragment cart(double total, String... codes) {
        // mobilePOS is enabled before sign-in; cartWith gets the main screen, the expected total
        // and the codes, e.g. 9.0 for ...895 and ...892.
        modules("mobilePOS");
        return cartWith(next(signIn("demo", "demo"), MainActivity.class), total, codes);
    }

    /**
     * Taps the cart's pay button and returns the payment screen it starts; public static so other
     * tests can pay the same way.
     */
    public static PaymentActivity pay(ShoppingCartFragment cart) {
        cart.getView().findViewById(R.id.btPay).performClick();
        return next(cart.getActivity(), PaymentActivity.class);
    }

    /** In the add-payment screen started by the payment screen: the amount typed (null: as offered) paid with the named type. */
    public static AddPaymentActivity paid(PaymentActivity payment, String amount, String type) {
        // The payment screen starts the add-payment screen itself on opening; later payments need
        // the add button tapped first, as the tests do.
        return paid(next(payment, AddPaymentActivity.class), amount, type);
    }

    private static AddPaymentActivity paid(AddPaymentActivity add, String amount, String type) {
        // With null the offered amount is kept, which is what is still to pay, e.g. 2.5 after 4.0
        // of a 6.5 sale.
        if (amount != null) {
            ((EditText) add.findViewById(R.id.etPaidValue)).setText(amount);
        }
        RecyclerView types = add.findViewById(R.id.rvPaymentTypes);
        // One-element array so the lambda can hand back the button it finds.
        View[] button = new View[1];
        waitUntil(() -> {
            // Type rows may not be laid out on the first check, so the search repeats until a
            // row's label equals type; when several match, the last one wins.
            for (int i = 0; i < types.getChildCount(); i++) {
                TextView each = types.getChildAt(i).findViewById(R.id.btnPaymentType);
                button[0] = each.getText().toString().equals(type) ? each : button[0];
            }
            return button[0] != null;
        });
        button[0].performClick();
        return add;
    }

    /** Once the sale is closed and the cart empty: the sale the service holds. */
    private JsonObject closed(ShoppingCartFragment cart) {
        // The sale counts as closed once the service holds one transaction and the shared cart is
        // empty; the total label must then show a zero price.
        waitUntil(() -> service.set("Transactions").size() == 1 && State.Instance.shoppingCart.cartItems.isEmpty());
        assertEquals(Util.getPriceString(0.0), text(cart.getView(), R.id.tvShoppingCartTotal));
        return service.set("Transactions").get(0).getAsJsonObject();
    }

    /** The cart's "Split bill" menu, with the method's place in its list. */
    private static void splitBill(ShoppingCartFragment cart, int method) {
        // Opens the split menu and picks the entry at index method: the tests use 1 to choose
        // items to pay and 2 to split into equal parts.
        shadowOf(cart.getActivity()).clickMenuItem(R.id.menuSplitBill);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(method);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Shorthand for each payment's Amount.
     */
    private static String payments(JsonObject sale) {
        return payments(sale, "Amount");
    }

    /** Each payment's name and the field's value (e.g. "Cash 10.0;"). */
    private static String payments(JsonObject sale, String field) {
        // Names and values are joined in payment order, each ended by ";", so a comparison also
        // checks the order and count; doubles print with a decimal, 10 as "10.0".
        StringBuilder text = new StringBuilder();
        for (var payment : sale.getAsJsonArray("Payments")) {
            text.append(payment.getAsJsonObject().get("Name").getAsString()).append(" ").append(payment.getAsJsonObject().get(field).getAsDouble()).append(";");
        }
        return text.toString();
    }

    @Test
    public void cashOverTheTotalShowsTheChangeAndTheSaleIsSavedAndPrinted() {
        // Clears the print jobs Printer has recorded, then turns printing on through the
        // preferences so the receipt tap below prints.
        Printer.clearPrintedJobs();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enablePrinter_preference", true)
                .putInt("printerType_preference", 1).putString("printerAddress_preference", "TCP:127.0.0.1").commit();
        // 6.5 + 2.5 = 9.0; paying 10 in cash leaves 1.0 change, which the screen shows in place of
        // the amount to pay.
        ShoppingCartFragment cart = cart(9.0, "8001234567895", "8001234567892");
        PaymentActivity payment = pay(cart);
        back(paid(payment, "10", "Cash"), payment);
        assertEquals(payment.getString(R.string.GeneralChange) + ": " + Util.getPriceString(1.0), text(payment.getWindow().getDecorView(), R.id.tvTotalToPay));
        payment.findViewById(R.id.btPrintReceipt).performClick();
        back(payment, cart.getActivity());
        // The sale is checked only after leaving the payment screen for the cart.
        JsonObject sale = closed(cart);
        // The first sale gets number 1 and RestValue keeps the 1.0 change; the second item is the
        // 2.5 product, printed as Cola with the register name.
        assertEquals(1, sale.get("TransactionNumber").getAsInt());
        assertEquals("Cash 10.0;", payments(sale));
        assertEquals(1.0, sale.get("RestValue").getAsDouble(), 0);
        JsonArray items = sale.getAsJsonArray("Items");
        assertEquals(2, items.size());
        assertEquals(2.5, items.get(1).getAsJsonObject().get("NetRowValueVatIncluded").getAsDouble(), 0);
        String receipt = Printer.getPrintedJobs().get(0).getText();
        assertTrue(receipt, receipt.contains("Cola                        2.50") && receipt.contains("Tr. 1 - Cash register 1"));

        // The same sale then appears as the only receipt in the first report, with the 9.0 total.
        MainActivity main = drawerItem((MainActivity) cart.getActivity(), R.id.reports);
        shadowOf((ListView) main.findViewById(R.id.lvReports)).performItemClick(0);
        ReceiptsActivity receipts = next(main, ReceiptsActivity.class);
        waitUntil(() -> receipts.lvReceipts.getCount() == 1);
        TextView total = receipts.lvReceipts.getAdapter().getView(0, null, receipts.lvReceipts).findViewById(R.id.tvTotal);
        assertEquals(Util.getPriceString(9.0), total.getText().toString());
    }

    @Test
    public void payInTwoPartsAfterRemovingOne() {
        // A 6.5 sale: 5 in cash is added then deleted, which puts the amount to pay back at 6.5;
        // then 4 is paid in cash and the 2.5 left by card.
        ShoppingCartFragment cart = cart(6.5, "8001234567895");
        PaymentActivity payment = pay(cart);
        back(paid(payment, "5", "Cash"), payment);
        RecyclerView added = payment.findViewById(R.id.rvAddedPayments);
        waitUntil(() -> added.getChildCount() == 1);
        added.getChildAt(0).findViewById(R.id.btDelete).performClick();
        assertEquals(payment.getString(R.string.GeneralToPay) + ": " + Util.getPriceString(6.5), text(payment.getWindow().getDecorView(), R.id.tvTotalToPay));
        payment.findViewById(R.id.fabAddPayment).performClick();
        back(paid(payment, "4", "Cash"), payment);
        payment.findViewById(R.id.fabAddPayment).performClick();
        back(paid(payment, null, "Card"), payment);
        back(payment, cart.getActivity());
        assertEquals("Cash 4.0;Card 2.5;", payments(closed(cart)));
    }

    @Test
    public void voucherIsCheckedScannedAndUsed() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.SCANNER_TYPE_KEY, 2).commit();
        // Two of the 6.5 product make 13.0; a 10.0 voucher leaves 3.0 for cash.
        ShoppingCartFragment cart = cart(13.0, "8001234567895", "8001234567895");
        PaymentActivity payment = pay(cart);
        AddPaymentActivity add = paid(payment, null, "Voucher");
        VoucherActivity voucher = next(add, VoucherActivity.class);
        // Codes that must be refused, with their alert texts: unknown, already used and expired;
        // after each refusal the use button stays disabled.
        String[][] refused = {{"XX99", "NOT_FOUND-Voucher not found"}, {"VC0002", voucher.getString(R.string.GeneralVoucherUsed, "VC0002")},
                {"VC0003", voucher.getString(R.string.VoucherExpired, "VC0003")}};
        for (String[] code : refused) {
            ((EditText) voucher.findViewById(R.id.tvVoucherCode)).setText(code[0]);
            voucher.findViewById(R.id.btCheckBarcode).performClick();
            alert(code[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(voucher.findViewById(R.id.btUseVoucher).isEnabled());
        }
        voucher.findViewById(R.id.btBarcodeScanner).performClick();
        // The scanned code VC0001 is accepted at 10.00 EUR, so the use button is enabled once the
        // check returns.
        BarcodeScannerFragmentTest.scanFor(voucher, "VC0001");
        waitUntil(() -> voucher.findViewById(R.id.btUseVoucher).isEnabled());
        assertTrue(text(voucher.getWindow().getDecorView(), R.id.tmlVoucher).contains("Voucher VC0001 value: 10.00 EUR"));
        voucher.findViewById(R.id.btUseVoucher).performClick();
        // Back from the voucher screen to add-payment and then to payment; the sale's voucher
        // payment keeps its code, and the service marks the voucher as used.
        back(voucher, add);
        back(add, payment);
        payment.findViewById(R.id.fabAddPayment).performClick();
        back(paid(payment, null, "Cash"), payment);
        back(payment, cart.getActivity());
        JsonObject sale = closed(cart);
        assertEquals("Voucher 10.0;Cash 3.0;", payments(sale));
        assertEquals("VC0001", sale.getAsJsonArray("Payments").get(0).getAsJsonObject().get("VoucherCode").getAsString());
        assertTrue(service.set("Vouchers").get(0).getAsJsonObject().get("IsUsed").getAsBoolean());
    }

    @Test
    public void returnPaidBackAsAVoucherCreatesOne() {
        ShoppingCartFragment cart = cart(6.5, "8001234567895");
        // Walks up from the product name to the first clickable ancestor, the row that selects the
        // item and shows its buttons, such as the quantity one.
        View row = cart.getView().findViewById(R.id.tvProductName);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> cart.getView().findViewById(R.id.btQuantity) != null);
        cart.getView().findViewById(R.id.btQuantity).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_quantity)).setText("-1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(cart.getView(), R.id.tvShoppingCartTotal).equals(Util.getPriceString(-6.5)));
        PaymentActivity payment = pay(cart);
        back(paid(payment, null, "Return voucher"), payment);
        payment.findViewById(R.id.btPrintReceipt).performClick();
        back(payment, cart.getActivity());
        JsonObject sale = closed(cart);
        // The return voucher is the fourth entry in Vouchers, worth 6.5, and its code is the one
        // on the sale's payment; the sale is stored with sign -1 as credit note 1.
        JsonObject created = service.set("Vouchers").get(3).getAsJsonObject();
        assertEquals(6.5, created.get("Amount").getAsDouble(), 0);
        assertEquals(created.get("VoucherCode"), sale.getAsJsonArray("Payments").get(0).getAsJsonObject().get("VoucherCode"));
        assertEquals(-1, sale.get("TransactionSign").getAsInt());
        assertEquals(1, sale.get("CreditNoteNumber").getAsInt());
    }

    @Test
    public void paidTableIsFreed() {
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        RecyclerView tables = main.findViewById(R.id.recyclerViewTables);
        // Holder for the row whose name is T1, found among the laid-out rows; the last match wins.
        View[] table = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < tables.getChildCount(); i++) {
                table[0] = text(tables.getChildAt(i), R.id.tvTableName).equals("T1") ? tables.getChildAt(i) : table[0];
            }
            return table[0] != null;
        });
        table[0].performClick();
        // Tapping the table opens a cart screen for it; adding the 2.5 product must mark T1
        // occupied in the service.
        ShoppingCartFragment cart = cartWith(next(main, ShoppingCartActivity.class), 2.5, "8001234567892");
        waitUntil(() -> occupied("T1"));
        PaymentActivity payment = pay(cart);
        back(paid(payment, null, "Cash"), payment);
        back(payment, cart.getActivity());
        // The sale records table id 1, and paying it sets T1 free again.
        assertEquals(1, closed(cart).get("diningTableId").getAsInt());
        waitUntil(() -> !occupied("T1"));
    }

    /**
     * Reads IsOccupied of the first service table with this name; an unknown name counts as free.
     */
    private boolean occupied(String table) {
        for (var held : service.set("DiningTables")) {
            if (held.getAsJsonObject().get("Name").getAsString().equals(table)) {
                return held.getAsJsonObject().get("IsOccupied").getAsBoolean();
            }
        }
        return false;
    }

    @Test
    public void equalPartsArePaidPartByPartWithSeparateReceipts() throws Exception {
        // A FiscalPrinter whose address goes into the preferences; it records each printed
        // document in printed, and is stopped at the end.
        FiscalPrinter printer = new FiscalPrinter(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_PRINTER_KEY, true)
                .putInt(Settings.PRINTER_TYPE_KEY, 0).putString(Settings.PRINTER_ADDRESS_KEY, printer.address()).commit();
        ShoppingCartFragment cart = cart(17.0, "8001234567897", "8001234567895", "8001234567892");
        // Equal parts start at two; two increments make four parts of 17.0 / 4 = 4.25, and the
        // switch asks for one receipt per part.
        splitBill(cart, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnIncrement).performClick();
        dialog.findViewById(R.id.btnIncrement).performClick();
        ((Switch) dialog.findViewById(R.id.switchMultipleReceipts)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        PaymentActivity payment = pay(cart);
        String[] types = {"Cash", "Card", "Cash", "Card"};
        for (int part = 0; part < types.length; part++) {
            if (part > 0) {
                payment.findViewById(R.id.fabAddPayment).performClick();
            }
            // Each part opens the add-payment screen with the split method still at position 2 and
            // the part value offered.
            AddPaymentActivity add = paid(payment, null, types[part]);
            assertEquals(2, ((Spinner) add.findViewById(R.id.spinnerPaymentMethod)).getSelectedItemPosition());
            back(add, payment);
        }
        // Each paid part prints its own receipt, so four exist before the final print tap, and
        // that tap adds none.
        waitUntil(() -> printer.printed.size() == 4);
        payment.findViewById(R.id.btPrintReceipt).performClick();
        back(payment, cart.getActivity());
        JsonObject sale = closed(cart);
        assertEquals("Cash 4.25;Card 4.25;Cash 4.25;Card 4.25;", payments(sale));
        // Rest after each part: 17.0 − 4.25 = 12.75, then 8.5, 4.25 and 0.0.
        assertEquals("Cash 12.75;Card 8.5;Cash 4.25;Card 0.0;", payments(sale, "Rest"));
        assertEquals(4, printer.printed.size());
        for (String receipt : printer.printed) {
            assertTrue(receipt, receipt.contains("unitPrice=\"4.25\"") && receipt.contains("payment=\"4.25\""));
        }
        printer.stop();
    }

    @Test
    public void chosenItemsArePaidThenTheRest() {
        ShoppingCartFragment cart = cart(17.0, "8001234567897", "8001234567895", "8001234567892");
        // Split by item: the first two rows, 8.0 and 6.5, are chosen, so the first payment covers
        // 14.5 and card pays the 2.5 left.
        splitBill(cart, 1);
        ListView rows = cart.getView().findViewById(R.id.elvShoppingCart);
        for (int row = 0; row < 2; row++) {
            View name = rows.getChildAt(row).findViewById(R.id.tvProductName);
            while (!name.isClickable()) {
                name = (View) name.getParent();
            }
            name.performClick();
        }
        PaymentActivity payment = pay(cart);
        back(paid(payment, null, "Cash"), payment);
        payment.findViewById(R.id.fabAddPayment).performClick();
        back(paid(payment, null, "Card"), payment);
        back(payment, cart.getActivity());
        assertEquals("Cash 14.5;Card 2.5;", payments(closed(cart)));
    }

    @Test
    public void partsChangedOnTheAddPaymentScreen() {
        ShoppingCartFragment cart = cart(17.0, "8001234567897", "8001234567895", "8001234567892");
        splitBill(cart, 2);
        // Accepting the dialog unchanged keeps two parts, so 8.50 is offered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        PaymentActivity payment = pay(cart);
        AddPaymentActivity add = next(payment, AddPaymentActivity.class);
        View screen = add.getWindow().getDecorView();
        assertEquals("8.50", text(screen, R.id.etPaidValue));
        // Two up and one down leave three parts: 17.0 / 3 = 5.666…, offered as 5.67 with 11.33
        // left.
        add.findViewById(R.id.btnIncrement).performClick();
        add.findViewById(R.id.btnIncrement).performClick();
        add.findViewById(R.id.btnDecrement).performClick();
        assertEquals("3", text(screen, R.id.etSplitPaymentNumber));
        assertEquals(add.getString(R.string.LabelPartValue) + ": " + Util.getPriceString(5.67), text(screen, R.id.tvSplitPaymentsValue));
        assertEquals("5.67", text(screen, R.id.etPaidValue));
        assertEquals(Util.getPriceString(11.33), text(screen, R.id.tvRestValue));
        back(paid(add, null, "Cash"), payment);
        for (int part = 1; part < 3; part++) {
            payment.findViewById(R.id.fabAddPayment).performClick();
            back(paid(payment, null, "Cash"), payment);
        }
        payment.findViewById(R.id.btPrintReceipt).performClick();
        back(payment, cart.getActivity());
        // Three parts of 5.67 would make 17.01, so the last part is 5.66, the 17.0 − 11.34 left.
        assertEquals("Cash 5.67;Cash 5.67;Cash 5.66;", payments(closed(cart)));
    }

    @Test
    public void paymentMadeWhileOfflineIsKept() {
        PaymentActivity payment = pay(cart(6.5, "8001234567895"));
        AddPaymentActivity add = next(payment, AddPaymentActivity.class);
        // The network goes away after the add-payment screen opens; the 5 in cash is still kept,
        // leaving 1.5 to pay, and the no-connection alert is shown.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back(paid(add, "5", "Cash"), payment);
        alert("No internet connection");
        assertEquals(payment.getString(R.string.GeneralToPay) + ": " + Util.getPriceString(1.5), text(payment.getWindow().getDecorView(), R.id.tvTotalToPay));
    }

    @Test
    public void failedVoucherCheckShowsTheError() {
        VoucherActivity voucher = next(paid(pay(cart(6.5, "8001234567895")), null, "Voucher"), VoucherActivity.class);
        // Making the ValidateVoucher/1 call fail makes the check end in the generic error alert.
        service.failing.add("ValidateVoucher/1");
        ((EditText) voucher.findViewById(R.id.tvVoucherCode)).setText("VC0001");
        voucher.findViewById(R.id.btCheckBarcode).performClick();
        alert(voucher.getString(R.string.ErrorDefaultMessage));
    }

    @Test
    public void paymentTypesOutOfReachAreToldAsAFailure() {
        next(signIn("demo", "demo"), MainActivity.class);
        // With the service stopped, a payment screen opened for a receipt cannot load its data; a
        // Connection Error alert and a new toast are expected, counted from before the screen
        // opens.
        service.stop();
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class).putExtra("TicketType", "Receipt")).setup();
        alert("Connection Error");
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void cardAloneIsOfferedAndPays() {
        // Only the type with code EP1 stays enabled; it is offered as Card and pays the full 6.5.
        for (var type : service.set("PosPaymentTypes")) {
            type.getAsJsonObject().addProperty("IsEnabled", type.getAsJsonObject().get("Code").getAsString().equals("EP1"));
        }
        ShoppingCartFragment cart = cart(6.5, "8001234567895");
        PaymentActivity payment = pay(cart);
        back(paid(payment, null, "Card"), payment);
        back(payment, cart.getActivity());
        assertEquals("Card 6.5;", payments(closed(cart)));
    }
}
