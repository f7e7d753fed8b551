/*
 * Exercises the reports opened from the drawer after sign-in: the day's receipt list and receipt
 * details, reprinting, invoicing to the receipt's customer or to a picked company, the month's
 * commissions and closing the day. Each test gets a fresh FiscalPrinter stub and an emptied record
 * of Epson print jobs. The demo receipts and commissions are moved to today so that the day and
 * month reports pick them up. printer() writes the printer preferences, and the type it stores
 * decides whether a job goes to the Epson Printer class or to the fiscal stub. Several tests also
 * make sales through the cart helpers and then find them in the receipt list beside the two demo
 * receipts.
 */
package com.example.bbc.ipos.activities;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.expand;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.epos2.printer.Printer;
import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.CardTerminal;
import com.example.bbc.stubs.FiscalPrinter;
import com.example.bbc.utility.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The reports jobs, from the drawer's reports item after sign-in. */
public class ReceiptsActivityTest extends AppTest {

    /**
     * Created before and stopped after each test, so its printed list holds only the current
     * test's output.
     */
    private FiscalPrinter fiscalPrinter;

    /** The demo day's receipts and commissions dated today (the reports show the current day and month). */
    @Before
    public void today() throws Exception {
        fiscalPrinter = new FiscalPrinter(0);
        // Clearing the recorded Epson jobs makes the job counts asserted below start from zero.
        Printer.clearPrintedJobs();
        for (String set : new String[]{"Receipts", "WSCommissionsView"}) {
            for (JsonElement row : service.set(set)) {
                // Only rows dated in the demo month are rewritten, and the new Day keeps the same
                // shape: the date followed by midnight with milliseconds.
                if (row.getAsJsonObject().get("Day").getAsString().startsWith("2024-05")) {
                    row.getAsJsonObject().addProperty("Day", LocalDate.now() + "T00:00:00.000");
                }
            }
        }
    }

    @After
    public void stopPrinter() {
        fiscalPrinter.stop();
    }

    /** The printer (0 fiscal, 1 non-fiscal) as the settings screen saves it. */
    private void printer(int type, String address) {
        // commit() writes synchronously, so the printer setting is in place before the next screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_PRINTER_KEY, true)
                .putInt(Settings.PRINTER_TYPE_KEY, type).putString(Settings.PRINTER_ADDRESS_KEY, address).commit();
    }

    /** Signs in, opens the reports and taps the report row. */
    private static <T extends Activity> T report(int row, Class<T> type) {
        MainActivity main = drawerItem(R.id.reports);
        // Row 0 of the reports list opens the receipts and row 1 the commissions, as receipts()
        // and the commissions test use them.
        shadowOf((ListView) main.findViewById(R.id.lvReports)).performItemClick(row);
        return next(main, type);
    }

    /** The texts of a list row, joined by spaces. */
    private static String row(ListView list, int position) {
        // Each row is built fresh with no convertView, and every child of the row is cast to
        // TextView.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(((TextView) row.getChildAt(i)).getText()).append(' ');
        }
        // Runs of whitespace, including the gaps left by empty fields, collapse to one space,
        // which gives the single-spaced strings the tests compare.
        return text.toString().trim().replaceAll("\\s+", " ");
    }

    /** The receipts of the day, once the list shows them. */
    private static ReceiptsActivity receipts() {
        ReceiptsActivity receipts = report(0, ReceiptsActivity.class);
        // Waiting for two rows and for T2 in row 0 ensures the list is both loaded and sorted,
        // with the later receipt, #2, first.
        waitUntil(() -> receipts.lvReceipts.getCount() == 2 && row(receipts.lvReceipts, 0).contains("T2"));
        return receipts;
    }

    /** Taps receipt #1; its details once its rows and payments are read. */
    private static ReceiptDetailsActivity details(ReceiptsActivity receipts) {
        shadowOf(receipts.lvReceipts).performItemClick(1);
        ReceiptDetailsActivity details = next(receipts, ReceiptDetailsActivity.class);
        // Two rows and the Cash line show that both the receipt's rows and its payments have been
        // read.
        waitUntil(() -> details.adapter.getCount() == 2 && details.tvReceipt.getText().toString().contains("Cash"));
        return details;
    }

    @Test
    public void receiptsOfTheDayOpenWithTheirRowsAndPayments() {
        ReceiptsActivity receipts = receipts();
        // Receipt #2 has a table and #1 has a customer, so each row shows one or the other after
        // the total.
        assertEquals("#2/C1 13:10 8.90 € Dining room T2", row(receipts.lvReceipts, 0));
        assertEquals("#1/C1 12:30 5.00 € Maria Rossi", row(receipts.lvReceipts, 1));

        ReceiptDetailsActivity details = details(receipts);
        assertEquals("#1/C1", details.getTitle().toString());
        assertEquals("10-05-2024 12:30\nMaria Rossi\nTotal: 5.00 €\nCash: 5.00 €", details.tvReceipt.getText().toString());
        assertEquals("1 x Still water   1.00 €", details.adapter.getItem(0));
        assertEquals("1 x Panna cotta   4.00 €", details.adapter.getItem(1));
    }

    @Test
    public void reprintPrintsTheReceiptOnTheSetPrinter() {
        // Type 1 sends the job to the Epson Printer class at this TCP address, whose recorded jobs
        // the test reads back.
        printer(1, "TCP:127.0.0.1");
        ReceiptDetailsActivity details = details(receipts());
        shadowOf(details).clickMenuItem(R.id.btReprint);
        waitUntil(() -> Printer.getPrintedJobs().size() == 1);
        Printer.PrintedJob job = Printer.getPrintedJobs().get(0);
        for (String line : new String[]{"Demo Bistro\n", "Still water\n", "Panna cotta\n", "TOTAL\n", "Cash\n", "Thank you\n"}) {
            assertTrue(line, job.getText().contains(line));
        }
        // The symbol command carries R000000001, the same code the scanner tests resolve to
        // receipt 1.
        assertEquals("R000000001", job.getCommands("symbol").get(0).data);
    }

    @Test
    public void invoiceOfAReceiptShowsTheServicesPdfToMailAndPrint() throws Exception {
        // Type 0 points the app at the fiscal stub's address.
        printer(0, fiscalPrinter.address());
        ReceiptDetailsActivity details = details(receipts());
        shadowOf(details).clickMenuItem(R.id.btInvoice);
        InvoiceActivity invoice = next(details, InvoiceActivity.class);
        waitUntil(() -> invoice.binding.pdfView.getDocument() != null && invoice.getTitle().toString().equals("Invoice 1"));
        // ISO-8859-1 maps each byte to one char, so the PDF can be searched and compared with the
        // file's bytes without loss.
        String pdf = new String(invoice.binding.pdfView.getDocument(), StandardCharsets.ISO_8859_1);
        // These are the header and trailer of a PDF file; the lines below are checked as PDF
        // literal strings, which are written inside parentheses.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        for (String line : new String[]{"(Invoice 1 of " + LocalDate.now() + ")", "(Maria Rossi)", "(Fiscal code RSSMRA80A41F205B)",
                "(1 x Still water   1.00)", "(1 x Panna cotta   4.00)", "(Total 5.00)", "(Cash 5.00)"}) {
            assertTrue(line, pdf.contains(line));
        }
        // Invoicing stores the invoice with the customer's contact id and writes invoice number 1
        // back onto the receipt.
        JsonObject kept = service.set("Invoices").get(0).getAsJsonObject();
        assertEquals("c1000000-0000-4000-8000-000000000001", kept.get("ContactId").getAsString());
        assertEquals("1", service.set("Receipts").get(0).getAsJsonObject().get("InvoiceNumber").getAsString());

        invoice.binding.btEmail.performClick();
        // The mail button starts a chooser whose EXTRA_INTENT holds an ACTION_SEND with the PDF
        // shared through the file provider.
        Intent mail = shadowOf(invoice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        assertEquals("content://com.example.bbc.ipos.fileprovider/shared/invoice.pdf", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The shared file in the cache dir holds exactly the bytes shown in the viewer.
        assertEquals(pdf, new String(Files.readAllBytes(new File(context.getCacheDir(), "invoice.pdf").toPath()), StandardCharsets.ISO_8859_1));

        invoice.binding.btPrintOnPrinter.performClick();
        // Printing on the fiscal stub produces an invoice text with its number, the customer, the
        // rows and the payment.
        waitUntil(() -> fiscalPrinter.printed.size() == 1);
        for (String line : new String[]{"FATTURA", "Numero 1 /", "Maria Rossi", "Still water", "Panna cotta", "Pagamento Cash"}) {
            assertTrue(line, fiscalPrinter.printed.get(0).contains(line));
        }
        invoice.binding.btPrint.performClick();
    }

    /** Invoices the receipt without customer to the company picked from the contacts; its invoice screen once numbered. */
    private InvoiceActivity invoicedToTheCompany(ReceiptDetailsActivity details) {
        shadowOf(details).clickMenuItem(R.id.btInvoice);
        ContactsActivity picker = next(details, ContactsActivity.class);
        ListView list = picker.findViewById(R.id.lvContacts);
        waitUntil(() -> list.getCount() == 3);
        // The first legal-person contact is picked by its position in State's contact list.
        list.performItemClick(null, State.Instance.contacts.indexOf(State.Instance.contacts.stream().filter(c -> c.IsLegalPerson).findFirst().get()), 0);
        // The confirmation names the company's VAT number, and accepting it makes the invoice out
        // to that contact.
        alert(context.getString(R.string.ContactsActivityCreateInvoiceForContact, context.getString(R.string.GeneralVatNumber) + ": 01234567890"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker hands its result back to the details screen, which then opens the invoice.
        back(picker, details);
        InvoiceActivity invoice = next(details, InvoiceActivity.class);
        // The title reads Invoice 1 once the service has numbered the invoice.
        waitUntil(() -> invoice.getTitle().toString().equals("Invoice 1"));
        return invoice;
    }

    @Test
    public void receiptWithoutCustomerIsInvoicedToAContactPicked() {
        ReceiptsActivity receipts = receipts();
        // Row 0 is receipt #2, the table receipt with no customer.
        shadowOf(receipts.lvReceipts).performItemClick(0);
        ReceiptDetailsActivity details = next(receipts, ReceiptDetailsActivity.class);
        waitUntil(() -> details.tvReceipt.getText().toString().contains("Cash"));
        InvoiceActivity invoice = invoicedToTheCompany(details);
        String pdf = new String(invoice.binding.pdfView.getDocument(), StandardCharsets.ISO_8859_1);
        // The invoice is made out to the company with its VAT number, and the receipt's row of two
        // espressos totals 2.40.
        assertTrue(pdf.contains("(Bar Centrale S.r.l.)") && pdf.contains("(VAT 01234567890)") && pdf.contains("(2 x Espresso   2.40)"));
    }

    @Test
    public void invoiceOfATwoRateSalePrintsEachRatesVat() {
        printer(0, fiscalPrinter.address());
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        // The sale starts with an Espresso and a Cola for 3.70; one more Espresso brings it to
        // 4.90, so an Espresso costs 1.20 and the Cola 2.50.
        ShoppingCartFragment cart = cartWith(main, 3.7, "8001234567890", "8001234567892");
        tap(expand(cart, "Espresso").findViewById(R.id.btPlus));
        waitUntil(() -> Util.getPriceString(4.9).contentEquals(((TextView) cart.getView().findViewById(R.id.tvShoppingCartTotal)).getText()));
        soldInCash(cart);
        waitUntil(() -> fiscalPrinter.printed.size() == 1);
        shadowOf((ListView) drawerItem(main, R.id.reports).findViewById(R.id.lvReports)).performItemClick(0);
        ReceiptsActivity receipts = next(main, ReceiptsActivity.class);
        // The new sale is the third receipt and comes first in the list.
        waitUntil(() -> receipts.lvReceipts.getCount() == 3);
        shadowOf(receipts.lvReceipts).performItemClick(0);
        ReceiptDetailsActivity details = next(receipts, ReceiptDetailsActivity.class);
        waitUntil(() -> details.adapter.getCount() == 2);
        InvoiceActivity invoice = invoicedToTheCompany(details);
        invoice.binding.btPrintOnPrinter.performClick();
        waitUntil(() -> fiscalPrinter.printed.size() == 2);
        // Runs of spaces are collapsed so that column padding does not matter.
        String printed = fiscalPrinter.printed.get(1).replaceAll(" +", " ");
        // Each rate gets its own row and its own VAT line, and the VAT equals the tax contained in
        // each gross amount: 2.40 − 2.40 / 1.10 ≈ 0.22 and 2.50 − 2.50 / 1.22 ≈ 0.45.
        for (String line : new String[]{"\"2xEspresso 10.00% 2.40\"", "\"Cola 22.00% 2.50\"", "\"10.00% 0.22\"", "\"22.00% 0.45\""}) {
            assertTrue(line, printed.contains(line));
        }
    }

    @Test
    public void salesWithAPickedOrATypedCustomerShowThemOnTheirReceipts() {
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        ShoppingCartFragment cart = cartWith(main, 1.2, "8001234567890");
        // The customer is picked before the first sale, so that receipt carries Maria Rossi.
        shadowOf(main).clickMenuItem(R.id.menuCustomer);
        ContactsActivity picker = next(main, ContactsActivity.class);
        ListView list = picker.findViewById(R.id.lvContacts);
        waitUntil(() -> list.getCount() == 3);
        list.performItemClick(null, State.Instance.contacts.indexOf(State.Instance.contacts.stream().filter(c -> "Rossi".equals(c.LastName)).findFirst().get()), 0);
        back(picker, main);
        soldInCash(cart);
        // The second sale starts with the code the scanner tests resolve to Luca Bianchi, who
        // becomes its customer, followed by a product, for a total of 2.50.
        soldInCash(cartWith(main, 2.5, "BNCLCU75C03L219W", "8001234567892"));

        shadowOf((ListView) drawerItem(main, R.id.reports).findViewById(R.id.lvReports)).performItemClick(0);
        ReceiptsActivity receipts = next(main, ReceiptsActivity.class);
        waitUntil(() -> receipts.lvReceipts.getCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The greedy pattern keeps everything from the last "amount €" on and drops the number
            // and time, so "#1/C1 12:30 5.00 € Maria Rossi" becomes "5.00 € Maria Rossi".
            rows.add(row(receipts.lvReceipts, i).replaceAll(".* (\\S+ € .*)", "$1"));
        }
        // The order of the four rows is not asserted, so rows are looked up by their content.
        assertTrue(rows.toString(), rows.contains("1.20 € Maria Rossi") && rows.contains("2.50 € Luca Bianchi"));
        shadowOf(receipts.lvReceipts).performItemClick(rows.indexOf("2.50 € Luca Bianchi"));
        ReceiptDetailsActivity details = next(receipts, ReceiptDetailsActivity.class);
        waitUntil(() -> details.tvReceipt.getText().toString().contains("Cash"));
        assertTrue(details.tvReceipt.getText().toString().contains("Luca Bianchi"));
    }

    @Test
    public void commissionsOfTheMonthFromTheService() {
        CommissionsActivity commissions = report(1, CommissionsActivity.class);
        waitUntil(() -> commissions.adapter.getCount() == 2);
        // The setup moved the dates to today, so both rows carry today's short date.
        String today = Util.dateToShortDateString(new Date());
        assertEquals(context.getString(R.string.CommissionsActivityRow, today, "0.00 €", "13.90 €"), commissions.adapter.getItem(0));
        assertEquals(context.getString(R.string.CommissionsActivityRow, today, "20.00 €", "6.50 €"), commissions.adapter.getItem(1));
    }

    @Test
    public void closingTheDayPrintsTheZReportAndClosesTheTerminalSession() throws Exception {
        // The card terminal stub is built on the port of a default Settings, and its total is what
        // the terminal reports when the session closes.
        CardTerminal terminal = new CardTerminal(Integer.parseInt(new Settings().terminalPort));
        try {
            // The 1390 set here reads back as 13.9 in the session-close message below, and closing
            // the session resets it to 0.
            terminal.total = 1390;
            printer(0, fiscalPrinter.address());
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_PAYMENT_TERMINAL_KEY, true)
                    .putString(Settings.TERMINAL_IP_KEY, "127.0.0.1").putString(Settings.TERMINAL_ID_KEY, "12345678").commit();
            MainActivity main = drawerItem(R.id.reports);
            main.findViewById(R.id.btFiscalPrinterZReport).performClick();
            // Confirming closes both the fiscal day and the terminal session, and the Z report
            // reaches the stub as a printZReport command.
            alert(context.getString(R.string.CloseBoth)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            alert(context.getString(R.string.EpsonFiscalPrinterZRepDone));
            assertTrue(fiscalPrinter.printed.get(0).contains("<printZReport"));
            alert("Close POS session successful.\r\nEFT-POS Total Amount: 13.9\r\nHost Total Amount: 13.9");
            assertEquals(0, terminal.total);
        } finally {
            terminal.stop();
        }
    }

    @Test
    public void recycledRowShowsItsOwnReceipt() {
        // The first stored receipt loses its number and gains a table, so its row differs from the
        // other receipt's in the fields checked.
        JsonObject first = service.set("Receipts").get(0).getAsJsonObject();
        first.remove("ReceiptNumber");
        first.addProperty("DiningTableId", 99);
        ListView list = receipts().lvReceipts;
        // Row 0's view is passed back as the convertView for row 1, as a scrolling list reuses it;
        // row 1 must then show its own total and customer and an empty table name, not row 0's
        // values.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(Util.getPriceString(5.0), ((TextView) row.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("Maria", ((TextView) row.findViewById(R.id.tvFirstName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tvTableName)).getText().toString());
    }
}
