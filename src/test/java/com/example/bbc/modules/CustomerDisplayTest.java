/*
 * Drives the customer display shown on a second, presentation-flagged screen while the POS cart is
 * used. Each test adds that screen, saves the display setting and signs in, then reads the
 * presentation's own views. The presentation is held by the CustomerDisplayManager singleton, so
 * it outlives a test. That is why an after-step dismisses it and clears the field. The shows
 * helper polls until the rows and total drawn on the display match, because the display updates
 * after the cart does.
 */
package com.example.bbc.modules;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static com.example.bbc.ipos.activities.PaymentActivityTest.paid;
import static com.example.bbc.ipos.activities.PaymentActivityTest.pay;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.delete;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.expand;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.tap;
import static com.example.bbc.ipos.fragments.ShoppingCartFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.utility.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplayManager;

public class CustomerDisplayTest extends AppTest {

    /**
     * Without this reset the singleton would hand the next test a presentation bound to a finished
     * activity and a removed display.
     */
    @After
    public void forgetPresentation() throws Exception {
        // The field is private with no setter, so reflection is the only way to clear it.
        var field = CustomerDisplayManager.class.getDeclaredField("presentation");
        field.setAccessible(true);
        // It is dismissed before the field is cleared so its window does not stay attached.
        if (CustomerDisplayManager.getInstance().getPresentation() != null) {
            CustomerDisplayManager.getInstance().getPresentation().dismiss();
        }
        field.set(CustomerDisplayManager.getInstance(), null);
    }

    /** Adds a presentation display as a second screen; gives its id. */
    private int secondDisplay() {
        // The qualifier string gives the added display its size; the id it returns lets a test
        // remove the display later.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        // Only a display with the presentation flag is offered for presentations, so an external
        // display without it would leave the customer screen unused.
        shadowOf(((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        return id;
    }

    /** The POS cart after sign-in, with the customer display setting as the settings screen saves it. */
    private ShoppingCartFragment cart(boolean displayOn) {
        // commit writes synchronously, so the value is in place before sign-in builds the main
        // activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_SECONDARY_SCREEN, displayOn).commit();
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        // Both checks are needed: the cart fragment can be attached before its view exists, and
        // callers type into that view.
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ShoppingCartFragment
                && main.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return (ShoppingCartFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws if no presentation is showing, so callers use it only when the setting is on and a
     * display exists.
     */
    private static View display() {
        return CustomerDisplayManager.getInstance().getPresentation().getWindow().getDecorView();
    }

    /** Waits until the display's rows ("quantity name price;" each) and total are as given. */
    private static void shows(String rows, String total) {
        // Each row's texts are joined with nothing between them and a semicolon after the row; for
        // example "1 X Espresso" and "1.20 EUR" give "1 X Espresso1.20 EUR;", and an empty display
        // gives "".
        waitUntil(() -> {
            StringBuilder shown = new StringBuilder();
            ViewGroup list = display().findViewById(R.id.customer_products_container);
            for (int i = 0; i < list.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) list.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    shown.append(((TextView) row.getChildAt(j)).getText());
                }
                shown.append(';');
            }
            // The total is compared with contentEquals because getText returns a CharSequence, not
            // a String.
            return shown.toString().equals(rows) && total.contentEquals(((TextView) display().findViewById(R.id.customer_total_price)).getText());
        });
    }

    @Test
    public void showsTheVideoThenEachAddedRowAndTheTotal() {
        secondDisplay();
        ShoppingCartFragment cart = cart(true);
        // With an empty cart the video plays and the product overlay stays hidden.
        assertTrue(CustomerDisplayManager.getInstance().getPresentation().isShowing());
        assertTrue(display().findViewById(R.id.customer_video_view).isShown());
        assertEquals(View.GONE, display().findViewById(R.id.customer_overlay_layout).getVisibility());
        type(cart, "8001234567890");
        shows("1 X Espresso1.20 EUR;", Util.getPriceString(1.2));
        type(cart, "8001234567895");
        // The total is the sum of the two rows: 1.20 + 6.50 = 7.70.
        shows("1 X Espresso1.20 EUR;1 X Margherita6.50 EUR;", Util.getPriceString(7.7));
        // Once rows exist the overlay is shown, and the video keeps playing beside it.
        assertTrue(display().findViewById(R.id.customer_overlay_layout).isShown());
        assertTrue(display().findViewById(R.id.customer_video_view).isShown());
    }

    @Test
    public void removingARowAndChangingAQuantityUpdateIt() {
        secondDisplay();
        ShoppingCartFragment cart = cart(true);
        type(cart, "8001234567890");
        type(cart, "8001234567895");
        shows("1 X Espresso1.20 EUR;1 X Margherita6.50 EUR;", Util.getPriceString(7.7));
        delete(cart, "Margherita");
        shows("1 X Espresso1.20 EUR;", Util.getPriceString(1.2));
        // The plus button on the expanded row raises the quantity from 1 to 2, so the row and
        // total become 2 x 1.20 = 2.40.
        tap(expand(cart, "Espresso").findViewById(R.id.btPlus));
        shows("2 X Espresso2.40 EUR;", Util.getPriceString(2.4));
    }

    @Test
    public void payingClearsIt() {
        secondDisplay();
        ShoppingCartFragment cart = cart(true);
        type(cart, "8001234567890");
        shows("1 X Espresso1.20 EUR;", Util.getPriceString(1.2));
        PaymentActivity payment = pay(cart);
        back(paid(payment, null, "Cash"), payment);
        // After payment the cart is empty; the total is expected as the literal "0.00", not
        // through getPriceString.
        shows("", "0.00");
        assertEquals(View.GONE, display().findViewById(R.id.customer_overlay_layout).getVisibility());
    }

    @Test
    public void settingOffOrNoSecondDisplayShowsNothing() {
        int id = secondDisplay();
        ShoppingCartFragment cart = cart(false);
        // A presentation display exists here, yet with the setting off none is created.
        assertNull(CustomerDisplayManager.getInstance().getPresentation());
        type(cart, "8001234567890");
        // The cart still totals normally without the customer display.
        waitUntil(() -> Util.getPriceString(1.2).contentEquals(((TextView) cart.getView().findViewById(R.id.tvShoppingCartTotal)).getText()));
        // The reverse case: the setting is now on but no presentation display remains, and a new
        // main activity still creates no presentation.
        ShadowDisplayManager.removeDisplay(id);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_SECONDARY_SCREEN, true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(CustomerDisplayManager.getInstance().getPresentation());
    }
}
