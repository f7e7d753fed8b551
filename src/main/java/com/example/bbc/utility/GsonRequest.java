package com.example.bbc.utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose answer is read with Gson into T.
 * <p>
 * The default parsing accepts what the web service sends: an OData collection
 * {"value":[...]} for an array target, an OData service-operation scalar {"value":5} for
 * Integer/Boolean/String targets, and bare JSON arrays or objects (PromoEngine Web API). An empty
 * body (e.g. 204 after PATCH/DELETE) gives null. A String target also takes a body that is not
 * JSON as it is.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private static final String ODATA_VALUE = "value";

    private final Gson gson;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final String requestBody;

    /**
     * GET request.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, headers, listener, errorListener);
    }

    /**
     * Request without a body.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, null, headers, listener, errorListener);
    }

    /**
     * Request with a JSON body (null for none).
     */
    public GsonRequest(int method, String url, Class<T> clazz, JSONObject jsonRequest, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, jsonRequest, headers, Parser.responseGson, listener, errorListener);
    }

    /**
     * Request without a body whose answer is read with the given Gson.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Gson gson,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, null, headers, gson, listener, errorListener);
    }

    private GsonRequest(int method, String url, Class<T> clazz, JSONObject jsonRequest, Map<String, String> headers, Gson gson,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.gson = gson;
        this.listener = listener;
        // The body text is taken once, here. Changes made to jsonRequest after construction are
        // not sent.
        this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Without a body, Volley's own content type stays, so bodiless requests are not labelled
        // as JSON.
        return requestBody != null ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (requestBody == null) {
            // With no JSON body, Volley builds the body from getParams, which this class does not
            // override.
            return super.getBody();
        }
        try {
            return requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the parsed answer.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none.
            // An unknown charset ends in UnsupportedEncodingException and a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Whitespace alone also counts as empty, e.g. "\r\n". The listener then gets null, and
            // the cache headers still apply.
            if (json.trim().isEmpty()) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            return Response.success(parseBody(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    private T parseBody(String json) {
        JsonElement element;
        try {
            element = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            // e.g. an XML or plain text answer
            if (clazz == String.class) {
                // The text is returned exactly as decoded, untrimmed.
                return (T) json;
            }
            // Every other target gets the parse error, which parseNetworkResponse turns into a
            // ParseError.
            throw e;
        }

        // Unwrapping comes before the String branch, so a String target gets "abc" from
        // {"value":"abc"}.
        element = unwrapODataValue(element);

        if (clazz == String.class) {
            if (element.isJsonNull()) {
                return null;
            }
            // A primitive gives its text without JSON quotes, e.g. {"value":5} -> "5". An object
            // or array gives its JSON text.
            return (T) (element.isJsonPrimitive() ? element.getAsString() : element.toString());
        }
        return gson.fromJson(element, clazz);
    }

    /**
     * {"value": ...} is the OData wrapper of collections and of service-operation results. It is
     * taken off for array and scalar targets, and for an object target when "value" holds an
     * object and the rest are only OData annotations ("odata.metadata", ...).
     */
    private JsonElement unwrapODataValue(JsonElement element) {
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        if (!object.has(ODATA_VALUE)) {
            return element;
        }
        JsonElement value = object.get(ODATA_VALUE);

        // Only real arrays count here, so a List target (clazz == List.class) is not unwrapped.
        // Array and scalar targets take "value" even when other keys are present.
        if (clazz.isArray() || isScalar(clazz)) {
            return value;
        }
        // For an object target, a "value" holding an array or a primitive leaves the whole object
        // in place, so a model's own "value" field is still read.
        if (value.isJsonObject()) {
            for (String key : object.keySet()) {
                // Any other key makes "value" an ordinary field, e.g. {"value":{...},"Id":3} is
                // read whole.
                if (!key.equals(ODATA_VALUE) && !key.startsWith("odata.") && !key.startsWith("@odata.")) {
                    return element;
                }
            }
            return value;
        }
        return element;
    }

    private static boolean isScalar(Class<?> type) {
        // Number covers Integer, Long, Double, BigDecimal and the other boxed or big number types.
        return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class
                || Number.class.isAssignableFrom(type);
    }
}
