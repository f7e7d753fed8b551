package com.example.bbc.dataModels;

/**
 * Generic service answer: ResultCode 0 means success, ResultMessage explains a failure.
 */
public class DefaultResult {

    /**
     * Primitive int, so a missing ResultCode reads as 0, which means success.
     */
    public int ResultCode;
    public String ResultMessage;
}
