package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;

/**
 * Birth data read from an Italian fiscal code; Region is the province code of the birth city.
 */
public class DecodedFiscalCode implements Serializable {

    /**
     * Text fields stay null when the service leaves them out.
     */
    public String BirthCity, Gender, Region;
    public Date BirthDate;
}
