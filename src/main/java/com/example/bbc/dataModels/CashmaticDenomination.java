/*
 * Plain data holder for one cash denomination entry, with its currency, value and level.
 */
package com.example.bbc.dataModels;

public class CashmaticDenomination {
    public String currency;
    public String routing;
    public Integer value;
    public Integer level;
    public String coin;
}
