package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.adapters.ReceiptsAdapter;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.Date;

/**
 * Receipts report: today's receipts of this store, newest first, each row with its customer. A
 * tap opens the receipt's details.
 */
public class ReceiptsActivity extends BaseAppCompatActivity {

    ListView lvReceipts;
    ReceiptsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvReceipts = new ListView(this);
        setContentView(lvReceipts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.GeneralReceipts);

        adapter = new ReceiptsAdapter(this, true);
        lvReceipts.setAdapter(adapter);
        lvReceipts.setOnItemClickListener((parent, view, position, id) -> {
            Receipt receipt = adapter.getItem(position);
            Intent intent = new Intent(this, ReceiptDetailsActivity.class);
            intent.putExtra("Receipt", receipt);
            intent.putExtra("Contact", receipt.Contact);
            startActivity(intent);
        });

        loadReceipts();
    }

    private void loadReceipts() {
        State.Instance.loadReceiptsByDay(this, Util.dateToYYYYMMDDString(new Date()), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                adapter.notifyDataSetChanged();
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
