package com.example.bbc.ipos.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.bbc.ipos.R;

/**
 * Popup that hosts a TablesFragment, built with the argument true, inside an AlertDialog.
 */
public class MoveTablePopupFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_move_table, null);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Load the TablesFragment into the dialog's container once
        FrameLayout dialogContainer = getDialog().findViewById(R.id.dialog_tables_fragment_container);
        // onResume runs again after each pause, so the fragment is added only if the container is
        // still empty.
        if (dialogContainer != null && getFragmentManager().findFragmentById(R.id.dialog_tables_fragment_container) == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            TablesFragment tablesFragment = new TablesFragment(true);
            transaction.replace(R.id.dialog_tables_fragment_container, tablesFragment);
            transaction.commit();
        }
    }
}
