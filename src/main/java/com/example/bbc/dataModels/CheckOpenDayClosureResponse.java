package com.example.bbc.dataModels;

/**
 * ResultCode 0 means the check ran; Amount is the cash the open day is proposed with.
 */
public class CheckOpenDayClosureResponse {

    /**
     * Primitive int, so a missing ResultCode reads as 0, meaning the check ran.
     */
    public int ResultCode;
    public boolean IsOpenDayCreated;
    public Double Amount;
}
