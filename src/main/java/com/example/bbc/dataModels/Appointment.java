package com.example.bbc.dataModels;

import java.util.Date;
import java.util.UUID;

/**
 * Contacts is only filled when the query expands it.
 */
public class Appointment {

    /**
     * Boxed ids stay null when the JSON leaves them out, never 0.
     */
    public Integer UniqueID, StoreId;
    public UUID ContactId;
    public Date StartDate, EndDate;
    public Contact Contacts;
}
