/*
 * Result of a table update: the table id and a success flag.
 */
package com.example.bbc.dataModels;

public class DiningTableUpdateResponse {

    public int TableId;
    public boolean IsOk;
}
