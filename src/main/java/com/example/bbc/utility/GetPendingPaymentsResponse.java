package com.example.bbc.utility;

import com.example.bbc.dataModels.SatispayPayment;

import java.util.List;

/**
 * Answer of Satispay/GetPendingPaymentsList: ResultCode 0 = OK, and the pending payments.
 */
public class GetPendingPaymentsResponse {
    /**
     * Gson matches these field names to the JSON keys as written, so their case must match the
     * service's answer.
     */
    public int ResultCode;
    public List<SatispayPayment> satispayPayments;
}
