package com.example.bbc.dataModels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A product container file sent to the service; Details start empty so rows can be added.
 */
public class ExportProductContainerRequest {

    public Integer StoreId, CashRegister;
    public Date CreateTime;
    public String Name, ProductContainerCode;
    /**
     * Never null after construction unless reassigned; it serialises as [] when no rows were
     * added.
     */
    public List<InvProductContainerDetail> Details = new ArrayList<>();

    public ExportProductContainerRequest() {
    }
}
