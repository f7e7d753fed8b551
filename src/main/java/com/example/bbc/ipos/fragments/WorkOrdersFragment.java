package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.example.bbc.dataModels.WorkOrder;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of the store's latest work orders; the search menu filters them by customer name or
 * barcode.
 */
public class WorkOrdersFragment extends Fragment {

    Activity activity;
    ListView lvWorkOrders;
    ArrayAdapter<String> adapter;
    List<String> rows = new ArrayList<>();
    public SearchView searchView;
    String filterString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.WorkOrdersFragmentTitle);
        setHasOptionsMenu(true);
        handleIntent(activity.getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lvWorkOrders = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        lvWorkOrders.setAdapter(adapter);
        return lvWorkOrders;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setOnCloseListener(() -> {
            // Dropping the activity intent keeps an old search from coming back.
            activity.setIntent(null);
            filterString = null;
            loadWorkOrders();
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search intent reaches handleIntent before the resume that follows it.
        loadWorkOrders();
    }

    public void handleIntent(Intent intent) {
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
            filterString = intent.getStringExtra(SearchManager.QUERY);
    }

    private void loadWorkOrders() {
        State.Instance.loadWorkOrders(activity, null, 100, 0, filterString, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                rows.clear();
                for (WorkOrder workOrder : State.Instance.workOrders)
                    rows.add(String.valueOf(workOrder.Barcode));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
