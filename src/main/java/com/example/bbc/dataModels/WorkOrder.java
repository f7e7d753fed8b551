package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * An order ("Orders" in the service); Contacts is only filled when the query expands it.
 */
public class WorkOrder implements Serializable {

    public String Barcode;
    public Integer CreateStoreId;
    public UUID CreateContactId;
    public Date CreateTime;
    /**
     * A single Contact despite the plural name; it is null unless the query expanded it.
     */
    public Contact Contacts;
}
