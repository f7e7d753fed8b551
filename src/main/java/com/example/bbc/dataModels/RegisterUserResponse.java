package com.example.bbc.dataModels;

/**
 * A null StoreId means the registration failed.
 */
public class RegisterUserResponse {

    /**
     * Boxed, so a failure can be told apart from a StoreId of 0.
     */
    public Integer StoreId;
}
