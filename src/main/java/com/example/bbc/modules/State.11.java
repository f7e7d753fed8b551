package com.example.bbc.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.ClinicalParameter;
import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.Country;
import com.example.bbc.dataModels.CreateVoucherRequest;
import com.example.bbc.dataModels.CreateVoucherResponse;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiscountCause;
import com.example.bbc.dataModels.DocumentType;
import com.example.bbc.dataModels.LabelType;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.ProductContainerType;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReturnProductReason;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.ValidateVoucherRequest;
import com.example.bbc.dataModels.ValidateVoucherResponse;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.dataModels.WSStylesView;
import com.example.bbc.dataModels.WorkOrder;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.BeepPlayer;
import com.example.bbc.utility.DeviceUtils;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {

    public static State Instance = new State();
    
    public final Map<String, String> POSTHeaders;
    private final Map<String, String> GETHeaders;

    public int newCreditNoteNumber;
    public List<ReturnProductReason> returnProductReasons;
    public List<DiscountCause> discountCauses;

    public enum RequestType{ LOAD_CONTACTS, LOAD_CONTACT, LOAD_COUNTRIES, LOAD_CLINICAL_STATUSES, ADD_CLINICAL_STATUS,
        MODIFY_CLINICAL_STATUS, GET_LAST_CLINICAL_STATUS_NUMBER, LOAD_CITIES, ADD_CONTACT, MODIFY_CONTACT,
        DECODE_FISCAL_CODE, GENERATE_FISCAL_CODE, LOAD_CLINICAL_PARAMETERS, DECODE_GOOGLE_PLACE, LOAD_PRODUCT_FAMILIES,
        LOAD_PRODUCT_SUBFAMILIES, LOAD_TILE_MENU_CATEGORIES, LOAD_PRODUCTS, LOAD_PRODUCT_IMAGES, LOAD_BARCODE_INFO, RECALCULATE_SHOPPING_CART,
        VALIDATE_FISCAL_CODE, LOAD_PAYMENT_TYPES, SAVE_TRANSACTION, PRINT, DELETE_CONTACT, GET_PRIVACY_REPORT, LOAD_RECEIPT, LOAD_STORE, LOAD_MOVEMENTS, ELECTRONIC_PAYMENT, LOAD_DOCUMENTS,
        LOAD_DOCUMENT_TYPES, SAVE_DOCUMENT, LOAD_APPOINTMENTS, ADD_APPOINTMENT, MODIFY_APPOINTMENT, GET_APPOINTMENT_ID, DELETE_APPOINTMENT, COUNT_DOCUMENTS, COUNT_APPOINTMENTS,
        LOAD_PRODUCERS, EXPORT_PRODUCT_CONTAINER, VALIDATE_BARCODE, LOAD_LAST_CLINICAL_STATUS, RECALCULATE_WORK_ORDER, LOAD_WORK_ORDERS,
        LOAD_RECEIPTS, LOAD_CONTACT_BEST_SELLERS, VALIDATE_USER, REGISTER_USER, LOAD_COMMISSIONS, TEST_WS_CONNECTION, LOAD_STYLES,
        COUNT_JOBS, LOAD_JOBS, START_JOB, LOAD_EG_DETAILS, LOAD_LOCATIONS, ADD_JOB, LOAD_LOTS, AVAILABLE_MODULES, SEND_EMAIL_VERIFICATION, LOAD_PREPARATION_ZONES, LOAD_DINING_TABLES, UPDATE_DINING_TABLE,
        LOAD_SPECIFIC_TABLE, LOAD_DINING_TABLE_LOCATIONS, GET_PENDING_PAYMENTS, CANCEL_PAYMENT, ACCEPT_PAYMENT, VOID_PAYMENT, VIES_QUERY};

    public void getNextProgressive(Activity callingActivity, String tableName, OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateLoading));
        pDialog.delayedShow();

        String request = baseUrl + String.format("GetNextProgressiveAndIncrement?StoreId=%d&TableName='%s'", Settings.Instance.storeId, tableName);
        request = Util.replaceURLIllegalCharacters(request);

        GsonRequest<DefaultResult> gsObjRequest = new GsonRequest<DefaultResult>(request, DefaultResult.class, GETHeaders,
                response -> {
                    try {
                        pDialog.delayedDismiss();
                        newCreditNoteNumber = 1;
                        if(response != null && response.ResultCode >= 0)
                            newCreditNoteNumber = response.ResultCode;

                        onRequestListener.onSuccessfulResponse(response, RequestType.LOAD_LOCATIONS);
                    } catch (Exception e){
                        Log.e("State", "onResponse: Load progressive number error", e);
                        onRequestListener.onError(e.getMessage());
                    }

                },
                error -> {
                    pDialog.delayedDismiss();
                    newCreditNoteNumber = 1;
                    Log.e("State", "onErrorResponse: Load progressive number error", error);

                    if(error instanceof TimeoutError)
                        onRequestListener.onError(callingActivity.getString(R.string.GeneralTimeoutError));
                    else if(error instanceof NoConnectionError || error instanceof NetworkError)
                        callingActivity.runOnUiThread(() -> Util.showSimpleAlert(callingActivity, "Error", "No internet connection"));
                    else
                        onRequestListener.onError(error.getMessage());
                }){
            @Override
            protected Response<DefaultResult> parseNetworkResponse( NetworkResponse response ) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonObj = new JSONObject(jsonString);
                    Parser<DefaultResult> parser = new Parser<>();
                    DefaultResult parsed = parser.parse(jsonObj.toString(), DefaultResult.class);

                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    public void validateVoucher(final Activity callingActivity, final ValidateVoucherRequest validateVoucherRequest, final OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateSearching));
        pDialog.delayedShow();

        String request = baseUrl + "Vouchers/ValidateVoucher/1";
        request = Util.replaceURLIllegalCharacters(request);

        JSONObject jsonObject = null;
        try {
            String entity = Parser.parse(validateVoucherRequest);
            jsonObject = new JSONObject(entity);

        } catch (Exception e) {
            onRequestListener.onError(e.getMessage());
        }

        GsonObjectRequest<ValidateVoucherResponse> gsObjRequest = new GsonObjectRequest<ValidateVoucherResponse>(Request.Method.POST, request, jsonObject, ValidateVoucherResponse.class, this.POSTHeaders,
                response -> {
                    pDialog.delayedDismiss();
                    onRequestListener.onSuccessfulResponse(response, RequestType.DECODE_FISCAL_CODE);
                },
                error -> {
                    pDialog.delayedDismiss();
                    Log.e("State", "onErrorResponse: Route picking error", error);

                    if(error instanceof TimeoutError)
                        onRequestListener.onError(callingActivity.getString(R.string.GeneralTimeoutError));
                    else if(error instanceof NoConnectionError || error instanceof NetworkError)
                        callingActivity.runOnUiThread(() -> Util.showSimpleAlert(callingActivity, "Error", "No internet connection"));
                    else
                        onRequestListener.onError(error.getMessage());
                }){
            @Override
            protected Response<ValidateVoucherResponse> parseNetworkResponse( NetworkResponse response ) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }

                    JSONObject jsonObj = new JSONObject(jsonString);
                    Parser<ValidateVoucherResponse> parser = new Parser<>();
                    ValidateVoucherResponse parsed = parser.parse(jsonObj.toString(), ValidateVoucherResponse.class);

                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    public void createVoucher(final Activity callingActivity, final CreateVoucherRequest createVoucherRequest, final OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateSearching));
        pDialog.delayedShow();

        String request = baseUrl + "Vouchers/CreateVoucher/1";
        request = Util.replaceURLIllegalCharacters(request);

        JSONObject jsonObject = null;
        try {
            String entity = Parser.parse(createVoucherRequest);
            jsonObject = new JSONObject(entity);

        } catch (Exception e) {
            onRequestListener.onError(e.getMessage());
        }

        GsonObjectRequest<CreateVoucherResponse> gsObjRequest = new GsonObjectRequest<CreateVoucherResponse>(Request.Method.POST, request, jsonObject, CreateVoucherResponse.class, this.POSTHeaders,
                response -> {
                    pDialog.delayedDismiss();
                    onRequestListener.onSuccessfulResponse(response, RequestType.DECODE_FISCAL_CODE);
                },
                error -> {
                    pDialog.delayedDismiss();
                    Log.e("State", "onErrorResponse: Route picking error", error);

                    if(error instanceof TimeoutError)
                        onRequestListener.onError(callingActivity.getString(R.string.GeneralTimeoutError));
                    else if(error instanceof NoConnectionError || error instanceof NetworkError)
                        callingActivity.runOnUiThread(() -> Util.showSimpleAlert(callingActivity, "Error", "No internet connection"));
                    else
                        onRequestListener.onError(error.getMessage());
                }){
            @Override
            protected Response<CreateVoucherResponse> parseNetworkResponse( NetworkResponse response ) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.error(new ClientError());
                    }

                    Parser<CreateVoucherResponse> parser = new Parser<>();
                    CreateVoucherResponse parsed = parser.parse(jsonString, CreateVoucherResponse.class);

                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    public void getReturnProductReasons(Activity callingActivity, final OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateLoading));
        pDialog.delayedShow();

        String request = baseUrl + "ReturnProductReasons?$filter=IsEnabled eq true";
        request = Util.replaceURLIllegalCharacters(request);

        GsonRequest<ReturnProductReason[]> gsObjRequest = new GsonRequest<>(request, ReturnProductReason[].class, GETHeaders,
                response -> {
                    try {
                        pDialog.delayedDismiss();
                        if(response != null && response.length > 0) {
                            returnProductReasons.addAll(Arrays.asList(response));
                            onRequestListener.onSuccessfulResponse(response, RequestType.LOAD_LOCATIONS);
                        } else {
                            onRequestListener.onError(null);
                        }
                    } catch (Exception e){
                        Log.e("State", "onResponse: Load return product reasons", e);
                        onRequestListener.onError(e.getMessage());
                    }

                },
                error -> {
                    pDialog.delayedDismiss();
                    Log.e("State", "onErrorResponse: Load return product reasons", error);

                    if(error instanceof TimeoutError)
                        onRequestListener.onError(callingActivity.getString(R.string.GeneralTimeoutError));
                    else if(error instanceof NoConnectionError || error instanceof NetworkError)
                        callingActivity.runOnUiThread(() -> Util.showSimpleAlert(callingActivity, "Error", "No internet connection"));
                    else
                        onRequestListener.onError(error.getMessage());
                });
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    public void loadDiscountCauses(Activity callingActivity, final OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateLoading));
        pDialog.delayedShow();

        String request = baseUrl + "DiscountCauses?$filter=IsEnabled eq true";
        request = Util.replaceURLIllegalCharacters(request);

        GsonRequest<DiscountCause[]> gsObjRequest = new GsonRequest<>(request, DiscountCause[].class, GETHeaders,
                response -> {
                    try {
                        pDialog.delayedDismiss();
                        if(response != null && response.length > 0) {
                            discountCauses.addAll(Arrays.asList(response));
                            onRequestListener.onSuccessfulResponse(response, RequestType.LOAD_LOCATIONS);
                        } else {
                            onRequestListener.onError(null);
                        }
                    } catch (Exception e){
                        Log.e("State", "onResponse: Load return product reasons", e);
                        onRequestListener.onError(e.getMessage());
                    }

                },
                error -> {
                    pDialog.delayedDismiss();
                    Log.e("State", "onErrorResponse: Load return product reasons", error);

                    if(error instanceof TimeoutError)
                        onRequestListener.onError(callingActivity.getString(R.string.GeneralTimeoutError));
                    else if(error instanceof NoConnectionError || error instanceof NetworkError)
                        callingActivity.runOnUiThread(() -> Util.showSimpleAlert(callingActivity, "Error", "No internet connection"));
                    else
                        onRequestListener.onError(error.getMessage());
                });
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    public boolean IsBoardingPass(String code){
        // matches the leading "M<digit><SURNAME>/<NAME> <code> <code>" section of a boarding pass barcode
        Pattern regex = Pattern.compile("M\\d[A-Za-z]+/[A-Za-z]+\\s+[A-Za-z0-9]+ [A-Za-z]+");
        Matcher matcher = regex.matcher(code);

        return matcher.matches();
    }

    public int screenWidth;
    public int screenHeight;
    public void getScreenResolution(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int setGridColumnWidthBasedOnResolution(Context context){
        int gridColumnWidth = 3; // default grid column width

        if(DeviceUtils.isTablet(context) || Instance.isPAXDevice)
            gridColumnWidth = Instance.screenWidth/245;

        return gridColumnWidth;
    }

    public void setTenantHeaders(String tenantId_str){
        GETHeaders.put("X-Tenant", tenantId_str);
        POSTHeaders.put("X-Tenant", tenantId_str);
    }

    public void setBasicAuthHeader(){
        String clientAuthenticationCredentials_str = "API_USER:API_PASSWORD";
        byte[] userCredByteArray = clientAuthenticationCredentials_str.getBytes();
        String basicAuth_str = "Basic " + Base64.encodeToString(userCredByteArray , Base64.NO_WRAP);

        GETHeaders.put("Authorization", basicAuth_str);
        POSTHeaders.put("Authorization", basicAuth_str);
    }

    public List<Contact> contacts;
    public List<Country> countries;
    public List<ClinicalStatus> clinicalStatuses;
    public List<ClinicalParameter> clinicalParameters;
    public List<ProductFamily> productFamilies;
    public List<TileMenuCategories> tileMenuCategories;
    public List<ProductSubfamily> productSubfamilies;
    public List<WSProductView> products;
    public List<ProductImage> productImages;
    public List<WSStylesView> styles;
    public List<PaymentType> payments;
    public transient List<DiningTable> diningTables;
    public List<String> headerLines;
    public List<String> footerLines;
    public List<DocumentType> documentTypes;
    public List<WorkOrder> workOrders;
    public List<Receipt> receipts;
    public List<ProductContainerType> productContainerTypes;
    public List<LabelType> labelTypes;
    public HashMap<Integer, byte[]> PaymentsImagesMap;
    public transient Bitmap tempBitmap;
    public UUID transactionId;
    public String defaultCurrencySymbol;
    public String defaultCurrencyCode;

    public View result;

    private transient BeepPlayer beepPlayer;

    public BeepPlayer getBeepPlayer() {
        return beepPlayer;
    }

    public void playBeep() {
        getBeepPlayer().playBeep();
    }

    private void logObjectSizes() {
        Log.d("State", "Logging object sizes in State constructor");
        Log.d("State", "Contacts List size: " + contacts.size());
        Log.d("State", "Countries List size: " + countries.size());
        Log.d("State", "ClinicalStatuses List size: " + clinicalStatuses.size());
        Log.d("State", "ClinicalParameters List size: " + clinicalParameters.size());
        Log.d("State", "ProductFamilies List size: " + productFamilies.size());
        Log.d("State", "TileMenuCategories List size: " + tileMenuCategories.size());
        Log.d("State", "ProductSubfamilies List size: " + productSubfamilies.size());
        Log.d("State", "Products List size: " + products.size());
        Log.d("State", "ProductImages List size: " + productImages.size());
        Log.d("State", "Styles List size: " + styles.size());
        Log.d("State", "Payments List size: " + payments.size());
        Log.d("State", "DiningTables List size: " + diningTables.size());
        Log.d("State", "HeaderLines List size: " + headerLines.size());
        Log.d("State", "FooterLines List size: " + footerLines.size());
        Log.d("State", "DocumentTypes List size: " + documentTypes.size());
        Log.d("State", "WorkOrders List size: " + workOrders.size());
        Log.d("State", "Receipts List size: " + receipts.size());
        Log.d("State", "ProductContainerTypes List size: " + productContainerTypes.size());
        Log.d("State", "LabelTypes List size: " + labelTypes.size());
        Log.d("State", "ReturnProductReasons List size: " + returnProductReasons.size());
        Log.d("State", "DiscountCauses List size: " + discountCauses.size());
        Log.d("State", "PaymentsImagesMap size: " + PaymentsImagesMap.size());
        Log.d("State", "TempBitmap size: " + (tempBitmap != null ? tempBitmap.getByteCount() : 0));
        Log.d("State", "TransactionId: " + transactionId);
        Log.d("State", "DefaultCurrencySymbol: " + defaultCurrencySymbol);
        Log.d("State", "DefaultCurrencyCode: " + defaultCurrencyCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
}
