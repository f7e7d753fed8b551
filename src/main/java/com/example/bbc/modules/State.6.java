package com.example.bbc.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.example.bbc.dataModels.Appointment;
import com.example.bbc.dataModels.Attachment;
import com.example.bbc.dataModels.Document;
import com.example.bbc.dataModels.DocumentType;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {

    public static State Instance = new State();

    private final Map<String, String> GETHeaders;
    public final Map<String, String> POSTHeaders;

    public void loadInvoice(final Activity activity, String receiptId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(baseUrl + "Invoices?$filter=ReceiptId eq (guid'" + receiptId + "')");
        GsonRequest request = new GsonRequest<byte[]>(url, byte[].class, GETHeaders, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                try {
                    progressDialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.LOAD_MOVEMENTS);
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
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (!responseString.isEmpty()) {
                        JSONObject jo = new JSONObject(responseString);
                        if (jo.isNull("value")) {
                            throw new Exception("Empty response");
                        }

                        JSONArray ja = jo.getJSONArray("value");
                        if (ja.length() == 0) {
                            throw new Exception("Empty response");
                        } else {
                            JSONObject invoice = ja.getJSONObject(0);
                            if (invoice != null) {
                                byte[] pdfDocument = Base64.decode(invoice.get("PdfDocument").toString(), Base64.DEFAULT);
                                return Response.success(pdfDocument, HttpHeaderParser.parseCacheHeaders(response));
                            } else {
                                throw new Exception("Empty response");
                            }
                        }
                    } else {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ClientError());
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void startPaxElectronicPaymentIntent(final Activity activity, Double amount) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("demopax").authority("paymentresult");
        String uriString = uri.build().toString();

        Double doubleCents = amount * 100;

        Uri.Builder builder=new Uri.Builder();

        builder.scheme("pax")
                .authority("payment")
                .appendQueryParameter("callerPackage","com.example.bbc.iposrestaurant")
                .appendQueryParameter("receiptPrintMode", "ECR_AND_TERMINAL")
                .appendQueryParameter("paymentType", "PAYMENT")
                .appendQueryParameter("noUI", "false")
                .appendQueryParameter("amount", String.valueOf(doubleCents.intValue()))
                .appendQueryParameter("callerTrxId", "1")
                .appendQueryParameter("confirmOperation",Boolean.toString(false))
                .appendQueryParameter("uri", uriString)
                .appendQueryParameter("receiptByEcr", Boolean.toString(true))
                .appendQueryParameter("additionalField47data", "DF81050431323334")
                .appendQueryParameter("receiptPrintMode", "ECR_AND_TERMINAL");

        Uri url = builder.build();

        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, url);
        paymentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(paymentIntent);
    }

    public void sendElectronicPayment(final Activity activity, Double amount, final OnRequestListener listener) {
        String terminalUrl = "http://" + Settings.Instance.terminalWS + "/IPosVision/v4/paymentTerminalodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        String url = Util.replaceURLIllegalCharacters(terminalUrl +
                "WSExchangeAmount?IpAddress='" + Settings.Instance.terminalIp + "'&Port=" +
                Settings.Instance.terminalPort + "&TerminalId='" + Settings.Instance.terminalId +
                "'&Amount=" + amount.toString() + "m");
        GsonRequest request = new GsonRequest<ElectronicPaymentResponse>(url, ElectronicPaymentResponse.class, GETHeaders, new Response.Listener<ElectronicPaymentResponse>() {
            @Override
            public void onResponse(ElectronicPaymentResponse response) {
                try {
                    progressDialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.ELECTRONIC_PAYMENT);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Electronic payment error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Electronic payment error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        }) {
            @Override
            protected Response<ElectronicPaymentResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (!json.isEmpty()) {
                        JSONObject jo = new JSONObject(json);
                        return Response.success(new Parser<ElectronicPaymentResponse>().parse(jo.toString(), ElectronicPaymentResponse.class), HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadDocuments(final Activity activity, String contactId, String documentId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = baseUrl + "WSDocumentsView?";
        if (documentId != null) {
            url += "$select=BinaryData&$filter=ContactId eq '" + contactId + "' and DocumentId eq '" + documentId + "'";
        } else {
            url += "$select=DocumentId,Name,CreateTime,DocumentType,InvoiceNumber,DocumentTypeName&$filter=ContactId eq '" + contactId + "'&$orderby=CreateTime desc";
        }
        url = Util.replaceURLIllegalCharacters(url);
        GsonRequest request = new GsonRequest<>(url, Document[].class, GETHeaders, new Response.Listener<Document[]>() {
            @Override
            public void onResponse(Document[] response) {
                try {
                    progressDialog.delayedDismiss();
                    if (response != null) {
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_DOCUMENTS);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_DOCUMENTS);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load documents retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load documents error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public List<DocumentType> documentTypes;

    public void loadDocumentTypes(final Activity activity, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = baseUrl + "AttachmentTypes";
        url = Util.replaceURLIllegalCharacters(url);
        GsonRequest request = new GsonRequest<>(url, DocumentType[].class, GETHeaders, new Response.Listener<DocumentType[]>() {
            @Override
            public void onResponse(DocumentType[] response) {
                try {
                    progressDialog.delayedDismiss();
                    if (response != null) {
                        documentTypes = Arrays.asList(response);
                        listener.onSuccessfulResponse(true, RequestType.LOAD_DOCUMENT_TYPES);
                    } else {
                        listener.onSuccessfulResponse(false, RequestType.LOAD_DOCUMENT_TYPES);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load document types retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load document types error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void saveDocument(final Activity activity, final Attachment attachment, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        progressDialog.delayedShow();

        String url = baseUrl + "Attachment";
        url = Util.replaceURLIllegalCharacters(url);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Parser.parse(attachment));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
        GsonObjectRequest gRequest = new GsonObjectRequest<Boolean>(Request.Method.POST, url, jsonObject, Boolean.class, POSTHeaders,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        try {
                            progressDialog.delayedDismiss();
                            if (response != null && response) {
                                listener.onSuccessfulResponse(null, RequestType.SAVE_DOCUMENT);
                            } else {
                                listener.onError(activity.getString(R.string.ErrorDefaultMessage));
                            }
                        } catch (Exception e) {
                            Log.e("State", "onErrorResponse: Save document retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Save document error", error);
                        if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                        } else {
                            listener.onError(error.getMessage());
                        }
                    }
                }) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (!json.isEmpty()) {
                        JSONObject jo = new JSONObject(json);
                        if (!jo.isNull("ResultCode") && jo.getInt("ResultCode") == 0) {
                            return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                        }
                        return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gRequest);
    }

    public void countDocuments(final Activity activity, String contactId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = baseUrl + "WSDocumentsView?";
        if (contactId != null) {
            url += "$select=DocumentId&$filter=ContactId eq '" + contactId + "'";
        } else {
            url += "$select=DocumentId";
        }
        url = Util.replaceURLIllegalCharacters(url);
        GsonRequest request = new GsonRequest<Integer>(url, Integer.class, GETHeaders, new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                try {
                    progressDialog.delayedDismiss();
                    listener.onSuccessfulResponse(response, RequestType.COUNT_DOCUMENTS);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Count documents retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load documents error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        }) {
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                // The count is the number of entries in the "value" array
                try {
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (!responseString.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (!jsonObject.isNull("value")) {
                            return Response.success(jsonObject.getJSONArray("value").length(), HttpHeaderParser.parseCacheHeaders(response));
                        }
                        return Response.error(new ServerError());
                    } else {
                        return Response.error(new ServerError());
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void loadAppointments(final Activity activity, String contactId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdString = getStoreIdString(activity);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        Date today = new Date();
        String url = baseUrl + "Appointments?$filter=StoreId eq " + storeIdString + " and StartDate ge datetime'" + Util.dateToYYYYMMDDString(Util.getCalculatedDate(today, Calendar.MONTH, -1)) +
                "' and EndDate le dateTime'" + Util.dateToYYYYMMDDString(Util.getCalculatedDate(today, Calendar.MONTH, 1)) + "'";
        if (contactId != null) {
            url += " and ContactId eq (guid'" + contactId + "')&$orderby=StartDate desc";
        } else {
            url += "&$orderby=StartDate desc &$expand=Contacts&$select=*,Contacts/ContactId,Contacts/FirstName,Contacts/LastName";
        }
        url = Util.replaceURLIllegalCharacters(url);
        GsonRequest request = new GsonRequest<>(url, Appointment[].class, GETHeaders, new Response.Listener<Appointment[]>() {

            @Override
            public void onResponse(Appointment[] response) {
                try {
                    progressDialog.delayedDismiss();
                    if (response != null && response.length > 0) {
                        listener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_APPOINTMENTS);
                    } else {
                        listener.onSuccessfulResponse(null, RequestType.LOAD_APPOINTMENTS);
                    }
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load appointments retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load appointments types error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void getLastAppointmentId(final Activity activity, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = baseUrl + "Appointments?$top=1&$orderby=UniqueID desc";
        url = Util.replaceURLIllegalCharacters(url);
        GsonRequest request = new GsonRequest<>(url, Appointment[].class, GETHeaders, new Response.Listener<Appointment[]>() {

            @Override
            public void onResponse(Appointment[] appointments) {
                try {
                    progressDialog.delayedDismiss();
                    int id = 0;
                    if (appointments != null && appointments.length > 0) {
                        id = appointments[0].UniqueID.intValue();
                    }
                    listener.onSuccessfulResponse(id, RequestType.GET_APPOINTMENT_ID);
                } catch (Exception e) {
                    Log.e("State", "onResponse: Load last appointment id retrieve error", e);
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.delayedDismiss();
                Log.e("State", "onErrorResponse: Load last appointment id error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void addAppointment(final Activity activity, final Appointment appointment, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        progressDialog.delayedShow();

        String url = baseUrl + "Appointments";
        url = Util.replaceURLIllegalCharacters(url);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Parser.parse(appointment));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
        GsonObjectRequest gRequest = new GsonObjectRequest<>(Request.Method.POST, url, jsonObject, Appointment.class, POSTHeaders,
                new Response.Listener<Appointment>() {
                    @Override
                    public void onResponse(Appointment response) {
                        progressDialog.delayedDismiss();
                        listener.onSuccessfulResponse(null, RequestType.ADD_APPOINTMENT);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.delayedDismiss();
                        Log.e("State", "onErrorResponse: Add newest appointment error", error);
                        if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                        } else {
                            listener.onError(error.getMessage());
                        }
                    }
                });
        VolleySingleton.getInstance(activity).addToRequestQueue(gRequest);
    }

}
