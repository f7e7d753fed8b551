/*
 * Sends a Gson-parsed HTTP request to the data service and shows a progress dialog while it runs.
 * On success the parsed object goes to the listener, with arrays turned into a List. On failure
 * the dialog is dismissed, an alert is shown and then the listener's onError is called.
 */
package com.example.bbc.utility;

import android.app.Activity;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class CustomGsonRequest {
    public static final String TAG = "CustomGsonRequest";

    public static <T> void makeGsonRequest(Activity activity, String servicePath, String resourcePath,
                                                     final Class<T> clazz, int httpMethod, JSONObject jsonRequest,
                                                     final Map<String, String> headers, final OnRequestListener listener,
                                                     final State.RequestType requestType) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL;
        final String fullURL = Util.replaceURLIllegalCharacters(baseUrl + servicePath + resourcePath);

        CustomProgressDialog progressDialog = VolleySingleton.getInstance(activity.getApplicationContext()).getProgressDialog(activity);
        progressDialog.delayedShow();

        // Define the request
        GsonRequest gsonRequest = new GsonRequest<>(httpMethod, fullURL, clazz, jsonRequest, headers,
            response -> {
                try {
                    progressDialog.delayedDismiss();
                    // For an array class such as Item[].class, the listener receives a fixed-size
                    // List view of the array rather than the array itself.
                    if (clazz.isArray()) {
                        listener.onSuccessfulResponse(Arrays.asList((Object[]) response), requestType);
                    } else {
                        listener.onSuccessfulResponse(response, requestType);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onResponse error: " + servicePath, ex);
                    listener.onError(ex.getMessage());
                }
            },
            error -> {
                progressDialog.delayedDismiss();
                Log.e(TAG, "onErrorResponse: " + servicePath, error);
                // Handle no connection error
                if (error instanceof NoConnectionError ||
                        (error.getCause() != null && error.getCause() instanceof ConnectException)) {
                    Util.showSimpleAlert(activity, "Connection Error", "No internet connection. Please check your network and try again.");
                } else {
                    Util.showSimpleAlert(activity, "Error", "An error occurred: " + error.getMessage());
                }
                listener.onError(error.getMessage());
            });

        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }
}
