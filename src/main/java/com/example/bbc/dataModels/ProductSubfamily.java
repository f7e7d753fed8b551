/*
 * Serializable product subfamily with its own id, a family id, code, name and custom display
 * texts, exposed through plain getters.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class ProductSubfamily implements Serializable {

    /**
     * Primitive ints, so both ids read 0 when unset.
     */
    public int ProductSubfamilyId, ProductFamilyId;
    public String Code, Name, CustomName, CustomSubtitle;

    public int getProductSubfamilyId() {
        return ProductSubfamilyId;
    }

    public int getProductFamilyId() {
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
