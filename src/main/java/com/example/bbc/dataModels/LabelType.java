/*
 * Serializable label type with its id and description.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class LabelType implements Serializable {

    public Integer IdLabelType;
    public String Description;
}
