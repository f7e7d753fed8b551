/*
 * Runs the main point-of-sale screen: a navigation drawer whose menu items are shown or hidden by
 * the module keys in Settings.Instance.availableModules, and a content frame that holds one
 * fragment at a time. onCreate picks a start screen from those modules. Picking a drawer item only
 * records the new fragment in a field, and the fragment is swapped into the frame once the drawer
 * has finished closing. Each resume requests the store, and outside the label app the countries,
 * when State lacks them. The first resume also asks the server whether the open day exists for
 * this user, store and cash register, and creates it, with an amount the user may type, when it
 * does not. A failed store load, open-day check or open-day creation shows an alert whose retry
 * action reruns that same step.
 */
package com.example.bbc.ipos.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.bbc.dataModels.CheckOpenDayClosureRequest;
import com.example.bbc.dataModels.CheckOpenDayClosureResponse;
import com.example.bbc.dataModels.CreateOpenDayClosureRequest;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.AppointmentsFragment;
import com.example.bbc.ipos.fragments.BarcodeScannerFragment;
import com.example.bbc.ipos.fragments.ClinicalStatusFragment;
import com.example.bbc.ipos.fragments.ContactsFragment;
import com.example.bbc.ipos.fragments.LabelsFragment;
import com.example.bbc.ipos.fragments.ProductContainersFragment;
import com.example.bbc.ipos.fragments.ProductFamiliesFragment;
import com.example.bbc.ipos.fragments.ProductsFragment;
import com.example.bbc.ipos.fragments.ReportsFragment;
import com.example.bbc.ipos.fragments.SettingsFragment;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.ipos.fragments.TablesFragment;
import com.example.bbc.ipos.fragments.WorkOrdersFragment;
import com.example.bbc.modules.CustomerDisplayManager;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.AlertUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Twelve of the fragment fields, all but productContainersFragment and productFamiliesFragment,
 * serve as the record of the current screen. onNavigationItemSelected sets one of them and nulls
 * the rest, openSelectedItem shows the first one that is non-null, and onBackPressed, onNewIntent
 * and onRequestPermissionsResult pass events to whichever of them is set.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it holds the drawer of whichever MainActivity instance ran bindControls last.
     * Back handling and navigation use it to close the drawer.
     */
    public static DrawerLayout drawer;
    /**
     * Created in bindControls. setListeners and onOptionsItemSelected use it, so they must run
     * after bindControls, and the call order in onCreate ensures this.
     */
    ActionBarDrawerToggle toggle;

    ProductContainersFragment productContainersFragment;
    TablesFragment tablesFragment;
    ShoppingCartFragment shoppingCartFragment;
    ProductFamiliesFragment productFamiliesFragment;
    ProductsFragment productsFragment;

    ContactsFragment contactsFragment;
    ReportsFragment reportsFragment;
    AppointmentsFragment appointmentsFragment;
    ProductContainersFragment inventoriesFragment;
    BarcodeScannerFragment barcodeScannerFragment;
    LabelsFragment labelsFragment;
    SettingsFragment settingsFragment;
    WorkOrdersFragment workOrdersFragment;
    ClinicalStatusFragment clinicalStatusFragment;
    /**
     * Target for the cart item count shown while the drawer slides; the title update is skipped
     * while this is null.
     */
    MenuItem mobileModuleShoppingCart;

    /**
     * Default shared preferences, assigned in onCreate and used by log out to clear the saved
     * password.
     */
    SharedPreferences sharedPreferences;
    /**
     * Set when a drawer item is picked and cleared in onDrawerClosed, so the chosen fragment is
     * placed only after the drawer closes, and only once per pick.
     */
    boolean isItemSelected = false;
    /**
     * Stays true until the first onResume finishes, so the open-day check runs only once per
     * activity instance, and again only from the retry its failure offers.
     */
    boolean isInitialLoading = true;

    CustomerDisplayActivity customerDisplayActivity = null;

    /**
     * Builds the drawer and shows a start screen from the modules already held in Settings, then
     * asks the server for the current module list. The callback redraws the drawer and start
     * screen only when the set has changed, so an unchanged list causes no second fragment
     * replace.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final FragmentManager fragmentManager = getFragmentManager();

        //get available modules
        State.Instance.getAvailableModules(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType type) {
                // Comparing as sets ignores order and duplicates. For example, the list
                // ["mobilePOS", "mobilePOS"] equals the stored set {"mobilePOS"}, so nothing is
                // redrawn.
                List<String> resultValue = (List<String>) result;
                // On a new install the modules arrive only now: the start screen follows them.
                if (!new HashSet<>(resultValue).equals(Settings.Instance.availableModules)) {
                    Settings.Instance.availableModules = new HashSet<>(resultValue);
                    setDrawerItems(findViewById(R.id.navigationView));
                    showStartScreen(getFragmentManager());
                }
            }

            @Override
            public void onError(String errorText) {
                // On failure only a generic alert is shown, and the drawer and start screen keep
                // using the modules already stored in Settings.
                Util.showSimpleAlert(MainActivity.this, getString(R.string.GeneralError), getString(R.string.ErrorDefaultMessage));
            }
        }, getApplicationContext());

        // bindControls must come before setListeners, which adds the toggle that bindControls
        // creates to the drawer.
        bindControls();

        setListeners();

        // The home button shows the drawer toggle, and its taps reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses whatever modules Settings holds at this point; if they are null, no fragment is
        // placed until the module request reports a changed set.
        showStartScreen(fragmentManager);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When secondaryScreen_preference is on (it defaults to off), the customer display manager
        // is initialised with this activity.
        boolean toUseSecondaryScreen = sharedPreferences.getBoolean("secondaryScreen_preference",false);
        // 0 is both the default and the value for "no default table", so a table is loaded only
        // when a non-zero id was saved.
        int defaultDiningTableId = sharedPreferences.getInt("defaultDiningTableId_preference",0);
        if(toUseSecondaryScreen)
        {
            CustomerDisplayManager.getInstance().init(this);
        }

        if(defaultDiningTableId != 0)
        {
            // The loaded table is kept in State.Instance.defaultDiningTable. A failure is ignored
            // and leaves the field as it was.
            State.Instance.loadSpecificDiningTable(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType type) {
                    State.Instance.defaultDiningTable = (DiningTable) result;
                }

                @Override
                public void onError(String errorText) {
                    return;
                }
            },defaultDiningTableId);
        }
    }

    /**
     * Chooses the first screen. The label app always gets labels. Otherwise modules are checked in
     * a fixed order: restaurant, POS, product containers, logistics, then the "No Modules
     * Available" marker. For example, {"mobilePOS", "mobileProductContainer"} shows the shopping
     * cart, and a null module set shows nothing. The fragment is stored in its field so that back
     * handling and the next drawer close treat it as the current screen.
     */
    private void showStartScreen(FragmentManager fragmentManager) {
        if (Settings.Instance.isLabelApp) {
            labelsFragment = new LabelsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, labelsFragment).commit();
        } else {
            if (Settings.Instance.availableModules != null) {
                if (Settings.Instance.availableModules.contains("mobileRestaurant")) {
                    // The restaurant and POS screens request the store here as well; loadStore
                    // sends nothing when State already has one.
                    loadStore();
                    tablesFragment = new TablesFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, tablesFragment).commit();
                } else if (Settings.Instance.availableModules.contains("mobilePOS")) {
                    loadStore();
                    shoppingCartFragment = new ShoppingCartFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, shoppingCartFragment).commit();
                } else if (Settings.Instance.availableModules.contains("mobileProductContainer")) {
                    inventoriesFragment = new ProductContainersFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, inventoriesFragment).commit();
                } else if (Settings.Instance.availableModules.contains("mobileLogistics")) {
                    // Logistics replaces this activity entirely: finish is called first, then the
                    // logistics activity is started, and no fragment is placed here.
                    Intent intent = new Intent(this, LogisticMainActivity.class);
                    finish();
                    startActivity(intent);
                } else if (Settings.Instance.availableModules.contains("No Modules Available")) {
                    AlertUtils.showAlert(this, getResources().getString(R.string.NoModulesAlert));
                }
            }
        }
    }

    private void bindControls() {
        drawer = findViewById(R.id.mainDrawer);
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        setDrawerItems(navigationView);

        // Subclasses the toggle so that it hides the soft keyboard as soon as the drawer moves and
        // refreshes the cart title. Its onDrawerClosed performs the fragment swap that
        // onNavigationItemSelected deferred.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.GeneralOpen, R.string.GeneralClose) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // hideSoftInputFromWindow needs the window token of a focused view; with nothing
                // focused, the keyboard is left alone.
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                super.onDrawerSlide(drawerView, slideOffset);

                // drawer is at least partly open
                if (slideOffset != 0) {
                    if (!Settings.Instance.isLabelApp) {
                        // An empty cart is created on demand so that the count below can always be
                        // read.
                        if (State.Instance.shoppingCart == null)
                            State.Instance.shoppingCart = new ShoppingCart();

                        int productsNumber = State.Instance.shoppingCart.getProductsNumber();
                        if (mobileModuleShoppingCart != null) {
                            // An empty cart shows the plain title, while 3 products give the title
                            // text followed by "(3)".
                            if (productsNumber == 0) {
                                mobileModuleShoppingCart.setTitle(R.string.GeneralShoppingCart);
                            } else {
                                mobileModuleShoppingCart.setTitle(getString(R.string.GeneralShoppingCart) + "(" + productsNumber + ")");
                            }
                        }
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The flag is reset before openSelectedItem runs, so a later close without a new
                // pick, such as after a swipe, does not replace the fragment again.
                if (isItemSelected) {
                    isItemSelected = false;
                    openSelectedItem();
                }
            }
        };
    }

    //set drawer items visibility
    private void setDrawerItems(NavigationView navigationView) {
        // Rebuilds visibility from scratch. Every mapped item is hidden, the items whose key is in
        // availableModules are shown, and then the restaurant and optical rules override the
        // result. Items with no key here, such as settings and log out, are never touched. This
        // runs in bindControls, after a changed module list and on each resume.
        if (Settings.Instance != null && navigationView != null) {

            List<MenuItem> navigationViewMenuItems = new ArrayList<MenuItem>();

            Map<String, MenuItem> navigationViewMenuItemsMap = new HashMap<String, MenuItem>();
            // The keys are module names as they appear in availableModules. findItem returns null
            // when the menu lacks an id, so every use below checks for null.
            navigationViewMenuItemsMap.put("mobileModuleContacts", navigationView.getMenu().findItem(R.id.contacts));
            navigationViewMenuItemsMap.put("mobileModuleProducts", navigationView.getMenu().findItem(R.id.products));
            navigationViewMenuItemsMap.put("mobileModuleReports", navigationView.getMenu().findItem(R.id.reports));
            navigationViewMenuItemsMap.put("mobileModuleProductContainers", navigationView.getMenu().findItem(R.id.productContainers));
            navigationViewMenuItemsMap.put("mobileModuleBarcode", navigationView.getMenu().findItem(R.id.barcodeScanner));
            navigationViewMenuItemsMap.put("mobileModuleWorkOrder", navigationView.getMenu().findItem(R.id.workOrders));
            navigationViewMenuItemsMap.put("mobileModuleClinicalStatus", navigationView.getMenu().findItem(R.id.prescriptions));
            navigationViewMenuItemsMap.put("mobileModuleAppointments", navigationView.getMenu().findItem(R.id.appointments));
            navigationViewMenuItemsMap.put("mobileModuleShoppingCart", navigationView.getMenu().findItem(R.id.shoppingCart));
            navigationViewMenuItemsMap.put("mobileModuleLabels", navigationView.getMenu().findItem(R.id.labels));
            navigationViewMenuItemsMap.put("mobileModuleTables", navigationView.getMenu().findItem(R.id.tables));

            navigationViewMenuItems.addAll(navigationViewMenuItemsMap.values());

            // The header may be absent, so the username is written only when the first header has
            // the tvUsername view.
            if (navigationView.getHeaderCount() > 0) {
                TextView tvUserName = navigationView.getHeaderView(0).findViewById(R.id.tvUsername);
                if (tvUserName != null)
                    tvUserName.setText(Settings.Instance.username);
            }

            for (MenuItem item : navigationViewMenuItems) {
                if (item != null)
                    item.setVisible(false);
            }

            // A module with no menu item in the map, such as mobileRestaurant or mobilePOS, is
            // skipped without effect.
            if (Settings.Instance.availableModules != null) {
                for (String module : Settings.Instance.availableModules) {
                    MenuItem menuItem = navigationViewMenuItemsMap.get(module);
                    if (menuItem != null)
                        menuItem.setVisible(true);
                }
            }

            MenuItem tables = navigationViewMenuItemsMap.get("mobileModuleTables");
            MenuItem shoppingCart = navigationViewMenuItemsMap.get("mobileModuleShoppingCart");
            // The restaurant module forces tables visible and hides the cart even when
            // mobileModuleShoppingCart is listed. Without the restaurant module, tables are hidden
            // even when mobileModuleTables is listed.
            if (Settings.Instance.availableModules != null && Settings.Instance.availableModules.contains("mobileRestaurant")) {
                if (tables != null)
                    tables.setVisible(true);
                if (shoppingCart != null)
                    shoppingCart.setVisible(false);
            } else {
                if (tables != null)
                    tables.setVisible(false);

            }
            // For stores that are not optical clients, work orders, clinical status and
            // appointments are hidden whatever their modules say. In the label app, or with a null
            // storeSetup, the items keep what the module loop set.
            if (Settings.Instance.storeSetup != null) {
                if (!Settings.Instance.isLabelApp && !Settings.Instance.storeSetup.IsOpticalClient) {
                    if (navigationViewMenuItemsMap.get("mobileModuleWorkOrder") != null)
                        navigationViewMenuItemsMap.get("mobileModuleWorkOrder").setVisible(false);
                    if (navigationViewMenuItemsMap.get("mobileModuleClinicalStatus") != null)
                        navigationViewMenuItemsMap.get("mobileModuleClinicalStatus").setVisible(false);
                    if (navigationViewMenuItemsMap.get("mobileModuleAppointments") != null)
                        navigationViewMenuItemsMap.get("mobileModuleAppointments").setVisible(false);
                }
            }
        }
    }

    /**
     * Registering the toggle lets it receive the drawer's slide and close events, and syncState
     * aligns the home icon with the drawer's current state.
     */
    private void setListeners() {
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home button tap by opening or closing the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //handle search intent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the search intent. Contacts receives it first, work
        // orders only when no contacts fragment is set, and any other screen ignores it.
        setIntent(intent);
        if (contactsFragment != null) {
            contactsFragment.handleIntent(intent);
        } else if (workOrdersFragment != null) {
            workOrdersFragment.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press. Otherwise the current cart, contacts,
        // appointments or product containers fragment can consume the press by returning true. A
        // false return falls through to the default handling, which can finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (shoppingCartFragment != null) {
            if (!shoppingCartFragment.onBackPressed())
                super.onBackPressed();
        } else if (contactsFragment != null) {
            if (!contactsFragment.onBackPressed())
                super.onBackPressed();
        } else if (appointmentsFragment != null) {
            if (!appointmentsFragment.onBackPressed())
                super.onBackPressed();
        } else if (inventoriesFragment != null) {
            if (!inventoriesFragment.onBackPressed())
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only records the choice. The fragment is placed by onDrawerClosed after the closeDrawer
        // call below, so a branch that returned without closing the drawer would leave the pick
        // pending.
        isItemSelected = true;
        int itemId = item.getItemId();
        // Clearing the activity intent keeps an earlier search intent from being handed on again.
        setIntent(null);

        //reset search
        if (contactsFragment != null && contactsFragment.searchView != null)
            contactsFragment.searchView.onActionViewCollapsed();
        if (workOrdersFragment != null && workOrdersFragment.searchView != null)
            workOrdersFragment.searchView.onActionViewCollapsed();

        // Each branch below creates a fresh fragment for its item and nulls the other eleven
        // screen fields, so openSelectedItem finds only the new one.
        if (itemId == R.id.contacts) {
            contactsFragment = new ContactsFragment();
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.prescriptions) {
            clinicalStatusFragment = new ClinicalStatusFragment();
            contactsFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.workOrders) {
            workOrdersFragment = new WorkOrdersFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.tables) {
            tablesFragment = new TablesFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            workOrdersFragment = null;
        } else if (itemId == R.id.products) {
            // Without the restaurant module, products open in a separate activity. isItemSelected
            // is cleared so the drawer close does not run openSelectedItem.
            if (Settings.Instance.availableModules.contains("mobileRestaurant")) {
                productsFragment = new ProductsFragment();
                contactsFragment = null;
                clinicalStatusFragment = null;
                workOrdersFragment = null;
                shoppingCartFragment = null;
                reportsFragment = null;
                appointmentsFragment = null;
                inventoriesFragment = null;
                barcodeScannerFragment = null;
                labelsFragment = null;
                settingsFragment = null;
                tablesFragment = null;
            } else {
                drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(MainActivity.this, ProductsActivity.class));
                isItemSelected = false;
                return true;
            }
        } else if (itemId == R.id.shoppingCart) {
            shoppingCartFragment = new ShoppingCartFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.reports) {
            reportsFragment = new ReportsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.appointments) {
            appointmentsFragment = new AppointmentsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.productContainers) {
            inventoriesFragment = new ProductContainersFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.barcodeScanner) {
            barcodeScannerFragment = new BarcodeScannerFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.labels) {
            labelsFragment = new LabelsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.settings) {
            settingsFragment = new SettingsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            labelsFragment = null;
            barcodeScannerFragment = null;
            tablesFragment = null;
        } else if (itemId == R.id.logOut) {
            // Log out clears only the saved password (a null value removes the key) with a
            // synchronous commit. It then reloads Settings from preferences and replaces the State
            // singleton, discarding everything cached in the old instance, before moving to login.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password_preference", null);
            editor.commit();
            Settings.Instance.loadSettings(getApplicationContext());
            State.Instance = new State();
            goToLoginActivity();
            return true;
        }

        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // clear search intent
            setIntent(null);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Finishes this activity before starting login, so pressing back on the login screen does not
     * return here.
     */
    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Replaces the content frame with the first non-null screen field in this order, and does
     * nothing when all are null. Since each drawer branch leaves only one field set, the order
     * matters only after showStartScreen, which sets its own field without clearing the others.
     */
    private void openSelectedItem() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (contactsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, contactsFragment).commit();
        else if (clinicalStatusFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, clinicalStatusFragment).commit();
        else if (workOrdersFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, workOrdersFragment).commit();
        else if (productsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, productsFragment).commit();
        else if (shoppingCartFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, shoppingCartFragment).commit();
        else if (reportsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, reportsFragment).commit();
        else if (appointmentsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, appointmentsFragment).commit();
        else if (inventoriesFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, inventoriesFragment).commit();
        else if (barcodeScannerFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, barcodeScannerFragment).commit();
        else if (labelsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, labelsFragment).commit();
        else if (settingsFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
        else if (tablesFragment != null)
            fragmentManager.beginTransaction().replace(R.id.content_frame, tablesFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are passed on only to the barcode scanner, and only while its field
        // is set.
        if (barcodeScannerFragment != null)
            barcodeScannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // loadInitialData runs before the flag is cleared, so checkOpenDayClosure sees true on the
        // first resume and returns at once on later ones.
        loadInitialData();

        isInitialLoading = false;

        NavigationView navigationView = findViewById(R.id.navigationView);
        // Redrawing on every resume picks up changes to modules or storeSetup that arrived after
        // onCreate.
        setDrawerItems(navigationView);
    }

    private void loadInitialData() {
        // The store is requested even in the label app; only countries and the open-day check are
        // skipped there.
        loadStore();

        if (!Settings.Instance.isLabelApp) {
            loadCountries();
            checkOpenDayClosure();
        }
    }

    private void loadStore() {
        // Guarded on State.Instance.store, so repeated resumes and retries send no request once
        // the store is loaded.
        if (State.Instance.store == null) {
            State.Instance.loadStore(MainActivity.this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType type) {
                    // The result is a boolean, and false is handled like a request error by
                    // offering the retry.
                    boolean success = (boolean) result;
                    if (!success) {
                        showLoadStoreErrorAlert();
                    }
                }

                @Override
                public void onError(String errorText) {

                    showLoadStoreErrorAlert();
                }
            });
        }
    }

    private void initializeStoreId()
    {
        // Fills only a missing storeId, reading storeId_preference with 1 as the default when that
        // key was never saved.
        if (Settings.Instance.storeId == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Settings.Instance.storeId = sharedPreferences.getInt("storeId_preference", 1);
        }
    }

    private void showLoadStoreErrorAlert() {
        // The retry reruns loadStore, which sends a request only if the store is still missing.
        // The dialog has no second action.
        Util.showRetryActionAlert(MainActivity.this, getString(R.string.GeneralError), getString(R.string.GeneralLoadStoreError), (dialog, which) -> loadStore(), null);
    }

    private void loadCountries() {
        // Requested only while the country list in State is empty; a success needs no handling
        // here.
        if (State.Instance.countries.size() == 0) {
            State.Instance.loadCountries(MainActivity.this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType type) {
                //do nothing
                }

                @Override
                public void onError(String errorText) {
                    // A null or empty error text is replaced by the default message.
                    String error = errorText == null || errorText.isEmpty() ? getString(R.string.ErrorDefaultMessage) : errorText;
                    Util.showSimpleAlert(MainActivity.this, getString(R.string.GeneralError), error);
                }
            });
        }
    }

    private void checkOpenDayClosure() {
        // Skips the check after the first resume has completed, unless the retry asks for it.
        if (!isInitialLoading)
            return;

        CheckOpenDayClosureRequest request = new CheckOpenDayClosureRequest();
        // The user id comes from Settings, or from userId_preference when that is null.
        // UUID.fromString throws on a null or malformed string, so one of the two must hold a
        // valid UUID.
        request.UserId = UUID.fromString(Settings.Instance.userId != null ? Settings.Instance.userId.toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userId_preference", null));
        request.StoreId = Settings.Instance.storeId;
        request.CashRegister = Settings.Instance.cashRegister;

        State.Instance.checkOpenDayClosure(MainActivity.this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType type) {
                CheckOpenDayClosureResponse response = (CheckOpenDayClosureResponse) result;
                // A null response or any ResultCode other than 0 counts as a failed check and
                // offers a retry. When the day already exists, nothing more happens.
                if (response == null || response.ResultCode != 0) {
                    showCheckOpenFiscalDayErrorAlert();
                } else {
                    if (!response.IsOpenDayCreated) {
                        // With RequestOpenDayCash set, the user is asked for the opening amount,
                        // with the field prefilled from response.Amount via
                        // doubleToStringWithTwoDecimalPlaces and accepting signed decimals.
                        // Without it, the server's amount is sent unchanged.
                        if (Settings.Instance.storeSetup.RequestOpenDayCash)
                            //request user input for Open day closure amount
                            Util.requestInputFromUser(MainActivity.this, getString(R.string.GeneralInsertOpenDayAmount), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, 2, Util.doubleToStringWithTwoDecimalPlaces(response.Amount), value -> {
                                // The typed text is parsed by tryParseDouble with 2, and the
                                // result goes straight to createOpenDayClosure.
                                Double amount = Util.tryParseDouble(value, 2);
                                createOpenDayClosure(amount);
                            }, null);
                        else {
                            createOpenDayClosure(response.Amount);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorText) {
                showCheckOpenFiscalDayErrorAlert();
            }
        });
    }

    private void showCheckOpenFiscalDayErrorAlert() {
        // The flag is raised only around the call because checkOpenDayClosure returns early while
        // it is false. Resetting it right after keeps later resumes skipping the check.
        Util.showRetryActionAlert(MainActivity.this, getString(R.string.GeneralError), getString(R.string.CouldNotCheckOpenDayClosure), (dialog, which) -> {
            isInitialLoading = true;
            checkOpenDayClosure();
            isInitialLoading = false;
        }, null);
    }

    /**
     * Uses the in-memory user id, or the saved userId preference when it is null, as the check
     * does. A failure offers a retry with the same amount.
     */
    private void createOpenDayClosure(Double amount) {
        // Store and cash register are read from Settings on every call, including each retry.
        CreateOpenDayClosureRequest request = new CreateOpenDayClosureRequest();
        request.UserId = UUID.fromString(Settings.Instance.userId != null ? Settings.Instance.userId : PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userId_preference", null));
        request.StoreId = Settings.Instance.storeId;
        request.CashRegister = Settings.Instance.cashRegister;
        request.Amount = amount;

        State.Instance.createOpenDayClosure(MainActivity.this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType type) {
                DefaultResult response = (DefaultResult) result;
                // Success means a non-null result with ResultCode 0, and nothing is shown in that
                // case.
                if (response == null || response.ResultCode != 0) {
                    showCreateOpenFiscalDayErrorAlert(amount);
                }
            }

            @Override
            public void onError(String errorText) {
                showCreateOpenFiscalDayErrorAlert(amount);
            }
        });
    }

    private void showCreateOpenFiscalDayErrorAlert(Double amount) {
        // The retry resends the captured amount and does not prompt the user again.
        Util.showRetryActionAlert(MainActivity.this, getString(R.string.GeneralError), getString(R.string.CouldNotCreateOpenDayClosure), (dialog, which) -> createOpenDayClosure(amount), null);
    }
}
