package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;

/**
 * Store setup returned with the user validation. ReceiptHeader and ReceiptFooter hold several
 * lines separated by "\r\n".
 */
public class StoreSetup_Result implements Serializable {

    public String ReceiptHeader, ReceiptFooter;
    /**
     * Primitive booleans, so a flag missing from the answer reads as false.
     */
    public boolean RequestOpenDayCash, IsOpticalClient, EnableContactsIsolation;
    public Date LotteryStartingDate;
}
