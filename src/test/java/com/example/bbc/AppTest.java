package com.example.bbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.LoginActivityTest;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.activities.PaymentActivityTest;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.example.bbc.stubs.StoreService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run a job from the start: a fresh app process (settings and state as on
 * launch) with the store service stand-in serving, its address set as the settings screen sets it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StoreService service;
    protected Context context;

    /**
     * New Settings and State instances are made for each test, so values an earlier test set
     * cannot carry over.
     */
    @Before
    public void startService() throws Exception {
        service = new StoreService(0);
        context = RuntimeEnvironment.getApplication();
        Settings.Instance = new Settings();
        State.Instance = new State();
        // On the JVM, Volley's default stack refuses PATCH; this one sends it.
        VolleySingleton.httpStack = new JvmHttpStack();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Settings.DATA_SOURCE_KEY, service.address()).commit();
    }

    @After
    public void stopService() throws InterruptedException {
        // Lets the progress dialogs' timers post their last show or dismiss within this test.
        Thread.sleep(600);
        // Runs what the timers posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        service.stop();
    }

    /** Sets the module list the service answers at sign-in. */
    protected void modules(String... names) {
        // The list is cleared first, so a second call replaces it. With no names, the service
        // answers an empty list.
        service.set("Modules").asList().clear();
        for (String name : names) {
            service.set("Modules").add(new JsonPrimitive(name));
        }
    }

    /** The activity's cart with the products of the typed codes, once each is priced and it shows the total. */
    protected ShoppingCartFragment cartWith(Activity activity, double total, String... codes) {
        waitUntil(() -> cartOf(activity) != null && cartOf(activity).getView() != null);
        ShoppingCartFragment cart = cartOf(activity);
        for (String code : codes) {
            // Counts the carts the service has received before typing. Each code must add one
            // before the next is typed, so products are priced one at a time and in order.
            int sent = service.set("ShoppingCarts").size();
            EditText field = cart.getView().findViewById(R.id.etBarcode);
            field.setText(code);
            // Sends DONE as the keyboard's enter key would; this is what submits the code.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitUntil(() -> service.set("ShoppingCarts").size() > sent);
        }
        // The total is compared as Util.getPriceString formats it, so it must be given as the
        // double whose text matches, e.g. -2.85 as "-2.85 €".
        waitUntil(() -> Util.getPriceString(total).contentEquals(((TextView) cart.getView().findViewById(R.id.tvShoppingCartTotal)).getText()));
        return cart;
    }

    /** Pays the cart from its pay button in cash, as offered; once the service has the sale and the cart is empty. */
    protected void soldInCash(ShoppingCartFragment cart) {
        // Counted before paying, so the wait below needs a new sale, not an earlier one.
        int sold = service.set("Transactions").size();
        PaymentActivity payment = PaymentActivityTest.pay(cart);
        // Results are handed back by hand in the order the screens close: first the pay-method
        // screen to the payment screen, then the payment screen to the cart's activity.
        back(PaymentActivityTest.paid(payment, null, "Cash"), payment);
        back(payment, cart.getActivity());
        waitUntil(() -> service.set("Transactions").size() > sold && State.Instance.shoppingCart.cartItems.isEmpty());
    }

    /** The cart fragment, beside the tables on a wide screen. */
    protected static ShoppingCartFragment cartOf(Activity activity) {
        // Only wide layouts have the right-hand container; otherwise the cart is in the content
        // frame.
        return (ShoppingCartFragment) activity.getFragmentManager().findFragmentById(
                activity.findViewById(R.id.fragment_container_right) != null ? R.id.fragment_container_right : R.id.content_frame);
    }

    /** Signs in as demo and taps the drawer item as a user does; gives the main screen. */
    protected static MainActivity drawerItem(int itemId) {
        return drawerItem(next(LoginActivityTest.signIn("demo", "demo"), MainActivity.class), itemId);
    }

    /** Taps the drawer item of the main screen as a user does; gives it once it shows the item's screen. */
    protected static MainActivity drawerItem(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.mainDrawer);
        // Opened without animation, so only the closing slide needs stepping.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        // Robolectric draws no frames: the drawer's closing slide is stepped here as a frame's draw would.
        for (int i = 0; i < 100 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            // At most 100 steps of 20 ms, which is 2 s of looper time. A drawer still visible
            // after that does not fail here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The showing alert whose title or message is the text, once one shows. */
    protected static AlertDialog alert(String text) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded by name. A missing title
                // or message becomes "null" through String.valueOf. If several alerts match, the
                // last one shown wins.
                if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                        && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                        || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (answers come from the service's thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Uses a wall-clock limit of 60 s, because answers arrive on the service's own thread and
        // not through the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives the other threads time to answer and post to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work posted with it runs before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to close and hands its result to the one that started it. */
    protected static void back(Activity from, Activity to) {
        waitUntil(from::isFinishing);
        // from.getIntent() identifies which request of the receiver this result answers. Its code
        // and data then reach the receiver's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, giving the started activity's controller (e.g. to hand it a new intent). */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the assignment keeps the one
        // the check consumed.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // A different activity fails the test rather than being built as the wrong type.
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup();
    }
}
