/*
 * Checks what the main screen does after the demo user signs in. This covers which start fragment
 * and drawer entries each module set gives, and the alert when no module is available. It also
 * covers the prompt that opens the day with a cash amount, and the loading of the store, countries
 * and default table into State.Instance. Logging out and the retry after a failed open-day check
 * are tested too. Each test reaches the screen through signedIn, which reuses
 * LoginActivityTest.signIn; tests that call modules first change the module set the service
 * returns.
 */
package com.example.bbc.ipos.activities;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.ProductContainersFragment;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.ipos.fragments.TablesFragment;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * Returns the MainActivity started by a successful demo sign-in.
     */
    private MainActivity signedIn() {
        return next(signIn("demo", "demo"), MainActivity.class);
    }

    @Test
    public void firstSignInShowsTheModulesStartScreenAndDrawer() {
        MainActivity main = signedIn();
        // Without a modules call, the start screen is the tables fragment, and the drawer shows
        // the six entries checked below and hides the other five.
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof TablesFragment);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        Menu menu = navigation.getMenu();
        for (int id : new int[]{R.id.tables, R.id.products, R.id.contacts, R.id.reports, R.id.barcodeScanner, R.id.productContainers}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        for (int id : new int[]{R.id.shoppingCart, R.id.workOrders, R.id.prescriptions, R.id.appointments, R.id.labels}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertEquals("demo", ((TextView) navigation.getHeaderView(0).findViewById(R.id.tvUsername)).getText().toString());
    }

    @Test
    public void posModuleStartsOnTheCart() {
        modules("mobilePOS", "mobileModuleShoppingCart");
        MainActivity main = signedIn();
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ShoppingCartFragment);
        assertTrue(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.shoppingCart).isVisible());
    }

    @Test
    public void noModulesShowsTheAlert() {
        // With only this name as the module list, the user is expected to see the no-modules alert
        // instead of a start screen.
        modules("No Modules Available");
        signedIn();
        alert(context.getString(R.string.NoModulesAlert));
    }

    @Test
    public void firstResumeOpensTheDayWithTheCashEntered() throws InterruptedException {
        signedIn();
        AlertDialog dialog = alert(context.getString(R.string.GeneralInsertOpenDayAmount));
        EditText amount = (EditText) shadowOf(dialog).getView();
        // The prompt offers 100.00 as the opening amount; the typed 150.50 is what the service
        // stores, as 150.5.
        assertEquals("100.00", amount.getText().toString());
        amount.setText("150.50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> service.set("OpenDays").size() == 1);
        assertEquals(150.5, service.set("OpenDays").get(0).getAsJsonObject().get("Amount").getAsDouble(), 0.001);

        // Clearing the shown dialogs and State.Instance makes the second sign-in start from empty
        // in-memory state, while the service keeps the day opened above.
        ShadowDialog.reset();
        State.Instance = new State();
        signedIn();
        waitUntil(() -> State.Instance.store != null);
        // The sleep and the extra wait give the open-day check time to run after the store loads;
        // at most a progress dialog may still show, because the day is already open and no amount
        // prompt should appear.
        Thread.sleep(300);
        waitUntil(() -> true);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && !(shown instanceof ProgressDialog));
        }
    }

    @Test
    public void storeCountriesAndDefaultTableLoad() {
        // Table id 3 in the preferences is expected to load as the default dining table, named
        // Terrace 1, along with three countries and the store in Milano.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.DEFAULT_DINING_TABLE_ID, 3).commit();
        signedIn();
        waitUntil(() -> State.Instance.store != null && State.Instance.countries.size() == 3 && State.Instance.defaultDiningTable != null);
        assertEquals("Milano", State.Instance.store.Company.City);
        assertEquals("Terrace 1", State.Instance.defaultDiningTable.Name);
    }

    @Test
    public void logOutReturnsToTheLoginWithThePasswordCleared() {
        MainActivity main = signedIn();
        NavigationView navigation = main.findViewById(R.id.navigationView);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.logOut));
        LoginActivity login = next(main, LoginActivity.class);
        // Logging out keeps the user name in the email field but leaves the password empty.
        assertEquals("demo", ((EditText) login.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        assertNotNull(login);
    }

    @Test
    public void failedOpenDayCheckIsRunAgainByItsRetry() {
        // Each call named in failing makes the service fail it; clearing the list before the retry
        // lets the second check succeed and reach the amount prompt.
        service.failing.add("CheckOpenDayClosure");
        signedIn();
        AlertDialog failed = alert(context.getString(R.string.CouldNotCheckOpenDayClosure));
        service.failing.clear();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert(context.getString(R.string.GeneralInsertOpenDayAmount));
    }

    @Test
    public void backOnTheContainersStartScreenLeavesEditModeFirst() {
        modules("mobileProductContainer");
        MainActivity main = signedIn();
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProductContainersFragment);
        // The edit menu item puts the containers screen into edit mode, so the back press must
        // leave edit mode instead of finishing the activity.
        shadowOf(main).clickMenuItem(R.id.btEdit);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
