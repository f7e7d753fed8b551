package com.example.bbc.ipos.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.adapters.TextRowsAdapter;
import com.example.bbc.dataModels.DefaultJobRequest;
import com.example.bbc.dataModels.Job;
import com.example.bbc.dataModels.JobDetailsResponse;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.List;

/**
 * Start screen of the logistics module: the open jobs assigned to the signed-in user in this
 * store, in priority order, with their number in the title; a tap shows a job's details.
 */
public class LogisticMainActivity extends BaseAppCompatActivity {

    TextRowsAdapter<Job> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvJobs = new ListView(this);
        setContentView(lvJobs);
        setTitle(R.string.LogisticMainActivityJobs);

        adapter = new TextRowsAdapter<>(this, job -> getString(R.string.LogisticMainActivityJobRow, job.Priority, job.Description));
        lvJobs.setAdapter(adapter);
        lvJobs.setOnItemClickListener((parent, view, position, id) -> loadJobDetails(adapter.items.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        countJobs();
        State.Instance.loadJobs(this, adapter.loader(result -> (List<Job>) result));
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

    private void loadJobDetails(Job job) {
        DefaultJobRequest request = new DefaultJobRequest();
        request.JobId = job.JobId;
        State.Instance.loadJobDetails(this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                List<JobDetailsResponse.JobDetail> details = (List<JobDetailsResponse.JobDetail>) result;
                String[] rows = new String[details.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = getString(R.string.LogisticMainActivityDetailRow, Util.doubleToStringWithDynamicDecimalPlaces(details.get(i).Quantity, 3),
                            details.get(i).Description, details.get(i).Barcode);
                }
                new AlertDialog.Builder(LogisticMainActivity.this).setTitle(job.Description).setItems(rows, null)
                        .setPositiveButton(android.R.string.ok, null).show();
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
