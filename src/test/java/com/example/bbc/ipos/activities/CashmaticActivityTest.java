package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.CashMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

public class CashmaticActivityTest extends AppTest {

    /**
     * The three screens are kept so the tests can pass results back along the chain: cash → add
     * payment → payment.
     */
    private CashMachine machine;
    private PaymentActivity payment;
    private AddPaymentActivity addPayment;

    @Before
    public void startMachine() throws IOException {
        machine = new CashMachine(0, "cashier", "1234");
    }

    @After
    public void stopMachine() {
        machine.stop();
    }

    /** With the cash machine set as the settings screen sets it: the payment of a 12.50 sale, paid in cash. */
    private CashmaticActivity payCash(String password) {
        // Writes the preferences before sign-in, so the app reads the machine's address and login
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cashmaticOptionsEnabled_preference", true)
                .putString("cashmaticIPAddress_preference", machine.address()).putString("cashmaticUsername_preference", "cashier")
                .putString("cashmaticPassword_preference", password).commit();
        next(LoginActivityTest.signIn("demo", "demo"), MainActivity.class);
        // The requested amount on the cash screen comes from this total, shown as 12.50 €.
        State.Instance.shoppingCart.netValue = 12.5;
        // Built directly instead of from the cart's pay button, with the receipt ticket type.
        payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class).putExtra("TicketType", "Receipt")).setup().get();
        addPayment = next(payment, AddPaymentActivity.class);
        RecyclerView types = addPayment.findViewById(R.id.rvPaymentTypes);
        waitUntil(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.btnPaymentType).performClick(); // cash comes first
        return next(addPayment, CashmaticActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashReachingTheAmountIsAddedWithItsChange() {
        CashmaticActivity cash = payCash("1234");
        // Waits until the app has opened a transaction on the machine before inserting cash.
        waitUntil(() -> machine.active != null);
        machine.insert(500);
        waitUntil(() -> text(cash, R.id.tvInserted).equals("5.00 €"));
        assertEquals("12.50 €", text(cash, R.id.tvRequested));
        // Requested 12.50 less inserted 5.00 leaves 7.50 to insert.
        assertEquals("7.50 €", text(cash, R.id.tvRestToInsert));
        // Total 15.00 exceeds 12.50, so 2.50 is due as change; the machine reports 250 dispensed.
        machine.insert(1000);
        back(cash, addPayment);
        assertEquals(cash.getString(R.string.CashmaticRestDispensed), text(cash, R.id.tvRestToInsertText));
        assertEquals("2.50 €", text(cash, R.id.tvRestToInsert));
        back(addPayment, payment);
        // The payment records the full 15.00 inserted, and the total line shows the 2.50 as
        // change.
        assertEquals(15.0, payment.adapter.getPayments().get(0).Amount, 0);
        assertEquals(payment.getString(R.string.GeneralChange) + ": 2.50 €", text(payment, R.id.tvTotalToPay));
        assertEquals(250, machine.last.get("dispensed").getAsInt());
    }

    @Test
    public void cancelAddsNoPayment() {
        CashmaticActivity cash = payCash("1234");
        waitUntil(() -> machine.active != null);
        machine.insert(500);
        waitUntil(() -> text(cash, R.id.tvInserted).equals("5.00 €"));
        cash.findViewById(R.id.btCashmaticCancel).performClick();
        // The toast shows before the screen closes; idling 5 s of looper time lets the delayed
        // close run.
        waitUntil(() -> cash.getString(R.string.GeneralTransactionCancelled).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        back(cash, addPayment);
        // A cancelled payment leaves the add-payment screen open for another choice.
        assertFalse(addPayment.isFinishing());
        // The machine gives back the 500 inserted.
        assertEquals("CANCELLED", machine.last.get("status").getAsString());
        assertEquals(500, machine.last.get("dispensed").getAsInt());
        assertNull(machine.active);
    }

    @Test
    public void changeNotDispensedWarnsAndOkReturnsToPayment() {
        // The machine holds only 100 to give back as change.
        machine.change = 100;
        CashmaticActivity cash = payCash("1234");
        waitUntil(() -> machine.active != null);
        // 20.00 − 12.50 = 7.50 is owed, the machine can give 1.00, and 6.50 is left not dispensed.
        // OK and the warning appear.
        machine.insert(2000);
        waitUntil(() -> cash.findViewById(R.id.btOk).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.tvCashmaticWarning).getVisibility());
        assertEquals("6.50 €", text(cash, R.id.tvNotDispensed));
        cash.findViewById(R.id.btOk).performClick();
        back(cash, addPayment);
        back(addPayment, payment);
        // The payment still records the full 20.00 inserted.
        assertEquals(20.0, payment.adapter.getPayments().get(0).Amount, 0);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndReturns() {
        CashmaticActivity cash = payCash("wrong");
        // The sign-in error is shown in an alert; OK closes the cash screen with nothing recorded.
        alert("Error while logging in and starting transaction:Wrong username or password").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back(cash, addPayment);
        assertFalse(addPayment.isFinishing());
        // No payment is recorded, and no transaction was left open on the machine.
        assertTrue(payment.adapter.getPayments().isEmpty());
        assertNull(machine.active);
    }

    @Test
    public void paymentTheMachineRefusesShowsTheErrorAndReturns() {
        machine.outOfOrder = true;
        CashmaticActivity cash = payCash("1234");
        alert(cash.getString(R.string.GeneralError)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back(cash, addPayment);
        assertTrue(payment.adapter.getPayments().isEmpty());
    }

    @Test
    public void backStopsAskingTheMachine() throws InterruptedException {
        CashmaticActivity cash = payCash("1234");
        waitUntil(() -> machine.active != null);
        cash.onBackPressed();
        back(cash, addPayment);
        // Real-time pauses, since the screen polls the machine from another thread: the first
        // gives the polling time to stop, the second gives time for a query that never comes.
        Thread.sleep(500);
        // Inserting the full 12.50 would complete the transaction if the app still asked the
        // machine about it.
        machine.insert(1250);
        Thread.sleep(1000);
        assertNotNull(machine.active); // the machine closes a completed transaction once it is asked for it
    }
}
