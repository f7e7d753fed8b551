/*
 * Pairs a contact's id with a net sales value.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class ContactBestseller {

    public UUID ContactId;
    public Double SalesNetValue;
}
