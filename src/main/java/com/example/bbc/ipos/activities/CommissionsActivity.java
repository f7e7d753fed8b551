/*
 * Lists month-to-date commission figures in a plain ListView built in code. onCreate binds an
 * ArrayAdapter to commissionRows and calls loadCommissions, which asks State for the range from
 * the first of the month to today and rebuilds the rows when the answer arrives.
 */
package com.example.bbc.ipos.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.dataModels.Commission;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Commissions report: the days of the current month with orders or sales in this store, newest
 * first, each with its orders and sales amounts.
 */
public class CommissionsActivity extends BaseAppCompatActivity {

    ArrayAdapter<String> adapter;
    /**
     * The adapter's backing list; it is changed in place and the adapter notified, never replaced.
     */
    List<String> commissionRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvCommissions = new ListView(this);
        setContentView(lvCommissions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.GeneralCommissions);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, commissionRows);
        lvCommissions.setAdapter(adapter);

        loadCommissions();
    }

    private void loadCommissions() {
        Date today = new Date();
        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.setTime(today);
        // Only the day is set to 1, so on the 17th the range runs from the 1st to the 17th of the
        // same month.
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);

        State.Instance.loadCommissions(this, Util.dateToYYYYMMDDString(firstDayOfMonth.getTime()), Util.dateToYYYYMMDDString(today), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                // Clearing first keeps a repeated answer from duplicating rows; a null result
                // leaves the list empty.
                commissionRows.clear();
                if (result != null) {
                    for (Commission commission : (List<Commission>) result) {
                        // Each row is the resource string filled with the short date and the
                        // orders and sales amounts.
                        commissionRows.add(getString(R.string.CommissionsActivityRow, Util.dateToShortDateString(commission.Day),
                                Util.getPriceString(commission.OrdersAmount), Util.getPriceString(commission.SalesAmount)));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // On error the list keeps its current rows.
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
