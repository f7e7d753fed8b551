// Stand-in for the Google Places SDK's Places, which readies the SDK with the app's API key. The
// place picker stand-in's look-ups go to the geocoding service at the app's googleMaps_preference
// setting and need no key, so initialize only takes it.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }
}
