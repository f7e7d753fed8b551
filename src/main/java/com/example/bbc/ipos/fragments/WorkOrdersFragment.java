/*
 * Shows the store's work orders in a ListView backed by a TextRowsAdapter, which is given
 * loadWorkOrders as its page callback. Every load goes through State.Instance.loadWorkOrders and
 * passes filterString, the search text shared by all loads. handleIntent sets that text from a
 * search intent, and closing the SearchView clears it. onCreate applies the activity's intent
 * before any view exists, and onResume then reloads from the first page.
 */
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
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.example.bbc.adapters.TextRowsAdapter;
import com.example.bbc.dataModels.WorkOrder;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * The store's work orders, newest first, a page at a time as the list is scrolled; the search
 * menu filters them by customer name or barcode.
 */
public class WorkOrdersFragment extends Fragment {

    Activity activity;
    TextRowsAdapter<WorkOrder> adapter;
    public SearchView searchView;
    String filterString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here because onCreateView, the menu and every load use it, and
        // the launching intent is read right away.
        activity = getActivity();
        activity.setTitle(R.string.WorkOrdersFragmentTitle);
        setHasOptionsMenu(true);
        handleIntent(activity.getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lvWorkOrders = new ListView(activity);
        // Each row is barcode, short date and the contact's full name, joined by two spaces; with
        // no Contacts the name part is empty.
        adapter = new TextRowsAdapter<>(activity, order -> order.Barcode + "  " + Util.dateToShortDateString(order.CreateTime)
                + "  " + (order.Contacts != null ? order.Contacts.getFullName() : ""));
        // The adapter must exist before any load runs, since loadWorkOrders calls adapter.loader;
        // onResume comes after onCreateView, so that holds.
        adapter.pageOn(lvWorkOrders, this::loadWorkOrders);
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
            // The list is reloaded from the first page with no filter.
            loadWorkOrders(0);
            // Returning false lets the SearchView also run its own default close handling.
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search intent reaches handleIntent before the resume that follows it.
        loadWorkOrders(0);
    }

    public void handleIntent(Intent intent) {
        // Any other intent leaves filterString unchanged, so an earlier search filter stays in
        // effect.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
            filterString = intent.getStringExtra(SearchManager.QUERY);
    }

    private void loadWorkOrders(int skip) {
        // Asks for PAGE rows starting after skip rows, so skip 0 is the first page; the rows
        // handed to the adapter are read back from State.Instance.workOrders.
        State.Instance.loadWorkOrders(activity, null, TextRowsAdapter.PAGE, skip, filterString, adapter.loader(result -> State.Instance.workOrders));
    }
}
