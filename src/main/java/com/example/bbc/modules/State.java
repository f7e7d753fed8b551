package com.example.bbc.modules;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.ClinicalParameter;
import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.Country;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.DiscountCause;
import com.example.bbc.dataModels.DocumentType;
import com.example.bbc.dataModels.LabelType;
import com.example.bbc.dataModels.Location;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PreparationZone;
import com.example.bbc.dataModels.ProductContainerType;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReturnProductReason;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.Store;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.dataModels.WSStylesView;
import com.example.bbc.dataModels.WorkOrder;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.BeepPlayer;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class State implements Serializable {

    public static final String LogisticDirName = "Logistic";
    public static final String ProductContainersDirName = "Items";
    public static final String TAG = "State";

    private final String WEB_SERVICE_VERSION = "v4";
    private final String ODATA_PATH = "/IPosVision/" + WEB_SERVICE_VERSION + "/contactsodata/dataservice.svc/";
    public final String PROMO_ENGINE_PATH = "/IPosVision/" + WEB_SERVICE_VERSION + "/PromoEngine/api/";
    public final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    private final Map<String, String> GETHeaders = new HashMap<>();
    public final Map<String, String> POSTHeaders = new HashMap<>();

    public static State Instance = new State();

    public String boardingPass;
    public String boardingPassPassengerName;
    public String contactFiscalCodeForTransaction;
    public Contact contactForTransaction;
    public DiningTable currentDiningTable;
    public List<DiningTable> currentDiningTables;
    public WorkOrder currentWorkOrder;
    public DiningTable defaultDiningTable;
    public Location defaultPackingLocation;
    public String deviceManufacturer;
    public List<DiningTableLocation> diningTableLocations;
    public boolean isInTableEditMode;
    public List<WSBarcodeInfo> localBarcodes;
    public List<WSProductView> localProducts;
    public String lotteryCode;
    public View result;
    public int screenHeight;
    public int screenWidth;
    public Store store;
    public transient Bitmap tempBitmap;
    public String tenantId;
    public UUID transactionId;

    public HashMap<Integer, byte[]> PaymentsImagesMap = new HashMap<>();

    public String defaultCurrencySymbol = "€";
    public String defaultCurrencyCode = "EUR";

    public List<Contact> contacts = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<ClinicalStatus> clinicalStatuses = new ArrayList<>();
    public List<ClinicalParameter> clinicalParameters = new ArrayList<>();
    public List<ProductFamily> productFamilies = new ArrayList<>();
    public List<TileMenuCategories> tileMenuCategories = new ArrayList<>();
    public List<ProductSubfamily> productSubfamilies = new ArrayList<>();
    public List<WSProductView> products = new ArrayList<>();
    public List<ProductImage> productImages = new ArrayList<>();
    public List<WSStylesView> styles = new ArrayList<>();
    public List<PaymentType> payments = new ArrayList<>();
    public transient List<DiningTable> diningTables = new ArrayList<>();
    public List<PreparationZone> preparationZones = new ArrayList<>();
    public ShoppingCart shoppingCart = new ShoppingCart();
    public int newTransactionNumber = 1;
    public int newCreditNoteNumber = 1;
    public int receiptFiscalNumber = 0;
    public int zReportNumber = 0;
    public String fiscalPrinterSN = null;
    public String transactionBarcode = "";
    public List<String> headerLines = new ArrayList<>();
    public List<String> footerLines = new ArrayList<>();
    public List<DocumentType> documentTypes = new ArrayList<>();
    public boolean isShoppingCartActivityStarted = false;
    public boolean isZebraDevice = false;
    public boolean isPAXDevice = false;
    public List<WorkOrder> workOrders = new ArrayList<>();
    public List<Receipt> receipts = new ArrayList<>();
    public List<ProductContainerType> productContainerTypes = new ArrayList<>();
    public List<LabelType> labelTypes = new ArrayList<>();
    public List<ReturnProductReason> returnProductReasons = new ArrayList<>();
    public List<DiscountCause> discountCauses = new ArrayList<>();
    public boolean isSplitProductsMethodSelected = false;
    public boolean isOrderPrintError = false;
    private transient BeepPlayer beepPlayer;
    public ShoppingCart localShoppingCart;

    public State() {
        GETHeaders.put("Accept", "Application/json");
        GETHeaders.put("Content-Type", "Application/json");
        POSTHeaders.put("Accept", "Application/json");
        setTenantHeaders(Settings.tenantId);
        setBasicAuthHeader();
        beepPlayer = new BeepPlayer();
        localShoppingCart = new ShoppingCart();
        localShoppingCart.diningTableId = null;
    }

    // "41" + store (4) + cash register (2) + YYMMDD + transaction number (3) + "0"
    private void setTransactionBarcode() {
        transactionBarcode = "41" + Util.padLeft(Settings.Instance.storeId.toString(), 4, '0')
                + Util.padLeft(Settings.Instance.cashRegister.toString(), 2, '0') + Util.dateToYYMMDDString(new Date())
                + Util.padLeft(String.valueOf(newTransactionNumber), 3, '0') + "0";
    }

    public boolean isLotteryActive() {
        Date startingDate = Settings.Instance.storeSetup.LotteryStartingDate;
        if (startingDate == null) {
            return false;
        }
        return Settings.Instance.userSettings.CountryCode.equals("ITA")
                && Settings.Instance.storeSetup.LotteryStartingDate.before(new Date());
    }

    public void loadContacts(final Activity activity, Integer top, final Integer skip, String filter, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        String filterString = Settings.Instance.storeSetup.EnableContactsIsolation ? "&$filter=CreateStoreId eq " + storeId + " and " : "&$filter=";
        if (filter != null && !filter.isEmpty()) {
            // single quotes are doubled to stay inside the OData string literal
            String escapedFilter = filter.replace("'", "''");
            filterString += "((substringof('" + escapedFilter + "',concat(concat(FirstName,' '),LastName)) or " +
                    "(substringof('" + escapedFilter + "',concat(concat(LastName,' '),FirstName)))) " + "or substringof('" + escapedFilter + "',Mobile)" +
                    " or substringof('" + escapedFilter + "',FiscalCode))";
        }
        String options = "?$select=ContactId,FirstName,LastName,BirthDate,City,Gender," +
                "IsLegalPerson&$top=" + top.toString() + "&$skip=" + skip.toString() + "&$orderby=CreateTime desc" + filterString;
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts" + options);

        final GsonRequest<Contact[]> loadContactsRequest = new GsonRequest<>(url, Contact[].class, GETHeaders,
                new Response.Listener<Contact[]>() {
                    @Override
                    public void onResponse(Contact[] response) {
                        try {
                            pd.delayedDismiss();
                            if (skip == 0) {
                                contacts.clear();
                            }
                            contacts.addAll(Arrays.asList(response));
                            listener.onSuccessfulResponse(response.length > 0, RequestType.LOAD_CONTACTS);
                        } catch (Exception e) {
                            contacts.clear();
                            Log.e(TAG, "onResponse: Load contacts retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                contacts.clear();
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load contacts error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadContactsRequest);
    }

    public void loadContact(Activity activity, String contactId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts?$filter=ContactId eq (guid'" + contactId + "')");

        final GsonRequest<Contact[]> loadContactRequest = new GsonRequest<>(url, Contact[].class, GETHeaders,
                new Response.Listener<Contact[]>() {
                    @Override
                    public void onResponse(Contact[] response) {
                        try {
                            pd.delayedDismiss();
                            if (response != null && response.length > 0) {
                                listener.onSuccessfulResponse(response[0], RequestType.LOAD_CONTACT);
                            } else {
                                listener.onSuccessfulResponse(null, RequestType.LOAD_CONTACT);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: Load contact retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load contacts error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadContactRequest);
    }

    public void loadCountries(Activity activity, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        String options = "?$select=CountryId,Name,CodeISO2,IsUE";
        String url = Util.replaceURLIllegalCharacters(baseURL + "Countries" + options);

        final GsonRequest<Country[]> loadCountriesRequest = new GsonRequest<>(url, Country[].class, GETHeaders,
                new Response.Listener<Country[]>() {
                    @Override
                    public void onResponse(Country[] response) {
                        try {
                            pd.delayedDismiss();
                            countries.addAll(Arrays.asList(response));
                            listener.onSuccessfulResponse(null, RequestType.LOAD_COUNTRIES);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: Load countries retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load countries error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadCountriesRequest);
    }

    public void loadClinicalStatuses(Activity activity, Integer top, final Integer skip, String filter, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        String filterString = "&$filter=StoreId eq " + storeId;
        String options = "?$top=" + top.toString() + "&$skip=" + skip.toString() +
                "&$expand=Contacts&$select=*,Contacts/ContactId,Contacts/FirstName,Contacts/LastName,Contacts/BirthDate," +
                "Contacts/City,Contacts/Gender,Contacts/IsLegalPerson&$orderby=CreateTime desc";

        if (filter != null && !filter.isEmpty()) {
            filterString += " and ContactId eq (guid'" + filter + "')";
        }
        String url = Util.replaceURLIllegalCharacters(baseURL + "ClinicalStatus" + options + filterString);

        final GsonRequest<ClinicalStatus[]> loadClinicalStatusesRequest = new GsonRequest<>(url, ClinicalStatus[].class, GETHeaders,
                new Response.Listener<ClinicalStatus[]>() {
                    @Override
                    public void onResponse(ClinicalStatus[] response) {
                        try {
                            pd.delayedDismiss();
                            if (skip == 0) {
                                clinicalStatuses.clear();
                            }
                            clinicalStatuses.addAll(Arrays.asList(response));
                            listener.onSuccessfulResponse(response.length > 0, RequestType.LOAD_CLINICAL_STATUSES);
                        } catch (Exception e) {
                            clinicalStatuses.clear();
                            Log.e(TAG, "onResponse: Load clinical status retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clinicalStatuses.clear();
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load clinical status error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadClinicalStatusesRequest);
    }

    public void loadLastClinicalStatus(Activity activity, String contactId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        String options = "?$top=1&$filter=StoreId eq " + storeId + " and ContactId eq (guid'" +
                contactId + "')&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(baseURL + "ClinicalStatus" + options);

        final GsonRequest<ClinicalStatus[]> loadClinicalStatusRequest = new GsonRequest<>(url, ClinicalStatus[].class, GETHeaders,
                new Response.Listener<ClinicalStatus[]>() {
                    @Override
                    public void onResponse(ClinicalStatus[] response) {
                        try {
                            pd.delayedDismiss();
                            if (response.length > 0) {
                                listener.onSuccessfulResponse(response[0], RequestType.LOAD_LAST_CLINICAL_STATUS);
                            } else {
                                listener.onSuccessfulResponse(null, RequestType.LOAD_LAST_CLINICAL_STATUS);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: Load last clinical status retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load last clinical status error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadClinicalStatusRequest);
    }

    public void sendVerificationEmail(Activity activity, final String mail, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + PROMO_ENGINE_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, "Sending verification email");
        pd.delayedShow();
        String url = baseURL + "EmailRegistration/sendEmail?email=" + mail;

        final StringRequest sendMailRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        listener.onSuccessfulResponse(response, RequestType.SEND_EMAIL_VERIFICATION);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError("The Email was not sent");
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(sendMailRequest);
    }

    public void addContact(Activity activity, final Contact contact, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts");

        JSONObject body = null;
        try {
            body = new JSONObject(Parser.parse(contact));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        final GsonObjectRequest<Contact> addContactRequest = new GsonObjectRequest<>(Request.Method.POST, url, body, Contact.class, POSTHeaders,
                new Response.Listener<Contact>() {
                    @Override
                    public void onResponse(Contact response) {
                        pd.delayedDismiss();
                        listener.onSuccessfulResponse(null, RequestType.ADD_CONTACT);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Add newest contact error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else if (error.getMessage() != null) {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(addContactRequest);
    }

    public void modifyContact(Activity activity, final Contact contact, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts(" + "guid'" + contact.ContactId.toString() + "')");

        JSONObject body = null;
        try {
            body = new JSONObject(Parser.parse(contact));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        final GsonObjectRequest<Contact> modifyContactRequest = new GsonObjectRequest<>(Request.Method.PATCH, url, body, Contact.class, POSTHeaders,
                new Response.Listener<Contact>() {
                    @Override
                    public void onResponse(Contact response) {
                        pd.delayedDismiss();
                        listener.onSuccessfulResponse(null, RequestType.MODIFY_CONTACT);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Modify contact error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(modifyContactRequest);
    }

}
