package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Contacts is only filled when the query expands it.
 */
public class ClinicalStatus implements Serializable {

    public UUID ClinicalStatusId, ContactId;
    /**
     * ClinicalStatusNumber is boxed, so it is null when the record lacks one.
     */
    public Integer ClinicalStatusNumber, StoreId;
    public Date CreateTime;
    public Contact Contacts;
}
