/*
 * Container detail row holding only a StyleId.
 */
package com.example.bbc.dataModels;

public class ProductContainerDetail {

    public Integer StyleId;
}
