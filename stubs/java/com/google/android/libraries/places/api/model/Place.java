// Stand-in for the Google Places SDK's Place: the place chosen in the picker, of which the picker
// stand-in answers only the id.
package com.google.android.libraries.places.api.model;

public class Place {

    public enum Field {
        ID
    }

    private final String id;

    public Place(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
