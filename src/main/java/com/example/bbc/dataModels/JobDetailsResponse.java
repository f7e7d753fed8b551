package com.example.bbc.dataModels;

import java.util.List;

/**
 * ResultCode 0 means JobDetails holds the job's rows.
 */
public class JobDetailsResponse {

    public int ResultCode;
    public String ResultMessage;
    public List<Object> JobDetails;
}
