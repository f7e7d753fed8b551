/*
 * Takes card payments, a terminal test and session closes through a CardTerminal that listens on
 * loopback, checking the app's messages, the saved payment and the printed tickets. The terminal's
 * total is in cents and is read by tests to see what the app charged or settled. Settings are
 * saved the way the settings screen saves them before sign-in, and payByCard opens the payment
 * screen for a fixed 12.50 and chooses the card type. The decline message and the session total
 * are set on the terminal before the flow that uses them runs.
 */
package com.example.bbc.modules;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.example.bbc.AppTest;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.AddPaymentActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.activities.SettingsActivity;
import com.example.bbc.stubs.CardTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Card payments through the terminal stand-in, served on loopback at the port the code fixes. */
public class TransactionHandlerTest extends AppTest {

    /**
     * Kept across the test so its total and decline can be set before and read after a flow.
     */
    private CardTerminal terminal;
    /**
     * Set by payByCard, so tests can go back to the payment screen and read its result.
     */
    private PaymentActivity payment;

    @Before
    public void startTerminal() throws Exception {
        // The port comes from a fresh Settings' default, so the app connects where the terminal
        // listens without any port being saved.
        terminal = new CardTerminal(Integer.parseInt(new Settings().terminalPort));
        // The printed job list is shared, so it is cleared to let each test count its own tickets.
        Printer.clearPrintedJobs();
    }

    @After
    public void stopTerminal() throws Exception {
        terminal.stop();
    }

    /** The terminal (with its ticket) and the non-fiscal printer as the settings screen saves them. */
    private void terminalSet() {
        // The printer address is saved with the TCP: prefix the non-fiscal printer's target
        // carries.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enablePaymentTerminal_preference", true)
                .putString("terminalIp_preference", "127.0.0.1").putString("terminalId_preference", "12345678")
                .putString("printTicketMode_preference", "2").putBoolean("enablePrinter_preference", true)
                .putInt("printerType_preference", 1).putString("printerAddress_preference", "TCP:127.0.0.1").commit();
    }

    /** Pays a 12.50 sale with the store's card payment type (second after cash); gives the add-payment screen. */
    private AddPaymentActivity payByCard() {
        next(signIn("demo", "demo"), MainActivity.class);
        // The net value is written into the shared cart directly, so the payment screen asks for
        // 12.50 with no items.
        State.Instance.shoppingCart.netValue = 12.5;
        payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class).putExtra("TicketType", "Receipt")).setup().get();
        AddPaymentActivity addPayment = next(payment, AddPaymentActivity.class);
        RecyclerView types = addPayment.findViewById(R.id.rvPaymentTypes);
        // The card type is the second row, so the list must hold more than one row before it is
        // clicked.
        waitUntil(() -> types.getChildCount() > 1);
        types.getChildAt(1).findViewById(R.id.btnPaymentType).performClick();
        return addPayment;
    }

    @Test
    public void approvedCardPaymentIsAddedAndItsTicketPrinted() {
        terminalSet();
        AddPaymentActivity addPayment = payByCard();
        // Going back returns the card payment to the payment screen, which finishes once the
        // amount is covered.
        back(addPayment, payment);
        waitUntil(payment::isFinishing);
        // The payment screen returns its payments as a serializable list under "Payments"; the
        // card is the only one.
        Payment card = ((ArrayList<Payment>) shadowOf(payment).getResultIntent().getSerializableExtra("Payments")).get(0);
        assertEquals(12.5, card.Amount, 0);
        assertEquals("000001", card.STAN);
        // The masked card number is padded with trailing spaces to 19 characters.
        assertEquals("4539********0019   ", card.PAN);
        assertEquals("12345678", card.TerminalId);
        // 12.50 is charged as 1250 cents.
        assertEquals(1250, terminal.total);
        // Two jobs: the terminal's card ticket first, then the receipt sent to the saved printer
        // address.
        assertEquals(2, Printer.getPrintedJobs().size());
        String ticket = Printer.getPrintedJobs().get(0).getText();
        // The terminal's ticket writes the amount with a decimal comma.
        assertTrue(ticket, ticket.contains("TERMINAL 12345678\nAMOUNT EUR 12,50\nAPPROVED\n"));
        assertEquals("TCP:127.0.0.1", Printer.getPrintedJobs().get(1).target);
    }

    @Test
    public void declinedCardShowsTheTerminalsMessage() {
        terminalSet();
        terminal.decline("CARD DECLINED");
        AddPaymentActivity addPayment = payByCard();
        // The terminal's message arrives left-aligned and padded to 24 characters, and the alert
        // shows it as received.
        alert("Payment unsuccessful " + String.format("%-24s", "CARD DECLINED"));
        assertFalse(addPayment.isFinishing());
        // A declined card charges nothing and prints nothing, and the add-payment screen stays
        // open for another try.
        assertEquals(0, terminal.total);
        assertTrue(Printer.getPrintedJobs().isEmpty());
    }

    @Test
    public void unreachableTerminalShowsTheError() throws Exception {
        terminalSet();
        // Stopping before payment leaves nothing listening on the port, so the connection is
        // refused.
        terminal.stop();
        AddPaymentActivity addPayment = payByCard();
        alert("Connection refused");
        assertFalse(addPayment.isFinishing());
    }

    @Test
    public void testPaymentFromTheSettingsScreen() {
        // An empty user with the admin password opens the settings screen instead of the main one.
        SettingsActivity settings = next(signIn("", "iposadm"), SettingsActivity.class);
        settings.findViewById(R.id.swEnablePaymentTerminal).performClick();
        ((EditText) settings.findViewById(R.id.etTerminalIp)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.etTerminalId)).setText("12345678");
        settings.findViewById(R.id.btTestTerminal).performClick();
        alert("Test OK!");
        // The terminal test charges a single cent.
        assertEquals(1, terminal.total);
    }

    @Test
    public void closingTheSessionFromTheReportsScreenShowsTheTotals() {
        closeSession();
        // The alert reports the session total from both the terminal and the host, 25.5, and the
        // close resets the terminal total to 0.
        alert("Close POS session successful.\r\nEFT-POS Total Amount: 25.5\r\nHost Total Amount: 25.5");
        assertEquals(0, terminal.total);
    }

    /** Closes the terminal's session (25.50 approved since the last close) from the reports screen's Z report button. */
    private void closeSession() {
        terminalSet();
        // The printer is switched off after terminalSet so the close prints nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enablePrinter_preference", false).commit();
        // 2550 cents stands for the 25.50 approved since the last close.
        terminal.total = 2550;
        MainActivity main = drawerItem(R.id.reports);
        main.findViewById(R.id.btFiscalPrinterZReport).performClick();
        // The Z report button asks for confirmation before settling the terminal session.
        alert(main.getString(R.string.ExecutePaxTerminalSettlementConfirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void refusedSessionCloseShowsTheTerminalsMessage() {
        // The decline is set before closeSession and terminalSet does not clear it, so the close
        // is refused.
        terminal.decline("HOST NOT REACHABLE");
        closeSession();
        alert("Close POS session unsuccessful HOST NOT REACHABLE");
        // A refused close leaves the terminal's total as it was.
        assertEquals(2550, terminal.total);
    }
}
