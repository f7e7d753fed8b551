package com.example.bbc.modules;

import android.app.Activity;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.Commission;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.RegisterUserResponse;
import com.example.bbc.dataModels.Store;
import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {

    private final Map<String, String> GETHeaders;

    public void validateUser(Activity activity, String username, String password, final boolean getSettings, final int timeOut, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        if(getSettings)
            customProgressDialog.delayedShow();

        String storeId = Settings.Instance.storeId == null ? null : Settings.Instance.storeId.toString();
        String cashRegister = Settings.Instance.cashRegister == null ? "1" : Settings.Instance.cashRegister.toString();

        String url = serviceAddress + "ValidateUser?UserName='" + username + "'&Password='" + password + "'";

        if(storeId != null)
            url = url + "&StoreId=" + storeId + "&CashRegister=" + cashRegister;

        final String safeUrl = Util.replaceURLIllegalCharacters(url);

        GsonRequest<UserValidationResponse> gsonRequest = new GsonRequest<UserValidationResponse>(
                safeUrl, UserValidationResponse.class, GETHeaders,new Response.Listener<UserValidationResponse>() {

            @Override
            public void onResponse(UserValidationResponse response) {

                try {
                    if(getSettings)
                        customProgressDialog.delayedDismiss();

                    if(response != null)
                        listener.onSuccessfulResponse(response, RequestType.VALIDATE_USER);
                    else
                        listener.onError("Error null response");
                } catch (Exception e) {
                    Log.e("State","onResponse: Validate user retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(getSettings)
                    customProgressDialog.delayedDismiss();

                Log.e("State","onErrorResponse: Validate user error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        }) {

            @Override
            protected Response<UserValidationResponse> parseNetworkResponse(NetworkResponse response) {

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (json.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    UserValidationResponse userValidationResponse = new Parser<UserValidationResponse>().parse(json, UserValidationResponse.class);
                    return Response.success(userValidationResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }

            // Whatever policy is set, use the given timeout without retries
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                return super.setRetryPolicy(new DefaultRetryPolicy(
                        timeOut,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void registerUser(Activity activity, String name, String vatCode, String city, String tel, String email, String password, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String wsDataSource = "http://" + Settings.Instance.dataServiceURL + "/IposVision/v4/contactsodata/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String url = serviceAddress + "RegisterNewUser?Name='" + name + "'&VatCode='" + vatCode + "'&City='" + city + "'&Tel='" + tel + "'&Email='" + email + "'&Password='" + password + "'&WsDataSource='" + wsDataSource + "'";

        final String safeUrl = Util.replaceURLIllegalCharacters(url);

        GsonRequest<RegisterUserResponse> gsonRequest = new GsonRequest<RegisterUserResponse>(
                safeUrl, RegisterUserResponse.class, GETHeaders,new Response.Listener<RegisterUserResponse>() {

            @Override
            public void onResponse(RegisterUserResponse response) {

                try {
                    customProgressDialog.delayedDismiss();

                    if(response == null || response.StoreId == null)
                        listener.onError("An error occurred!");
                    else
                        listener.onSuccessfulResponse(response, RequestType.REGISTER_USER);
                } catch (Exception e) {
                    Log.e("State","onResponse: Register user retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Register user error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        }) {

            @Override
            protected Response<RegisterUserResponse> parseNetworkResponse(NetworkResponse response) {

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (json.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    RegisterUserResponse registerUserResponse = new Parser<RegisterUserResponse>().parse(json, RegisterUserResponse.class);
                    return Response.success(registerUserResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void resendValidationEmail(Activity activity, String email, String guid, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String wsDataSource = "http://" + Settings.Instance.dataServiceURL + "/IposVision/v4/contactsodata/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String url = serviceAddress + "SendConfirmationEmail?Email='" + email + "'&WsDataSource='" + wsDataSource + "'&Key=guid'" + guid + "'";

        final String safeUrl = Util.replaceURLIllegalCharacters(url);

        GsonRequest<Boolean> gsonRequest = new GsonRequest<Boolean>(
                safeUrl, Boolean.class, GETHeaders,new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {

                try {
                    customProgressDialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.REGISTER_USER);
                } catch (Exception e) {
                    Log.e("State","onResponse: Register user retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Register user error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        }) {

            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

                try {
                    // Only checks that the body can be decoded; any answer counts as success
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void loadReceiptByBarcode(Activity activity, String barcode, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        final String safeUrl = Util.replaceURLIllegalCharacters(serviceAddress + "BarcodeDecoderForReceipts?SearchString='" + barcode + "'");

        GsonRequest<Receipt> gsonRequest = new GsonRequest<Receipt>(
                safeUrl, Receipt.class, GETHeaders,new Response.Listener<Receipt>() {

            @Override
            public void onResponse(Receipt response) {

                try {
                    customProgressDialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.LOAD_RECEIPT);
                } catch (Exception e) {
                    Log.e("State","onResponse: Load receipt retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Load receipt error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        }) {

            @Override
            protected Response<Receipt> parseNetworkResponse(NetworkResponse response) {

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (json.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    Receipt receipt = new Parser<Receipt>().parse(json, Receipt.class);
                    return Response.success(receipt, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void loadCommissions(Activity activity, String startDate, String endDate, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdStr = getStoreIdString(activity);

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        final String safeUrl = Util.replaceURLIllegalCharacters(serviceAddress + "WSCommissionsView?$filter=Day ge datetime'" + startDate + "' and Day le datetime'" + endDate + "' and (OrdersAmount ne 0 or SalesAmount ne 0) and StoreId eq " + storeIdStr +"&$orderby=Day desc");

        GsonRequest<Commission[]> gsonRequest = new GsonRequest<>(
                safeUrl, Commission[].class, GETHeaders,new Response.Listener<Commission[]>() {

            @Override
            public void onResponse(Commission[] response) {

                try {
                    customProgressDialog.delayedDismiss();

                    if(response != null)
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_COMMISSIONS);
                    else
                        listener.onSuccessfulResponse(null, RequestType.LOAD_COMMISSIONS);
                } catch (Exception e) {
                    Log.e("State","onResponse: Load commissions retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Load commissions error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        }) ;
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void testWSConnection(final Activity activity, String dataServiceAddress, final String storeId, final OnRequestListener listener){

        final String serviceAddress = "http://" + dataServiceAddress + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String urlStr = serviceAddress + "Stores";

        if(storeId != null)
            urlStr = urlStr + "?$filter=StoreId eq " + storeId;

        final String safeUrl = Util.replaceURLIllegalCharacters(urlStr);

        GsonRequest<Store[]> gsonRequest = new GsonRequest<>(
                safeUrl, Store[].class, GETHeaders,new Response.Listener<Store[]>() {

            @Override
            public void onResponse(Store[] response) {

                try {
                    customProgressDialog.delayedDismiss();

                    String text = activity.getString(R.string.GeneralConnectionEstablished);

                    if(response != null){
                        if(storeId != null)
                            if(response.length == 0)
                                text += "\n" + activity.getString(R.string.GeneralStoreNotFound);
                            else
                                text += "\n" + activity.getString(R.string.GeneralStoreFound);
                    }
                    else
                        text = activity.getString(R.string.GeneralConnectionFailed);

                    listener.onSuccessfulResponse(text, RequestType.TEST_WS_CONNECTION);
                } catch (Exception e) {
                    Log.e("State","onResponse: Test web service connection retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Test web service connection error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
            }
        }) ;
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void testFiscalPrinterConnection(final Activity activity, final String ip, final OnRequestListener listener){

        String serviceAddress = "http://" + ip + "/cgi-bin/fpmate.cgi";

        final String safeUrl = Util.replaceURLIllegalCharacters(serviceAddress);

        final Map<String, String> contentTypeHeader = new HashMap<String, String>();
        contentTypeHeader.put("Content-Type", "text/xml");

        GsonRequest<Boolean> gsonRequest = new GsonRequest<Boolean>(
                Request.Method.POST, safeUrl, Boolean.class, contentTypeHeader,new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean success) {

                try {
                    if(success != null && success)
                        listener.onSuccessfulResponse(activity.getString(R.string.GeneralConnectionEstablished), RequestType.PRINT);
                    else
                        listener.onSuccessfulResponse(activity.getString(R.string.GeneralConnectionFailed), RequestType.PRINT);
                } catch (Exception e) {
                    Log.e("State","onResponse: Test fiscal printer error", e);
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("State","onErrorResponse: Test fiscal printer  error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
            }
        }) {

            // The printer counts as reachable when it answers with HTTP 200
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

                if(response.statusCode == 200)
                    return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                else
                    return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {

                String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                        "</s:Envelope>";

                try {
                    return soap.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void testPaymentTerminalConnection(final Activity activity, String wsDataSource, String terminalIp, String terminalId, Double amount, final OnRequestListener listener){

        String serviceAddress = "http://" + wsDataSource + "/IPosVision/v4/paymentTerminalodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String url = serviceAddress + "WSExchangeAmount?IpAddress='" + terminalIp + "'&Port=" + Settings.Instance.terminalPort + "&TerminalId='" + terminalId + "'&Amount=" + amount.toString() + "m";

        final String safeUrl = Util.replaceURLIllegalCharacters(url);

        GsonRequest<ElectronicPaymentResponse> gsonRequest = new GsonRequest<ElectronicPaymentResponse>(
                safeUrl, ElectronicPaymentResponse.class, GETHeaders,new Response.Listener<ElectronicPaymentResponse>() {

            @Override
            public void onResponse(ElectronicPaymentResponse response) {

                try {
                    customProgressDialog.delayedDismiss();

                    if(response != null)
                        listener.onSuccessfulResponse(response.TransactionMessage, RequestType.ELECTRONIC_PAYMENT);
                    else
                        listener.onError(activity.getString(R.string.GeneralConnectionFailed));
                } catch (Exception e) {
                    Log.e("State","onResponse: Electronic payment error", e);
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialog.delayedDismiss();
                Log.e("State","onErrorResponse: Electronic payment error", error);

                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
            }
        }) {

            @Override
            protected Response<ElectronicPaymentResponse> parseNetworkResponse(NetworkResponse response) {

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (json.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    ElectronicPaymentResponse electronicPaymentResponse = new Parser<ElectronicPaymentResponse>().parse(jsonObject.toString(), ElectronicPaymentResponse.class);
                    return Response.success(electronicPaymentResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

}
