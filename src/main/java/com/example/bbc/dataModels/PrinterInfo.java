package com.example.bbc.dataModels;

import java.io.Serializable;

/**
 * A discovered printer: target is the connection string ("TCP:…" or "BT:…"), name the model name
 * it reports.
 */
public class PrinterInfo implements Serializable {

    /**
     * name is compared with PrinterData.series entries without their suffix.
     */
    public String target, name;
}
