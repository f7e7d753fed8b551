package com.example.bbc.modules;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.City;
import com.example.bbc.dataModels.ClinicalParameter;
import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.DecodedFiscalCode;
import com.example.bbc.dataModels.GoogleAddress;
import com.example.bbc.dataModels.PrivacyReportData;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {
    public final Map<String, String> POSTHeaders;
    public List<ClinicalParameter> clinicalParameters;
    private final Map<String, String> GETHeaders;
    public static State Instance = new State();

    public void getPrivacyReport(final Activity activity, PrivacyReportData data, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        activityIndicator.delayedShow();

        // Populate request model
        JSONObject jsonObject = null;
        
        try {                
            jsonObject = new JSONObject(Parser.parse(data));
        } catch (Exception e) {
            // Notify there was an error
            dataListener.onError(e.getMessage());
        }

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "GetDataReport");
        
        // Make the request
        GsonObjectRequest<byte[]> request = new GsonObjectRequest<byte[]>(Request.Method.POST, requestURL, jsonObject, byte[].class, POSTHeaders,                
                new Response.Listener<byte[]>() {                    
                    @Override
                    public void onResponse(byte[] response) {
                        // Hide activity indicator
                        activityIndicator.delayedDismiss();
                        if (response != null) {
                            // Report success
                            dataListener.onSuccessfulResponse(response, RequestType.GET_PRIVACY_REPORT);
                        }
                        else {
                            dataListener.onError("" );
                        }
                    }
                }, new Response.ErrorListener() {        
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Get privacy report error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (parsed.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    JSONObject jsonObject = new JSONObject(parsed);
                    if (!jsonObject.isNull("ResultCode")){
                        Integer ResultCode = jsonObject.getInt("ResultCode");
                        if (ResultCode != 0){
                            return Response.error(new ClientError());
                        }
                    } else {
                        return Response.error(new ServerError());
                    }
                    String decodedMessage = jsonObject.get("Document").toString();
                    if(decodedMessage.isEmpty()) {
                        throw new Exception("Empty response");
                    }
                    byte[] correctResponse = Base64.decode(decodedMessage, Base64.DEFAULT);
                    return Response.success(correctResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e){
                    return Response.error(new ClientError());
                }
            }
        };
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void deleteContact(final Activity activity, Contact c, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        activityIndicator.delayedShow();

        // Populate request model
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(Parser.parse(c));
        } catch (Exception e) {
            // Notify there was an error
            dataListener.onError(e.getMessage());
        }

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "Contacts(guid'" + c.ContactId.toString() + "')");

        // Make the request
        GsonObjectRequest<String> request = new GsonObjectRequest<String>(Request.Method.DELETE, requestURL, jsonObject, String.class, POSTHeaders,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hide activity indicator
                        activityIndicator.delayedDismiss();
                        // Report success
                        dataListener.onSuccessfulResponse(null, RequestType.DELETE_CONTACT);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Delete contact error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void decodeFiscalCode(Activity activity, String fiscalCode, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL (single quotes are doubled to stay inside the OData string literal)
        String requestURL = Util.replaceURLIllegalCharacters(path + "DecodeFiscalCode?FiscalCode='" + String.valueOf(fiscalCode).replace("'", "''") + "'");

        // Make the request
        GsonRequest<DecodedFiscalCode> request = new GsonRequest<DecodedFiscalCode>(requestURL, DecodedFiscalCode.class, GETHeaders,

                new Response.Listener<DecodedFiscalCode>() {
                    @Override
                    public void onResponse(DecodedFiscalCode resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            dataListener.onSuccessfulResponse(resultCode, RequestType.DECODE_FISCAL_CODE);
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Decode fiscal code retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Decode fiscal code error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        }) {
            @Override
            protected Response<DecodedFiscalCode> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (parsed.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    Parser<DecodedFiscalCode> parser = new Parser<>();
                    DecodedFiscalCode body = parser.parse(parsed, DecodedFiscalCode.class);
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void generateFiscalCode(Activity activity, String firstName, String lastName, String birthCity, String birthDate, String gender, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL (single quotes are doubled to stay inside the OData string literals)
        String requestURL = Util.replaceURLIllegalCharacters(path + "GetFiscalCode?FirstName='" + String.valueOf(firstName).replace("'", "''") + "'&LastName='" + String.valueOf(lastName).replace("'", "''") + "'&BirthDate=datetime'" + birthDate + "'&BirthCity='" + String.valueOf(birthCity).replace("'", "''") + "'&Gender='" + String.valueOf(gender).replace("'", "''") + "'");

        // Make the request
        GsonRequest<String> request = new GsonRequest<String>(requestURL, String.class, GETHeaders,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            dataListener.onSuccessfulResponse(resultCode, RequestType.GENERATE_FISCAL_CODE);
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Generate fiscal code retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                if (responseError != null && responseError.networkResponse != null && responseError.networkResponse.statusCode == 500) {
                    // Notify there was an error
                    dataListener.onError("Invalid Fiscal code!");
                }
                else {
                    String errorText = responseError.getMessage();
                    Log.e("State", "onErrorResponse: Generate fiscal code error", responseError);
                    if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                        activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                        return;
                    }
                    dataListener.onError(errorText == null ? "Something went wrong with generating your fiscal code!" : errorText);
                }
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadCities(Activity activity, String citySearchText, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL (single quotes are doubled to stay inside the OData string literal)
        String requestURL = Util.replaceURLIllegalCharacters(path + "Cities?$select=Name&$orderby=Name&$filter = substringof('" + String.valueOf(citySearchText).replace("'", "''") + "',Name)");

        // Make the request
        GsonRequest<City[]> request = new GsonRequest<City[]>(requestURL, City[].class, GETHeaders,

                new Response.Listener<City[]>() {
                    @Override
                    public void onResponse(City[] resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            dataListener.onSuccessfulResponse(Arrays.asList(resultCode), RequestType.LOAD_CITIES);
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Load cities retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Load cities error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void decodeGooglePlace(Activity activity, String placeId, final OnRequestListener dataListener) {
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters("https://maps.googleapis.com/maps/api/geocode/json?place_id=" + placeId + "&key=YOUR_GOOGLE_API_KEY");

        // Make the request
        GsonRequest<GoogleAddress[]> request = new GsonRequest<GoogleAddress[]>(requestURL, GoogleAddress[].class, GETHeaders,

                new Response.Listener<GoogleAddress[]>() {
                    @Override
                    public void onResponse(GoogleAddress[] resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            if (resultCode != null) {
                                dataListener.onSuccessfulResponse(Arrays.asList(resultCode), RequestType.DECODE_GOOGLE_PLACE);
                            }
                            else {
                                dataListener.onSuccessfulResponse(null, RequestType.DECODE_GOOGLE_PLACE);
                            }
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Decode Google place retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Decode Google place error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        }) {
            @Override
            protected Response<GoogleAddress[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (parsed.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    JSONObject jsonObject = new JSONObject(parsed);
                    if (!jsonObject.isNull("results")) {
                        Parser<GoogleAddress[]> parser = new Parser<>();
                        GoogleAddress[] body = parser.parse(jsonObject.get("results").toString(), GoogleAddress[].class);
                        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void getLastClinicalStatusNumber(Activity activity, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        // Get current user store id
        String storeIdString = getStoreIdString(activity);

        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Build query parameters
        final String urlParams = "?$top = " + 1 + "&$filter=StoreId eq " + storeIdString + "&$orderby=ClinicalStatusNumber desc";

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "ClinicalStatus" + urlParams);
        // Make the request
        GsonRequest<ClinicalStatus[]> request = new GsonRequest<ClinicalStatus[]>(requestURL, ClinicalStatus[].class, GETHeaders,

                new Response.Listener<ClinicalStatus[]>() {
                    @Override
                    public void onResponse(ClinicalStatus[] resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            int clinicalStatusNumber = 0;
                            if (resultCode != null && resultCode.length > 0) {
                                clinicalStatusNumber = resultCode[0].ClinicalStatusNumber.intValue();
                            }

                            dataListener.onSuccessfulResponse(clinicalStatusNumber, RequestType.GET_LAST_CLINICAL_STATUS_NUMBER);
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Load last clinical status number retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Load last clinical status number error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadClinicalParameters(Activity activity, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "ClinicalParameters");

        // Make the request
        GsonRequest<ClinicalParameter[]> request = new GsonRequest<ClinicalParameter[]>(requestURL, ClinicalParameter[].class, GETHeaders,

                new Response.Listener<ClinicalParameter[]>() {
                    @Override
                    public void onResponse(ClinicalParameter[] resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            clinicalParameters.addAll(Arrays.asList(resultCode));
                            dataListener.onSuccessfulResponse(null, RequestType.LOAD_CLINICAL_PARAMETERS);
                        }
                        catch (Exception e) {
                            Log.e("State", "onResponse: Load clinical status parameters retrieve error", e);
                            dataListener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Load clinical status parameters error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void addClinicalStatus(final Activity activity, ClinicalStatus clinicalStatus, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        activityIndicator.delayedShow();

        // Populate request model
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(Parser.parse(clinicalStatus));
        } catch (Exception e) {
            // Notify there was an error
            dataListener.onError(e.getMessage());
        }

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "ClinicalStatus");

        // Make the request
        GsonObjectRequest<ClinicalStatus> request = new GsonObjectRequest<ClinicalStatus>(Request.Method.POST, requestURL, jsonObject, ClinicalStatus.class, POSTHeaders,

                new Response.Listener<ClinicalStatus>() {
                    @Override
                    public void onResponse(ClinicalStatus response) {
                        // Hide activity indicator
                        activityIndicator.delayedDismiss();
                        // Report success
                        dataListener.onSuccessfulResponse(null, RequestType.ADD_CLINICAL_STATUS);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Add newest clinical status error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void modifyClinicalStatus(final Activity activity, ClinicalStatus clinicalStatus, final OnRequestListener dataListener) {
        // Build path
        String path = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        activityIndicator.delayedShow();

        // Populate request model
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(Parser.parse(clinicalStatus));
        } catch (Exception e) {
            // Notify there was an error
            dataListener.onError(e.getMessage());
        }

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(path + "ClinicalStatus(guid'" + clinicalStatus.ClinicalStatusId + "')");

        // Make the request
        GsonObjectRequest<ClinicalStatus> request = new GsonObjectRequest<ClinicalStatus>(Request.Method.PATCH, requestURL, jsonObject, ClinicalStatus.class, POSTHeaders,

                new Response.Listener<ClinicalStatus>() {
                    @Override
                    public void onResponse(ClinicalStatus response) {
                        // Hide activity indicator
                        activityIndicator.delayedDismiss();
                        // Report success
                        dataListener.onSuccessfulResponse(null, RequestType.MODIFY_CLINICAL_STATUS);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                activityIndicator.delayedDismiss();
                Log.e("State", "onErrorResponse: Modify clinical status error", responseError);
                if (responseError instanceof NoConnectionError || responseError instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                    return;
                }
                dataListener.onError(responseError.getMessage());
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
