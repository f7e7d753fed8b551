package com.example.bbc.dataModels;

/**
 * A producer with the number of products it has in the current selection.
 */
public class ProducerView {

    public Integer ProducerId;
    public String ProducerName;
    /**
     * The boxed count is null when absent, not zero.
     */
    public Integer CountProducts;
}
