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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.ProducerView;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {

    public static State Instance = new State();

    public List<ProductFamily> productFamilies;
    public List<ProductSubfamily> productSubfamilies;
    public List<WSProductView> products;
    public List<ProductImage> productImages;
    public List<TileMenuCategories> tileMenuCategories;

    private final Map<String, String> GETHeaders;
    public final Map<String, String> POSTHeaders;

    // Quotes inside an OData string literal are written as two quotes
    private static String escapeODataString(String value) {
        return value.replace("'", "''");
    }

    // Get all entities of type TileMenuCategories
    public void loadTileMenuCategories(final Activity activity, String keyword, final OnRequestListener onRequestListener) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String filterQuery = "?$orderby=Name";
        if (keyword != null && !keyword.isEmpty()) {
            filterQuery += " and ((substringof('" + escapeODataString(keyword) + "',Name)";
        }

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "TileMenuCategories" + filterQuery);

        GsonRequest<TileMenuCategories[]> request = new GsonRequest<>(
                URL,
                TileMenuCategories[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

                        tileMenuCategories.clear();
                        tileMenuCategories.addAll(Arrays.asList(response));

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
        String filterQuery = "?$orderby=Name";
        if (keyword != null && !keyword.isEmpty()) {
            filterQuery += " and ((substringof('" + escapeODataString(keyword) + "',Name)";
        }
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductFamilies" + filterQuery);


        GsonRequest<ProductFamily[]> request = new GsonRequest<>(
                URL,
                ProductFamily[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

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
        String filterQuery = (keyword != null && !keyword.isEmpty()) ? " and ((substringof('" + escapeODataString(keyword) + "',Name)" : "";
        String complexQuery = "?$filter=ProductFamilyId eq " + productFamilyId.toString() + "&$orderby=Name" + filterQuery;
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductSubfamilies" + complexQuery);

        GsonRequest<ProductSubfamily[]> request = new GsonRequest<>(
                URL,
                ProductSubfamily[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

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
        String storeIdQuery = getStoreIdString(activity);
        String complexQuery = "?$select=ProductId,Code,ImageIcon,Name,SalePrice&$orderby=" + orderBy + "&$top=" + top.toString() +
                "&$skip=" + skip.toString() + "&$filter=StoreId eq " + storeIdQuery;


        if (productFamilyId != null) {
            complexQuery = complexQuery + " and ProductFamilyId eq " + productFamilyId.toString();
        }
        if (productSubfamilyId != null) {
            complexQuery = complexQuery + " and ProductSubfamilyId eq " +
                    productSubfamilyId.toString();
        }
        if (grouppingKey != null) {
            complexQuery = complexQuery + " and GrouppingKey eq " + "'" + escapeODataString(grouppingKey) + "'";
        }else{
            complexQuery = complexQuery + " and startswith(GrouppingKey, 'S')";
        }
        if (stringToFind != null && columnName != null) {
            if (columnName == "DefaultBarcode" || columnName == "Code") {
                complexQuery = complexQuery + " and " + columnName + " eq " + "'" + escapeODataString(stringToFind) + "'";
            } else {
                complexQuery = complexQuery + " and (substringof('" + escapeODataString(stringToFind) + "'," +
                        columnName + "))";
            }
        }

        if (selectedProducers != null) {
            if (selectedProducers.size() > 0) {
                complexQuery = complexQuery + " and (";
                boolean isFirst = true;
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
                        if (skip == 0) {
                            products.clear();
                        }
                        products.addAll(Arrays.asList(response));
                        onRequestListener.onSuccessfulResponse((response.length > 0), RequestType.LOAD_PRODUCTS);
                    } catch (Exception error) {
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

    public void loadProducersView(final Activity activity, Integer productFamilyId, Integer productSubfamilyId, String filterString, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String complexQuery = "";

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

    public void loadProductImages(final Activity activity, String productId, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
        progressDialog.delayedShow();

        String complexQuery = "?$filter=ProductId eq " + "'" + escapeODataString(productId) + "'";
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ProductImages" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<ProductImage[]> request = new GsonRequest<>(
                URL, ProductImage[].class, this.GETHeaders,
                response -> {
                    try {
                        progressDialog.delayedDismiss();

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

    public void loadBarcodeInfo(final Activity activity, String productId, final OnRequestListener onRequestListener) {
        new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/contactsodata/dataservice.svc/";
        String storeIdQuery = getStoreIdString(activity);
        String complexQuery = "?$top=1&$filter=StoreId eq " + storeIdQuery + " and ProductId eq " + "'" + escapeODataString(productId) + "'";
        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "WSStyleInfo" + complexQuery);

        //Request for a simple JSON response from the provided URL
        GsonRequest<WSBarcodeInfo[]> request = new GsonRequest<>(
                URL, WSBarcodeInfo[].class, this.GETHeaders,
                response -> {
                    try {
                        WSBarcodeInfo barcodeInfo = (response.length > 0) ? response[0] : null;
                        onRequestListener.onSuccessfulResponse(barcodeInfo, RequestType.LOAD_BARCODE_INFO);
                    } catch (Exception error) {
                        Log.e("State", "onResponse: Load barcode info retrieve error", error);
                        onRequestListener.onError(error.getMessage());
                    }
                }, error -> {
            Log.e("State", "onErrorResponse: Load barcode info error", error);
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

        String complexQuery = "?$top=1&$filter=StoreId eq " + storeIdQuery;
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
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // Always use a 60 second timeout without retries
                return super.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void applyPromoEngine(Activity activity, final ShoppingCartListener recalculatedShoppingCart, final PromoShoppingCart promoShoppingCart, final OnRequestListener onRequestListener) {
        String serviceBasePath = "http://" + Settings.Instance.dataServiceURL + "/IPosVision/v4/PromoEngine/api/";
        JSONObject jsonShoppingCart;
        try {
            jsonShoppingCart = new JSONObject(Parser.parse(promoShoppingCart));
        }catch(Exception error){
            onRequestListener.onError(error.getMessage());
            return;
        }

        new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));

        String URL = Util.replaceURLIllegalCharacters(serviceBasePath + "ShoppingCart" );

        //Request for a simple JSON response from the provided URL
        GsonObjectRequest<PromoShoppingCart> request = new GsonObjectRequest<PromoShoppingCart>(Request.Method.POST, URL, jsonShoppingCart, PromoShoppingCart.class, this.POSTHeaders,
                response -> {
                    try {
                        recalculatedShoppingCart.onRecalculateListener(onRequestListener, response);
                    } catch (Exception error) {
                        onRequestListener.onError(error.getMessage());
                }
            }, error -> {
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
                    if (jsonString.isEmpty()) // PromoShoppingCart is null
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    JSONObject jsonShoppingCart = new JSONObject(jsonString);
                    if(jsonShoppingCart.isNull("ShoppingCart")) // PromoShoppingCart is null
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    return Response.success((PromoShoppingCart) new Parser<>().parse(jsonShoppingCart.get("ShoppingCart").toString(), PromoShoppingCart.class), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

}
