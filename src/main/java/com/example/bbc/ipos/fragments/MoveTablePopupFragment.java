package com.example.bbc.ipos.fragments;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.modules.State;

import java.util.ArrayList;

/**
 * Popup that hosts a TablesFragment, built with the argument true, in the dialog; the order of the
 * table open when it is made (State.Instance.currentDiningTable) moves to the table chosen there.
 */
public class MoveTablePopupFragment extends DialogFragment implements OnRequestListener {
    private final DiningTable source = State.Instance.currentDiningTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog shows this fragment's own view, so that the child fragment manager finds the
        // container (the activity's manager does not see the dialog's views).
        return inflater.inflate(R.layout.popup_move_table, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Load the TablesFragment into the dialog's container once
        FrameLayout dialogContainer = getDialog().findViewById(R.id.dialog_tables_fragment_container);
        // onResume runs again after each pause, so the fragment is added only if the container is
        // still empty.
        if (dialogContainer != null && getChildFragmentManager().findFragmentById(R.id.dialog_tables_fragment_container) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            TablesFragment tablesFragment = new TablesFragment(true);
            transaction.replace(R.id.dialog_tables_fragment_container, tablesFragment);
            transaction.commit();
        }
    }

    /**
     * Called by the TablesFragment inside with the chosen table, loaded and now the current one: it
     * gets every row of the source table, and both are saved.
     */
    public void moveTableTo(DiningTable target) {
        if (target.DiningTableId == source.DiningTableId)
            dismiss();
        else
            MoveItemsFragment.moveItems(getActivity(), source, new ArrayList<>(source.ShoppingCart.cartItems), target, this);
    }

    @Override
    public void onSuccessfulResponse(Object result, State.RequestType requestType) {
        // The cart opens again, as from the tables screen, on the table the order now stands on.
        startActivity(new Intent(getActivity(), ShoppingCartActivity.class).putExtra("diningTableId", State.Instance.currentDiningTable.DiningTableId)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        dismiss();
    }

    @Override
    public void onError(String errorMessage) {
        dismiss();
    }
}
