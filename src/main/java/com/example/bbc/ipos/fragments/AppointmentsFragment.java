package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.bbc.adapters.TextRowsAdapter;
import com.example.bbc.dataModels.Appointment;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.List;

/**
 * The store's appointments from a month ago to a month ahead, newest first.
 */
public class AppointmentsFragment extends Fragment {

    Activity activity;
    TextRowsAdapter<Appointment> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.AppointmentsFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is the fragment's whole layout; no layout file is inflated.
        ListView lvAppointments = new ListView(activity);
        // A row is the start date and the contact's full name, with nothing after the date when
        // there is no contact.
        adapter = new TextRowsAdapter<>(activity, appointment -> Util.dateToNormalLongDateString(appointment.StartDate)
                + "  " + (appointment.Contacts != null ? appointment.Contacts.getFullName() : ""));
        lvAppointments.setAdapter(adapter);
        return lvAppointments;
    }

    @Override
    public void onResume() {
        // The list is loaded again every time the screen comes back to the front.
        super.onResume();
        // The service answers null for no appointments.
        State.Instance.loadAppointments(activity, null, adapter.loader(result -> (List<Appointment>) result));
    }

    /**
     * Called by the host activity; nothing on this screen takes Back, so it always returns false.
     */
    public boolean onBackPressed() {
        return false;
    }
}
