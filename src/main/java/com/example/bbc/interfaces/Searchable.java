package com.example.bbc.interfaces;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

/**
 * A screen with a SearchView: it listens to the query and close events and handles the search
 * intent the query produces.
 */
public interface Searchable extends SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Takes the search intent the query produces and runs the search it carries.
     */
    void handleIntent(Intent intent);
}
