/*
 * Country record with its id, name, CodeISO2 and IsUE flag.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Country implements Serializable {

    public Integer CountryId;
    public String Name, CodeISO2;
    public Boolean IsUE;
}
