package com.example.bbc.utility;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * GsonRequest that sends a JSON object as body (null for none) and reads the answer into T
 * (a model, byte[], String, String[], Boolean, ...) the same way.
 */
public class GsonObjectRequest<T> extends GsonRequest<T> {

    /**
     * The body comes before clazz here but after it in GsonRequest; the two are easy to swap.
     */
    public GsonObjectRequest(int method, String url, JSONObject jsonRequest, Class<T> clazz, Map<String, String> headers,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Uses the JSON-body constructor, so the answer is read with Parser.responseGson.
        super(method, url, clazz, jsonRequest, headers, listener, errorListener);
    }
}
