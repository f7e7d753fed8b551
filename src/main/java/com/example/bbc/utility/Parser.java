package com.example.bbc.utility;

import android.graphics.Bitmap;

import com.example.bbc.adapters.BitmapAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * JSON conversion with the app's Gson settings: dates through DateParser, Bitmaps as Base64
 * strings through BitmapAdapter.
 */
public class Parser<T> {
    // Request bodies leave out transient fields (e.g. DiningTable.ShoppingCart, WSBarcodeInfo.ImageIcon)
    private static final Gson serializer = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateParser())
            .registerTypeAdapter(Bitmap.class, new BitmapAdapter().nullSafe())
            .create();

    /**
     * Gson used to read the service's answers (also by GsonRequest). Transient fields are read
     * too, so that WSBarcodeInfo.ImageIcon, kept out of Java serialization, still gets the icon
     * the service sends.
     */
    static final Gson responseGson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .registerTypeAdapter(Date.class, new DateParser())
            .registerTypeAdapter(Bitmap.class, new BitmapAdapter().nullSafe())
            .create();

    /**
     * The object as JSON text, e.g. for new JSONObject(Parser.parse(contact)).
     */
    public static String parse(Object object) {
        // Written with serializer, so transient fields are left out. As Gson does by default,
        // fields holding null are left out too.
        return serializer.toJson(object);
    }

    /**
     * The JSON text as an object of the given class; throws JsonSyntaxException on bad JSON.
     */
    public T parse(String json, Class<? extends T> clazz) {
        // Read with responseGson, so transient fields are included. Gson gives null for null or
        // empty text rather than throwing.
        return responseGson.fromJson(json, clazz);
    }
}
