/*
 * Serializable payment details: currency, customer name, id, status and amount to pay.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class SatispayPayment implements Serializable {

    public String Currency, CustomerName, Id, Status;
    public double AmountToPay;
}
