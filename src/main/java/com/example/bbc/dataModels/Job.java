package com.example.bbc.dataModels;

import java.util.Date;
import java.util.UUID;

/**
 * A logistic job; an open job has no EndTime.
 */
public class Job {

    public UUID JobId, AssignedUserId;
    /**
     * Priority is boxed, so it is null when the job has none.
     */
    public Integer StoreId, Priority;
    public String Description;
    public Date EndTime;
}
