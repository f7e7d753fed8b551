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

import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of the store's latest clinical statuses.
 */
public class ClinicalStatusFragment extends Fragment {

    Activity activity;
    ListView lvClinicalStatuses;
    ArrayAdapter<String> adapter;
    List<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.ClinicalStatusFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lvClinicalStatuses = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        lvClinicalStatuses.setAdapter(adapter);
        return lvClinicalStatuses;
    }

    @Override
    public void onResume() {
        super.onResume();
        State.Instance.loadClinicalStatuses(activity, 100, 0, null, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                rows.clear();
                for (ClinicalStatus clinicalStatus : State.Instance.clinicalStatuses)
                    rows.add(String.valueOf(clinicalStatus.ClinicalStatusNumber));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
