/*
 * Transaction data extended with module and end fields, carried by the last-transaction response.
 */
package com.example.bbc.dataModels;

public class CashmaticLastTransaction extends CashmaticTransaction {
    public String module;
    public String end;
}
