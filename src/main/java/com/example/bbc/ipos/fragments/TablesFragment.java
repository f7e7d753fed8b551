/*
 * Shows the store's dining tables in a grid, split by location buttons, and sends a tapped table
 * to the cart screen, an edit dialog or a parent move popup, depending on mode flags kept in
 * State.Instance and in the fragment. Loading is a chain: loadDiningTables fetches the locations,
 * then requests all tables and rebuilds the location buttons. applySelectedLocationToUI then
 * filters the shared State.Instance.diningTables by currentLocationId and pushes the result into
 * the adapter. A main-looper handler repeats a quiet table reload every 10 seconds between
 * onResume and onPause. In edit mode, dialogs create, rename and delete tables, write them back
 * through State.Instance and then reload.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.DiningTablesAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.ipos.activities.TablesManagementActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Implements View.OnClickListener, but its onClick is empty; every working listener here is an
 * anonymous class or a lambda.
 */
public class TablesFragment extends Fragment implements View.OnClickListener {

       /**
        * Always returns true and has no other effect, so whatever acts on the result decides what
        * true means.
        */
       public boolean onBackPressed() {
        return true;
    }
      /**
       * Holds the tables of the selected location plus every fictional table. Each filter pass
       * replaces the list object rather than clearing it.
       */
      List<DiningTable> filteredTables = new ArrayList<>();
    DiningTablesAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Column count taken from State; the span lookup reads it again at layout time to size the
     * full-width edit-mode item.
     */
    int spanCount;
    Activity activity;
    View view;
    /**
     * Integer.MIN_VALUE here means no location is loaded yet; otherwise it holds the lowest
     * location id after the buttons are sorted.
     */
    int firstLocationId = Integer.MIN_VALUE;
    /**
     * The selected location, where MIN_VALUE means none is chosen yet and code falls back to
     * firstLocationId. It survives reloads, so a refresh keeps the user's location instead of
     * jumping back to the first one.
     */
    private int currentLocationId = Integer.MIN_VALUE;
    /**
     * Bound to the main looper so the refresh and its adapter updates run on the UI thread.
     */
    private final Handler autoRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself in the finally block, so an early return or an exception still keeps the
     * 10-second cycle going until onPause removes the callback.
     */
    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Skips the reload while the fragment is detached or before a store is known, but
                // the next tick is still scheduled.
                if (!isAdded() || activity == null || State.Instance == null || State.Instance.store == null) return;
                loadAllDiningTablesSilent();
            } catch (Exception e) {
                Log.e("LoadDiningTables", "Auto refresh exception", e);
            } finally {
                autoRefreshHandler.postDelayed(this, 10000);
            }
        }
    };

     /**
      * Set only through the constructor. When true, a table click is handed to the parent move
      * popup and the edit badge is not added.
      */
     public boolean isInTableMoveMode = false;
       /**
        * A fragment needs a public no-argument constructor so the framework can recreate it;
        * recreated instances start with move mode off.
        */
       public TablesFragment(){

    }
       public TablesFragment(boolean _isInTableMoveMode){
           this.isInTableMoveMode=_isInTableMoveMode;
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        activity.setTitle(R.string.GeneralTables);
        loadDiningTables();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit badge opens the tables management screen (edit mode); not shown there, nor in
        // the move popup.
        if (!State.Instance.isInTableEditMode && !isInTableMoveMode) {
            MenuItem editTables = menu.add(R.string.LabelEditTables).setActionView(R.layout.tables_badge);
            editTables.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // A menu item with a custom action view does not reach onOptionsItemSelected on click,
            // so the listener is set on the badge view itself.
            editTables.getActionView().setOnClickListener(v -> startActivity(new Intent(activity, TablesManagementActivity.class)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_tables, container, false);

        return loadLayout();

    }

    /**
     * Called from onCreateView and again on configuration change. It reuses the already inflated
     * view, so a rotation only rebuilds the layout manager with a fresh column count and a new,
     * empty adapter.
     */
    private View loadLayout() {




        recyclerView = view.findViewById(R.id.recyclerViewTables);
        // Called before getGridColumnCount; its return value is not used here.
        State.Instance.getScreenResolution(getContext());

        spanCount = State.Instance.getGridColumnCount(getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

        // Add a SpanSizeLookup to allow the first item (index 0) to span across all columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Check if it's in edit mode and if the position is 0
                if (position == 0 &&  State.Instance.isInTableEditMode) {
                    return spanCount; // Make it span the full width
                }
                return 1; // Default spanning for other items
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter starts empty; rows appear only once applySelectedLocationToUI filters loaded
        // data into it.
        setAdapter();

        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Fetches a fresh copy of the clicked table by id before acting, so the lock check sees the
     * current server state rather than the list snapshot. Real tables go on to
     * processDiningTableClick. A fictional table with id -1 starts table creation, but only in
     * edit mode. Any other fictional table does nothing.
     */
    private void reloadDiningTableData(DiningTable clickedDiningTable, boolean clickedByPassword) {
        State.Instance.loadSpecificDiningTable(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                DiningTable diningTable = (DiningTable) object;
                // The open table and cart stay current until the clicked table is taken.

                if(!clickedDiningTable.IsFictional) {
                    processDiningTableClick(diningTable, clickedByPassword);
                }
                else if (clickedDiningTable.DiningTableId == -1 && State.Instance.isInTableEditMode) {
                    addNewTable();
                    refreshAdapter();
            }
            }

            @Override
            public void onError(String errorMessage) {
                // Any failure of the single-table request ends here with an alert; the click has
                // no other effect.
                Util.showSimpleAlert(activity, activity.getString(R.string.GeneralError), "Could not load dining table info. Check your internet connection and try again.");
            }
        }, clickedDiningTable.DiningTableId);
    }

    /**
     * A non-null LockTime means another device holds the table, and only the password path
     * (clickedByPassword true) bypasses that. When accepted, the table is appended to
     * currentDiningTables and becomes the current table, and its cart becomes the active cart
     * before navigation.
     */
    private void processDiningTableClick(DiningTable diningTable, boolean clickedByPassword) {
        // As long as LockTime is NOT null, it means that the table is currently in use:
        if (!clickedByPassword && diningTable.LockTime != null) {
            Util.showSimpleAlert(
                    activity,
                    getString(R.string.GeneralWarning),
                    getString(R.string.DiningTableUsed));
        } else {
            // Appends on every accepted click without checking, so clicking the same table again
            // adds it to the list again.
            State.Instance.currentDiningTables.add(diningTable);
            State.Instance.currentDiningTable = diningTable;
            State.Instance.shoppingCart = diningTable.ShoppingCart; // TODO reload shopping cart from the new dining table?
            // Stamps the cart with the table id so later cart operations point at this table.
            State.Instance.shoppingCart.diningTableId = diningTable.DiningTableId; // Ensure it's synced
            handleTableClick(diningTable);
        }
    }


    /**
     * Short clicks always go through a fresh reload of the table. Long clicks either unlock a
     * table by password or, in edit mode, start deletion.
     */
    private void setAdapter() {
        adapter = new DiningTablesAdapter(new ArrayList<>(), new DiningTablesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DiningTable diningTable) {
                reloadDiningTableData(diningTable, false);
            }
        }, new DiningTablesAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(DiningTable diningTable) {

                // Outside edit mode (or for placeholder tables), a locked table can be unlocked with a password
                if (diningTable.IsFictional || !State.Instance.isInTableEditMode) {
                    if(diningTable.LockTime != null) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View view = inflater.inflate(R.layout.alert_dialog_edit_text, null);
                        final EditText editText = view.findViewById(R.id.editText);

                        // Masks the typed characters as a password.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setView(view);
                        dialogBuilder.setTitle(R.string.DiningTablePassword);
                        // Left empty on purpose: the real handler is attached in onShow. Replacing
                        // the button's own click listener stops the dialog from closing
                        // automatically, so a wrong password keeps it open.
                        dialogBuilder.setPositiveButton(getString(R.string.GeneralOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialogBuilder.setNegativeButton(getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog alert = dialogBuilder.create();

                        // Forces the soft keyboard to show once the field gets focus, so the user
                        // can type straight away.
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        });
                        editText.requestFocus();

                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Compares the input against a fixed password. On a match
                                        // it reloads the table and takes it over the same way
                                        // processDiningTableClick does, then clears the lock and
                                        // saves it.
                                        if (editText.getText().toString().equals("4444")) {
                                            editText.clearFocus();

                                            State.Instance.loadSpecificDiningTable(activity, new OnRequestListener() {
                                                @Override
                                                public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                                                    DiningTable diningTable = (DiningTable) object;

                                                    State.Instance.currentDiningTables.add(diningTable);
                                                    State.Instance.currentDiningTable = diningTable;
                                                    State.Instance.shoppingCart = diningTable.ShoppingCart; // TODO reload shopping cart from the new dining table?
                                                    State.Instance.shoppingCart.diningTableId = diningTable.DiningTableId; // Ensure it's synced

                                                    // Clears the lock only on the local copy;
                                                    // createOrUpdateDiningTable sends it to the server,
                                                    // and a successful save triggers a full reload.
                                                    diningTable.LockTime = null;
                                                    createOrUpdateDiningTable(diningTable);

                                                    // Pushes the current filtered list at once; the
                                                    // updated lock state shows after the reload that
                                                    // follows a successful save.
                                                    adapter.updateData(filteredTables);

                                                    alert.dismiss();
                                                }

                                                @Override
                                                public void onError(String errorMsg) {
                                                }
                                            }, diningTable.DiningTableId);
                                        } else {
                                            // A wrong password only shows a toast; the dialog
                                            // stays open for another try.
                                            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralWrongPassword), Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }
                        });

                        // Tapping outside must not close the dialog; only Cancel or a correct
                        // password close it.
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                    return;
                }
                // Long-click is only enabled when in edit mode, otherwise do nothing
                if (State.Instance.isInTableEditMode) {
                    handleTableLongClick(diningTable);
                }
            }
        }, DiningTable.context.DINING_TABLES);
    }

    /**
     * Builds a blank table in the current location and opens the name dialog. The dialog does not
     * block, so the fields set after it opens are still on the same object when Save runs. The
     * reload at the end starts at once, not after the save.
     */
    private void addNewTable() {
        DiningTable newTable = new DiningTable();
        newTable.DiningTableLocationId = currentLocationId;
        showEditTableDialog(newTable);
        newTable.IsOccupied = false;
        newTable.IsFictional = false;
        newTable.TotalPrice = 0.0;
        newTable.StoreId = State.Instance.store.StoreId;

        loadDiningTables();
    }
    private void handleTableLongClick(DiningTable diningTable) {
        // Occupied tables cannot be deleted; the user only gets an explanatory dialog.
        if (diningTable.IsOccupied) {
            // Prevent deletion if the table is in use
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.DiningTablesTableInUse)
                    .setMessage(R.string.DiningTablesCannotDeleteOccupied)
                    .setNeutralButton("OK", (dialog, which) -> {
                        // Do nothing, just close the dialog
                    })
                    .show();
            return;
        }

        // If the table is NOT in use, proceed with deletion confirmation
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.DiningTablesConfirmDeleteTitle)
                .setMessage(getString(R.string.DiningTablesConfirmDelete) + " " + diningTable.Name + "?")
                .setPositiveButton(R.string.GeneralYes, (dialog, which) -> {
                    deleteDiningTable(diningTable);
                    // This reload starts at once, before the server answers; deleteDiningTable
                    // reloads again when the delete succeeds.
                    loadDiningTables();
                })
                .setNegativeButton(R.string.GeneralNo, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadLayout();
        loadDiningTables();
    }

    private void deleteDiningTable(DiningTable diningTable) {
        // On success the list is reloaded; an error is ignored without any message.
        State.Instance.deleteDiningTable(activity, diningTable, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                loadDiningTables();
            }

            @Override
            public void onError(String errorMessage) {
             }
        });
    }

    /**
     * Makes sure a store id exists, loads the locations for it, then in the success callback
     * requests all tables and rebuilds the location buttons. The table request is asynchronous, so
     * the buttons are built first and the grid is filled when the tables arrive.
     */
    public void loadDiningTables() {
        initializeStoreId();
        State.Instance.loadDiningTableLocations(activity,Settings.Instance.storeId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
               // This request uses State.Instance.store.StoreId, not the Settings store id used
               // for the location request.
               loadAllDiningTables();
               loadDiningTableLocationButtons();
            }

            @Override
            public void onError(String errorMessage) {
                handleLoadError(errorMessage);
            }
        });
    }

    private void loadAllDiningTables() {
        State.Instance.loadDiningTables(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                applySelectedLocationToUI();
            }

            @Override
            public void onError(String errorMessage) {

                handleLoadError(errorMessage);
            }
        }, State.Instance.store.StoreId);
    }

    private void initializeStoreId() {
        // Falls back to the saved preference "storeId_preference", or to 1 when nothing is stored,
        // but only if Settings has no store id yet.
        if (Settings.Instance.storeId == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Settings.Instance.storeId = preferences.getInt("storeId_preference", 1);
        }
    }



    /**
     * Pushes the full, unfiltered table list, so tables from every location show until the next
     * filter pass.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        adapter.updateData(State.Instance.diningTables);
    }

    private void handleLoadError(String errorMessage) {
         // Load errors are only logged; the UI keeps whatever it showed before.
         Log.e("LoadDiningTables", "Error: " + errorMessage);
    }
     private void handleTableClick(DiningTable selectedTable) {
         // Move mode takes precedence over edit mode, and edit mode over opening the cart.
         if (isInTableMoveMode) {
             ((MoveTablePopupFragment) getParentFragment()).moveTableTo(selectedTable);
             return;
         }
         if (State.Instance.isInTableEditMode) {
            // In edit mode, show the edit dialog instead of opening the table
            showEditTableDialog(selectedTable);
         } else {


            // Open the table's shopping cart
            Intent intent = new Intent(this.activity, ShoppingCartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The cart screen receives the table id under the key "diningTableId".
            intent.putExtra("diningTableId", selectedTable.DiningTableId);
            startActivity(intent);

         }
    }
    /**
     * Names are trimmed, and an empty result just closes the dialog. A null previous name marks a
     * new table, which is then added to the shared list so it shows before the server reload.
     */
    private void showEditTableDialog(DiningTable diningTable) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.DiningTablesEditTableNameTitle);

        // Create an EditText for editing the table name
        final EditText input = new EditText(getContext());
        input.setText(diningTable.Name);  // Pre-fill with the current table name

        // Caps new input at 5 characters. The filter is set after setText, so a longer pre-filled
        // name is kept until the user edits it.
        input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)  // Limit input to 5 characters
        });

        builder.setView(input);  // Set the EditText as the dialog's input view

        // Add Save button
        builder.setPositiveButton(R.string.GeneralSave, (dialog, which) -> {
            String newName = input.getText().toString().trim();
            if (!newName.isEmpty()) {
                String previousName = diningTable.Name;
                diningTable.Name = newName;
                // Uses the same save call for new and existing tables; its success callback
                // reloads everything.
                createOrUpdateDiningTable(diningTable);

                // Add the newly created table to State.Instance.diningTables if it is new.
                if (previousName == null) {
                    State.Instance.diningTables.add(diningTable);

                }

                // Shows the unfiltered shared list right away; the reload after the save filters
                // it by location again.
                refreshAdapter();
            } else {
                dialog.dismiss();
            }
        });

        // Add Cancel button
        builder.setNegativeButton(R.string.GeneralCancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();  // Show the dialog
    }

    /**
     * A successful save triggers a full reload of locations and tables. Errors are only logged,
     * and the local change stays on screen until the next reload.
     */
    private void createOrUpdateDiningTable(DiningTable newDiningTable) {
        State.Instance.updateDiningTable(activity, newDiningTable, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {

                Log.d("Table-update:","table updated");
                loadDiningTables();

            }

            @Override
            public void onError(String errorMessage) {

                Log.d("Table-update:","error updating table");
            }
        });
    }

     /**
      * Has no effect; no view registers this fragment as its click listener.
      */
     @Override
    public void onClick(View view) {
    }


    /**
     * Takes an intent but does nothing with it.
     */
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        autoRefreshHandler.postDelayed(autoRefreshRunnable, 10000);
        loadDiningTables();
    }

    @Override
    public void onPause() {
        autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        super.onPause();
    }

    /**
     * Clears the buttons and rebuilds them, one per location, sorted by ascending id. For example,
     * ids 3, 1, 2 become 1, 2, 3: firstLocationId becomes 1, and currentLocationId becomes 1 only
     * if nothing was selected before.
     */
    private void loadDiningTableLocationButtons() {
        LinearLayout dineInContainer = view.findViewById(R.id.DiningTableLocationsContainer);
        dineInContainer.removeAllViews(); // Clear old views
        // Sorts the shared State list in place, so other readers of diningTableLocations see the
        // new order too.
        State.Instance.diningTableLocations.sort(Comparator.comparingInt(location -> location.DiningTableLocationId));
        for (int i = 0; i < State.Instance.diningTableLocations.size(); i++) {
            DiningTableLocation location = State.Instance.diningTableLocations.get(i);
            Button button = createLocationButton(location);
            if (i == 0) {
                firstLocationId = location.DiningTableLocationId;
                if (currentLocationId == Integer.MIN_VALUE) {
                	currentLocationId = firstLocationId;
                }
            }
            dineInContainer.addView(button);
        }
        // Highlight the currently selected location if valid
        highlightSelectedLocationButton();
    }
   
    /**
     * Posts to the button's queue so it runs after layout. It adopts the button's tag as the
     * location id and then fires the listener that createLocationButton set.
     */
    private void performFirstButtonClick(Button firstButton) {
        firstButton.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Object tag = firstButton.getTag();
                    if (tag instanceof Integer) {
                        currentLocationId = (Integer) tag;
                    }
                } catch (Exception ignored) {}
                firstButton.performClick(); // cauzează highlight + update
            }
        });
    }


    private Button createLocationButton(DiningTableLocation location) {
        Button button = new Button(activity);
        button.setText(location.Name);
        // The tag stores the location id as an Integer; the click listener and the highlight
        // search both read it back from there.
        button.setTag(location.DiningTableLocationId);
        button.setBackgroundColor(Color.LTGRAY);
        button.setTextColor(Color.BLACK);

        button.setOnClickListener(view -> {
            // Unboxes the tag into the selected location before re-filtering and highlighting.
            currentLocationId = (int) view.getTag();

            applySelectedLocationToUI();
        });
        return button;
    }

    /**
     * Resets every button in the container to gray on black, then marks the chosen one blue with
     * white text, so only one button looks selected.
     */
    private void updateButtonColors(Button selectedButton) {
        LinearLayout dineInContainer = view.findViewById(R.id.DiningTableLocationsContainer);
        // Set all buttons back to default colors
        for (int i = 0; i < dineInContainer.getChildCount(); i++) {
            View child = dineInContainer.getChildAt(i);
            if (child instanceof Button) {
                child.setBackgroundColor(Color.LTGRAY);
                ((Button) child).setTextColor(Color.BLACK);
            }
        }
        // Highlight the selected one
        selectedButton.setBackgroundColor(Color.BLUE);
        selectedButton.setTextColor(Color.WHITE);
    }







    /**
     * Fictional tables pass the filter for every location, so they appear in every location.
     */
    private void updateTablesForLocation(int locationId) {
        currentLocationId = locationId;

        filteredTables = new ArrayList<>();
        for (DiningTable table : State.Instance.diningTables) {
            if (table.DiningTableLocationId == locationId || table.IsFictional) {
                filteredTables.add(table);
            }
        }
        adapter.updateData(filteredTables);
        adapter.notifyDataSetChanged();
    }

    private void applySelectedLocationToUI() {
        // Falls back to the first location when none is selected; with no locations loaded yet it
        // does nothing.
        int locationIdToUse = currentLocationId != Integer.MIN_VALUE ? currentLocationId : firstLocationId;
        if (locationIdToUse == Integer.MIN_VALUE) return;
        updateTablesForLocation(locationIdToUse);
        highlightSelectedLocationButton();
    }

    private void highlightSelectedLocationButton() {
        int locationIdToUse = currentLocationId != Integer.MIN_VALUE ? currentLocationId : firstLocationId;
        // Skips when there is no location to highlight or the fragment has lost its activity.
        if (locationIdToUse == Integer.MIN_VALUE || activity == null) return;
        LinearLayout container = view.findViewById(R.id.DiningTableLocationsContainer);
        if (container == null) return;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof Button) {
                Object tag = child.getTag();
                // Stops at the first button whose tag matches. If none matches, for example
                // because the location was removed, the colors stay as they were.
                if (tag instanceof Integer && (int) tag == locationIdToUse) {
                    updateButtonColors((Button) child);
                    return;
                }
            }
        }
    }

    /**
     * Reloads only the tables, without locations or buttons, and re-filters by the kept location.
     * It uses the store from State when set and otherwise the Settings store id. Errors are only
     * logged.
     */
    private void loadAllDiningTablesSilent() {
        int storeId = State.Instance.store == null ? Settings.Instance.storeId : State.Instance.store.StoreId;
        State.Instance.loadDiningTables(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                applySelectedLocationToUI();
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("LoadDiningTables", "Auto refresh error: " + errorMessage);
            }
        }, storeId);
    }



    /**
     * Looks up the container through the activity rather than the fragment view, and gives every
     * button in it the default style.
     */
    private void resetAllButtons() {
        LinearLayout dineInContainer = activity.findViewById(R.id.DiningTableLocationsContainer);
        for (int i = 0; i < dineInContainer.getChildCount(); i++) {
            View child = dineInContainer.getChildAt(i);
            if (child instanceof Button) {
                styleDefaultButton((Button) child);
            }
        }
    }


    /**
     * Same gray background and black text that createLocationButton gives a new button.
     */
    private void styleDefaultButton(Button button) {
        button.setBackgroundColor(Color.LTGRAY);
        button.setTextColor(Color.BLACK);
    }


}
