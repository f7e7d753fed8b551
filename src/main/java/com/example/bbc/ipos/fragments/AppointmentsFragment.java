package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.dataModels.Appointment;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of the store's appointments from a month ago to a month ahead.
 */
public class AppointmentsFragment extends Fragment {

    Activity activity;
    ListView lvAppointments;
    ArrayAdapter<String> adapter;
    List<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.AppointmentsFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lvAppointments = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        lvAppointments.setAdapter(adapter);
        return lvAppointments;
    }

    @Override
    public void onResume() {
        super.onResume();
        State.Instance.loadAppointments(activity, null, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                // The service answers null for no appointments.
                rows.clear();
                if (result != null) {
                    for (Appointment appointment : (List<Appointment>) result)
                        rows.add(String.valueOf(appointment.UniqueID));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Called by the host activity; nothing on this screen takes Back, so it always returns false.
     */
    public boolean onBackPressed() {
        return false;
    }
}
