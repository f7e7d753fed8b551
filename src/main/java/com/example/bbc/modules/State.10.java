package com.example.bbc.modules;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.CheckOpenDayClosureRequest;
import com.example.bbc.dataModels.CheckOpenDayClosureResponse;
import com.example.bbc.dataModels.CreateOpenDayClosureRequest;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.GetLabelForProductRequest;
import com.example.bbc.dataModels.GetLabelForProductResponse;
import com.example.bbc.dataModels.GetLotsForProductRequest;
import com.example.bbc.dataModels.GetLotsForProductResult;
import com.example.bbc.dataModels.Job;
import com.example.bbc.dataModels.LabelType;
import com.example.bbc.dataModels.ProductContainer;
import com.example.bbc.dataModels.ProductContainerDetail;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable
{
    private final Map<String, String> GETHeaders;
    public final Map<String, String> POSTHeaders;
    public View result;

    public List<LabelType> labelTypes;

    public void loadProductContainer(final Activity activity, String barcode, final OnRequestListener listener)
    {
        String DATASERVICE_URL = "http://"
                + Settings.Instance.dataServiceURL
                +
                "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        // Single quotes are doubled so the barcode stays inside the OData string literal
        String escapedBarcode = barcode != null ? barcode.replace("'", "''") : null;
        String myURL = DATASERVICE_URL + "ProductContainers?$expand=ProductContainerDetails,Locations&$filter=Barcode eq '" + escapedBarcode + "'";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        GsonRequest req = new GsonRequest<>(encodedURL, ProductContainer[].class, GETHeaders, new Response.Listener<ProductContainer[]>()
        {
            @Override
            public void onResponse(ProductContainer[] productContainers)
            {
                try
                {
                    progressDialog.delayedDismiss();

                    if (productContainers.length > 0)
                    {
                        listener.onSuccessfulResponse(productContainers[0], RequestType.LOAD_LOCATIONS);
                    }
                    else
                    {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_LOCATIONS);
                    }
                }
                catch (Exception e)
                {
                    Log.e("State", "onResponse: Load product container error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load product container error", error);

                if(error instanceof TimeoutError)
                {
                    listener.onError(activity.getString(R.string.GeneralTimeoutError));
                }
                else if(error instanceof NoConnectionError || error instanceof NetworkError)
                {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                }
                else
                {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void addJob(Activity activity, final Job job, final OnRequestListener listener)
    {
        String DATASERVICE_URL = "http://"
                + Settings.Instance.dataServiceURL
                +
                "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String URL = DATASERVICE_URL + "Jobs";
        String encodedURL = Util.replaceURLIllegalCharacters(URL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(job));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest req = new GsonObjectRequest<>(Request.Method.POST, encodedURL, jsonBody, Job.class, POSTHeaders, new Response.Listener<Job>()
        {
            @Override
            public void onResponse(Job response)
            {
                progressDialog.delayedDismiss();
                listener.onSuccessfulResponse(response, RequestType.ADD_JOB);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Add new job error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                }
                else
                {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void loadContainerDetails(final Activity activity, List<ProductContainerDetail> containerDetails, final OnRequestListener listener)
    {
        String DATASERVICE_URL = "http://"
                + Settings.Instance.dataServiceURL
                +
                "/IPosVision/v4/contactsodata/dataservice.svc/";

        String storeId = getStoreIdString(activity);

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        StringBuilder styleIdFilter = new StringBuilder("(");
        for (ProductContainerDetail pcDetail : containerDetails)
        {
            styleIdFilter.append(String.format("StyleId eq %1$d or ", pcDetail.StyleId));
        }
        styleIdFilter = new StringBuilder(styleIdFilter.substring(0, styleIdFilter.length() - 4)).append(")");

        String myURL = DATASERVICE_URL + "WSStyleInfo?$filter=StoreId eq " + storeId + " and " + styleIdFilter;
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        GsonRequest req = new GsonRequest<>(encodedURL, WSBarcodeInfo[].class, GETHeaders, new Response.Listener<WSBarcodeInfo[]>()
        {
            @Override
            public void onResponse(WSBarcodeInfo[] barcodeInfos)
            {
                try
                {
                    progressDialog.delayedDismiss();

                    listener.onSuccessfulResponse(Arrays.asList(barcodeInfos), RequestType.LOAD_BARCODE_INFO);
                }
                catch (Exception e)
                {
                    Log.e("State", "onResponse: Load barcode info retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load barcode info error", error);

                if(error instanceof TimeoutError)
                {
                    listener.onError(activity.getString(R.string.GeneralTimeoutError));
                }
                else if(error instanceof NoConnectionError || error instanceof NetworkError)
                {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                }
                else
                {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void loadLotsForProduct(final Activity activity, final GetLotsForProductRequest lotsForProductRequest, final OnRequestListener listener)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        progressDialog.delayedShow();

        String myURL = baseUrl + "Lots/GetLotsForProduct";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(lotsForProductRequest));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<GetLotsForProductResult> req = new GsonObjectRequest<GetLotsForProductResult>(Request.Method.POST, encodedURL, jsonBody, GetLotsForProductResult.class, POSTHeaders, result ->
        {
            progressDialog.delayedDismiss();
            listener.onSuccessfulResponse(result, RequestType.LOAD_LOTS);
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Route picking error", error);

                if(error instanceof TimeoutError)
                {
                    listener.onError(activity.getString(R.string.GeneralTimeoutError));
                }
                else if(error instanceof NoConnectionError || error instanceof NetworkError)
                {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                }
                else
                {
                    listener.onError(error.getMessage());
                }
            }
        })
        {
            @Override
            protected Response<GetLotsForProductResult> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    String json = new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers));

                    //Custom Error when response string is empty
                    if(json.isEmpty())
                    {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonResponse = new JSONObject(json);
                    Parser<GetLotsForProductResult> parser = new Parser<>();

                    return Response.success(parser.parse(jsonResponse.toString(), GetLotsForProductResult.class), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void getAvailableModules(final Activity activity, OnRequestListener listener, Context context)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String myURL = baseUrl + "Module/GetAvailableModules";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        StringRequest req = new StringRequest(Request.Method.GET, encodedURL, response ->
        {
            try
            {
                Log.d("State", "Response: " + response);
                Gson gson = new Gson();
                String[] result = gson.fromJson(response, String[].class);
                List<String> list = Arrays.asList(result);

                editor.putStringSet("availableModules_preference", new HashSet<>(Arrays.asList(result)));
                editor.commit();

                listener.onSuccessfulResponse(list, RequestType.AVAILABLE_MODULES);
            }
            catch (Exception e)
            {
                Log.e("State", "onResponse: Available Modules error", e);
                listener.onError(e.getMessage());
            }
        }, error ->
        {
            if(error instanceof TimeoutError)
            {
                listener.onError(activity.getString(R.string.GeneralTimeoutError));
            }
            else if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void decodeBarcode(final Activity activity, final DecodeBarcodeRequest decodeBarcodeRequest, final OnRequestListener listener)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSearching));
        progressDialog.delayedShow();

        String myURL = baseUrl + "DecodeBarcode/DecodeBarcode";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(decodeBarcodeRequest));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<DecodeBarcodeResult> req = new GsonObjectRequest<DecodeBarcodeResult>(Request.Method.POST, encodedURL, jsonBody, DecodeBarcodeResult.class, POSTHeaders, result ->
        {
            progressDialog.delayedDismiss();
            listener.onSuccessfulResponse(result, RequestType.DECODE_FISCAL_CODE);
        }, error ->
        {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Route picking error", error);

            if(error instanceof TimeoutError)
            {
                listener.onError(activity.getString(R.string.GeneralTimeoutError));
            }
            else if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        })
        {
            @Override
            protected Response<DecodeBarcodeResult> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    //Custom Error when response string is empty
                    if(json.isEmpty())
                    {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonResponse = new JSONObject(json);
                    Parser<DecodeBarcodeResult> parser = new Parser<>();

                    DecodeBarcodeResult result = parser.parse(jsonResponse.toString(), DecodeBarcodeResult.class);
                    result.deserializeResultObject(jsonResponse.getString("ResultObject"));

                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void loadLabelTypes(final Activity activity, Integer filterValue, final OnRequestListener listener)
    {
        String DATASERVICE_URL = "http://"
                + Settings.Instance.dataServiceURL
                +
                "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String myURL = DATASERVICE_URL + "LabelTypes";
        if(filterValue != null)
        {
            myURL += "?$filter=IdLabelType eq " + filterValue;
        }

        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        GsonRequest req = new GsonRequest<>(encodedURL, LabelType[].class, GETHeaders, labelTypes ->
        {
            try
            {
                progressDialog.delayedDismiss();
                this.labelTypes.clear();

                if(labelTypes.length > 0)
                {
                    this.labelTypes.addAll(Arrays.asList(labelTypes));
                }

                listener.onSuccessfulResponse(null, RequestType.LOAD_LOCATIONS);
            }
            catch (Exception e)
            {
                Log.e("State", "onResponse: Load entrance goods details error", e);
                listener.onError(e.getMessage());
            }
        }, error ->
        {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load entrance goods details error", error);

            if(error instanceof TimeoutError)
            {
                listener.onError(activity.getString(R.string.GeneralTimeoutError));
            }
            else if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void getLabelForProduct(final Activity activity, GetLabelForProductRequest getLabelForProductRequest, final OnRequestListener listener)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String myURL = baseUrl + "Labels/GetLabelForProduct";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(getLabelForProductRequest));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<GetLabelForProductResponse> req = new GsonObjectRequest<GetLabelForProductResponse>(Request.Method.POST, encodedURL, jsonBody, GetLabelForProductResponse.class, POSTHeaders, response ->
        {
            try
            {
                progressDialog.delayedDismiss();

                listener.onSuccessfulResponse(response, RequestType.SAVE_DOCUMENT);
            }
            catch (Exception e)
            {
                Log.e("State", "onErrorResponse: Save document retrieve error", e);
                listener.onError(e.getMessage());
            }
        }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Save document error", error);

            if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        })
        {
            @Override
            protected Response<GetLabelForProductResponse> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    //Custom Error when response string is empty
                    if(json.isEmpty())
                    {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonResponse = new JSONObject(json);
                    Parser<GetLabelForProductResponse> parser = new Parser<>();

                    return Response.success(parser.parse(jsonResponse.toString(), GetLabelForProductResponse.class), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void checkOpenDayClosure(final Activity activity, CheckOpenDayClosureRequest checkOpenDayClosureRequest, final OnRequestListener listener)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateCheckingOpenDayClosure));
        progressDialog.delayedShow();

        String myURL = baseUrl + "FiscalOperations/CheckOpenDayClosure";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(checkOpenDayClosureRequest));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<CheckOpenDayClosureResponse> req = new GsonObjectRequest<CheckOpenDayClosureResponse>(Request.Method.POST, encodedURL, jsonBody, CheckOpenDayClosureResponse.class, POSTHeaders, response ->
        {
            try
            {
                progressDialog.delayedDismiss();

                listener.onSuccessfulResponse(response, RequestType.SAVE_DOCUMENT);
            }
            catch (Exception e)
            {
                Log.e("State", "onErrorResponse: Check open day closure error.", e);
                listener.onError(e.getMessage());
            }
        }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Check open day closure error.", error);

            if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        })
        {
            @Override
            protected Response<CheckOpenDayClosureResponse> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    //Custom Error when response string is empty
                    if(json.isEmpty())
                    {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonResponse = new JSONObject(json);
                    Parser<CheckOpenDayClosureResponse> parser = new Parser<>();

                    return Response.success(parser.parse(jsonResponse.toString(), CheckOpenDayClosureResponse.class), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }

    public void createOpenDayClosure(final Activity activity, CreateOpenDayClosureRequest createOpenDayClosureRequest, final OnRequestListener listener)
    {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateCheckingOpenDayClosure));
        progressDialog.delayedShow();

        String myURL = baseUrl + "FiscalOperations/CreateOpenDayClosure";
        String encodedURL = Util.replaceURLIllegalCharacters(myURL);

        JSONObject jsonBody = null;
        try
        {
            jsonBody = new JSONObject(Parser.parse(createOpenDayClosureRequest));
        }
        catch (Exception e)
        {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<DefaultResult> req = new GsonObjectRequest<DefaultResult>(Request.Method.POST, encodedURL, jsonBody, DefaultResult.class, POSTHeaders, result ->
        {
            try
            {
                progressDialog.delayedDismiss();

                listener.onSuccessfulResponse(result, RequestType.SAVE_DOCUMENT);
            }
            catch (Exception e)
            {
                Log.e("State", "onErrorResponse: Create open day closure error.", e);
                listener.onError(e.getMessage());
            }
        }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Create open day closure error.", error);

            if(error instanceof NoConnectionError || error instanceof NetworkError)
            {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
            else
            {
                listener.onError(error.getMessage());
            }
        })
        {
            @Override
            protected Response<DefaultResult> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    //Custom Error when response string is empty
                    if(json.isEmpty())
                    {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonResponse = new JSONObject(json);
                    Parser<DefaultResult> parser = new Parser<>();

                    return Response.success(parser.parse(jsonResponse.toString(), DefaultResult.class), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }
}
