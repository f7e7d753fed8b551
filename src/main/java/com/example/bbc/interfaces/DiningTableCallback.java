/*
 * Hands over the dining tables once they have been loaded.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.DiningTable;

import java.util.List;

public interface DiningTableCallback {
    void onDiningTablesLoaded(List<DiningTable> diningTables);
}
