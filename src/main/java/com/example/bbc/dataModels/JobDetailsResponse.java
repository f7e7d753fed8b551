package com.example.bbc.dataModels;

import java.util.List;

/**
 * ResultCode 0 means JobDetails holds the job's rows.
 */
public class JobDetailsResponse {

    /**
     * Primitive int, so a missing ResultCode reads as 0, the success value.
     */
    public int ResultCode;
    public String ResultMessage;
    public List<JobDetail> JobDetails;

    /** A row of a job: a product and the quantity to handle. */
    public static class JobDetail {
        public String Barcode, Description;
        /**
         * Quantity is boxed, so it is null when absent.
         */
        public Double Quantity;
    }
}
