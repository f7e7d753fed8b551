/*
 * Serializable dining table record with its store, location, occupancy, lock time, order notes,
 * products JSON and total price.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class DiningTable implements Serializable {

    public int DiningTableId, StoreId, DiningTableLocationId;
    public String Name;
    public boolean IsOccupied, IsFictional;
    public Date LockTime;
    public UUID ContactId;
    public String OrderStartTime;
    public String Notes;
    public String ProductsJson;
    public double TotalPrice;

    /**
     * Transient, so Java serialization and default Gson both skip the contact and the cart; they
     * come back null after deserialization.
     */
    public transient Contact contact;
    public transient ShoppingCart ShoppingCart;

    public DiningTable() {

    }

    /**
     * Sets only the id and the fictional flag; every other field keeps its default.
     */
    public DiningTable(int diningTableId, boolean isFictional) {
        this.DiningTableId = diningTableId;
        IsFictional = isFictional;
    }

    public enum context {
        DINING_TABLES, TABLE_MANAGEMENT
    }

}
