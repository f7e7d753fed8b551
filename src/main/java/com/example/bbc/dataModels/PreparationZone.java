/*
 * Serializable kitchen or bar zone with its store, name, printer IP, description and enabled flag.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class PreparationZone implements Serializable {

    public int PreparationZoneId, StoreId;
    public String Name, NonFiscalPrinterIp, Description;
    public boolean IsEnabled;
}
