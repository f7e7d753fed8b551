// Stand-in for the Google Places SDK's AutocompleteActivityMode: how the place picker shows; the
// picker stand-in has one plain full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
