/*
 * Prints sale receipts, Z reports and connection tests on a FiscalPrinter that listens on a local
 * port and on the Epson non-fiscal printer, whose jobs are recorded in a static list. Told
 * collects what a request or a print reports, and its done method waits for the first answer, so
 * async calls read as plain steps. sale builds a cart directly in shared state, and print sends it
 * through the printer the settings chose. closeSale runs the same sale through the payment screens
 * instead. Tests then read the XML the fiscal printer received or the text and commands of the
 * recorded jobs.
 */
package com.example.bbc.printers;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static com.example.bbc.ipos.activities.PaymentActivityTest.paid;
import static com.example.bbc.ipos.activities.PaymentActivityTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.epson.epos2.printer.Printer;
import com.example.bbc.AppTest;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.activities.SettingsActivity;
import com.example.bbc.ipos.fragments.BarcodeScannerFragmentTest;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.FiscalPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The printing jobs. Sales on the fiscal printer close from the cart's pay button; the non-fiscal
 * receipt's layout is checked through the Printer call the close makes (PaymentActivityTest closes a
 * sale on that printer).
 */
public class PrintingTest extends AppTest {

    /**
     * Started before each test on a free port; address() gives the value to save as the printer
     * address.
     */
    private FiscalPrinter printer;

    /** What a request or a print told its listener. */
    static class Told implements OnRequestListener, OnPrintListener {
        /**
         * Holds the object from the last successful request, for example the barcode info a lookup
         * returned.
         */
        Object answer;
        String error;
        /**
         * successes counts both request answers and print successes, so one Told serves either
         * listener.
         */
        int successes, errors;

        public void onSuccessfulResponse(Object answer, State.RequestType type) {
            this.answer = answer;
            successes++;
        }

        public void onSuccess() {
            successes++;
        }

        public void onError(String message) {
            error = message;
            errors++;
        }

        /**
         * Returns on the first success or on an error message, and returns itself so a call and
         * its result read in one line.
         */
        Told done() {
            waitUntil(() -> successes > 0 || error != null);
            return this;
        }
    }

    @Before
    public void startPrinter() throws Exception {
        // Port 0 lets the system choose a free port.
        printer = new FiscalPrinter(0);
        // The recorded jobs and the power state are static, so they are reset before every test.
        Printer.clearPrintedJobs();
        Printer.setOff(false);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** The receipt printer as the settings screen saves it; then signs in. */
    private MainActivity signedInWithPrinter(int type, String address) {
        // Saved before sign-in, because the printer is chosen from these settings when the main
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_PRINTER_KEY, true)
                .putInt(Settings.PRINTER_TYPE_KEY, type).putString(Settings.PRINTER_ADDRESS_KEY, address).commit();
        return next(signIn("demo", "demo"), MainActivity.class);
    }

    /** The cart as it is when the sale closes: 2 espresso and a margherita, paid 5.00 by card and the rest cash. */
    private static ShoppingCart sale(Activity activity) {
        // Uses the app's shared cart, so the printer reads the same state a real sale leaves
        // there.
        ShoppingCart cart = State.Instance.shoppingCart;
        for (String barcode : new String[]{"8001234567890", "8001234567895"}) {
            Told found = new Told();
            State.Instance.loadBarcodeInfoByBarcode(activity, barcode, found);
            // The first barcode, added while the cart is empty, gets quantity 2 and the second
            // gets 1: 2 x 1.20 + 6.50 = 8.90.
            cart.addItem((WSBarcodeInfo) found.done().answer, cart.cartItems.isEmpty() ? 2 : 1);
        }
        // Recalculation finishes later, so the net value is read only after isRecalculated is set.
        cart.recalculate(activity, new Told());
        waitUntil(() -> cart.isRecalculated);
        cart.payments.add(payment("Card", "EFT", 5.0));
        // Cash pays the remainder: 8.90 - 5.00 = 3.90.
        cart.payments.add(payment("Cash", "CASH", cart.netValue - 5.0));
        return cart;
    }

    private static Payment payment(String name, String category, double amount) {
        Payment payment = new Payment();
        payment.Name = name;
        payment.Amount = amount;
        payment.PaymentType = new PaymentType();
        payment.PaymentType.CategoryCode = category;
        return payment;
    }

    private static Told print(Activity activity, ShoppingCart cart) {
        Told printed = new Told();
        // The printer object here is the one the saved settings selected, fiscal or non-fiscal.
        Settings.Instance.printer.printShoppingCartReceipt(activity, cart, printed);
        return printed.done();
    }

    /** Closes a POS sale of 2 espresso (typed twice, a row each) and a margherita (8.90), paid 5.00 by card and the rest cash, from the cart's pay button. */
    private void closeSale(MainActivity main) {
        // The saved count is taken first, so the wait below can see the new transaction whatever
        // earlier tests saved.
        int saved = service.set("Transactions").size();
        PaymentActivity payment = pay(cartWith(main, 8.9, "8001234567890", "8001234567890", "8001234567895"));
        back(paid(payment, "5", "Card"), payment);
        // The card covers only 5.00, so a second payment is added for the cash remainder.
        payment.findViewById(R.id.fabAddPayment).performClick();
        back(paid(payment, null, "Cash"), payment);
        back(payment, main);
        // The sale is closed when its transaction is saved and the cart is emptied.
        waitUntil(() -> service.set("Transactions").size() > saved && State.Instance.shoppingCart.cartItems.isEmpty());
    }

    @Test
    public void saleReceiptOnTheFiscalPrinter() {
        modules("mobilePOS");
        // The scanner type is saved before sign-in, so the main activity starts with it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.SCANNER_TYPE_KEY, 2).commit();
        MainActivity main = signedInWithPrinter(0, printer.address());
        // The printer's serial number is read after sign-in, and the sale needs both it and the
        // cart.
        waitUntil(() -> FiscalPrinter.SERIAL.equals(State.Instance.fiscalPrinterSN) && cartOf(main) != null);
        // The lottery code the cart takes from the customer (the demo store is Italian, after the lottery's start)
        shadowOf(main).clickMenuItem(R.id.menuLotteryCode);
        BarcodeScannerFragmentTest.scanFor(main, "AB12CD34");
        closeSale(main);
        assertTrue(service.set("Transactions").get(0).getAsJsonObject().get("HasLotteryCode").getAsBoolean());

        // One receipt for the whole sale.
        assertEquals(1, printer.printed.size());
        String receipt = printer.printed.get(0);
        // Each espresso row is sent on its own with quantity 1, the lottery code goes in a
        // directIO command, and cash pays 3.90.
        for (String sent : new String[]{"description=\"Espresso\" quantity=\"1\" unitPrice=\"1.20\" department=\"1\"",
                "description=\"Margherita\" quantity=\"1\" unitPrice=\"6.50\"", "<directIO command=\"1135\" data=\"01AB12CD34        0000\" />",
                "description=\"Card\" payment=\"5.00\" paymentType=\"2\" index=\"1\"", "description=\"Cash\" payment=\"3.90\" paymentType=\"0\"",
                "message=\"Tr. 1 - Cash register 1\"", "message=\"Thank you\"", "<endFiscalReceipt"}) {
            assertTrue(sent, receipt.contains(sent));
        }
        // Both numbers come from the printer's answers to the closed receipt.
        assertEquals(1, State.Instance.receiptFiscalNumber);
        assertEquals(1, State.Instance.zReportNumber);
    }

    @Test
    public void saleReceiptOnTheNonFiscalPrinter() {
        MainActivity main = signedInWithPrinter(1, "TCP:127.0.0.1");
        // Printer type 1 selects the Epson non-fiscal printer.
        assertTrue(Settings.Instance.printer instanceof EpsonNonFiscalPrinter);

        assertEquals(1, print(main, sale(main)).successes);
        assertEquals(1, Printer.getPrintedJobs().size());
        Printer.PrintedJob job = Printer.getPrintedJobs().get(0);
        assertEquals("TCP:127.0.0.1", job.target);
        String text = job.getText();
        // The two espressos from sale() are one row of quantity 2, printed as "2.00 x 1.20".
        for (String line : new String[]{"Demo Bistro\nVia Roma 1\n", "2.00 x 1.20\nEspresso", "Margherita", "6.50\n",
                "TOTAL", "8.90\n", "Card", "CHANGE", "Thank you\nSee you soon\n"}) {
            assertTrue(line, text.contains(line));
        }
        // The receipt ends with a single paper cut.
        assertEquals(1, job.getCommands("cut").size());
    }

    @Test
    public void zReportFromTheReportsScreen() {
        MainActivity main = drawerItem(signedInWithPrinter(0, printer.address()), R.id.reports);
        main.findViewById(R.id.btFiscalPrinterZReport).performClick();
        alert(main.getString(R.string.FiscalPrinterZReportConfirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert(main.getString(R.string.EpsonFiscalPrinterZRepDone));
        // The printer's Z counter moves from 0 to 1.
        assertEquals(1, printer.zNumber);
        assertTrue(printer.printed.get(0).contains("<printZReport operator = \"1\""));
    }

    @Test
    public void printerThatRefusesOrIsOffGivesTheErrorAndTheSaleStays() {
        modules("mobilePOS");
        MainActivity main = signedInWithPrinter(0, printer.address());
        // The printer answers every command with this error code, which the app shows in a toast.
        printer.refusing = "EPTR_REC_EMPTY";
        closeSale(main);
        assertEquals("Printer returned error EPTR_REC_EMPTY", ShadowToast.getTextOfLatestToast());
        // With the printer stopped, the second sale reaches nothing and the toast reports a
        // refused connection.
        printer.stop();
        closeSale(main);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // Neither receipt was printed, yet both transactions are still saved.
        assertEquals(0, State.Instance.receiptFiscalNumber);
        assertEquals(2, service.set("Transactions").size());

        drawerItem(main, R.id.reports).findViewById(R.id.btFiscalPrinterZReport).performClick();
        alert(main.getString(R.string.FiscalPrinterZReportConfirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert(main.getString(R.string.EpsonFiscalPrinterZRepFailed));
        // A Z report cannot be sent to a stopped printer, so nothing is received.
        assertTrue(printer.printed.isEmpty());
    }

    @Test
    public void printerConnectionTestFromTheSettingsScreen() {
        SettingsActivity settings = next(signIn("", "iposadm"), SettingsActivity.class);
        EditText address = settings.findViewById(R.id.etPrinterAddress);
        address.setText(printer.address());
        settings.findViewById(R.id.btTestPrinter).performClick();
        // With the fiscal type and the running printer's address, the test connects.
        alert(settings.getString(R.string.GeneralConnectionEstablished)).dismiss();
        printer.stop();
        settings.findViewById(R.id.btTestPrinter).performClick();
        // After the printer stops, the same test reports no connection.
        alert("No internet connection").dismiss();

        // For the non-fiscal type a bare IP is typed; the test adds the TCP: prefix, as the next
        // assertion shows.
        settings.findViewById(R.id.rbNonFiscal).performClick();
        address.setText("127.0.0.1");
        settings.findViewById(R.id.btTestPrinter).performClick();
        alert(settings.getString(R.string.GeneralConnectionEstablished));
        assertEquals("TCP:127.0.0.1", address.getText().toString());
        // No progress dialog from the tests may be left showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void nonFiscalPrinterThatIsOffTellsItsErrorOnce() {
        MainActivity main = signedInWithPrinter(1, "TCP:127.0.0.1");
        Printer.setOff(true);
        Told told = print(main, sale(main));
        // The connect error reaches the listener once, not once for each failed step.
        assertEquals("ERR_CONNECT", told.error);
        assertEquals(1, told.errors);
    }

    @Test
    public void receiptAfterAFailedPrintHoldsItsOwnLinesOnly() {
        MainActivity main = signedInWithPrinter(1, "TCP:127.0.0.1");
        ShoppingCart cart = sale(main);
        Printer.setOff(true);
        print(main, cart);
        Printer.setOff(false);
        print(main, cart);
        String text = Printer.getPrintedJobs().get(0).getText();
        // The successful print holds Margherita once, so no lines from the failed attempt were
        // kept in the next receipt.
        assertEquals(text.indexOf("Margherita"), text.lastIndexOf("Margherita"));
    }

    @Test
    public void paperRunningOutWhileTheReceiptPrintsIsTold() {
        MainActivity main = signedInWithPrinter(1, "TCP:127.0.0.1");
        Printer.runOutOfPaper();
        Told told = print(main, sale(main));
        // The paper error can arrive after done() returns, so the test waits for the error itself.
        waitUntil(() -> told.error != null);
        assertEquals("Print error: ERR_EMPTY", told.error);
    }
}
