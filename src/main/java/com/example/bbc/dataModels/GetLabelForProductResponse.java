package com.example.bbc.dataModels;

/**
 * ResultCode 0 means Label holds the label to send to the label printer (printer language text).
 */
public class GetLabelForProductResponse {

    /**
     * Primitive int, so a missing ResultCode reads as 0, the success value.
     */
    public int ResultCode;
    public String ResultMessage;
    public String Label;
}
