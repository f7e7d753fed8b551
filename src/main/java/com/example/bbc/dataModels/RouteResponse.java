package com.example.bbc.dataModels;

import java.util.List;

/**
 * Picking route of a job; ResultCode 0 means Items holds the route.
 */
public class RouteResponse {

    /**
     * Primitive int, so a missing ResultCode reads as 0, the success value.
     */
    public int ResultCode;
    public String ResultMessage;
    public List<Object> Items;
}
