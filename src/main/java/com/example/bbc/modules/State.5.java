package com.example.bbc.modules;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.InvoiceRequest;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.Store;
import com.example.bbc.dataModels.TransactionResponse;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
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

    public int newTransactionNumber;
    public UUID transactionId;
    public ShoppingCart shoppingCart;
    public List<DiningTable> currentDiningTables;
    public Store store;

    public void loadSpecificDiningTable(
            final Activity activity,
            final OnRequestListener listener,
            final int tableId) {

        String dataServiceURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog =
                new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "DiningTables/GetById");

        JSONObject body = new JSONObject();
        try {
            body.put("TableId", tableId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GsonRequest productRequest = new GsonRequest<>(1, url, DiningTable[].class, body, GETHeaders, response -> {
            progressDialog.delayedDismiss();
            // The cached table list is emptied on every successful load, and the loaded table is
            // not added to it.
            Instance.currentDiningTables = new ArrayList<>();
            // The reply is expected to hold at least one table; an empty array throws inside the
            // callback, and only the first element is used.
            DiningTable t = response[0];
            // Without stored products a fresh cart goes into the shared state, while stored
            // products are parsed into the table's own cart; the date format must match the one
            // updateDiningTable writes with.
            if (t.ProductsJson == null) {
                Instance.shoppingCart = new ShoppingCart();
            } else {
                t.ShoppingCart = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .create()
                        .fromJson(t.ProductsJson, ShoppingCart.class);
            }
            if (listener != null) {
                listener.onSuccessfulResponse(t, RequestType.LOAD_SPECIFIC_TABLE);
            }
        }, error -> {
            // Clearing assumes an earlier successful load has already set the list; on a
            // first-call failure the field is still null.
            Instance.currentDiningTables.clear();
            // The listener is called with no null check here, unlike the success path, and is told
            // before the no-connection alert is shown.
            listener.onError(error.getMessage());
            progressDialog.delayedDismiss();
            Log.d("", "");
            // Only connection failures show an alert here; the listener has already been told
            // about them above.
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(productRequest);
    }

    public void updateDiningTable(final Activity activity,final DiningTable diningTable, final OnRequestListener listener) {
        // The cart is serialised into ProductsJson with the same date pattern that
        // loadSpecificDiningTable reads it back with, so changing one pattern means changing both.
        diningTable.ProductsJson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create()
                .toJson(diningTable.ShoppingCart);
        // The connectivity check happens after ProductsJson is rewritten, so the table object is
        // changed even when nothing is sent.
        if (!isNetworkAvailable(activity.getApplicationContext())) {
            // This passes the numeric resource id as text, not the resolved message.
            listener.onError(String.valueOf(R.string.GeneralError));
            return;
        }
        String dataServiceURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "DiningTables/CreateOrUpdate");
        JSONObject jsonShoppingCart = null;
        // If parsing fails the listener gets an error, but the request is still built and sent
        // with a null body.
        try {
            jsonShoppingCart = new JSONObject(com.example.bbc.utility.Parser.parse(diningTable));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
        GsonRequest productRequest = new GsonRequest<>(1, url, DiningTable[].class, jsonShoppingCart, GETHeaders, new Response.Listener<DiningTable[]>() {
            @Override
            public void onResponse(DiningTable[] response) {
                try {
                    // The response body is ignored; success passes this State object rather than
                    // the returned tables.
                    listener.onSuccessfulResponse(State.this, RequestType.UPDATE_DINING_TABLE);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Update dining table error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("State", "onErrorResponse: Update dining tables error", error);
                // A ConnectException cause is also treated as no connection here, which the other
                // error handlers do not check.
                if (error instanceof NoConnectionError || error instanceof NetworkError || error.getCause() instanceof ConnectException) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(productRequest);
    }


    public void saveTransaction(final Activity activity, final PromoShoppingCart promoCart, final OnRequestListener listener) {
        String dataServiceURL  = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        progressDialog.delayedShow();
        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "Transaction/SaveShoppingCart");

        JSONObject jsonShoppingCart = null;
        // As in updateDiningTable, a parse failure reports an error and then still sends the
        // request with a null body.
        try {
            jsonShoppingCart = new JSONObject(com.example.bbc.utility.Parser.parse(promoCart));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<TransactionResponse> request = new GsonObjectRequest<TransactionResponse>(1, url, jsonShoppingCart, TransactionResponse.class, POSTHeaders,
                new Response.Listener<TransactionResponse>() {
                    @Override
                    public void onResponse(TransactionResponse response) {
                        try {
                            progressDialog.delayedDismiss();

                            // A null here means parseNetworkResponse rejected the body, not that
                            // the request failed.
                            if (response != null) {
                                // The id and number are stored before the barcode is rebuilt,
                                // because setTransactionBarcode works from the current fields.
                                transactionId = response.TransactionId;
                                newTransactionNumber = response.TransactionNumber;
                                setTransactionBarcode();

                                listener.onSuccessfulResponse(null, RequestType.SAVE_TRANSACTION);
                            } else {
                                listener.onError(activity.getString(R.string.ErrorDefaultMessage));
                            }
                        } catch (Exception e) {
                            Log.e("State", "onErrorResponse: Save transaction retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Save transaction error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        }) {
            // An empty body or an unsuccessful result code is delivered as a null response
            @Override
            protected Response<TransactionResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers));

                    if (jsonString.isEmpty()) {
                        return Response.success(
                                null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }
                    // Only a body with ResultCode 0 and both TransactionId and TransactionNumber
                    // present is parsed; any other JSON becomes a null success, which onResponse
                    // reports with the default error message.
                    JSONObject jsonObject = new JSONObject(jsonString);

                    if (jsonObject.isNull("ResultCode") || (jsonObject.getInt("ResultCode") != 0) || jsonObject.isNull("TransactionId") || jsonObject.isNull("TransactionNumber")) {
                        return Response.success(
                                null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    TransactionResponse transactionResponse = new Parser<TransactionResponse>().parse(jsonObject.toString(), TransactionResponse.class);

                    return Response.success(
                            transactionResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    // Malformed JSON or an unknown charset becomes a ParseError, so it reaches the
                    // error listener rather than onResponse.
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void getNextTransactionNumber(final Activity activity, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(webService + String.format("GetNextTransactionNumber?StoreId=%d&CashRegister=%d",
                                Settings.Instance.storeId, Settings.Instance.cashRegister));

        // The number is reset to 1 and the barcode rebuilt before the request goes out, so until
        // the reply arrives, and after any failure, the state holds transaction number 1 rather
        // than the previous one.
        newTransactionNumber = 1;
        setTransactionBarcode();

        GsonRequest<Integer> request = new GsonRequest<Integer>(url, Integer.class, GETHeaders, response -> {
            try {
                progressDialog.delayedDismiss();
                if (response != null) {
                    // The server value replaces the provisional 1 only on a non-null reply; the
                    // listener is told LOAD_PAYMENT_TYPES, not a transaction-number type, so
                    // callers that switch on the type must expect that value.
                    newTransactionNumber = response;
                    setTransactionBarcode();
                    listener.onSuccessfulResponse(null, RequestType.LOAD_PAYMENT_TYPES);
                } else {
                    listener.onError(null);
                }
            } catch (Exception e) {
                Log.e("State", "onResponse: Get next transaction number error.", e);
                listener.onError(e.getMessage());
            }
        }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Get next transaction number error.", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else {
                listener.onError(error.getMessage());
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadReceipt(Activity activity, String receiptId, final OnRequestListener listener) {
        final String receiptGuid;
        try {
            // Round-tripping through UUID rejects a null or malformed id before any dialog is
            // shown and normalises the text that goes into the guid filter.
            receiptGuid = UUID.fromString(receiptId).toString();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onError(e.getMessage());
            return;
        }
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(webService + "Receipts?$expand=Contacts2/Countries,ReceiptPayments/PosPaymentTypes&$filter=ReceiptId eq (guid'" + receiptGuid + "')");

        GsonRequest<Receipt[]> request = new GsonRequest<Receipt[]>(url, Receipt[].class, GETHeaders, new Response.Listener<Receipt[]>() {
            @Override
            public void onResponse(Receipt[] response) {
                try {
                    progressDialog.delayedDismiss();
                    // No matching receipt is reported as a success with a null result, not as an
                    // error.
                    if (response != null && response.length > 0) {
                        listener.onSuccessfulResponse(response[0], RequestType.LOAD_RECEIPT);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_RECEIPT);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load receipt retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load receipt error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadStore(Activity activity, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        // The space before the ampersand is left in the query text and passed to
        // replaceURLIllegalCharacters with the rest of the URL.
        String url = Util.replaceURLIllegalCharacters(webService + "Stores?$expand=Companies/Countries &$filter=StoreId eq " + storeId);

        GsonRequest<Store[]> request = new GsonRequest<Store[]>(url, Store[].class, GETHeaders, new Response.Listener<Store[]>() {
            @Override
            public void onResponse(Store[] response) {
                try {
                    progressDialog.delayedDismiss();
                    // The listener gets true when a store was found and cached in store, and false
                    // when the query matched nothing, in which case the previous store is kept.
                    if (response != null && response.length > 0) {
                        store = response[0];
                        listener.onSuccessfulResponse(true, RequestType.LOAD_STORE);
                    } else {
                        listener.onSuccessfulResponse(false, RequestType.LOAD_STORE);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load store retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load store error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * The id from Settings is used when set; otherwise the saved preference is read, and the
     * default is 1 when it has never been stored.
     */
    private static String getStoreIdString(Activity activity) {
        String storeId;

        if(Settings.Instance.storeId != null) {
            storeId = Settings.Instance.storeId.toString();
        }
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            storeId = String.valueOf(sharedPreferences.getInt("storeId_preference", 1));
        }

        return storeId;
    }

    public void loadMovements(Activity activity, String receiptId, final OnRequestListener listener) {
        final String receiptGuid;
        try {
            receiptGuid = UUID.fromString(receiptId).toString();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onError(e.getMessage());
            return;
        }
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(webService + "WSMovementsView?$expand=WSStyleInfo&$filter=ReceiptId eq (guid'" + receiptGuid + "')");

        GsonRequest<Movement[]> request = new GsonRequest<Movement[]>(url, Movement[].class, GETHeaders, new Response.Listener<Movement[]>() {
            @Override
            public void onResponse(Movement[] response) {
                try {
                    progressDialog.delayedDismiss();
                    // An empty result comes back as an empty list, while a null body is passed as
                    // null, so callers must handle both.
                    if (response != null) {
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_MOVEMENTS);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_MOVEMENTS);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load movements retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // DEBUG

                Log.e("PrinterError", "VolleyError: " + error.toString());
                if (error.networkResponse != null) {
                    Log.e("PrinterError", "Status code: " + error.networkResponse.statusCode);
                    Log.e("PrinterError", "Data: " + new String(error.networkResponse.data));
                }
                error.printStackTrace();
                // DEBUG
                progressDialog.delayedDismiss();
                error.getMessage();
                Log.e("State", "onErrorResponse: Load movements error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadMovements(Activity activity, String contactId, List<Integer> familyProducts, final OnRequestListener listener) {
        final String contactGuid;
        try {
            // The contact id is checked as a UUID first, so a bad id fails through the listener
            // before the dialog is shown.
            contactGuid = UUID.fromString(contactId).toString();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onError(e.getMessage());
            return;
        }
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        // The family list must not be empty, because the first element is read unconditionally.
        // The ids are joined into one bracketed or-clause, for example [3, 7] gives
        // "(ProductFamilyId eq 3 or ProductFamilyId eq 7)", and the closing bracket is added
        // before the URL is cleaned.
        String url = webService + "WSMovementsView?$expand=WSStyleInfo&$filter=ContactId eq (guid'" + contactGuid + "') and (ProductFamilyId eq " + String.valueOf(familyProducts.get(0));

        for (int i=1; i<familyProducts.size(); i++) {
            url += " or ProductFamilyId eq " + String.valueOf(familyProducts.get(i));
        }

        url = Util.replaceURLIllegalCharacters(url + ")");

        GsonRequest<Movement[]> request = new GsonRequest<Movement[]>(url, Movement[].class, GETHeaders, new Response.Listener<Movement[]>() {
            @Override
            public void onResponse(Movement[] response) {
                try {
                    progressDialog.delayedDismiss();
                    if (response != null) {
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_MOVEMENTS);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_MOVEMENTS);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load movements retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load movements error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void createInvoiceReport(Activity activity, final InvoiceRequest invoiceRequest, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        // This call returns the invoice document as bytes instead of JSON, which is why
        // parseNetworkResponse is overridden below.
        String url = Util.replaceURLIllegalCharacters(webService + "GetInvoice");

        JSONObject invoiceRequestParsed = null;
        // A parse failure reports an error but still sends the request with a null body.
        try {
            invoiceRequestParsed = new JSONObject(com.example.bbc.utility.Parser.parse(invoiceRequest));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<byte[]> request = new GsonObjectRequest<byte[]>(
                1,
                url,
                invoiceRequestParsed,
                byte[].class,
                POSTHeaders,
                new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                progressDialog.delayedDismiss();
                if (response != null) {
                    // The decoded document is reported under GET_PRIVACY_REPORT, so callers must
                    // handle that request type for invoices.
                    listener.onSuccessfulResponse(response, RequestType.GET_PRIVACY_REPORT);
                } else {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Create invoice error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers));

                    // An empty body is delivered as a null success, which onResponse turns into
                    // onError with an empty message.
                    if (jsonString.isEmpty()) {
                        return Response.success(
                                null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A missing ResultCode is reported as a ServerError, and a nonzero one as a
                    // ClientError, so the error listener sees a different error type for each
                    // case.
                    if (jsonObject.isNull("ResultCode")) {
                        return Response.error(new ServerError());
                    }

                    if (jsonObject.getInt("ResultCode") != 0) {
                        return Response.error(new ClientError());
                    }

                    // The document arrives Base64-encoded
                    String base64 = jsonObject.get("Document").toString();
                    if (base64.isEmpty()) throw new Exception("Empty response");

                    return Response.success(
                            Base64.decode(
                                base64,
                                    Base64.DEFAULT),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ClientError());
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
