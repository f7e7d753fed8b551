package com.example.bbc.dataModels;

import java.util.List;

/**
 * An element of the geocoding answer's "results": the place's address and its parts, each with
 * its types (e.g. "route", "street_number", "postal_code", "locality").
 */
public class GoogleAddress {

    /**
     * Snake_case names match the JSON keys exactly.
     */
    public String place_id, formatted_address;
    public List<Component> address_components;

    /**
     * A part can carry several types, so match on its types list.
     */
    public static class Component {
        public String long_name, short_name;
        public List<String> types;
    }
}
