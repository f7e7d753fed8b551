package com.example.bbc.modules;

import android.app.Activity;
import android.util.Log;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.DefaultJobRequest;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.EntranceGoodsDetail;
import com.example.bbc.dataModels.Job;
import com.example.bbc.dataModels.JobDetailsResponse;
import com.example.bbc.dataModels.Location;
import com.example.bbc.dataModels.ProductContainerType;
import com.example.bbc.dataModels.RouteResponse;
import com.example.bbc.dataModels.StartJobRequest;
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
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {
    public static State Instance = new State();
    private final Map<String, String> GETHeaders;
    public final Map<String, String> POSTHeaders;
    public List<ProductContainerType> productContainerTypes;

    public void countJobs(final Activity activity, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();

        url += "Jobs";
        String param = "";
        param = "?$select=JobId&$filter=StoreId eq " + Settings.Instance.storeId + " and AssignedUserId eq (guid'" + Settings.Instance.userId + "')" + "and EndTime eq null";
        url += param;
        url = Util.replaceURLIllegalCharacters(url);

        GsonRequest stringRequest = new GsonRequest<Integer>(url, Integer.class, GETHeaders,
            new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    try {
                        pd.delayedDismiss();
                        listener.onSuccessfulResponse(response, State.RequestType.COUNT_JOBS);
                    } catch (Exception ex) {
                        Log.e("State", "onResponse: Count jobs retrieve error", ex);
                        listener.onError(ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.delayedDismiss();
                    Log.e("State", "onErrorResponse: Load jobs error", error);

                    if (error instanceof TimeoutError) {
                        listener.onError(activity.getString(R.string.GeneralTimeoutError));
                    } else {
                        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                            activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                        } else {
                            listener.onError(error.getMessage());
                        }
                    }
                }
            }) {
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ServerError());
                    }
                    JSONObject obj = new JSONObject(jsonString);
                    if (obj.isNull("value")) {
                        return Response.error(new ServerError());
                    }

                    int result = obj.getJSONArray("value").length();
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void loadJobs(final Activity activity, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();

        url += "Jobs";
        String param = "";
        param = "?$expand=EntranceGoods/Companies,ProductContainers&$filter=StoreId eq " + Settings.Instance.storeId + " and AssignedUserId eq (guid'" + Settings.Instance.userId + "') and EndTime eq null&$orderby=Priority";
        url += param;
        url = Util.replaceURLIllegalCharacters(url);

        GsonRequest<Job[]> jsonObjectRequest = new GsonRequest<Job[]>(url, Job[].class, GETHeaders,
                new Response.Listener<Job[]>() {
                    @Override
                    public void onResponse(Job[] response) {
                        try {
                            pd.delayedDismiss();
                            listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_JOBS);
                        } catch (Exception ex) {
                            Log.e("State", "onResponse: Load contacts retrieve error", ex);
                            listener.onError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load contacts error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                });

        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    public void startJob(final Activity activity, final StartJobRequest req, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();

        url += "Logistic/StartJob";
        url = Util.replaceURLIllegalCharacters(url);

        JSONObject request = null;
        try {
            request = new JSONObject(Parser.parse(req));
        } catch (Exception ex) {
            listener.onError(ex.getMessage());
        }

        GsonObjectRequest<DefaultResult> stringRequest = new GsonObjectRequest<DefaultResult>(Request.Method.POST, url, request, DefaultResult.class, POSTHeaders,
                new Response.Listener<DefaultResult>() {
                    @Override
                    public void onResponse(DefaultResult response) {
                        pd.delayedDismiss();
                        if (response.ResultCode != 0) {
                            listener.onError(response.ResultMessage);
                        } else {
                            listener.onSuccessfulResponse(null, RequestType.START_JOB);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Start job error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                }) {
            @Override
            protected Response<DefaultResult> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }
                    JSONObject obj = new JSONObject(jsonString);
                    Parser<DefaultResult> parser = new Parser<DefaultResult>();
                    DefaultResult result = parser.parse(obj.toString(), DefaultResult.class);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void saveJob(final Activity activity, final Job job, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.show();

        url += "Logistic/SaveJob";
        url = Util.replaceURLIllegalCharacters(url);

        JSONObject request = null;
        try {
            request = new JSONObject(Parser.parse(job));
        } catch (Exception ex) {
            listener.onError(ex.getMessage());
        }

        GsonObjectRequest<DefaultResult> stringRequest = new GsonObjectRequest<DefaultResult>(Request.Method.POST, url, request, DefaultResult.class, POSTHeaders,
                new Response.Listener<DefaultResult>() {
                    @Override
                    public void onResponse(DefaultResult response) {
                        pd.dismiss();
                        if (response.ResultCode != 0) {
                            listener.onError(response.ResultMessage);
                        } else {
                            listener.onSuccessfulResponse(null, RequestType.START_JOB);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Finish job error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                }) {
            @Override
            protected Response<DefaultResult> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }
                    JSONObject obj = new JSONObject(jsonString);
                    Parser<DefaultResult> parser = new Parser<DefaultResult>();
                    DefaultResult result = parser.parse(obj.toString(), DefaultResult.class);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void loadProductContainerTypes(final Activity activity, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.GeneralLocation));
        pd.delayedShow();

        url += "ProductContainerTypes";
        url = Util.replaceURLIllegalCharacters(url);

        GsonRequest<ProductContainerType[]> jsonObjectRequest = new GsonRequest<ProductContainerType[]>(url, ProductContainerType[].class, GETHeaders,
                new Response.Listener<ProductContainerType[]>() {
                    @Override
                    public void onResponse(ProductContainerType[] response) {
                        try {
                            pd.delayedDismiss();
                            productContainerTypes = Arrays.asList(response);
                            listener.onSuccessfulResponse(null, RequestType.LOAD_JOBS);
                        } catch (Exception ex) {
                            Log.e("State", "onResponse: Load product container types error", ex);
                            listener.onError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load product container types error", error);

                        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                            activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                        } else {
                            listener.onError(error.getMessage());
                        }
                    }
                });
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    public void loadEntranceGoodsDetails(final Activity activity, UUID entranceGoodsId, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.GeneralLocation));
        pd.delayedShow();

        url += "WSEntranceGoodsDetailsView";
        String param = "";
        param = "?$filter=EntranceGoodsId eq (guid'" + entranceGoodsId.toString() + "')";
        url += param;
        url = Util.replaceURLIllegalCharacters(url);

        GsonRequest<EntranceGoodsDetail[]> jsonObjectRequest = new GsonRequest<EntranceGoodsDetail[]>(url, EntranceGoodsDetail[].class, GETHeaders,
                new Response.Listener<EntranceGoodsDetail[]>() {
                    @Override
                    public void onResponse(EntranceGoodsDetail[] response) {
                        try {
                            pd.delayedDismiss();
                            listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_EG_DETAILS);
                        } catch (Exception ex) {
                            Log.e("State", "onResponse: Load entrance goods details error", ex);
                            listener.onError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load entrance goods details error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                });
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    public void routePickingJob(final Activity activity, final DefaultJobRequest routeRequest, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();

        url += "Logistic/Route";
        url = Util.replaceURLIllegalCharacters(url);

        JSONObject request = null;
        try {
            request = new JSONObject(Parser.parse(routeRequest));
        } catch (Exception ex) {
            listener.onError(ex.getMessage());
        }

        GsonObjectRequest<RouteResponse> stringRequest = new GsonObjectRequest<RouteResponse>(Request.Method.POST, url, request, RouteResponse.class, POSTHeaders,
                new Response.Listener<RouteResponse>() {
                    @Override
                    public void onResponse(RouteResponse response) {
                        pd.delayedDismiss();
                        if (response.ResultCode != 0) {
                            listener.onError(response.ResultMessage);
                        } else {
                            listener.onSuccessfulResponse(response.Items, RequestType.START_JOB);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Route picking error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                }) {
            @Override
            protected Response<RouteResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }
                    JSONObject obj = new JSONObject(jsonString);
                    Parser<RouteResponse> parser = new Parser<RouteResponse>();
                    RouteResponse result = parser.parse(obj.toString(), RouteResponse.class);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void loadJobDetails(final Activity activity, final DefaultJobRequest routeRequest, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();

        url += "Logistic/GetJobDetails";
        url = Util.replaceURLIllegalCharacters(url);

        JSONObject request = null;
        try {
            request = new JSONObject(Parser.parse(routeRequest));
        } catch (Exception ex) {
            listener.onError(ex.getMessage());
        }

        GsonObjectRequest<JobDetailsResponse> stringRequest = new GsonObjectRequest<JobDetailsResponse>(Request.Method.POST, url, request, JobDetailsResponse.class, POSTHeaders,
                new Response.Listener<JobDetailsResponse>() {
                    @Override
                    public void onResponse(JobDetailsResponse response) {
                        pd.delayedDismiss();
                        if (response.ResultCode != 0) {
                            listener.onError(response.ResultMessage);
                        } else {
                            listener.onSuccessfulResponse(response.JobDetails, RequestType.START_JOB);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Route picking error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                }) {
            @Override
            protected Response<JobDetailsResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }
                    JSONObject obj = new JSONObject(jsonString);
                    Parser<JobDetailsResponse> parser = new Parser<JobDetailsResponse>();
                    JobDetailsResponse result = parser.parse(obj.toString(), JobDetailsResponse.class);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void loadLocation(final Activity activity, String barcode, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();

        url += "Locations";
        // OData string literals escape a single quote by doubling it
        String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
        String param = "";
        param = "?$filter=Barcode eq '" + safeBarcode + "'";
        url += param;
        url = Util.replaceURLIllegalCharacters(url);

        GsonRequest<Location[]> jsonObjectRequest = new GsonRequest<Location[]>(url, Location[].class, GETHeaders,
                new Response.Listener<Location[]>() {
                    @Override
                    public void onResponse(Location[] response) {
                        try {
                            pd.delayedDismiss();
                            if (response.length > 0) {
                                listener.onSuccessfulResponse(response[0], RequestType.LOAD_LOCATIONS);
                            } else {
                                listener.onSuccessfulResponse(null, RequestType.LOAD_LOCATIONS);
                            }
                        } catch (Exception ex) {
                            Log.e("State", "onResponse: Load entrance goods details error", ex);
                            listener.onError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load entrance goods details error", error);
                        if (error instanceof TimeoutError) {
                            listener.onError(activity.getString(R.string.GeneralTimeoutError));
                        } else {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                            } else {
                                listener.onError(error.getMessage());
                            }
                        }
                    }
                });
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }
}
