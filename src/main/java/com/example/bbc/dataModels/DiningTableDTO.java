/*
 * Serializable subset of a table: name, occupancy and total price.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class DiningTableDTO implements Serializable {

    public boolean IsOccupied;
    public String Name;
    public double TotalPrice;
}
