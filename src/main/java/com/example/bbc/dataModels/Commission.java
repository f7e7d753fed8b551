/*
 * Holds one store's order and sales amounts for a given day.
 */
package com.example.bbc.dataModels;

import java.util.Date;

public class Commission {

    public Date Day;
    public Integer StoreId;
    public Double OrdersAmount, SalesAmount;
}
