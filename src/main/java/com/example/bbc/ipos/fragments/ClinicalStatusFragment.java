/*
 * Builds a plain ListView in code and fills it through TextRowsAdapter. Each row shows the status
 * number, its short creation date and the contact's name. onResume loads the first page, and the
 * adapter's paging hook calls loadClinicalStatuses with a skip count for later pages. Each result
 * is read back from State.Instance.clinicalStatuses, not from the callback's argument.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.bbc.adapters.TextRowsAdapter;
import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * The store's clinical statuses, newest first, a page at a time as the list is scrolled.
 */
public class ClinicalStatusFragment extends Fragment {

    Activity activity;
    TextRowsAdapter<ClinicalStatus> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.ClinicalStatusFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lvClinicalStatuses = new ListView(activity);
        // A status without a contact shows an empty name rather than failing on null.
        adapter = new TextRowsAdapter<>(activity, status -> status.ClinicalStatusNumber + "  " + Util.dateToShortDateString(status.CreateTime)
                + "  " + (status.Contacts != null ? status.Contacts.getFullName() : ""));
        // The adapter calls loadClinicalStatuses with the number of rows to skip as the list
        // scrolls.
        adapter.pageOn(lvClinicalStatuses, this::loadClinicalStatuses);
        return lvClinicalStatuses;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again from offset 0 each time the screen comes back to the front.
        loadClinicalStatuses(0);
    }

    private void loadClinicalStatuses(int skip) {
        State.Instance.loadClinicalStatuses(activity, TextRowsAdapter.PAGE, skip, null, adapter.loader(result -> State.Instance.clinicalStatuses));
    }
}
