/*
 * Keeps the app's shared session data and performs its remote calls, reached through the static
 * Instance. Each call method builds a URL from Settings.Instance.dataServiceURL plus either the
 * OData service root or the REST API base. It may turn a model into a JSONObject with Parser,
 * shows a CustomProgressDialog, and hands a Volley request to VolleySingleton. Replies are parsed,
 * sometimes unwrapped from a ResultCode or Base64 envelope, often cached in public lists, then
 * passed to the caller's OnRequestListener with a RequestType tag. Most methods answer
 * NoConnectionError or NetworkError with an alert only, without calling the listener.
 */
package com.example.bbc.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.Appointment;
import com.example.bbc.dataModels.Attachment;
import com.example.bbc.dataModels.CheckOpenDayClosureRequest;
import com.example.bbc.dataModels.CheckOpenDayClosureResponse;
import com.example.bbc.dataModels.City;
import com.example.bbc.dataModels.ClinicalParameter;
import com.example.bbc.dataModels.ClinicalStatus;
import com.example.bbc.dataModels.Commission;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.ContactBestseller;
import com.example.bbc.dataModels.Country;
import com.example.bbc.dataModels.CreateOpenDayClosureRequest;
import com.example.bbc.dataModels.CreateVoucherRequest;
import com.example.bbc.dataModels.CreateVoucherResponse;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DecodedFiscalCode;
import com.example.bbc.dataModels.DefaultJobRequest;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.DiscountCause;
import com.example.bbc.dataModels.Document;
import com.example.bbc.dataModels.DocumentType;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.EntranceGoodsDetail;
import com.example.bbc.dataModels.ExportProductContainerRequest;
import com.example.bbc.dataModels.GetLabelForProductRequest;
import com.example.bbc.dataModels.GetLabelForProductResponse;
import com.example.bbc.dataModels.GetLotsForProductRequest;
import com.example.bbc.dataModels.GetLotsForProductResult;
import com.example.bbc.dataModels.GoogleAddress;
import com.example.bbc.dataModels.InvoiceRequest;
import com.example.bbc.dataModels.Job;
import com.example.bbc.dataModels.JobDetailsResponse;
import com.example.bbc.dataModels.LabelType;
import com.example.bbc.dataModels.Location;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PreparationZone;
import com.example.bbc.dataModels.PrivacyReportData;
import com.example.bbc.dataModels.ProducerView;
import com.example.bbc.dataModels.ProductContainer;
import com.example.bbc.dataModels.ProductContainerDetail;
import com.example.bbc.dataModels.ProductContainerType;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReceiptPayment;
import com.example.bbc.dataModels.RegisterUserResponse;
import com.example.bbc.dataModels.ReturnProductReason;
import com.example.bbc.dataModels.RouteResponse;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.StartJobRequest;
import com.example.bbc.dataModels.Store;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.TransactionResponse;
import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.dataModels.ValidateVoucherRequest;
import com.example.bbc.dataModels.ValidateVoucherResponse;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.dataModels.WSStylesView;
import com.example.bbc.dataModels.WorkOrder;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.BeepPlayer;
import com.example.bbc.utility.CustomGsonRequest;
import com.example.bbc.utility.DateParser;
import com.example.bbc.utility.DeviceUtils;
import com.example.bbc.utility.GetPendingPaymentsResponse;
import com.example.bbc.utility.GsonObjectRequest;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so the whole state can be written out with Java serialization. Fields marked
 * transient (tempBitmap, diningTables, beepPlayer) are skipped and come back null after reading,
 * because deserialization runs neither field initializers nor this constructor. Code that reads
 * them on a restored copy must allow for null.
 */
public class State implements Serializable {

    public static final String LogisticDirName = "Logistic";
    public static final String ProductContainersDirName = "Items";
    public static final String TAG = "State";

    /**
     * Only ODATA_PATH and PROMO_ENGINE_PATH are built from this constant. Most methods below spell
     * out their "/v4/" paths as string literals, so changing the version here leaves those URLs
     * unchanged.
     */
    private final String WEB_SERVICE_VERSION = "v4";
    /**
     * Service root of the OData data service. An entity set or function name is appended directly,
     * followed by query options, as in ODATA_PATH + "Contacts" + "?$top=20&$skip=0".
     */
    private final String ODATA_PATH = "/IPosVision/" + WEB_SERVICE_VERSION + "/contactsodata/dataservice.svc/";
    /**
     * Base of the REST API path, used here only by sendVerificationEmail. The other API methods
     * repeat the same path as a literal, so both forms must stay in step if the path ever changes.
     */
    public final String PROMO_ENGINE_PATH = "/IPosVision/" + WEB_SERVICE_VERSION + "/PromoEngine/api/";
    public final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Headers given to most GET requests and to the dining-table POST requests. The constructor
     * adds JSON Accept and Content-Type, then setTenantHeaders and setBasicAuthHeader add X-Tenant
     * and Authorization. It is private, so outside code cannot reach it directly.
     */
    private final Map<String, String> GETHeaders = new HashMap<>();
    /**
     * Headers for the POST, PATCH and DELETE requests built with GsonObjectRequest. They hold a
     * JSON Accept header plus the same X-Tenant and Authorization values, but no Content-Type. The
     * map is public, so code outside this class can send the same values.
     */
    public final Map<String, String> POSTHeaders = new HashMap<>();

    /**
     * Created during class initialization, so the constructor runs when State is first used and
     * reads Settings.tenantId at that moment. A tenant chosen later reaches the headers only
     * through setTenantHeaders. Methods that write through Instance, such as
     * loadDiningTableLocations and getGridColumnCount, always touch this object, whichever State
     * they are called on.
     */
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
    /**
     * Read by loadDiningTables. While this is true, an extra DiningTable with id -1 is put at
     * index 0 of diningTables, ahead of the server's tables.
     */
    public boolean isInTableEditMode;
    public List<WSBarcodeInfo> localBarcodes;
    public List<WSProductView> localProducts;
    public String lotteryCode;
    public View result;
    /**
     * Pixel size filled by getScreenResolution from the display metrics. Both stay 0 until that
     * runs. getGridColumnCount divides screenWidth, so on a tablet the grid gets 0 columns unless
     * getScreenResolution ran first.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Set by loadStore to the first store matching the current store id. If the reply is empty,
     * the previous value is kept, which may still be null.
     */
    public Store store;
    public transient Bitmap tempBitmap;
    public String tenantId;
    /**
     * Server id of the last transaction stored by saveTransaction. It stays null until a save has
     * succeeded.
     */
    public UUID transactionId;

    public HashMap<Integer, byte[]> PaymentsImagesMap = new HashMap<>();

    public String defaultCurrencySymbol = "€";
    public String defaultCurrencyCode = "EUR";

    /**
     * Paged cache filled by loadContacts. A call with skip 0 replaces it, later pages are
     * appended, and any failed load empties it.
     */
    public List<Contact> contacts = new ArrayList<>();
    /**
     * Appended to by loadCountries without clearing, so calling it twice leaves every country in
     * the list twice.
     */
    public List<Country> countries = new ArrayList<>();
    public List<ClinicalStatus> clinicalStatuses = new ArrayList<>();
    /**
     * Appended to by loadClinicalParameters without clearing, so a second load repeats all
     * entries.
     */
    public List<ClinicalParameter> clinicalParameters = new ArrayList<>();
    /**
     * Replaced as a whole on every successful loadProductFamilies. A failed load leaves the
     * previous families in place.
     */
    public List<ProductFamily> productFamilies = new ArrayList<>();
    public List<TileMenuCategories> tileMenuCategories = new ArrayList<>();
    public List<ProductSubfamily> productSubfamilies = new ArrayList<>();
    /**
     * Paged product cache. loadProductsView replaces it when skip is 0 and appends otherwise. Both
     * loadProductsView and loadProducersView empty it on failure.
     */
    public List<WSProductView> products = new ArrayList<>();
    public List<ProductImage> productImages = new ArrayList<>();
    public List<WSStylesView> styles = new ArrayList<>();
    public List<PaymentType> payments = new ArrayList<>();
    /**
     * Filled by loadDiningTables, with an id -1 entry first while isInTableEditMode is set. Being
     * transient, it is not serialized and is null on a deserialized State.
     */
    public transient List<DiningTable> diningTables = new ArrayList<>();
    /**
     * Replaced on every successful loadPreparationZones.
     */
    public List<PreparationZone> preparationZones = new ArrayList<>();
    public ShoppingCart shoppingCart = new ShoppingCart();
    /**
     * Next transaction number. getNextTransactionNumber resets it to 1 and then takes the server's
     * value, and saveTransaction sets it from the reply's TransactionNumber. setTransactionBarcode
     * writes it into the barcode as three digits.
     */
    public int newTransactionNumber = 1;
    /**
     * Set by getNextProgressive from the server's ResultCode. It falls back to 1 when the reply is
     * missing, negative or failed.
     */
    public int newCreditNoteNumber = 1;
    public int receiptFiscalNumber = 0;
    public int zReportNumber = 0;
    public String fiscalPrinterSN = null;
    /**
     * Empty until setTransactionBarcode first runs, which happens in getNextTransactionNumber and
     * after a successful saveTransaction.
     */
    public String transactionBarcode = "";
    public List<String> headerLines = new ArrayList<>();
    public List<String> footerLines = new ArrayList<>();
    /**
     * loadDocumentTypes assigns an Arrays.asList view here, and that view is fixed-size. Once
     * loaded, add, remove or clear on this list throw UnsupportedOperationException, so assign a
     * whole new list instead.
     */
    public List<DocumentType> documentTypes = new ArrayList<>();
    public boolean isShoppingCartActivityStarted = false;
    public boolean isZebraDevice = false;
    public boolean isPAXDevice = false;
    /**
     * Paged cache for loadWorkOrders, with the same rules as contacts: skip 0 replaces it, later
     * pages append, and any failure empties it.
     */
    public List<WorkOrder> workOrders = new ArrayList<>();
    /**
     * Shared by loadReceiptsByContact and loadReceiptsByDay. Each clears it as soon as it is
     * called, so it holds only the latest query's results.
     */
    public List<Receipt> receipts = new ArrayList<>();
    /**
     * loadProductContainerTypes assigns an Arrays.asList view here. After a load the list is
     * fixed-size and cannot be added to or cleared.
     */
    public List<ProductContainerType> productContainerTypes = new ArrayList<>();
    /**
     * Cleared and refilled by loadLabelTypes. When a filter value is given, it holds only the
     * matching type.
     */
    public List<LabelType> labelTypes = new ArrayList<>();
    /**
     * Appended to by getReturnProductReasons without clearing, so each call adds all enabled
     * reasons again.
     */
    public List<ReturnProductReason> returnProductReasons = new ArrayList<>();
    /**
     * Appended to by loadDiscountCauses without clearing, so each call adds all enabled causes
     * again.
     */
    public List<DiscountCause> discountCauses = new ArrayList<>();
    public boolean isSplitProductsMethodSelected = false;
    public boolean isOrderPrintError = false;
    /**
     * Transient: the constructor builds it, but it is null on a deserialized State, where playBeep
     * would then fail.
     */
    private transient BeepPlayer beepPlayer;
    /**
     * A cart of its own, separate from shoppingCart, created here with no dining table id.
     */
    public ShoppingCart localShoppingCart;

    /**
     * Sets up the shared headers in a fixed order. GET gets JSON Accept and Content-Type, POST
     * gets Accept only, then both get X-Tenant and the Basic Authorization value. setTenantHeaders
     * and setBasicAuthHeader use put, so calling them again later replaces the values instead of
     * adding second copies.
     */
    public State() {
        GETHeaders.put("Accept", "Application/json");
        GETHeaders.put("Content-Type", "Application/json");
        POSTHeaders.put("Accept", "Application/json");
        // Settings.tenantId is read once here. Because Instance is created at class load, the
        // tenant must be set before State is first touched, or setTenantHeaders must be called
        // afterwards.
        setTenantHeaders(Settings.tenantId);
        setBasicAuthHeader();
        beepPlayer = new BeepPlayer();
        // diningTableId is set to null explicitly, whatever ShoppingCart's own constructor gives
        // it.
        localShoppingCart = new ShoppingCart();
        localShoppingCart.diningTableId = null;
    }

    // "41" + store (4) + cash register (2) + YYMMDD + transaction number (3) + "0"
    private void setTransactionBarcode() {
        // Worked through the layout above: storeId 12, cashRegister 3 and newTransactionNumber 7
        // give "41" + "0012" + "03" + today's YYMMDD + "007" + "0", 18 characters in all. The date
        // comes from the device clock when this runs, not from the transaction itself.
        transactionBarcode = "41" + Util.padLeft(Settings.Instance.storeId.toString(), 4, '0')
                + Util.padLeft(Settings.Instance.cashRegister.toString(), 2, '0') + Util.dateToYYMMDDString(new Date())
                + Util.padLeft(String.valueOf(newTransactionNumber), 3, '0') + "0";
    }

    /**
     * True only when a lottery start date is configured, the user's country code is ITA, and that
     * start date lies before the current time. A start date equal to now or in the future gives
     * false.
     */
    public boolean isLotteryActive() {
        Date startingDate = Settings.Instance.storeSetup.LotteryStartingDate;
        // Checked first so that before() below never runs on a null date.
        if (startingDate == null) {
            return false;
        }
        return Settings.Instance.userSettings.CountryCode.equals("ITA")
                && Settings.Instance.storeSetup.LotteryStartingDate.before(new Date());
    }

    /**
     * Loads one page of contacts into contacts. top is the page size and skip the offset, for
     * example top 20 with skip 0, then 20, then 40. The listener gets true while a page comes back
     * non-empty, so the caller can stop paging on false. filter is free text, matched as described
     * below.
     */
    public void loadContacts(final Activity activity, Integer top, final Integer skip, String filter, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        // Store id from Settings, or from shared preferences when unset (see getStoreIdString).
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        // With contact isolation on, only contacts created in this store are returned, and the
        // text filter below is joined to that with "and". Otherwise the text filter follows
        // $filter= directly.
        String filterString = Settings.Instance.storeSetup.EnableContactsIsolation ? "&$filter=CreateStoreId eq " + storeId + " and " : "&$filter=";
        if (filter != null && !filter.isEmpty()) {
            // single quotes are doubled to stay inside the OData string literal
            String escapedFilter = filter.replace("'", "''");
            // The text matches as a substring of "First Last", of "Last First", of Mobile or of
            // FiscalCode; any one is enough. For example, "Smith J" finds a contact named John
            // Smith through the last-first form.
            filterString += "((substringof('" + escapedFilter + "',concat(concat(FirstName,' '),LastName)) or " +
                    "(substringof('" + escapedFilter + "',concat(concat(LastName,' '),FirstName)))) " + "or substringof('" + escapedFilter + "',Mobile)" +
                    " or substringof('" + escapedFilter + "',FiscalCode))";
        }
        // Only the listed columns are fetched, newest contacts first by CreateTime. The filter is
        // appended last, so $top and $skip apply to the filtered, ordered set.
        String options = "?$select=ContactId,FirstName,LastName,BirthDate,City,Gender," +
                "IsLegalPerson&$top=" + top.toString() + "&$skip=" + skip.toString() + "&$orderby=CreateTime desc" + filterString;
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts" + options);

        final GsonRequest<Contact[]> loadContactsRequest = new GsonRequest<>(url, Contact[].class, GETHeaders,
                new Response.Listener<Contact[]>() {
                    @Override
                    public void onResponse(Contact[] response) {
                        try {
                            pd.delayedDismiss();
                            // A first page (skip 0) replaces the cache; later pages keep the
                            // earlier results and add to them.
                            if (skip == 0) {
                                contacts.clear();
                            }
                            contacts.addAll(Arrays.asList(response));
                            // An empty page gives false, which tells the caller there is nothing
                            // more to load.
                            listener.onSuccessfulResponse(response.length > 0, RequestType.LOAD_CONTACTS);
                        } catch (Exception e) {
                            // Any exception, including the one Arrays.asList throws on a null
                            // reply array, empties the cache, so a half-built list is never left
                            // behind.
                            contacts.clear();
                            Log.e(TAG, "onResponse: Load contacts retrieve error", e);
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load also empties the cache, so contacts never holds a stale mix after
                // an error.
                contacts.clear();
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Load contacts error", error);
                // Connection failures only show an alert on the UI thread. The listener gets no
                // callback in this case, so callers cannot rely on onError to end a waiting state.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(loadContactsRequest);
    }

    /**
     * Fetches one contact by its GUID through an OData filter on ContactId. The listener gets the
     * first match, or null when none exists.
     */
    public void loadContact(Activity activity, String contactId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        // The id goes into a guid'...' literal as given, so it must already be in GUID text form.
        String url = Util.replaceURLIllegalCharacters(baseURL + "Contacts?$filter=ContactId eq (guid'" + contactId + "')");

        final GsonRequest<Contact[]> loadContactRequest = new GsonRequest<>(url, Contact[].class, GETHeaders,
                new Response.Listener<Contact[]>() {
                    @Override
                    public void onResponse(Contact[] response) {
                        try {
                            pd.delayedDismiss();
                            // A null or empty reply is not an error: the listener gets null under
                            // LOAD_CONTACT.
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

    /**
     * Fetches all countries with four columns and appends them to countries. The listener only
     * gets null, as a signal that loading has finished.
     */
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
                            // Appends without clearing, so duplicates build up over repeated
                            // calls.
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

    /**
     * Pages the current store's clinical statuses, newest first, with the linked contact's basic
     * fields expanded. filter is a contact GUID, not free text: when given, only that contact's
     * statuses are returned. Paging follows the rules of loadContacts.
     */
    public void loadClinicalStatuses(Activity activity, Integer top, final Integer skip, String filter, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        // The store condition is always present, so the optional contact condition is added after
        // it with "and".
        String filterString = "&$filter=StoreId eq " + storeId;
        String options = "?$top=" + top.toString() + "&$skip=" + skip.toString() +
                "&$expand=Contacts&$select=*,Contacts/ContactId,Contacts/FirstName,Contacts/LastName,Contacts/BirthDate," +
                "Contacts/City,Contacts/Gender,Contacts/IsLegalPerson&$orderby=CreateTime desc";

        if (filter != null && !filter.isEmpty()) {
            filterString += " and ContactId eq (guid'" + filter + "')";
        }
        // The options and filterString are joined here, for example
        // ClinicalStatus?$top=10&$skip=0&$expand=...&$orderby=CreateTime desc&$filter=StoreId eq 3
        // and ContactId eq (guid'...').
        String url = Util.replaceURLIllegalCharacters(baseURL + "ClinicalStatus" + options + filterString);

        final GsonRequest<ClinicalStatus[]> loadClinicalStatusesRequest = new GsonRequest<>(url, ClinicalStatus[].class, GETHeaders,
                new Response.Listener<ClinicalStatus[]>() {
                    @Override
                    public void onResponse(ClinicalStatus[] response) {
                        try {
                            pd.delayedDismiss();
                            // skip 0 replaces the cached list and later pages append. The listener
                            // gets true while pages are non-empty.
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

    /**
     * Fetches only the newest clinical status of one contact in this store, using $top=1 ordered
     * by CreateTime desc. The listener gets that status or null.
     */
    public void loadLastClinicalStatus(Activity activity, String contactId, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        pd.delayedShow();
        // Both the store and the contact condition apply, so a status created for the same contact
        // in another store is not returned.
        String options = "?$top=1&$filter=StoreId eq " + storeId + " and ContactId eq (guid'" +
                contactId + "')&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(baseURL + "ClinicalStatus" + options);

        final GsonRequest<ClinicalStatus[]> loadClinicalStatusRequest = new GsonRequest<>(url, ClinicalStatus[].class, GETHeaders,
                new Response.Listener<ClinicalStatus[]>() {
                    @Override
                    public void onResponse(ClinicalStatus[] response) {
                        try {
                            pd.delayedDismiss();
                            // A null reply throws here and is reported through onError, unlike an
                            // empty reply, which gives null.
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

    /**
     * Asks the API to send a verification message to mail with a POST that has no body; the
     * address goes in the query string. The raw reply text goes to the listener. Failures other
     * than lost connection are reported with a fixed message instead of Volley's text.
     */
    public void sendVerificationEmail(Activity activity, final String mail, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + PROMO_ENGINE_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, "Sending verification email");
        pd.delayedShow();
        // The address is appended as given, without quoting.
        String url = baseURL + "EmailRegistration/sendEmail?email=" + mail;

        final StringRequest sendMailRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        // The reply is passed on unparsed, as the server's plain text.
                        listener.onSuccessfulResponse(response, RequestType.SEND_EMAIL_VERIFICATION);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    // The real error text is dropped, so callers only ever see this fixed message.
                    listener.onError("The Email was not sent");
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(sendMailRequest);
    }

    /**
     * Creates a contact by POSTing the Contact as JSON to the Contacts entity set. The entity the
     * server returns is not used; the listener gets null under ADD_CONTACT.
     */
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
                        // The created Contact is discarded, so a server-assigned id is not written
                        // back into contact.
                        listener.onSuccessfulResponse(null, RequestType.ADD_CONTACT);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.delayedDismiss();
                Log.e(TAG, "onErrorResponse: Add newest contact error", error);
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(addContactRequest);
    }

    /**
     * Updates a contact with a PATCH on its key. contact.ContactId must be set, because toString()
     * is called on it before anything is sent.
     */
    public void modifyContact(Activity activity, final Contact contact, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + ODATA_PATH;
        final CustomProgressDialog pd = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        pd.delayedShow();
        // OData addresses a single entity by its key in parentheses, as in Contacts(guid'<id>').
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

    /**
     * Requests a privacy report document. PrivacyReportData is POSTed to GetDataReport, and the
     * reply is a JSON envelope whose Base64 Document field parseNetworkResponse below decodes into
     * bytes. The listener gets those bytes under GET_PRIVACY_REPORT.
     */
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
                        // A null here comes from an empty response body, which
                        // parseNetworkResponse turns into success(null). It is reported as an
                        // error with empty text.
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
                // Connection failures end with the alert and a return, so onError is never called
                // for them.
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
                    // The charset comes from the Content-Type header. Volley's HttpHeaderParser
                    // falls back to ISO-8859-1 when none is given.
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (parsed.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    JSONObject jsonObject = new JSONObject(parsed);
                    // isNull is true both when the key is missing and when it holds JSON null, so
                    // either case ends as a ServerError.
                    if (!jsonObject.isNull("ResultCode")){
                        Integer ResultCode = jsonObject.getInt("ResultCode");
                        if (ResultCode != 0){
                            return Response.error(new ClientError());
                        }
                    } else {
                        return Response.error(new ServerError());
                    }
                    // A missing Document makes get throw JSONException, which the generic catch
                    // below turns into a ClientError. An empty Document ends the same way through
                    // the explicit throw.
                    String decodedMessage = jsonObject.get("Document").toString();
                    if(decodedMessage.isEmpty()) {
                        throw new Exception("Empty response");
                    }
                    // Text that is not valid Base64 makes decode throw IllegalArgumentException,
                    // which also ends as a ClientError.
                    byte[] correctResponse = Base64.decode(decodedMessage, Base64.DEFAULT);
                    return Response.success(correctResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e){
                    // Every other failure, JSON errors included, becomes a ClientError without the
                    // original cause.
                    return Response.error(new ClientError());
                }
            }
        };
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Deletes a contact with an HTTP DELETE on Contacts(guid'...'); the Contact is also serialized
     * as a request body. Success gives null under DELETE_CONTACT.
     */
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
                // As elsewhere, connection failures end with the alert and a return, so onError is
                // not called for them.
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

    /**
     * Asks the OData function DecodeFiscalCode to split a fiscal code into its parts. The result
     * is parsed into DecodedFiscalCode and passed on as it is, or null for an empty body.
     */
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
                            // The decoded object is handed over unchanged; nothing is cached on
                            // State.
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
                    // An empty body yields success(null), so the listener can receive null under
                    // DECODE_FISCAL_CODE.
                    if (parsed.isEmpty()) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    // Parsed with Parser in this override. JSON that does not fit
                    // DecodedFiscalCode becomes a ParseError.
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

    /**
     * Asks the OData function GetFiscalCode to compute a fiscal code from personal data. birthDate
     * must already be in a text form the server accepts inside a datetime'...' literal; the other
     * values are sent as quoted strings. The listener gets the code string.
     */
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
                // An HTTP 500 is reported with a fixed invalid-code message. This check comes
                // before the connection checks, so a 500 never produces the no-connection alert.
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
                    // Volley errors often carry a null message, hence the fallback text.
                    dataListener.onError(errorText == null ? "Something went wrong with generating your fiscal code!" : errorText);
                }
            }
        });
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Searches cities whose Name contains citySearchText, fetching only the Name column, ordered
     * by name. The listener gets a List of City.
     */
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
                            // Arrays.asList gives a fixed-size list, so the receiver cannot add to
                            // it or remove from it.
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

    /**
     * Looks up a place id with the public geocoding web service at
     * Settings.Instance.googleMapsURL. parseNetworkResponse keeps only the results array, parsed
     * as GoogleAddress[]. The listener gets a List or null.
     */
    public void decodeGooglePlace(Activity activity, String placeId, final OnRequestListener dataListener) {
        // Show progress dialog
        final CustomProgressDialog activityIndicator = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        activityIndicator.delayedShow();

        // Create request URL
        String requestURL = Util.replaceURLIllegalCharacters(Settings.Instance.googleMapsURL + "/maps/api/geocode/json?place_id=" + placeId + "&key=YOUR_GOOGLE_API_KEY");

        // Make the request
        GsonRequest<GoogleAddress[]> request = new GsonRequest<GoogleAddress[]>(requestURL, GoogleAddress[].class, GETHeaders,

                new Response.Listener<GoogleAddress[]>() {
                    @Override
                    public void onResponse(GoogleAddress[] resultCode) {
                        try {
                            // Hide activity indicator
                            activityIndicator.delayedDismiss();
                            // null comes from an empty body or from a reply without a results
                            // array.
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
                    // Only results is parsed; every other field of the reply is ignored.
                    if (!jsonObject.isNull("results")) {
                        Parser<GoogleAddress[]> parser = new Parser<>();
                        GoogleAddress[] body = parser.parse(jsonObject.get("results").toString(), GoogleAddress[].class);
                        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    // Malformed JSON, or results that do not fit GoogleAddress[], become a
                    // ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Add request to queue
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Finds the highest ClinicalStatusNumber used in this store by asking for one row ordered by
     * that number, descending. The listener gets that number, or 0 when the store has no statuses.
     */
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
                            // 0 is the result for a store without statuses.
                            int clinicalStatusNumber = 0;
                            if (resultCode != null && resultCode.length > 0) {
                                // intValue() on a null ClinicalStatusNumber throws, and that
                                // reaches onError below.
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

    /**
     * Loads all clinical parameters and appends them to clinicalParameters. The listener gets null
     * as a done signal.
     */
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
                            // No clear before adding, so repeated loads duplicate the parameters.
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

    /**
     * Creates a clinical status by POSTing it as JSON to ClinicalStatus. The returned entity is
     * dropped, and the listener gets null under ADD_CLINICAL_STATUS.
     */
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

    /**
     * Updates an existing clinical status with a PATCH on ClinicalStatus(guid'...'), keyed by its
     * ClinicalStatusId.
     */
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

    // Quotes inside an OData string literal are written as two quotes
    private static String escapeODataString(String value) {
        // For example, O'Brien becomes O''Brien, which the service reads back as O'Brien inside
        // '...'. value must not be null, or replace throws NullPointerException.
        return value.replace("'", "''");
    }

    // Get all entities of type TileMenuCategories
    public void loadTileMenuCategories(final Activity activity, String keyword, final OnRequestListener onRequestListener) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Results are always sorted by name. A non-empty keyword adds a Name-contains condition,
        // giving for example ?$orderby=Name&$filter=substringof('pizza',Name).
        String filterQuery = "?$orderby=Name";
        if (keyword != null && !keyword.isEmpty()) {
            filterQuery += "&$filter=substringof('" + escapeODataString(keyword) + "',Name)";
        }

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "TileMenuCategories" + filterQuery);

        GsonRequest<TileMenuCategories[]> request = new GsonRequest<>(
                URL,
                TileMenuCategories[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        // The list is replaced, not appended, so it holds only the latest result.
                        tileMenuCategories.clear();
                        tileMenuCategories.addAll(Arrays.asList(response));

                        // The listener only gets null; the categories are read from
                        // tileMenuCategories.
                        onRequestListener.onSuccessfulResponse(null, RequestType.LOAD_TILE_MENU_CATEGORIES);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load products families retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load products families error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    // Get all entities of type ProductFamily
    public void loadProductFamilies(final Activity activity, String keyword, final OnRequestListener onRequestListener) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Same query shape as loadTileMenuCategories, applied to the ProductFamilies entity set.
        String filterQuery = "?$orderby=Name";
        if (keyword != null && !keyword.isEmpty()) {
            filterQuery += "&$filter=substringof('" + escapeODataString(keyword) + "',Name)";
        }
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductFamilies" + filterQuery);


        GsonRequest<ProductFamily[]> request = new GsonRequest<>(
                URL,
                ProductFamily[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        // A successful load replaces the whole list; a failed one leaves it as it
                        // was.
                        productFamilies.clear();
                        productFamilies.addAll(Arrays.asList(response));

                        onRequestListener.onSuccessfulResponse(null, RequestType.LOAD_PRODUCT_FAMILIES);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load products families retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load products families error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    // Get all entities of type ProductSubfamily
    public void loadProductSubfamilies(final Activity activity, Integer productFamilyId, String keyword,
                                       final OnRequestListener onRequestListener) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // keyword is joined with " and " after the family condition. Family id 4 with keyword "pa"
        // gives ?$filter=ProductFamilyId eq 4 and substringof('pa',Name)&$orderby=Name.
        String filterQuery = (keyword != null && !keyword.isEmpty()) ? " and substringof('" + escapeODataString(keyword) + "',Name)" : "";
        // productFamilyId is required; a null value throws on toString() before any request is
        // queued.
        String complexQuery = "?$filter=ProductFamilyId eq " + productFamilyId.toString() + filterQuery + "&$orderby=Name";
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductSubfamilies" + complexQuery);

        GsonRequest<ProductSubfamily[]> request = new GsonRequest<>(
                URL,
                ProductSubfamily[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        // Replaced on each success, so it holds only the subfamilies of the last
                        // family asked for.
                        productSubfamilies.clear();
                        productSubfamilies.addAll(Arrays.asList(response));
                        onRequestListener.onSuccessfulResponse(null, RequestType.LOAD_PRODUCT_SUBFAMILIES);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load products subfamilies retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load products subfamilies error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    // Get all entities of type WSProductView and store the service result in products
    public void loadProductsView(final Activity activity, Integer top, final Integer skip, Integer productFamilyId, Integer productSubfamilyId,
                                 String grouppingKey, String orderBy, String stringToFind, String columnName, List<Integer> selectedProducers,
                                 final OnRequestListener onRequestListener) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        // Every product query is limited to the current store.
        String storeIdQuery = getStoreIdString(activity);
        // orderBy is inserted as given, so it must be a valid OData order expression such as
        // "Name" or "SalePrice desc". top and skip page the result as in loadContacts.
        String complexQuery = "?$select=ProductId,Code,ImageIcon,Name,SalePrice&$orderby=" + orderBy + "&$top=" + top.toString() +
                "&$skip=" + skip.toString() + "&$filter=StoreId eq " + storeIdQuery;


        // Each optional condition is added with " and ", building one $filter expression after the
        // store condition.
        if (productFamilyId != null) {
            complexQuery = complexQuery + " and ProductFamilyId eq " + productFamilyId.toString();
        }
        if (productSubfamilyId != null) {
            complexQuery = complexQuery + " and ProductSubfamilyId eq " +
                    productSubfamilyId.toString();
        }
        // A given grouping key must match exactly, with quotes doubled. Without one, only products
        // whose GrouppingKey starts with S are returned.
        if (grouppingKey != null) {
            complexQuery = complexQuery + " and GrouppingKey eq " + "'" + escapeODataString(grouppingKey) + "'";
        }else{
            complexQuery = complexQuery + " and startswith(GrouppingKey, 'S')";
        }
        // A text search needs both a search text and a column name; with either one missing, no
        // search condition is added.
        if (stringToFind != null && columnName != null) {
            if (columnName == "DefaultBarcode" || columnName == "Code") {
                complexQuery = complexQuery + " and " + columnName + " eq " + "'" + escapeODataString(stringToFind) + "'";
            } else {
                complexQuery = complexQuery + " and (substringof('" + escapeODataString(stringToFind) + "'," +
                        columnName + "))";
            }
        }

        // A null or empty producer list adds nothing. Otherwise the ids are OR-ed inside
        // parentheses, so [4, 9] adds " and (ProducerId eq 4 or ProducerId eq 9)".
        if (selectedProducers != null) {
            if (selectedProducers.size() > 0) {
                complexQuery = complexQuery + " and (";
                boolean isFirst = true;
                // isFirst keeps the first id free of a leading " or ".
                for (Integer singleProducer : selectedProducers) {
                    if (isFirst) {
                        complexQuery = complexQuery + "ProducerId eq " + singleProducer.toString();
                        isFirst = false;
                    } else {
                        complexQuery = complexQuery + " or ProducerId eq " + singleProducer.toString();
                    }
                }
                complexQuery = complexQuery + ")";
            }

        }

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "WSProductsView" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<WSProductView[]> jsonObjectRequest = new GsonRequest<>(
                URL, WSProductView[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();
                        // Paging as in loadContacts: skip 0 replaces products, later pages append.
                        if (skip == 0) {
                            products.clear();
                        }
                        products.addAll(Arrays.asList(response));
                        // true while a page has rows; false means there are no more pages.
                        onRequestListener.onSuccessfulResponse((response.length > 0), RequestType.LOAD_PRODUCTS);
                    } catch (Exception error) {
                        // Any failure empties products, so the list never mixes pages from a
                        // broken load.
                        products.clear();
                        Log.e("State", "onResponse: Load products retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            products.clear();
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load products error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks the OData function GetAvailableProducers for the producers under an optional family,
     * subfamily and name filter. No progress dialog is shown. The listener gets the producers as a
     * List, and nothing is cached.
     */
    public void loadProducersView(final Activity activity, Integer productFamilyId, Integer productSubfamilyId, String filterString, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String complexQuery = "";

        // Parameters are joined with "&" after the "?": family 2 with subfamily 5 gives
        // GetAvailableProducers?ProductFamilyId=2&ProductSubfamilyId=5.
        if (productFamilyId != null) {
            complexQuery = "ProductFamilyId=" + productFamilyId.toString();
        }
        if (productSubfamilyId != null) {
            complexQuery = complexQuery + "&ProductSubfamilyId=" + productSubfamilyId.toString();
        }
        if (filterString != null && !filterString.isEmpty()) {
            complexQuery = complexQuery + "&FilterString='" + escapeODataString(filterString) + "'";
        }

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "GetAvailableProducers?" + complexQuery);

        GsonRequest<ProducerView[]> request = new GsonRequest<>(
                URL,
                ProducerView[].class, this.GETHeaders,
                response -> {
                    try {
                        // The producers are passed straight to the listener under LOAD_PRODUCERS.
                        onRequestListener.onSuccessfulResponse(Arrays.asList(response), RequestType.LOAD_PRODUCERS);
                    } catch (Exception error) {
                        products.clear();
                        Log.e("State", "onResponse: Load producers retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            products.clear();
            Log.e("State", "onErrorResponse: Load producers error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    /**
     * Loads all images of one product into productImages, replacing the previous set. The listener
     * gets null and reads the field.
     */
    public void loadProductImages(final Activity activity, String productId, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        // The product id is compared as a quoted string literal, with its quotes doubled.
        String complexQuery = "?$filter=ProductId eq " + "'" + escapeODataString(productId) + "'";
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductImages" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<ProductImage[]> request = new GsonRequest<>(
                URL, ProductImage[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        // Cleared before filling, so the images always belong to the last product
                        // requested; failures empty the list as well.
                        productImages.clear();
                        productImages.addAll(Arrays.asList(response));
                        onRequestListener.onSuccessfulResponse(null, RequestType.LOAD_PRODUCT_IMAGES);
                    } catch (Exception error) {
                        productImages.clear();
                        Log.e("State", "onResponse: Load products images retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            productImages.clear();
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load products images error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Looks up the style info row of a product in the current store with $top=1 on WSStyleInfo.
     * The first match, or null, goes to the listener under LOAD_BARCODE_INFO.
     */
    public void loadBarcodeInfo(final Activity activity, String productId, final OnRequestListener onRequestListener) {
        new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdQuery = getStoreIdString(activity);
        // Both the store and the product id must match.
        String complexQuery = "?$top=1&$filter=StoreId eq " + storeIdQuery + " and ProductId eq " + "'" + escapeODataString(productId) + "'";
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "WSStyleInfo" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<WSBarcodeInfo[]> request = new GsonRequest<>(
                URL, WSBarcodeInfo[].class, this.GETHeaders,
                response -> {
                    try {
                        // An empty reply gives null, not an error.
                        WSBarcodeInfo barcodeInfo = (response.length > 0) ? response[0] : null;
                        onRequestListener.onSuccessfulResponse(barcodeInfo, RequestType.LOAD_BARCODE_INFO);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load barcode info retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            Log.e("State", "onErrorResponse: Load barcode info error", error);
            // A timeout gets its own localized message through onError, while connection failures
            // only get the alert.
            if (error instanceof TimeoutError) {
                onRequestListener.onError(activity.getString(R.string.GeneralTimeoutError));
            } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else {
                onRequestListener.onError(error.getMessage());
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }


    // Load barcode info by barcode string. If no match is found, onSuccessfulResponse() receives null
    public void loadBarcodeInfoByBarcode(Activity activity, String barcode, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdQuery = getStoreIdString(activity);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        // Limited to one row of the current store, so only the first barcode match is returned.
        String complexQuery = "?$top=1&$filter=StoreId eq " + storeIdQuery;
        // For example, 0123456789012 is searched both as written and as 123456789012, the same
        // code without its leading zero.
        if (barcode.length() == 13 && barcode.startsWith("0")) {
            // A 13-digit barcode starting with 0 is also matched
            // without its leading zero - (barcode.substring(1))
            complexQuery += " and (Barcode eq '" + escapeODataString(barcode) + "' or Barcode eq '" +
                    escapeODataString(barcode.substring(1)) + "')";
        } else {
            // leave the barcode string as it is
            complexQuery += " and Barcode eq '" + escapeODataString(barcode) + "'";
        }
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "WSBarcodeInfo" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<WSBarcodeInfo[]> request = new GsonRequest<WSBarcodeInfo[]>(
                URL, WSBarcodeInfo[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        // No match gives null, not an error.
                        WSBarcodeInfo barcodeInfo = (response.length > 0) ? response[0] : null;
                        onRequestListener.onSuccessfulResponse(barcodeInfo, RequestType.LOAD_BARCODE_INFO);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load barcode info retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            progressDialog.delayedDismiss();
            Log.e("State", "onErrorResponse: Load barcode info error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        }) {
            // Volley's Request constructor calls setRetryPolicy with a default policy, so this
            // override already applies at construction. It also replaces any policy set later,
            // leaving one attempt that waits at most 60 000 ms.
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // Always use a 60 second timeout without retries
                return super.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Sends the cart to the API's ShoppingCart endpoint for promotion calculation. The
     * recalculated PromoShoppingCart goes to the ShoppingCartListener together with
     * onRequestListener. Request errors go straight to onRequestListener.
     */
    public void applyPromoEngine(Activity activity, final ShoppingCartListener recalculatedShoppingCart, final PromoShoppingCart promoShoppingCart, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        JSONObject jsonShoppingCart;
        try {
            jsonShoppingCart = new JSONObject(Parser.parse(promoShoppingCart));
        }catch(Exception error){
            onRequestListener.onError(error.getMessage());
            // Unlike most methods here, a serialization failure stops before any request is
            // queued.
            return;
        }

        new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ShoppingCart" );

        //Request for a simple JSON response from the provided URL
        GsonObjectRequest<PromoShoppingCart> request = new GsonObjectRequest<PromoShoppingCart>(Request.Method.POST, URL, jsonShoppingCart, PromoShoppingCart.class, this.POSTHeaders,
                response -> {
                    try {
                        // Exceptions thrown by the recalculation callback are caught and reported
                        // through onRequestListener.onError.
                        recalculatedShoppingCart.onRecalculateListener(onRequestListener, response);
                    } catch (Exception error) {
                        onRequestListener.onError(error.getMessage());
                }
            }, error -> {
            // No progress dialog is shown or dismissed on this path; only the log and the listener
            // are involved.
            Log.e("State", "onErrorResponse: Apply promotions error", error);
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            } else
                onRequestListener.onError(error.getMessage());
        }){
            @Override
            protected Response<PromoShoppingCart> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // The reply wraps the cart, and only the ShoppingCart field is parsed. An
                    // empty body and a missing or null ShoppingCart both hand null to the
                    // callback.
                    if (jsonString.isEmpty()) // PromoShoppingCart is null
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    JSONObject jsonShoppingCart = new JSONObject(jsonString);
                    if(jsonShoppingCart.isNull("ShoppingCart")) // PromoShoppingCart is null
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    // The inner object is turned back into text with toString() and parsed into
                    // PromoShoppingCart; a shape mismatch becomes a ParseError.
                    return Response.success((PromoShoppingCart) new Parser<>().parse(jsonShoppingCart.get("ShoppingCart").toString(), PromoShoppingCart.class), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Loads the styles of one product in the current store into styles, replacing what was there.
     * The listener gets null under LOAD_STYLES.
     */
    public void loadStylesView(Activity context, String productId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL +
                "/IPosVision/v4/contactsodata/dataservice.svc/";
        // The store id comes from Settings, or from preferences when Settings has none.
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

                                    // Cleared first, so the list always matches the latest
                                    // product; a failed load empties it too.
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

    /**
     * Asks the server whether a fiscal code's check digit is valid. The Boolean reply is passed on
     * as it is, possibly null.
     */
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
                                    // No caching: the answer is only forwarded, tagged
                                    // VALIDATE_FISCAL_CODE.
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

    /**
     * Finds a contact by exact fiscal code, with quotes doubled. The first match or null goes to
     * the listener under LOAD_CONTACT, the same tag loadContact uses.
     */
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
                                    // Only the first match is used; further contacts with the same
                                    // code are ignored.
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

    /**
     * Calls the OData function DownloadContactFromCentralDB with the store id and the fiscal code.
     * The Boolean reply is passed under LOAD_CONTACT, so a listener shared with loadContact gets a
     * Boolean, not a Contact, for this call.
     */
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
        // Lists pending payments for this store and cash register. No progress dialog is used. The
        // reply is read as plain text and parsed with a plain Gson into
        // GetPendingPaymentsResponse.
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String urlSuffix =  "Satispay/GetPendingPaymentsList?storeId=" +
                Settings.Instance.storeId + "&" +
                "cashRegister=" + Settings.Instance.cashRegister.toString();
        String uri = baseUrl + urlSuffix;
        uri = Util.replaceURLIllegalCharacters(uri);

        // A StringRequest uses Volley's empty default headers, so neither the tenant nor the
        // Authorization header is sent with it.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // A body Gson cannot map throws, and is reported through onError.
                            listener.onSuccessfulResponse(gson.fromJson(response, GetPendingPaymentsResponse.class), RequestType.GET_PENDING_PAYMENTS);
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

    /**
     * Accepts one pending payment by id with a PUT that has no body. The raw reply text goes to
     * the listener under ACCEPT_PAYMENT.
     */
    public void acceptSatispayPayment(final Activity context, String id, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        // Store, cash register and payment id all travel in the query string.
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

    /**
     * Cancels one pending payment with a PUT. It has the same shape as acceptSatispayPayment and
     * is tagged CANCEL_PAYMENT.
     */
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
                            listener.onSuccessfulResponse(response, RequestType.CANCEL_PAYMENT);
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

    /**
     * Voids a payment for the given amount with a POST whose parameters are all in the query
     * string. The raw reply goes to the listener under VOID_PAYMENT.
     */
    public void voidSatispayPayment(final Activity context, String id, double amount, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        // The amount is appended using Java's double-to-text rules: 12.5 gives amount=12.5 and 10
        // gives amount=10.0.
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
        // Deletes a dining table by POSTing it as JSON to DeleteDiningTable, using the GET header
        // map. On success the listener gets this State under UPDATE_DINING_TABLE, the same tag
        // updateDiningTable uses.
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
                                // Inside a lambda, this refers to the enclosing State.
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

    /**
     * Loads a store's preparation zones; storeId is passed in rather than read from Settings. A
     * Gson with DateParser registered for Date fields parses the reply, the list is replaced, and
     * the listener also gets the raw array.
     */
    public void loadPreparationZones(Activity context, OnRequestListener listener, int storeId){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        // The dialog comes from VolleySingleton rather than being built here.
        CustomProgressDialog progressDialog = VolleySingleton.getInstance(context.getApplicationContext()).getProgressDialog(context);
        progressDialog.delayedShow();

        String uri =  baseUrl + "PreparationZones/List?storeId=" + String.valueOf(storeId);
        uri = Util.replaceURLIllegalCharacters(uri);

        // The adapter is registered for java.util.Date only; every other type uses Gson's
        // defaults.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateParser()).create();

        GsonRequest<PreparationZone[]> gsonSpecialRequest =
                new GsonRequest<> (Request.Method.GET, uri, PreparationZone[].class, GETHeaders, gson,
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
    /**
     * Loads a store's dining tables into diningTables, with the same Gson date handling as
     * loadPreparationZones.
     */
    public void loadDiningTables(Activity context, OnRequestListener listener, int storeId){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        CustomProgressDialog progressDialog = VolleySingleton.getInstance(context.getApplicationContext()).getProgressDialog(context);
        progressDialog.delayedShow();

        String uri =  baseUrl + "DiningTables/List?storeId=" + String.valueOf(storeId);
        uri = Util.replaceURLIllegalCharacters(uri);

        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateParser()).create();

        GsonRequest<DiningTable[]> gsonSpecialRequest =
                new GsonRequest<> (Request.Method.GET, uri, DiningTable[].class, GETHeaders, gson,
                        new Response.Listener<DiningTable[]>(){
                            @Override
                            public void onResponse(DiningTable[] response) {
                                try{
                                    progressDialog.delayedDismiss();

                                    diningTables.clear();
                                    // In edit mode an extra DiningTable(-1, true) is placed at
                                    // index 0. So 5 tables from the server give 6 entries, and
                                    // each server table sits one index higher in diningTables than
                                    // in the array passed to the listener.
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

    /**
     * Loads the table locations and stores them on Instance, sorted by DiningTableLocationId. The
     * listener gets null.
     */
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
                                // Sorted ascending by id, so ids 3, 1, 2 become 1, 2, 3.
                                // Integer.compare cannot overflow the way a subtraction of ids
                                // could.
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

    public void loadSpecificDiningTable(
            final Activity activity,
            final OnRequestListener listener,
            final int tableId) {

        // Fetches one dining table by id; the notes below explain how its stored cart is restored.
        String dataServiceURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        final CustomProgressDialog progressDialog =
                new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "DiningTables/GetById");

        // The body is {"TableId": <id>}, and the server's reply is read as an array.
        JSONObject body = new JSONObject();
        try {
            body.put("TableId", tableId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GsonRequest diningTableRequest = new GsonRequest<>(Request.Method.POST, url, DiningTable[].class, body, GETHeaders, response -> {
            progressDialog.delayedDismiss();
            // Reset to an empty list on every reply, before the length check.
            Instance.currentDiningTables = new ArrayList<>();
            // An empty reply (no table with that id) is told as an error; only the first element
            // is used.
            if (response.length == 0) {
                listener.onError(activity.getString(R.string.ErrorDefaultMessage));
                return;
            }
            DiningTable t = response[0];
            // Without stored products the table gets a fresh cart, while stored products are parsed
            // into the table's own cart; the shared cart is the caller's to set. The date format
            // must match the one updateDiningTable writes with.
            if (t.ProductsJson == null) {
                t.ShoppingCart = new ShoppingCart();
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
            // Emptied as on success, with a new list (on a first-call failure the field is still null).
            Instance.currentDiningTables = new ArrayList<>();
            // Here the listener's onError runs for every failure, connection errors included, and
            // the alert is shown in addition.
            listener.onError(error.getMessage());
            progressDialog.delayedDismiss();
            Log.d("", "");
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(diningTableRequest);
    }

    /**
     * Saves a dining table together with its cart: the cart is first serialized into ProductsJson,
     * then the whole table is POSTed to CreateOrUpdate. No progress dialog is shown. The listener
     * gets this State under UPDATE_DINING_TABLE.
     */
    public void updateDiningTable(final Activity activity,final DiningTable diningTable, final OnRequestListener listener) {
        // Runs before the network check, so the table's ProductsJson is refreshed even when the
        // call stops for lack of a connection.
        diningTable.ProductsJson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create()
                .toJson(diningTable.ShoppingCart);
        // Returns before any request is made when the device reports no connected network.
        if (!isNetworkAvailable(activity.getApplicationContext())) {
            listener.onError(String.valueOf(R.string.GeneralError));
            return;
        }
        String dataServiceURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";

        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "DiningTables/CreateOrUpdate");
        JSONObject jsonShoppingCart = null;
        try {
            jsonShoppingCart = new JSONObject(Parser.parse(diningTable));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
        GsonRequest diningTableRequest = new GsonRequest<>(Request.Method.POST, url, DiningTable[].class, jsonShoppingCart, GETHeaders, new Response.Listener<DiningTable[]>() {
            @Override
            public void onResponse(DiningTable[] response) {
                try {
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
                // A ConnectException as the cause is also treated as a lost connection and only
                // shown as an alert.
                if (error instanceof NoConnectionError || error instanceof NetworkError || error.getCause() instanceof ConnectException) {
                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
                } else {
                    listener.onError(error.getMessage());
                }
            }
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(diningTableRequest);
    }


    /**
     * Saves the finished cart through Transaction/SaveShoppingCart. On a valid reply, the new
     * TransactionId and TransactionNumber are stored and the transaction barcode is rebuilt before
     * the listener is told.
     */
    public void saveTransaction(final Activity activity, final PromoShoppingCart promoCart, final OnRequestListener listener) {
        String dataServiceURL  = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        progressDialog.delayedShow();
        String url = Util.replaceURLIllegalCharacters(dataServiceURL + "Transaction/SaveShoppingCart");

        JSONObject jsonShoppingCart = null;
        try {
            jsonShoppingCart = new JSONObject(Parser.parse(promoCart));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<TransactionResponse> request = new GsonObjectRequest<TransactionResponse>(Request.Method.POST, url, jsonShoppingCart, TransactionResponse.class, POSTHeaders,
                new Response.Listener<TransactionResponse>() {
                    @Override
                    public void onResponse(TransactionResponse response) {
                        try {
                            progressDialog.delayedDismiss();

                            // null means parseNetworkResponse rejected the reply (empty body,
                            // failed ResultCode, or missing ids); that case is reported with the
                            // default error message.
                            if (response != null) {
                                transactionId = response.TransactionId;
                                newTransactionNumber = response.TransactionNumber;
                                // Rebuilt from the number just set, so transactionBarcode reflects
                                // newTransactionNumber after a save.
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
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // All four conditions must hold for a result.
                    // {"ResultCode":0,"TransactionId":"…","TransactionNumber":15} is parsed, while
                    // {"ResultCode":3}, or a reply without TransactionNumber, gives null.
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
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Fetches the next transaction number for this store and cash register from
     * GetNextTransactionNumber.
     */
    public void getNextTransactionNumber(final Activity activity, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        // %d formats the Integer store id and cash register; a null one prints as the text null.
        String url = Util.replaceURLIllegalCharacters(webService + String.format("GetNextTransactionNumber?StoreId=%d&CashRegister=%d",
                                Settings.Instance.storeId, Settings.Instance.cashRegister));

        // The number is reset to 1 and the barcode rebuilt before the request, so a barcode exists
        // even if the call fails. A reply then overwrites both.
        newTransactionNumber = 1;
        setTransactionBarcode();

        GsonRequest<Integer> request = new GsonRequest<Integer>(url, Integer.class, GETHeaders, response -> {
            try {
                progressDialog.delayedDismiss();
                if (response != null) {
                    newTransactionNumber = response;
                    setTransactionBarcode();
                    // Success is reported under LOAD_PAYMENT_TYPES, so a listener must match that
                    // tag for this call.
                    listener.onSuccessfulResponse(null, RequestType.LOAD_PAYMENT_TYPES);
                } else {
                    // A null number is reported as onError with a null message.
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

    /**
     * Loads one receipt by id, with its contact's country and its payments' payment types
     * expanded. The listener gets the first match or null.
     */
    public void loadReceipt(Activity activity, String receiptId, final OnRequestListener listener) {
        final String receiptGuid;
        try {
            // The id is checked before anything is shown or sent; a malformed or null id goes
            // straight to onError. toString() gives the canonical lowercase form, so an id typed
            // in upper case is sent in lower case.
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
                    // An unknown receipt gives null rather than an error.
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

    /**
     * Loads the current store, with its company and that company's country expanded, into store.
     * The listener gets true when it is found and false when the reply is empty.
     */
    public void loadStore(Activity activity, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeId = getStoreIdString(activity);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(webService + "Stores?$expand=Companies/Countries &$filter=StoreId eq " + storeId);

        GsonRequest<Store[]> request = new GsonRequest<Store[]>(url, Store[].class, GETHeaders, new Response.Listener<Store[]>() {
            @Override
            public void onResponse(Store[] response) {
                try {
                    progressDialog.delayedDismiss();
                    // Only the first row is kept; the store field is not touched when nothing is
                    // found.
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
     * Gives the store id as text: Settings.Instance.storeId when set, otherwise the int saved
     * under Settings.STORE_ID_KEY in the default shared preferences, and 1 when that is missing
     * too. So with no setting and nothing saved, queries filter on StoreId eq 1.
     */
    private static String getStoreIdString(Activity activity) {
        String storeId;

        if(Settings.Instance.storeId != null) {
            storeId = Settings.Instance.storeId.toString();
        }
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            storeId = String.valueOf(sharedPreferences.getInt(Settings.STORE_ID_KEY, 1));
        }

        return storeId;
    }

    /**
     * Loads the movements of one receipt with their style info expanded. The id is checked as in
     * loadReceipt, and the listener gets a List or null.
     */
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
                    // The list is passed on without being cached in State.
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

    /**
     * Loads a contact's movements, restricted to a set of product families. familyProducts must
     * hold at least one id: get(0) throws on an empty list, and a null list throws too.
     */
    public void loadMovements(Activity activity, String contactId, List<Integer> familyProducts, final OnRequestListener listener) {
        final String contactGuid;
        try {
            // The contact id is checked and normalized like the receipt id in loadReceipt.
            contactGuid = UUID.fromString(contactId).toString();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onError(e.getMessage());
            return;
        }
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        // The first family opens the parenthesis. The loop below adds the rest with "or", and the
        // closing parenthesis is appended afterwards.
        String url = webService + "WSMovementsView?$expand=WSStyleInfo&$filter=ContactId eq (guid'" + contactGuid + "') and (ProductFamilyId eq " + String.valueOf(familyProducts.get(0));

        for (int i=1; i<familyProducts.size(); i++) {
            url += " or ProductFamilyId eq " + String.valueOf(familyProducts.get(i));
        }

        // For [3, 5] the filter ends in "and (ProductFamilyId eq 3 or ProductFamilyId eq 5)".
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

    /**
     * Requests an invoice document from GetInvoice. The reply uses the same envelope as
     * getPrivacyReport, a ResultCode and a Base64 Document, and the bytes reach the listener
     * tagged GET_PRIVACY_REPORT.
     */
    public void createInvoiceReport(Activity activity, final InvoiceRequest invoiceRequest, final OnRequestListener listener) {
        String webService = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        progressDialog.delayedShow();

        String url = Util.replaceURLIllegalCharacters(webService + "GetInvoice");

        JSONObject invoiceRequestParsed = null;
        try {
            invoiceRequestParsed = new JSONObject(Parser.parse(invoiceRequest));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }

        GsonObjectRequest<byte[]> request = new GsonObjectRequest<byte[]>(
                Request.Method.POST,
                url,
                invoiceRequestParsed,
                byte[].class,
                POSTHeaders,
                new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                progressDialog.delayedDismiss();
                // An empty body gives null, which is reported as onError with empty text.
                if (response != null) {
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

                    if (jsonString.isEmpty()) {
                        return Response.success(
                                null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A missing ResultCode gives a ServerError and a non-zero one a ClientError;
                    // only 0 goes on to decode the Document.
                    if (jsonObject.isNull("ResultCode")) {
                        return Response.error(new ServerError());
                    }

                    if (jsonObject.getInt("ResultCode") != 0) {
                        return Response.error(new ClientError());
                    }

                    // The document arrives Base64-encoded
                    String base64 = jsonObject.get("Document").toString();
                    // An empty Document throws, and the catch below turns that into a ClientError.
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

    /**
     * Loads the stored invoice PDF for a receipt. parseNetworkResponse takes the first row of the
     * OData value array and Base64-decodes its PdfDocument field. The bytes go to the listener
     * tagged LOAD_MOVEMENTS.
     */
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
                    // An empty body is a success with null. A body without a value array, or with
                    // an empty one, is a ClientError.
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
                                // Only the first invoice of the receipt is used. A missing
                                // PdfDocument or bad Base64 ends in the ClientError below.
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

    /**
     * Hands a payment to an external terminal app through an ACTION_VIEW intent on a custom-scheme
     * URI; no result is delivered through this method. The first builder makes the return URI that
     * is passed as the uri parameter.
     */
    public void startPaxElectronicPaymentIntent(final Activity activity, Double amount) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("demopax").authority("paymentresult");
        String uriString = uri.build().toString();

        // The amount is converted to cents: 0.29 * 100 is 28.999999999999996 in double arithmetic,
        // and Math.round makes it 29 where a plain cast would give 28.
        Double doubleCents = amount * 100;

        Uri.Builder builder=new Uri.Builder();

        builder.scheme("pax")
                .authority("payment")
                .appendQueryParameter("callerPackage","com.example.bbc.iposrestaurant")
                .appendQueryParameter("receiptPrintMode", "ECR_AND_TERMINAL")
                .appendQueryParameter("paymentType", "PAYMENT")
                .appendQueryParameter("noUI", "false")
                .appendQueryParameter("amount", String.valueOf(Math.round(doubleCents)))
                .appendQueryParameter("callerTrxId", "1")
                .appendQueryParameter("confirmOperation",Boolean.toString(false))
                .appendQueryParameter("uri", uriString)
                .appendQueryParameter("receiptByEcr", Boolean.toString(true))
                .appendQueryParameter("additionalField47data", "DF81050431323334")
                .appendQueryParameter("receiptPrintMode", "ECR_AND_TERMINAL");

        Uri url = builder.build();

        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, url);
        // FLAG_ACTIVITY_SINGLE_TOP makes Android reuse the target activity if it is already on
        // top, instead of stacking a second copy.
        paymentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // If no installed app handles the scheme, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        activity.startActivity(paymentIntent);
    }

    /**
     * Sends an amount to the payment terminal through the terminal web service at
     * Settings.Instance.terminalWS, passing the terminal's IP, port and id. The parsed
     * ElectronicPaymentResponse, or null for an empty body, goes to the listener.
     */
    public void sendElectronicPayment(final Activity activity, Double amount, final OnRequestListener listener) {
        String terminalUrl = "http://" + Settings.Instance.terminalWS + "/IPosVision/v4/paymentTerminalodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();
        // The trailing m makes the amount an OData decimal literal, so 12.5 is sent as
        // Amount=12.5m.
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
                    // The body is first checked as JSON with JSONObject, then mapped by Parser;
                    // either failure becomes a ParseError.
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

    /**
     * Works in two modes. With a documentId, it fetches only the BinaryData of that one document.
     * Without one, it lists the contact's documents with their metadata, newest first. Either way
     * the listener gets a List of Document or null.
     */
    public void loadDocuments(final Activity activity, String contactId, String documentId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String url = baseUrl + "WSDocumentsView?";
        // contactId and documentId are compared as quoted strings here, not as guid literals.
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

    /**
     * Loads the attachment types from AttachmentTypes into documentTypes. The listener gets true
     * when a reply arrived and false for a null one.
     */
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
                        // A fixed-size Arrays.asList view replaces the field; see documentTypes.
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

    /**
     * Saves an attachment by POSTing it to the Attachment endpoint. parseNetworkResponse maps the
     * reply to true for ResultCode 0, false for any other or missing ResultCode, and null for an
     * empty body. Only true counts as success.
     */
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
                            // false and null both end as the default error message.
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
                        // A ResultCode that is missing, null or non-zero gives false.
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

    /**
     * Counts documents by selecting only DocumentId and counting the rows returned, either for one
     * contact or, with a null contactId, for all contacts.
     */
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
                            // {"value":[{},{},{}]} gives 3. An empty body, or a reply without
                            // value, is a ServerError.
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

    /**
     * Loads appointments of the current store that start no earlier than one month before today
     * and end no later than one month after it, latest start first. With a contactId only that
     * contact's appointments are returned; without one, each appointment comes with its contact's
     * name fields.
     */
    public void loadAppointments(final Activity activity, String contactId, final OnRequestListener listener) {
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdString = getStoreIdString(activity);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        Date today = new Date();
        // Both bounds come from Util.getCalculatedDate with -1 and +1 Calendar.MONTH and are
        // written as date strings inside datetime literals.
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
                    // An empty reply gives null rather than an empty list.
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

    /**
     * Finds the highest appointment UniqueID with $top=1 ordered descending and no store filter.
     * It passes that id, or 0 when there are no appointments.
     */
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
                    // 0 stands for "no appointments yet".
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

    /**
     * Creates an appointment by POSTing it as JSON. The returned entity is ignored, and the
     * listener gets null under ADD_APPOINTMENT.
     */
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

    /***
     * Modifies an existing appointment
     */
    public void modifyAppointment(final Activity activity, final Appointment model, final OnRequestListener listener) {
        String baseURL = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog dialog = new CustomProgressDialog(activity, activity.getString(R.string.StateSaving));
        dialog.delayedShow();
        // The key is the numeric UniqueID, so appointment 42 is addressed as Appointments(42).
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
        // Same key form as modifyAppointment; UniqueID must be set, or toString() throws.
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

    /**
     * Counts appointments by selecting only UniqueID, for one contact, or for all when customerId
     * is null.
     */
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

                    // The length of the reply's value array is the count: three rows give 3, an
                    // empty array 0.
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

        // POSTs the model to SaveProductContainer. The reply is an envelope whose InvalidBarcodes
        // array reaches the listener as a List of String.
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
                    // A missing ResultCode is a ServerError and a non-zero one a ClientError; both
                    // carry the network response.
                    if (data.isNull("ResultCode"))
                        return Response.error(new ServerError(response));

                    int result = data.getInt("ResultCode");
                    if (result != 0) {
                        return Response.error(new ClientError(response));
                    }

                    // Even with ResultCode 0, the InvalidBarcodes field must be present, though an
                    // empty array is fine; otherwise the call fails as a ClientError.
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
        // Only StyleId is selected, because the number of rows is all that matters.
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
                    // Any row means the barcode exists: an empty value array gives false, one or
                    // more rows give true.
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

        // Fetches the receipt's payment rows with their payment type expanded. The id goes into a
        // guid literal as given.
        String Url = baseURL + "ReceiptPayments?$expand=PosPaymentTypes&select=PosPaymentTypes/PosPaymentTypeId,PosPaymentTypes/Name&$filter=ReceiptId eq (guid'" + basketId + "')";
        String url = Util.replaceURLIllegalCharacters(Url);
        GsonRequest<ReceiptPayment[]> sr = new GsonRequest<>(url, ReceiptPayment[].class, GETHeaders, new Response.Listener<ReceiptPayment[]>() {
            @Override
            public void onResponse(ReceiptPayment[] response) {
                try {
                    dialog.delayedDismiss();
                    // Only the first payment is passed on, tagged LOAD_MOVEMENTS. A receipt
                    // without payments is reported as an error.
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
        // Work orders are always limited to those created in the current store.
        String filter = "&$filter=CreateStoreId eq " + storeIdStr;
        // An optional customer narrows the result to orders whose CreateContactId is that GUID.
        if (customerId != null) {
            filter = filter + " and CreateContactId eq (guid'" + customerId + "')";
        }
        // The expand and select options are placed before $filter; the order of query options in a
        // URL does not matter.
        String expand = "&$expand=Contacts&$select=*,Contacts/ContactId,Contacts/FirstName,Contacts/LastName,Contacts/BirthDate,Contacts/City,Contacts/Gender,Contacts/IsLegalPerson";
        Url = Url + expand;
        // The term is searched in the contact's "First Last" and "Last First" names and in
        // Barcode; any one matching is enough.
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
                    // skip 0 replaces workOrders and later pages append. The listener gets true
                    // while pages have rows.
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
        // Receipts of one contact in the current store, newest first, without expansions.
        String Url = baseURL + "Receipts?$filter=ContactId eq (guid'" + customerId + "') and StoreId eq " + storeIdStr + "&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(Url);
        // Cleared when the call is made, before the reply, so the list stays empty if the request
        // fails.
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
        // day must already be text the server accepts inside datetime'...'. Each receipt comes
        // with its Contacts2 relation expanded.
        String Url = baseURL + "Receipts?$expand=Contacts2&$filter=Day eq datetime'" + day + "' and StoreId eq " + storeIdStr + "&$orderby=CreateTime desc";
        String url = Util.replaceURLIllegalCharacters(Url);
        // Cleared up front, as in loadReceiptsByContact.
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
        // Ordered by SalesNetValue, highest first. The customer id goes into a guid literal as
        // given.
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

    /**
     * Checks a user name and password with the ValidateUser function. getSettings only decides
     * whether the progress dialog is used. timeOut is the per-attempt timeout in milliseconds,
     * applied with no retries by setRetryPolicy below.
     */
    public void validateUser(Activity activity, String username, String password, final boolean getSettings, final int timeOut, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        if(getSettings)
            customProgressDialog.delayedShow();

        // Without a store id, both StoreId and CashRegister are left out. With one, a missing cash
        // register is sent as 1.
        String storeId = Settings.Instance.storeId == null ? null : Settings.Instance.storeId.toString();
        String cashRegister = Settings.Instance.cashRegister == null ? "1" : Settings.Instance.cashRegister.toString();

        // Both values are quoted strings with their quotes doubled, so escapeODataString needs
        // them non-null.
        String url = serviceAddress + "ValidateUser?UserName='" + escapeODataString(username) + "'&Password='" + escapeODataString(password) + "'";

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

                    // An empty body parses to null and is reported as an error.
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
                // Applies from construction on, since Volley's Request constructor calls
                // setRetryPolicy. With timeOut 5000 there is one attempt of at most 5 seconds.
                return super.setRetryPolicy(new DefaultRetryPolicy(
                        timeOut,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    /**
     * Registers a new user through RegisterNewUser with the given details. Every text value is
     * quoted with its quotes doubled, and wsDataSource is passed along as one more quoted
     * parameter. A reply without a StoreId is treated as a failure.
     */
    public void registerUser(Activity activity, String name, String vatCode, String city, String tel, String email, String password, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String wsDataSource = "http://" + Settings.Instance.dataServiceURL + "/IposVision/v4/contactsodata/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String url = serviceAddress + "RegisterNewUser?Name='" + escapeODataString(name) + "'&VatCode='" + escapeODataString(vatCode) + "'&City='" + escapeODataString(city) + "'&Tel='" + escapeODataString(tel) + "'&Email='" + escapeODataString(email) + "'&Password='" + escapeODataString(password) + "'&WsDataSource='" + wsDataSource + "'";

        final String safeUrl = Util.replaceURLIllegalCharacters(url);

        GsonRequest<RegisterUserResponse> gsonRequest = new GsonRequest<RegisterUserResponse>(
                safeUrl, RegisterUserResponse.class, GETHeaders,new Response.Listener<RegisterUserResponse>() {

            @Override
            public void onResponse(RegisterUserResponse response) {

                try {
                    customProgressDialog.delayedDismiss();

                    // A null reply, from an empty body, or one with no StoreId is reported as the
                    // generic error.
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

    /**
     * Asks SendConfirmationEmail to send the confirmation message again for email, with guid as
     * the key. The reply body is not examined: any successful HTTP answer gives true under
     * REGISTER_USER.
     */
    public void resendValidationEmail(Activity activity, String email, String guid, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String wsDataSource = "http://" + Settings.Instance.dataServiceURL + "/IposVision/v4/contactsodata/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String url = serviceAddress + "SendConfirmationEmail?Email='" + escapeODataString(email) + "'&WsDataSource='" + wsDataSource + "'&Key=guid'" + guid + "'";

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
                    // Any decodable body, empty or not, yields true.
                    return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    /**
     * Resolves a scanned receipt barcode with the BarcodeDecoderForReceipts function. The single
     * Receipt it returns, or null for an empty body, goes to the listener under LOAD_RECEIPT.
     */
    public void loadReceiptByBarcode(Activity activity, String barcode, final OnRequestListener listener){

        String serviceAddress = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        final String safeUrl = Util.replaceURLIllegalCharacters(serviceAddress + "BarcodeDecoderForReceipts?SearchString='" + escapeODataString(barcode) + "'");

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
                    // An empty body means no receipt was found and gives null, not an error.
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

    /**
     * Loads the current store's commission rows for a day range, newest day first. Both bounds are
     * inclusive (ge and le), and days where OrdersAmount and SalesAmount are both 0 are left out.
     */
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

    /**
     * Tests a data service address that may differ from the saved one, and optionally checks that
     * a store id exists there. The listener gets a readable message under TEST_WS_CONNECTION, or
     * an error text through onError.
     */
    public void testWSConnection(final Activity activity, String dataServiceAddress, final String storeId, final OnRequestListener listener){

        final String serviceAddress = "http://" + dataServiceAddress + "/IPosVision/v4/contactsodata/dataservice.svc/";

        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        customProgressDialog.delayedShow();

        String urlStr = serviceAddress + "Stores";

        // With no storeId the query lists all stores, and only reachability is reported.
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

                    // With storeId "5", an empty array adds the store-not-found line to the
                    // connection text and rows add the store-found line. A null reply replaces
                    // everything with the failure text.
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

                // Told through the listener, so the settings screen also hides its own spinner.
                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    listener.onError("No internet connection");
                else
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
            }
        }) ;
        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    public void testFiscalPrinterConnection(final Activity activity, final String ip, final OnRequestListener listener){

        String serviceAddress = "http://" + ip + "/cgi-bin/fpmate.cgi";

        final String safeUrl = Util.replaceURLIllegalCharacters(serviceAddress);

        // This request uses its own header map, with an XML Content-Type and none of the shared
        // tenant or Authorization headers.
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

                // Told through the listener, so the settings screen also hides its own spinner.
                if(error instanceof NoConnectionError || error instanceof NetworkError)
                    listener.onError("No internet connection");
                else
                    listener.onError(activity.getString(R.string.GeneralConnectionFailed));
            }
        }) {

            // The printer counts as reachable when it answers with HTTP 200
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

                // Volley's network layer reports status codes outside 200-299 as errors before
                // this runs, so false here comes only from other 2xx codes such as 204.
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

                // An envelope with no body element; the request only checks that the endpoint
                // answers.
                String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                        "</s:Envelope>";

                try {
                    return soap.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException e) {
                    // If the encoding name is not supported, the request goes out without a body.
                    return null;
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(gsonRequest);
    }

    /**
     * Tests a payment terminal by sending a real amount through WSExchangeAmount, as
     * sendElectronicPayment does, but with the data source, IP and terminal id given as arguments.
     * Success passes only the TransactionMessage text.
     */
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

    /**
     * Counts the current user's open jobs in the current store (EndTime null) by selecting only
     * JobId and counting the rows.
     */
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

                    // Timeouts are reported through onError with a localized text; connection
                    // errors only get the alert.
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

                    // Three rows in value give 3.
                    int result = obj.getJSONArray("value").length();
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the current user's open jobs in this store, with entrance goods, their companies and
     * the product containers expanded, ordered by Priority.
     */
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
                            // The jobs are forwarded as a List and not cached in State.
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

    /**
     * Starts a job by POSTing the request to Logistic/StartJob. A reply with a ResultCode other
     * than 0 is reported with its ResultMessage; 0 gives null under START_JOB.
     */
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

    /**
     * Saves a job through Logistic/SaveJob with the same ResultCode handling as startJob; success
     * is also reported as START_JOB.
     */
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

    /**
     * Loads all product container types. The listener gets null, tagged LOAD_JOBS.
     */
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
                            // A fixed-size view; see productContainerTypes.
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

    /**
     * Loads the detail rows of one entrance goods record; entranceGoodsId must not be null.
     */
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

    /**
     * Asks Logistic/Route for a picking route. A zero ResultCode passes the reply's Items on under
     * START_JOB; any other code passes its ResultMessage through onError.
     */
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

    /**
     * Handles the envelope from Logistic/GetJobDetails the same way as routePickingJob, but passes
     * JobDetails.
     */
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

    /**
     * Finds a location by its barcode and passes the first match, or null, under LOAD_LOCATIONS.
     */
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

    /**
     * Finds a product container by barcode, with its details and locations expanded, and passes
     * the first match or null under LOAD_LOCATIONS.
     */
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

    /**
     * Creates a job by POSTing it to the Jobs entity set. The created Job from the reply goes to
     * the listener under ADD_JOB.
     */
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

    /**
     * Looks up style info in the current store for every StyleId in containerDetails with one
     * query, and passes the rows as a List under LOAD_BARCODE_INFO.
     */
    public void loadContainerDetails(final Activity activity, List<ProductContainerDetail> containerDetails, final OnRequestListener listener)
    {
        // No details, no styles to look up (and no filter to build)
        if (containerDetails.isEmpty())
        {
            listener.onSuccessfulResponse(new ArrayList<WSBarcodeInfo>(), RequestType.LOAD_BARCODE_INFO);
            return;
        }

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
            // Each detail adds "StyleId eq <id> or ", so ids 1 and 2 build "(StyleId eq 1 or
            // StyleId eq 2 or ".
            styleIdFilter.append(String.format("StyleId eq %1$d or ", pcDetail.StyleId));
        }
        // The last four characters, the trailing " or ", are cut and the parenthesis closed:
        // "(StyleId eq 1 or StyleId eq 2)". With an empty list the builder would be just "(" and
        // the cut index negative, which is why the empty case returns earlier.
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

    /**
     * POSTs the request to Lots/GetLotsForProduct and passes the parsed result under LOAD_LOTS; an
     * empty body is a ClientError.
     */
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

    /**
     * Fetches the names of the available modules, stores them in the default shared preferences
     * under Settings.AVAILABLE_MODULES_KEY, and passes them as a List. context is used for the
     * preferences and activity for error messages; no dialog is shown.
     */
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
                // A reply that is not a JSON string array throws and reaches onError; nothing is
                // saved in that case.
                String[] result = gson.fromJson(response, String[].class);
                List<String> list = Arrays.asList(result);

                // Saved as a set, so duplicate names collapse and order is lost, while the
                // listener's list keeps both.
                editor.putStringSet(Settings.AVAILABLE_MODULES_KEY, new HashSet<>(Arrays.asList(result)));
                // commit writes synchronously, so the set is stored before the listener runs.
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

    /**
     * POSTs a barcode request to DecodeBarcode/DecodeBarcode. The parsed DecodeBarcodeResult goes
     * to the listener under DECODE_FISCAL_CODE.
     */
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
                    // ResultObject is read as a separate string and handed to the result to
                    // deserialize itself. A missing ResultObject throws JSONException, which gives
                    // a ParseError.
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

    /**
     * Loads the label types, or only the one whose IdLabelType equals filterValue, into
     * labelTypes.
     */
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
                // Cleared first, so the list holds exactly the latest reply; an empty reply leaves
                // it empty.
                this.labelTypes.clear();

                if(labelTypes.length > 0)
                {
                    this.labelTypes.addAll(Arrays.asList(labelTypes));
                }

                // Tagged LOAD_LOCATIONS; the types themselves are read from labelTypes.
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

    /**
     * POSTs to Labels/GetLabelForProduct and passes the parsed reply under SAVE_DOCUMENT; an empty
     * body is a ClientError.
     */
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

    /**
     * POSTs to FiscalOperations/CheckOpenDayClosure and passes the parsed
     * CheckOpenDayClosureResponse under SAVE_DOCUMENT.
     */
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

    /**
     * POSTs to FiscalOperations/CreateOpenDayClosure and passes the parsed DefaultResult under
     * SAVE_DOCUMENT. Its ResultCode is not checked here, so callers must inspect it.
     */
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

    /**
     * The tag passed with each onSuccessfulResponse, so a listener serving several calls can tell
     * them apart. Several tags are reused: LOAD_LOCATIONS, SAVE_DOCUMENT, START_JOB,
     * LOAD_MOVEMENTS and DECODE_FISCAL_CODE each come from more than one method, so the tag alone
     * does not always identify the call or its payload type.
     */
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

    /**
     * Gets the next progressive number for tableName in this store from
     * GetNextProgressiveAndIncrement and keeps it in newCreditNoteNumber. The listener gets the
     * raw DefaultResult under LOAD_LOCATIONS.
     */
    public void getNextProgressive(Activity callingActivity, String tableName, OnRequestListener onRequestListener){
        String baseUrl = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        CustomProgressDialog pDialog = new CustomProgressDialog(callingActivity, callingActivity.getString(R.string.StateLoading));
        pDialog.delayedShow();

        // tableName goes into a quoted literal as given, so store 3 with "CreditNotes" gives
        // ...?StoreId=3&TableName='CreditNotes'.
        String request = baseUrl + String.format("GetNextProgressiveAndIncrement?StoreId=%d&TableName='%s'", Settings.Instance.storeId, tableName);
        request = Util.replaceURLIllegalCharacters(request);

        GsonRequest<DefaultResult> gsObjRequest = new GsonRequest<DefaultResult>(request, DefaultResult.class, GETHeaders,
                response -> {
                    try {
                        pDialog.delayedDismiss();
                        newCreditNoteNumber = 1;
                        // ResultCode carries the number: 42 sets 42, while a negative code or a
                        // null reply keeps the fallback of 1.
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
                    // A failed call also resets the number to 1.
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

    /**
     * POSTs the voucher request to Vouchers/ValidateVoucher/1 and passes the parsed reply under
     * DECODE_FISCAL_CODE; an empty body is a ClientError.
     */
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

    /**
     * POSTs to Vouchers/CreateVoucher/1, with the same handling as validateVoucher.
     */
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
                    // Parsed straight from the body text, without a JSONObject step.
                    CreateVoucherResponse parsed = parser.parse(jsonString, CreateVoucherResponse.class);

                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(callingActivity).addToRequestQueue(gsObjRequest);
    }

    /**
     * Loads the enabled return reasons and appends them to returnProductReasons. An empty reply is
     * reported as onError(null).
     */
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

    /**
     * Loads the enabled discount causes and appends them to discountCauses, as
     * getReturnProductReasons does for reasons, with the same LOAD_LOCATIONS tag.
     */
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

    /**
     * Tells whether a scanned code starts the way a boarding pass barcode does.
     */
    public boolean IsBoardingPass(String code){
        // matches the leading "M<digit><SURNAME>/<NAME> <code> <code>" section of a boarding pass barcode
        Pattern regex = Pattern.compile("M\\d[A-Za-z]+/[A-Za-z]+\\s+[A-Za-z0-9]+ [A-Za-z]+");
        // code must not be null.
        Matcher matcher = regex.matcher(code);

        // lookingAt needs only the start of the text to match. So "M1DOE/JANE ABC123 XYZ..." gives
        // true, while "M1DOE/JANE" alone, or a surname containing a digit, gives false.
        return matcher.lookingAt();
    }

    /**
     * Stores the display's pixel width and height; it must run before getGridColumnCount.
     */
    public void getScreenResolution(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getGridColumnCount(Context context){
        // Devices that are neither tablets nor flagged isPAXDevice always get 3 columns.
        int gridColumnCount = 3; // default grid column count

        // Tablets and devices flagged isPAXDevice get one column per 245 pixels, using integer
        // division: a width of 1280 gives 5, and a width of 200 gives 0.
        if(DeviceUtils.isTablet(context) || Instance.isPAXDevice)
            gridColumnCount = Instance.screenWidth/245;

        return gridColumnCount;
    }

    /**
     * Puts the tenant id as X-Tenant into both header maps, replacing any earlier value; a null id
     * is stored as null.
     */
    public void setTenantHeaders(String tenantId_str){
        GETHeaders.put("X-Tenant", tenantId_str);
        POSTHeaders.put("X-Tenant", tenantId_str);
    }

    public void setBasicAuthHeader(){
        String clientAuthenticationCredentials_str = "API_USER:API_PASSWORD";
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] userCredByteArray = clientAuthenticationCredentials_str.getBytes();
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would split the header. The result has the form "Basic <base64 of user:password>".
        String basicAuth_str = "Basic " + Base64.encodeToString(userCredByteArray , Base64.NO_WRAP);

        GETHeaders.put("Authorization", basicAuth_str);
        POSTHeaders.put("Authorization", basicAuth_str);
    }

    /**
     * Returns null on a deserialized State, because beepPlayer is transient.
     */
    public BeepPlayer getBeepPlayer() {
        return beepPlayer;
    }

    /**
     * Throws NullPointerException when beepPlayer is null.
     */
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
        // A missing bitmap is logged as 0 bytes.
        Log.d("State", "TempBitmap size: " + (tempBitmap != null ? tempBitmap.getByteCount() : 0));
        Log.d("State", "TransactionId: " + transactionId);
        Log.d("State", "DefaultCurrencySymbol: " + defaultCurrencySymbol);
        Log.d("State", "DefaultCurrencyCode: " + defaultCurrencyCode);
    }

    /**
     * True only when a connectivity service exists, there is an active network, and that network
     * reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
}
