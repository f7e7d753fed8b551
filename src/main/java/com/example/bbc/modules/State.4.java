package com.example.bbc.modules;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PreparationZone;
import com.example.bbc.dataModels.WSStylesView;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.CustomGsonRequest;
import com.example.bbc.utility.DateParser;
import com.example.bbc.utility.GetPendingPaymentsResponse;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class State implements java.io.Serializable {
    //#region Singleton
    public static State Instance = new State();
    //#endregion

    //#region Various properties
    public transient List<DiningTable> diningTables;
    public View result;
    public List<PreparationZone> preparationZones;
    public boolean isInTableEditMode;
    //#endregion

    //#region Clients and acquire related properties
    public List<WSStylesView> styles;
    //#endregion

    private final Map<String, String> GETHeaders;

    public void loadStylesView(Activity context, String productId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL +
                "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeId = getStoreIdString(context);

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        // Single quotes are doubled so the value stays inside the OData string literal
        String urlSuffix = "?$filter=" +
                "StoreId eq " + storeId  + " and " +
                "ProductId eq '" + String.valueOf(productId).replace("'", "''") + "'";
        String uri = baseUrl + "WSStylesView" + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        GsonRequest<WSStylesView[]> gsonSpecialRequest =
                new GsonRequest<>(uri,
                        WSStylesView[].class, GETHeaders,
                        new Response.Listener<WSStylesView[]>() {
                            @Override
                            public void onResponse(WSStylesView[] response) {
                                try {
                                    progressDialog.delayedDismiss();

                                    styles.clear();
                                    styles.addAll(Arrays.asList(response));


                                    listener.onSuccessfulResponse(null, RequestType.LOAD_STYLES);
                                } catch (Exception e){
                                    styles.clear();
                                    Log.e("State", "onResponse: Load product styles retrieve error", e);
                                    listener.onError(e.getMessage());
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        styles.clear();
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load product styles error", error);

                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void validateFiscalCode(Activity context, String fiscalCode, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String uri =  baseUrl + "ValidateFiscalCodeCheckDigit?FiscalCode='" + String.valueOf(fiscalCode).replace("'", "''") + "'";
        uri = Util.replaceURLIllegalCharacters(uri);

        GsonRequest<Boolean> gsonSpecialRequest =
                new GsonRequest<>(uri,
                        Boolean.class, GETHeaders,
                        new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                try {
                                    progressDialog.delayedDismiss();
                                    listener.onSuccessfulResponse(response, RequestType.VALIDATE_FISCAL_CODE);
                                } catch (Exception e){
                                    Log.e("State", "onResponse: Validate fiscal code retrieve error", e);
                                    listener.onError(e.getMessage());
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Validate fiscal code error", error);

                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void loadContactByFiscalCode(Activity context, String fiscalCode, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL +
                "/IPosVision/v4/contactsodata/dataservice.svc/";

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String uri =  baseUrl + "Contacts?top=1&$filter=" +
                "FiscalCode eq '" + String.valueOf(fiscalCode).replace("'", "''") + "'";
        uri = Util.replaceURLIllegalCharacters(uri);

        GsonRequest<Contact[]> gsonSpecialRequest =
                new GsonRequest<>(uri,
                        Contact[].class, GETHeaders,
                        new Response.Listener<Contact[]>() {
                            @Override
                            public void onResponse(Contact[] response) {
                                try {
                                    progressDialog.delayedDismiss();
                                    if(response != null && response.length > 0)
                                        listener.onSuccessfulResponse(response[0], RequestType.LOAD_CONTACT);
                                    else
                                        listener.onSuccessfulResponse(null, RequestType.LOAD_CONTACT);
                                } catch (Exception e){
                                    Log.e("State", "onResponse: Load contact retrieve error", e);
                                    listener.onError(e.getMessage());
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load contact error", error);

                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void downloadContactFromCentralDB(Activity context, String fiscalCode, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeId = getStoreIdString(context);
        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String uri =  baseUrl + "DownloadContactFromCentralDB?StoreId=" + storeId + "&FiscalCode='" + String.valueOf(fiscalCode).replace("'", "''") + "'";
        uri = Util.replaceURLIllegalCharacters(uri);

        GsonRequest<Boolean> gsonSpecialRequest =
                new GsonRequest<>(uri, Boolean.class, GETHeaders, new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        try {
                            progressDialog.delayedDismiss();
                            listener.onSuccessfulResponse(response, RequestType.LOAD_CONTACT);
                        } catch (Exception e){
                            Log.e("State", "onResponse: Load contact retrieve error", e);
                            listener.onError(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load contact error", error);

                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void loadPaymentTypes(Activity context, final OnRequestListener listener) {
        String baseUrl = "/IPosVision/v4/contactsodata/dataservice.svc/";
        String entityName = "PosPaymentTypes";

        CustomGsonRequest.makeGsonRequest(
                context,
                baseUrl,
                entityName,
                PaymentType[].class,
                Request.Method.GET,
                null,
                GETHeaders,
                listener,
                RequestType.LOAD_PAYMENT_TYPES);
    }

    //#region Satispay payments
    public void getSatispayPendingPayments(final Activity context, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String urlSuffix =  "Satispay/GetPendingPaymentsList?storeId=" +
                Settings.Instance.storeId + "&" +
                "cashRegister=" + Settings.Instance.cashRegister.toString();
        String uri = baseUrl + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            GetPendingPaymentsResponse x = gson.fromJson(response, GetPendingPaymentsResponse.class);
                            listener.onSuccessfulResponse(x, RequestType.GET_PENDING_PAYMENTS);
                        } catch (Exception e) {
                            Log.e("State",  "Error parsing GetPendingPayments response", e);
                            listener.onError(e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public void acceptSatispayPayment(final Activity context, String id, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String urlSuffix =  "Satispay/AcceptPayment?storeId=" +
                            Settings.Instance.storeId + "&" +
                            "cashRegister=" + Settings.Instance.cashRegister.toString() +
                            "&id=" + id;
        String uri = baseUrl + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        StringRequest request = new StringRequest(
                Request.Method.PUT,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.delayedDismiss();
                            listener.onSuccessfulResponse(response, RequestType.ACCEPT_PAYMENT);
                        } catch (Exception e) {
                            Log.e("State",  "Error parsing CancelPayment response", e);
                            listener.onError(e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public void cancelSatispayPayment(final Activity context, String id, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String urlSuffix =  "Satispay/CancelPayment?storeId=" +
                Settings.Instance.storeId + "&" +
                "cashRegister=" + Settings.Instance.cashRegister.toString() +
                "&id=" + id;
        String uri = baseUrl + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.GeneralCancel));
        progressDialog.delayedShow();

        StringRequest request = new StringRequest(
                Request.Method.PUT,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.delayedDismiss();
                            listener.onSuccessfulResponse(result, RequestType.CANCEL_PAYMENT);
                        } catch (Exception e) {
                            Log.e("State",  "Error parsing CancelPayment response", e);
                            listener.onError(e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public void voidSatispayPayment(final Activity context, String id, double amount, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String urlSuffix =  "Satispay/VoidPayment?storeId=" +
                Settings.Instance.storeId + "&" +
                "cashRegister=" + Settings.Instance.cashRegister.toString() +
                "&id=" + id +
                "&amount=" + amount;
        String uri = baseUrl + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.GeneralCancel));
        progressDialog.delayedShow();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.delayedDismiss();
                            listener.onSuccessfulResponse(response, RequestType.VOID_PAYMENT);
                        } catch (Exception e) {
                            Log.e("State",  "Error parsing VoidPayment response", e);
                            listener.onError(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    //#endregion

    //#region Dining tables
    public void deleteDiningTable(final Activity context, final DiningTable diningtable, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateSaving));
        progressDialog.delayedShow();

        String uri = baseUrl + "DiningTables/DeleteDiningTable";
        uri = Util.replaceURLIllegalCharacters(uri);

        JSONObject data = null;
        try {
            data = new JSONObject(Parser.parse(diningtable));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        GsonRequest<DiningTable[]> gsonSpecialRequest =
                new GsonRequest<>(Request.Method.POST, uri, DiningTable[].class, data, GETHeaders,
                        response -> {
                            try {
                                progressDialog.delayedDismiss();
                                listener.onSuccessfulResponse(this, RequestType.UPDATE_DINING_TABLE);
                            } catch (Exception e) {
                                Log.e("State", "onResponse: Update dining table error", e);
                                listener.onError(e.getMessage());
                            }

                        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Delete dining tables error", error);

                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    context.runOnUiThread(() -> Util.showSimpleAlert(context, "Error", "No internet connection"));
                else
                    listener.onError(error.getMessage());
            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void loadPreparationZones(Activity context, OnRequestListener listener, int storeId){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        CustomProgressDialog progressDialog = VolleySingleton.getInstance(context.getApplicationContext()).getProgressDialog(context);
        progressDialog.delayedShow();

        String uri =  baseUrl + "PreparationZones/List?storeId=" + String.valueOf(storeId);
        uri = Util.replaceURLIllegalCharacters(uri);

        Class c = PreparationZone[].class;
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateParser()).create();

        GsonRequest<PreparationZone[]> gsonSpecialRequest =
                new GsonRequest<> (Request.Method.GET, uri, c, GETHeaders, gson,
                        new Response.Listener<PreparationZone[]>(){
                            @Override
                            public void onResponse(PreparationZone[] response) {
                                try{
                                    progressDialog.delayedDismiss();
                                    preparationZones.clear();
                                    preparationZones.addAll(Arrays.asList(response));
                                    listener.onSuccessfulResponse(response, RequestType.LOAD_PREPARATION_ZONES);
                                } catch (Exception e){
                                    Log.e("State", "onResponse: Load PreparationZones retrieve error", e);
                                    listener.onError(e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load dining tables error", error);
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }
    public void loadDiningTables(Activity context, OnRequestListener listener, int storeId){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        CustomProgressDialog progressDialog = VolleySingleton.getInstance(context.getApplicationContext()).getProgressDialog(context);
        progressDialog.delayedShow();

        String uri =  baseUrl + "DiningTables/List?storeId=" + String.valueOf(storeId);
        uri = Util.replaceURLIllegalCharacters(uri);

        Class c = DiningTable[].class;
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateParser()).create();

        GsonRequest<DiningTable[]> gsonSpecialRequest =
                new GsonRequest<> (Request.Method.GET, uri, c, GETHeaders, gson,
                        new Response.Listener<DiningTable[]>(){
                            @Override
                            public void onResponse(DiningTable[] response) {
                                try{
                                    progressDialog.delayedDismiss();

                                    diningTables.clear();
                                    if (isInTableEditMode) diningTables.add(new DiningTable(-1, true));

                                    diningTables.addAll(Arrays.asList(response));
                                    listener.onSuccessfulResponse(response, RequestType.LOAD_DINING_TABLES);
                                } catch (Exception e){
                                    Log.e("State", "onResponse: Load dining tables retrieve error", e);
                                    listener.onError(e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Load dining tables error", error);
                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                            context.runOnUiThread(()-> Util.showSimpleAlert(context, "Error", "No internet connection"));
                        else
                            listener.onError(error.getMessage());
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }

    public void loadDiningTableLocations(Activity context, int storeId, OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        CustomProgressDialog progressDialog = new CustomProgressDialog(context, context.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String uri = baseUrl + "DiningTables/ListDiningTableLocations?storeId=" + storeId;
        uri = Util.replaceURLIllegalCharacters(uri);

        GsonRequest<DiningTableLocation[]> gsonSpecialRequest =
                new GsonRequest<> (Request.Method.GET, uri, DiningTableLocation[].class, GETHeaders,
                        response -> {
                            try {
                                progressDialog.delayedDismiss();

                                Instance.diningTableLocations = new ArrayList<>(Arrays.asList(response));
                                Instance.diningTableLocations.sort((o1, o2) -> Integer.compare(o1.DiningTableLocationId, o2.DiningTableLocationId));

                                listener.onSuccessfulResponse(null, RequestType.LOAD_DINING_TABLE_LOCATIONS);
                            } catch (Exception e) {
                                progressDialog.delayedDismiss();
                                Log.e("State", "onResponse: Load dining table locations error", e);
                                listener.onError(e.getMessage());
                            }
                        }, e -> {
                    progressDialog.delayedDismiss();
                    Log.e("State", "onErrorResponse: Load dining table locations error", e);

                    if (e instanceof NoConnectionError || e instanceof NetworkError)
                        context.runOnUiThread(() -> Util.showSimpleAlert(context, "Error", "No internet connection"));
                    else
                        listener.onError(e.getMessage());
                });
        VolleySingleton.getInstance(context).addToRequestQueue(gsonSpecialRequest);
    }
    //#endregion

}
