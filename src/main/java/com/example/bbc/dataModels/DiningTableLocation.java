/*
 * Serializable record of a named table location within a store.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class DiningTableLocation implements Serializable {

    public int DiningTableLocationId;
    public int StoreId;
    public String Name;
}
