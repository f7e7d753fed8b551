package com.example.bbc.ipos.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.dataModels.Job;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen of the logistics module: the open jobs assigned to the signed-in user in this
 * store, in priority order, with their number in the title.
 */
public class LogisticMainActivity extends BaseAppCompatActivity {

    ListView lvJobs;
    ArrayAdapter<String> adapter;
    List<String> jobRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvJobs = new ListView(this);
        setContentView(lvJobs);
        setTitle(R.string.LogisticMainActivityJobs);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, jobRows);
        lvJobs.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        countJobs();
        loadJobs();
    }

    private void countJobs() {
        State.Instance.countJobs(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                setTitle(getString(R.string.LogisticMainActivityJobs) + " (" + result + ")");
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    private void loadJobs() {
        State.Instance.loadJobs(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                jobRows.clear();
                for (Job job : (List<Job>) result) {
                    jobRows.add(getString(R.string.LogisticMainActivityJobRow, job.Priority, job.JobId));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
