/*
 * Serializable product family with code, name and custom display texts, exposed through plain
 * getters.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class ProductFamily implements Serializable {

    /**
     * Boxed Integer, so the id is null when unset, unlike ProductSubfamily's int ids.
     */
    public Integer ProductFamilyId;
    public String Code, Name, CustomName, CustomSubtitle;

    public ProductFamily() {
    }

    public Integer getProductFamilyId() {
        return ProductFamilyId;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    public String getCustomName() {
        return CustomName;
    }

    public String getCustomSubtitle() {
        return CustomSubtitle;
    }
}
