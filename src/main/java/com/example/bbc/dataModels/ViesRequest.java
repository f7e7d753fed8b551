/*
 * Sends a VAT number and country code to the data service's VIES company-data endpoint and reports
 * the answer through an OnRequestListener. checkVat serializes this object with Gson as the JSON
 * body of a Volley POST, uses the shared POST headers from State.Instance, and shows a progress
 * dialog while the request runs. The custom parseNetworkResponse turns the body into a
 * ViesResponse, which reaches the listener as VIES_QUERY. Network and parse failures go to onError
 * with the error's message.
 */
package com.example.bbc.dataModels;

import android.app.Activity;
import android.util.Log;

import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ViesRequest implements Serializable {
    /**
     * Gson writes these private fields under their own names, so the request JSON keys are VatCode
     * and CountryCode; the IT default holds only for the no-argument constructor.
     */
    private String VatCode, CountryCode = "IT";

    public ViesRequest () {
    }

    /**
     * Sets both fields as given, so a null country replaces the IT default.
     */
    public ViesRequest(String vatCode, String countryCode) {
        this.VatCode = vatCode;
        this.CountryCode = countryCode;
    }

    public String getVatCode() {
        return VatCode;
    }

    public void setVatCode(String vatCode) {
        this.VatCode = vatCode;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    @Override
    public String toString() {
        return "ViesRequest{" +
                "VatCode='" + VatCode + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }

    public void checkVat(final Activity activity, final OnRequestListener listener) {
        String address = "http://";
        String portalAddress = Settings.Instance.dataServiceURL;
        address += portalAddress;
        address += "/IPosVision/v4/PromoEngine/api/";
        // delayedShow here pairs with delayedDismiss in both the success and the error callback
        // below.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, "Checking VAT number");
        progressDialog.delayedShow();
        // Illegal-character replacement runs on the complete URL, host included.
        address = Util.replaceURLIllegalCharacters(address + "Vies/GetCompanyData");
        JSONObject jsonBody;
        // The object goes through a Gson string and back into a JSONObject because the request
        // takes a JSONObject body; if that fails, the message is reported and nothing is queued.
        try {
            jsonBody = new JSONObject((new Gson()).toJson(this));
        } catch(Exception e) {
            listener.onError(e.getMessage());
            return;
        }
        GsonObjectRequest<ViesResponse> _GetViesDataServiceRequest =
                new GsonObjectRequest<ViesResponse>(
                        Request.Method.POST,
                        address,
                        jsonBody,
                        ViesResponse.class,
                        State.Instance.POSTHeaders,
                        new Response.Listener<ViesResponse>() {

                            @Override
                            public void onResponse(ViesResponse response) {
                                // Exceptions thrown by the listener's success handler are caught,
                                // logged and passed to the same listener's onError.
                                try {
                                    progressDialog.delayedDismiss();
                                    listener.onSuccessfulResponse(response, State.RequestType.VIES_QUERY);
                                }
                                catch (Exception error) {
                                    Log.e("State", "onErrorResponse: VIES service error.", error);
                                    listener.onError(error.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: VIES service error.", error);
                        listener.onError(error.getMessage());
                    }
                }) {
            @Override
            protected Response<ViesResponse> parseNetworkResponse(NetworkResponse response) {
                String parsedString;
                try {
                    parsedString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // An empty body counts as an error, not as an empty result, so the error
                    // listener fires.
                    if (parsedString.isEmpty())
                        return Response.error(new ClientError());
                    // JSONObject checks that the body is a JSON object; it is then serialized
                    // again and parsed into ViesResponse by the project's Parser.
                    JSONObject obj = new JSONObject(parsedString);
                    Parser<ViesResponse> parser = new Parser<>();
                    ViesResponse results = parser.parse(obj.toString(), ViesResponse.class);
                    // The cache headers from the response decide how Volley may cache this result.
                    return Response.success(results, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // The request goes on the app-wide Volley queue, and its callbacks run later.
        VolleySingleton.getInstance(activity).addToRequestQueue(_GetViesDataServiceRequest);
    }
}
