/*
 * Drives the Satispay screen end to end against the test service. Each test signs in to the POS
 * module, rings up a 6.50 sale, chooses Satispay in the add-payment screen and then works on the
 * pending-payment list. The helpers build on one another: satispay(), then pending(), then
 * accepted(). satispay() stores the payment and add-payment screens in the two fields so that
 * accepted() can step back through them. Results are checked on screen and in the payment records
 * the service keeps, which status() reads.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.AddPaymentActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.activities.PaymentActivityTest;
import com.example.bbc.ipos.activities.SatispayActivity;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Satispay payments, chosen as the payment type of a 6.50 sale in the add-payment screen. */
public class SatispayFragmentTest extends AppTest {
    /**
     * Set by satispay() and read by accepted(); it stays null until satispay() has run.
     */
    private PaymentActivity payment;
    private AddPaymentActivity add;

    /** The Satispay screen, chosen as the sale's payment type. */
    private SatispayActivity satispay() {
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        // cartWith adds the barcode's product and expects 6.50 as the total, and that total
        // decides which pending payments can be accepted.
        payment = PaymentActivityTest.pay(cartWith(main, 6.5, "8001234567895"));
        add = PaymentActivityTest.paid(payment, null, "Satispay");
        return next(add, SatispayActivity.class);
    }

    /** The pending payments' list, once it shows the service's two pending payments. */
    private RecyclerView pending() {
        RecyclerView list = satispay().findViewById(R.id.rvPendingPayments);
        // Rows are bound asynchronously from the service, so the list is used only once both rows
        // exist.
        waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    private String status(String id) {
        // Scans the service's payment records by Id and returns null when no record has the id,
        // which then fails the caller's assertEquals.
        for (var each : service.set("SatispayPayments")) {
            if (each.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return each.getAsJsonObject().get("Status").getAsString();
            }
        }
        return null;
    }

    /** Accepts the first pending payment (6.50, the sale's total): the payment screen then lists it. */
    private RecyclerView accepted() {
        RecyclerView list = pending();
        list.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        // After the accept click the Satispay screen is still on top. The test goes back to
        // add-payment and then to the payment screen, in that order, before the added-payments
        // list can be read.
        back((Activity) list.getContext(), add);
        back(add, payment);
        RecyclerView added = payment.findViewById(R.id.rvAddedPayments);
        waitUntil(() -> added.getChildCount() == 1);
        return added;
    }

    @Test
    public void listsPendingPaymentsWithAmountAndCustomer() {
        RecyclerView list = pending();
        assertEquals("Mario Rossi " + Util.getPriceString(6.5), text(list.getChildAt(0), R.id.customer_name) + " " + text(list.getChildAt(0), R.id.amount));
        assertEquals("Anna Bianchi " + Util.getPriceString(12.0), text(list.getChildAt(1), R.id.customer_name) + " " + text(list.getChildAt(1), R.id.amount));
        // Only the 6.50 row, equal to the sale's total, can be accepted; the 12.00 row is larger
        // than the total and its button is off.
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_accept).isEnabled());
        assertFalse(list.getChildAt(1).findViewById(R.id.btn_accept).isEnabled());
    }

    @Test
    public void acceptedPaymentBecomesTheSalesPayment() {
        RecyclerView added = accepted();
        assertEquals("ACCEPTED", status("SP001"));
        assertEquals("Satispay " + Util.getPriceString(6.5), text(added.getChildAt(0), R.id.tvPaymentName) + " " + text(added.getChildAt(0), R.id.tvPaidValue));
        // The cart's first payment carries the service Id of the accepted payment, which links the
        // sale to the service record.
        assertEquals("SP001", State.Instance.shoppingCart.payments.get(0).PaymentType.SatispayPayment.Id);
    }

    @Test
    public void cancelledPaymentLeavesTheList() {
        RecyclerView list = pending();
        list.getChildAt(1).findViewById(R.id.btn_cancel).performClick();
        // The second row is cancelled, so the single row left must be the first pending payment.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Mario Rossi", text(list.getChildAt(0), R.id.customer_name));
        assertEquals("CANCELED", status("SP002"));
    }

    @Test
    public void removingAnAcceptedPaymentVoidsIt() {
        RecyclerView added = accepted();
        // The payment is deleted from the sale's payment list, not from the Satispay screen, and
        // that is what moves the service record to VOIDED.
        added.getChildAt(0).findViewById(R.id.btDelete).performClick();
        waitUntil(() -> added.getChildCount() == 0);
        assertEquals("VOIDED", status("SP001"));
    }

    @Test
    public void satispayNotConfiguredIsToldOnceNotOnEachPoll() {
        // Removing the key id from the first store makes the screen report Satispay as not
        // configured.
        service.set("Stores").get(0).getAsJsonObject().remove("SatispayKeyId");
        SatispayActivity satispay = satispay();
        alert("Satispay Not Configured Error");
        // Seven seconds of real time pass so that the screen polls more than once, yet the count
        // below must still be 1.
        long end = System.currentTimeMillis() + 7000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Counts this screen's alerts only (the screens of the tests before poll on).
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown.isShowing() && shown instanceof AlertDialog
                && ((ContextWrapper) shown.getContext()).getBaseContext() == satispay
                && "Satispay Not Configured Error".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))).count());
    }
}
