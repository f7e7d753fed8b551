package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bbc.adapters.ShoppingCartAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing every dining table (but the open one when rows are moved) as "location - table";
 * picking one notifies the listeners and closes.
 */
public class MoveItemsFragment extends DialogFragment {

    public ShoppingCartAdapter adapter;
    public View view;
    private ListView lvDiningTables;
    private OnTableSelectedListener listener;
    private OnDefaultTableSelectedListener defaultTableSelectedListener;

    public interface OnTableSelectedListener {
        void onTableSelected(int tableId);
    }

    public interface OnDefaultTableSelectedListener {
        void onTableSelected(DiningTable selectedTable);
    }

    public void setOnTableSelectedListener(OnTableSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Setter for the listener that receives the whole DiningTable rather than only its id.
     */
    public void setOnDefaultTableSelectedListener(OnDefaultTableSelectedListener listener) {
        this.defaultTableSelectedListener = listener;
    }

    /**
     * Moves the chosen rows of the open table's cart (State.Instance.currentDiningTable) to the
     * table with the given id, e.g. from the listener set with setOnTableSelectedListener; the open
     * table stays the current one.
     */
    public static void moveItems(Activity activity, List<ShoppingCartItem> items, int tableId, OnRequestListener listener) {
        DiningTable source = State.Instance.currentDiningTable;
        State.Instance.loadSpecificDiningTable(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                moveItems(activity, source, items, (DiningTable) result, listener);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        }, tableId);
    }

    /**
     * Moves the rows from the source table's cart to the target table's and saves the target,
     * then the source; the listener hears the second save.
     */
    public static void moveItems(Activity activity, DiningTable source, List<ShoppingCartItem> items, DiningTable target, OnRequestListener listener) {
        for (ShoppingCartItem item : items) {
            source.ShoppingCart.removeItem(source.ShoppingCart.cartItems.indexOf(item));
            source.ShoppingCart.netValue -= item.netRowValue;
            item.rowNumber = target.ShoppingCart.cartItems.size() + 1;
            target.ShoppingCart.cartItems.add(item);
            target.ShoppingCart.netValue += item.netRowValue;
        }
        State.Instance.updateDiningTable(activity, target, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                State.Instance.updateDiningTable(activity, source, listener);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_move_items, container, false);

        // Initialize the ListView
        lvDiningTables = view.findViewById(R.id.lvDiningTables);

        // Populate the ListView with dining table names
        List<String> diningTableNames = new ArrayList<>();
        // Rows are built in the same order as tables, so a row position maps straight back to its
        // table; rows moved from the open table go to another one, so it is left out then.
        List<DiningTable> tables = new ArrayList<>(State.Instance.diningTables);
        if (listener != null)
            tables.removeIf(table -> table.DiningTableId == State.Instance.currentDiningTable.DiningTableId);
        for (DiningTable table : tables) {
            String locationName = ShoppingCartFragment.getDiningTableLocationNameById(table.DiningTableLocationId);

            // Concatenate the location name with the dining table name
            String combinedName = locationName + " - " + table.Name;

            diningTableNames.add(combinedName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, diningTableNames);
        lvDiningTables.setAdapter(adapter);

        // Set up listener for ListView item clicks
        lvDiningTables.setOnItemClickListener((parent, view1, position, id) -> {
            DiningTable selectedTable = tables.get(position);
            // Both listeners are optional; either, both or neither may be notified before the
            // dialog closes.
            if (listener != null) {
                listener.onTableSelected(selectedTable.DiningTableId);
            }
            if (defaultTableSelectedListener != null)
            {
                defaultTableSelectedListener.onTableSelected(selectedTable);
            }
            dismiss(); // Close the fragment
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog window exists only by then.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            Window window = getDialog().getWindow();
            int width, height;

            // Sizes are fractions of the screen in pixels, e.g. 1080 wide in portrait gives 972.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait mode
                width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.9); // 90% of screen width
                height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.8); // 80% of screen height
            } else {
                // Landscape mode
                width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.6); // 60% of screen width
                height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.7); // 70% of screen height
            }

            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER); // Center the dialog
        }
    }

}
