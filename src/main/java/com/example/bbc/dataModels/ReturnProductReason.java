/*
 * Serializable return reason with id, description and an enabled flag.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class ReturnProductReason implements Serializable {

    public Integer ReturnProductReasonId;
    public Boolean IsEnabled;
    public String Description;
}
