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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.Appointment;
import com.example.bbc.dataModels.ContactBestseller;
import com.example.bbc.dataModels.ExportProductContainerRequest;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReceiptPayment;
import com.example.bbc.dataModels.WorkOrder;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {
    public static State Instance = new State();
    // the final POST Headers that will be used for all the requests.
    public final Map<String, String> POSTHeaders;
    // the final GET Headers that will be used for all the requests.
    private final Map<String, String> GETHeaders;
    public List<WorkOrder> workOrders;
    public List<Receipt> receipts;

    /***
     * Modifies an existing appointment
     */
    public void modifyAppointment(final Activity activity, final Appointment model, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        dialog.delayedShow();
        String param = Util.replaceURLIllegalCharacters(baseURL + "Appointments(" + model.UniqueID + ")");
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(Parser.parse(model));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        @SuppressWarnings("ConstantConditions") GsonObjectRequest<Appointment> sr = new GsonObjectRequest<>(Request.Method.PATCH, param, jsonBody, Appointment.class, POSTHeaders, new Response.Listener<Appointment>() {
            @Override
            public void onResponse(Appointment response) {
                dialog.delayedDismiss();
                listener.onSuccessfulResponse(null, RequestType.MODIFY_APPOINTMENT);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Modify appointment error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /***
     *  Removes appointment
     */
    public void deleteAppointment(final Activity activity, final Appointment model, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        dialog.delayedShow();
        String param = Util.replaceURLIllegalCharacters(baseURL + "Appointments(" + model.UniqueID.toString() + ")");
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(Parser.parse(model));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        @SuppressWarnings("ConstantConditions") GsonObjectRequest<String> sr = new GsonObjectRequest<>(Request.Method.DELETE, param, jsonBody, String.class, POSTHeaders, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.delayedDismiss();
                listener.onSuccessfulResponse(null, RequestType.DELETE_APPOINTMENT);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Delete appointment error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });


        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    public void countAppointments(final Activity activity, String customerId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();
        String Url = baseURL + "Appointments?";
        Url = customerId != null ? Url + "$select=UniqueID&$filter=ContactId eq (guid'" + customerId + "')" : Url + "$select=UniqueID";
        String url = Util.replaceURLIllegalCharacters(Url);
        final GsonRequest<Integer> sr = new GsonRequest<Integer>(url, Integer.class, GETHeaders, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                try {
                    dialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.COUNT_APPOINTMENTS);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Count appointments retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load appointments error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        }) {
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                JSONObject data;
                try {
                    String parsed;
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    // Check if the response is empty
                    if (parsed.isEmpty())
                        return Response.error(new ServerError());
                    data = new JSONObject(parsed);
                    if (data.isNull("value")) {
                        return Response.error(new ServerError());
                    }
                    JSONArray values = data.getJSONArray("value");

                    return Response.success(values.length(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /**
     * Saves a product container
     */
    public void exportProductContainer(final Activity activity, ExportProductContainerRequest model, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();

        String param = Util.replaceURLIllegalCharacters(baseURL + "SaveProductContainer");
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(Parser.parse(model));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
        @SuppressWarnings("ConstantConditions") GsonObjectRequest<String[]> sr = new GsonObjectRequest<String[]>(Request.Method.POST, param, jsonBody, String[].class, POSTHeaders, new Response.Listener<String[]>() {
            @Override
            public void onResponse(String[] response) {
                try {
                    dialog.delayedDismiss();
                    listener.onSuccessfulResponse(Arrays.asList(response), RequestType.EXPORT_PRODUCT_CONTAINER);
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Save product container error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        }) {
            @Override
            protected Response<String[]> parseNetworkResponse(NetworkResponse response) {
                JSONObject data;
                try {
                    String parsed;
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    // Check if the response is empty
                    if (parsed.isEmpty())
                        return Response.error(new ServerError(response));

                    data = new JSONObject(parsed);
                    if (data.isNull("ResultCode"))
                        return Response.error(new ServerError(response));

                    int result = data.getInt("ResultCode");
                    if (result != 0) {
                        return Response.error(new ClientError(response));
                    }

                    if (data.isNull("InvalidBarcodes")) {
                        return Response.error(new ClientError(response));
                    }
                    String toParse = data.getJSONArray("InvalidBarcodes").toString();
                    Parser<String[]> parser = new Parser<>();
                    String[] temp = parser.parse(toParse, String[].class);

                    return Response.success(temp, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /**
     * Checks whether a product with the given barcode exists
     *
     * @param barcode  - The barcode string
     * @param listener - the OnRequestListener for handling request result
     */
    public void validateBarcode(final Activity activity, String barcode, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();

        // Quotes are doubled to keep the value inside the OData string literal
        String escapedBarcode = barcode != null ? barcode.replace("'", "''") : null;
        String Url = baseURL + "StyleBarcodes?";
        String url = Util.replaceURLIllegalCharacters(Url + "$select=StyleId&$filter=Barcode eq '" + escapedBarcode + "'");
        final GsonRequest<Boolean> sr = new GsonRequest<Boolean>(url, Boolean.class, GETHeaders, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    dialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.VALIDATE_BARCODE);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Validate barcode error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load appointments error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        }) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                JSONObject data;
                try {
                    String parsed;
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    // Check if the response is empty
                    if (parsed.isEmpty())
                        return Response.error(new ServerError());

                    data = new JSONObject(parsed);
                    if (data.isNull("value")) {
                        return Response.error(new ServerError());
                    }
                    JSONArray values = data.getJSONArray("value");
                    if (values.length() == 0) {
                        // Return false
                        return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /***
     * Downloads the receipt payment type for given receipt id
     * @param basketId - receipt id
     * @param listener - the OnRequestListener for handling request result
     */
    public void loadReceiptPayment(final Activity activity, String basketId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();

        String Url = baseURL + "ReceiptPayments?$expand=PosPaymentTypes&select=PosPaymentTypes/PosPaymentTypeId,PosPaymentTypes/Name&$filter=ReceiptId eq (guid'" + basketId + "')";
        String url = Util.replaceURLIllegalCharacters(Url);
        GsonRequest<ReceiptPayment[]> sr = new GsonRequest<>(url, ReceiptPayment[].class, GETHeaders, new Response.Listener<ReceiptPayment[]>() {
            @Override
            public void onResponse(ReceiptPayment[] response) {
                try {
                    dialog.delayedDismiss();
                    if (response != null && response.length > 0) {
                        listener.onSuccessfulResponse(response[0], RequestType.LOAD_MOVEMENTS);
                    } else {
                        listener.onError("Error occurred!");
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load receipt payment type retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load receipt payment type error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /**
     * Downloads a page of work orders; the list is cleared first when skip is 0
     *
     * @param customerId - the id of te work order's customer
     * @param skip       - skips first workOrders from list
     * @param top        - take first X number of workOrders
     * @param listener   - the OnRequestListener for handling request result
     */
    public void loadWorkOrders(Activity activity, String customerId, final Integer top, final Integer skip, String searchTerm, final OnRequestListener listener) {
        String storeIdStr = State.getStoreIdString(activity);
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();
        //order the workOrders by CreateTime in descending order, skipping $skip and taking $top of them.
        String Url = baseURL + "Orders?$top=" + top.toString() + "&$skip=" + skip.toString() + "&$orderby=CreateTime desc";
        String filter = "&$filter=CreateStoreId eq " + storeIdStr;
        if (customerId != null) {
            filter = filter + " and CreateContactId eq (guid'" + customerId + "')";
        }
        String expand = "&$expand=Contacts&$select=*,Contacts/ContactId,Contacts/FirstName,Contacts/LastName,Contacts/BirthDate,Contacts/City,Contacts/Gender,Contacts/IsLegalPerson";
        Url = Url + expand;
        if (searchTerm != null && !searchTerm.isEmpty()) {
            // Quotes are doubled to keep the term inside the OData string literal
            String escapedTerm = searchTerm.replace("'", "''");
            filter = filter + " and ((substringof('" + escapedTerm + "',concat(concat(Contacts/FirstName,' '),Contacts/LastName)) or substringof('" + escapedTerm + "',concat(concat(Contacts/LastName, ' '), Contacts/FirstName))) or substringof('" + escapedTerm + "',Barcode))";
        }
        Url = Url + filter;
        String url = Util.replaceURLIllegalCharacters(Url);

        GsonRequest<WorkOrder[]> sr = new GsonRequest<>(url, WorkOrder[].class, GETHeaders, new Response.Listener<WorkOrder[]>() {
            @Override
            public void onResponse(WorkOrder[] response) {
                try {
                    dialog.delayedDismiss();
                    if (skip == 0) {
                        workOrders.clear();
                    }
                    workOrders.addAll(Arrays.asList(response));
                    listener.onSuccessfulResponse(response.length > 0, RequestType.LOAD_WORK_ORDERS);
                } catch (Exception e) {
                    workOrders.clear();
                    Log.e("State", "onResponse: Load work orders retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                workOrders.clear();
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load work orders error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /***
     * Downloads receipts for given contact
     * @param customerId - customer unique id
     * @param listener - the OnRequestListener for handling request result
     **/
    public void loadReceiptsByContact(Activity activity, String customerId, final OnRequestListener listener) {
        String storeIdStr = State.getStoreIdString(activity);
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();
        String Url = baseURL + "Receipts?$filter=ContactId eq (guid'" + customerId + "') and StoreId eq " + storeIdStr + "&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(Url);
        receipts.clear();
        GsonRequest<Receipt[]> sr = new GsonRequest<>(url, Receipt[].class, GETHeaders, new Response.Listener<Receipt[]>() {
            @Override
            public void onResponse(Receipt[] response) {
                try {
                    dialog.delayedDismiss();
                    if (response != null) {
                        receipts.addAll(Arrays.asList(response));
                    }
                    listener.onSuccessfulResponse(null, RequestType.LOAD_RECEIPTS);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load receipts retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load receipts error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /***
     * Downloads receipts for given day
     * @param day - Day string
     * @param listener - the OnRequestListener for handling request result
     **/
    public void loadReceiptsByDay(Activity activity, String day, final OnRequestListener listener) {
        String storeIdStr = State.getStoreIdString(activity);
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.show();
        String Url = baseURL + "Receipts?$expand=Contacts2&$filter=Day eq datetime'" + day + "' and StoreId eq " + storeIdStr + "&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(Url);
        receipts.clear();
        GsonRequest<Receipt[]> sr = new GsonRequest<>(url, Receipt[].class, GETHeaders, new Response.Listener<Receipt[]>() {
            @Override
            public void onResponse(Receipt[] response) {
                try {
                    dialog.delayedDismiss();
                    if (response != null) {
                        receipts.addAll(Arrays.asList(response));
                    }
                    listener.onSuccessfulResponse(null, RequestType.LOAD_RECEIPTS);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load receipts retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load receipts error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /***
     * Downloads customer best sellers
     * @param customerId - customer unique id
     * @param listener - the OnRequestListener for handling request result
     **/
    public void loadContactBestsellers(Activity activity, String customerId, final OnRequestListener listener) {

        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        dialog.delayedShow();

        String Url = baseURL + "WSContactBestsellersView?";
        Url = Url + "$filter=ContactId eq (guid'" + customerId + "')&$orderby=SalesNetValue desc";

        String url = Util.replaceURLIllegalCharacters(Url);
        GsonRequest<ContactBestseller[]> sr = new GsonRequest<>(url, ContactBestseller[].class, GETHeaders, new Response.Listener<ContactBestseller[]>() {
            @Override
            public void onResponse(ContactBestseller[] response) {
                try {
                    dialog.delayedDismiss();
                    if (response != null) {
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_CONTACT_BEST_SELLERS);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_CONTACT_BEST_SELLERS);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load contact best sellers retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load best sellers error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                else listener.onError(error.getMessage());
            }
        });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

}
