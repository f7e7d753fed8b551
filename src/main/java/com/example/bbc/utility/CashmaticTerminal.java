/*
 * Drives a cash terminal's HTTP API through Volley's SSL request queue. A login stores a bearer
 * token, and every later request sends it as its Authorization header, so a login must succeed
 * before payment, cancel or status calls. The blocking methods wait on a RequestFuture for 5 to 15
 * seconds and must run off the thread that delivers Volley responses. The Async and Get methods
 * return at once and report through callbacks, and the Get methods also cache the replies in the
 * public transaction fields.
 */
package com.example.bbc.utility;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.example.bbc.dataModels.CashmaticLastTransactionResponse;
import com.example.bbc.dataModels.CashmaticResponse;
import com.example.bbc.dataModels.CashmaticTransactionResponse;
import com.example.bbc.interfaces.CashmaticCancelTransactionCallback;
import com.example.bbc.interfaces.CashmaticLastTransactionCallback;
import com.example.bbc.interfaces.CashmaticTransactionCallback;

import java.security.KeyManagementException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class CashmaticTerminal {

    /**
     * Starts empty, which isLoggedIn reads as logged out; only a reply with code 0 from Login,
     * LoginAndExchangeAmount or RenewToken replaces it.
     */
    private String bearerToken = "";
    private final String username;
    private final String password;
    private final String url;

    /**
     * Set by GetLastTransaction, which also clears activeTransactionInfo; activeTransactionInfo
     * itself is set by GetActiveTransaction.
     */
    public CashmaticLastTransactionResponse lastTransactionInfo;
    public CashmaticTransactionResponse activeTransactionInfo;

    public CashmaticTerminal(String username, String password, String url) {

        this.username = username;
        this.password = password;
        this.url = url;
    }

    /**
     * Posts the credentials and blocks for up to 10 s. A reply with code 0 stores data.token as
     * the bearer token, and a timeout or malformed reply becomes a RuntimeException. An
     * interrupted wait or an ExecutionException returns without changing the token.
     */
    public void Login(Context context) throws Exception {
        String newUrl = this.url + "/api/user/Login";

        // Post params to be sent to the server
        JSONObject jsonBody = new JSONObject() {};

        try {
            jsonBody.put("username", this.username);
            jsonBody.put("password", this.password);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future is registered only as the success listener, and an HTTP error goes to the
        // logging listener instead. The future then never completes, so the caller sees a
        // TimeoutException after 10 s.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, newUrl, jsonBody, future, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CashmaticLogin", error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Unlike the other requests, login sends no Authorization header.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        try {
            JSONObject jo = future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.
            int statusCode = jo.getInt("code");

            // Code 0 means success. Any other value propagates as a checked Exception with the
            // server's message, since no catch below matches a plain Exception.
            if (statusCode != 0)
            {
                throw new Exception(jo.getString("message"));
            } else {
                this.bearerToken = jo.getJSONObject("data").getString("token");

            }

        } catch (InterruptedException | ExecutionException e) {
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs the same login as Login but also sends the current token, then on success calls
     * ExchangeAmount on the same thread. The caller can therefore block for up to 10 s for login
     * plus 5 s for the payment start. Timeouts and JSON errors are rethrown here as checked
     * Exceptions, and RuntimeExceptions from ExchangeAmount pass through unchanged.
     */
    public void LoginAndExchangeAmount(Context context, int amount) throws Exception {
        String newUrl = this.url + "/api/user/Login";

        // Post params to be sent to the server
        JSONObject jsonBody = new JSONObject() {};

        try {
            jsonBody.put("username", this.username);
            jsonBody.put("password", this.password);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // As in Login, HTTP errors are only logged, so they surface as a 10 s timeout.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, newUrl, jsonBody, future, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CashmaticLogin", error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // getHeaders runs when Volley sends the request, so the token held at that moment
                // is used.
                headers.put("Authorization", bearerToken);
                return headers;
            }
        };

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        try {
            // A reply without a code field throws JSONException, which is rethrown below as a
            // checked Exception.
            JSONObject jo = future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.
            int statusCode = jo.getInt("code");

            if (statusCode != 0)
            {
                throw new Exception(jo.getString("message"));
            } else {
                this.bearerToken = jo.getJSONObject("data").getString("token");
                this.ExchangeAmount(context, amount);
            }

        } catch (InterruptedException | ExecutionException e) {
        } catch (TimeoutException | JSONException e) {
            throw new Exception(e);
        }
    }

    /**
     * Asks the server for a fresh token using the current one and blocks for up to 15 s. Here the
     * future is both the success and the error listener, so an HTTP error arrives as an
     * ExecutionException. That error, a nonzero code and a malformed reply all end up wrapped in
     * RuntimeException, while an interruption returns quietly.
     */
    public void RenewToken(Context context) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        String newUrl = this.url + "/api/user/RenewToken";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, newUrl, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", bearerToken);
                return headers;
            }
        };

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        try {
            JSONObject jo = future.get(15, TimeUnit.SECONDS); // Blocks for at most 15 seconds.
            int statusCode = jo.getInt("code");

            if (statusCode != 0)
            {
                throw new Exception(jo.getString("message"));
            } else {
                // The future has already completed, so this second get returns the same reply at
                // once.
                JSONObject response = future.get(15, TimeUnit.SECONDS);
                this.bearerToken = response.getJSONObject("data").getString("token");
            }

        } catch (InterruptedException e) {
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues the cancel request and returns immediately. The callback runs only on a successful
     * reply; connection and network errors are dropped and other errors are only logged.
     */
    public void CancelTransactionAsync(Context context, CashmaticCancelTransactionCallback callback) {
        String newUrl = this.url + "/api/transaction/CancelPayment";

        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Content-Type", "application/json");
        // The token is copied into the header map now, so a token renewed before the request is
        // sent is not used. The JsonObjectRequest-based methods read the token at send time
        // instead.
        mapHeaders.put("Authorization", this.bearerToken);

        RequestFuture<CashmaticResponse> future = RequestFuture.newFuture();
        GsonObjectRequest req = new GsonObjectRequest<CashmaticResponse>(Request.Method.POST, newUrl, null, CashmaticResponse.class, mapHeaders, new Response.Listener<CashmaticResponse>() {
            @Override
            public void onResponse(CashmaticResponse response) {
                callback.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    // Connection errors are ignored
                } else {
                    Log.e("Cashmatic", "CancelPayment failed", error);
                }
            }
        });


        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Blocking version of the cancel. The callback runs first and the future is completed after
     * it, so the callback has finished before the caller resumes, after at most 5 s.
     */
    public void CancelTransaction(Context context, CashmaticCancelTransactionCallback callback) throws Exception {
        String newUrl = this.url + "/api/transaction/CancelPayment";

        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Content-Type", "application/json");
        mapHeaders.put("Authorization", this.bearerToken);

        RequestFuture<CashmaticResponse> future = RequestFuture.newFuture();
        GsonObjectRequest req = new GsonObjectRequest<CashmaticResponse>(Request.Method.POST, newUrl, null, CashmaticResponse.class, mapHeaders, new Response.Listener<CashmaticResponse>() {
            @Override
            public void onResponse(CashmaticResponse response) {
                    callback.onSuccessResponse(response);
                    future.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection and network errors never reach the future, so the caller sees them as
                // a timeout, rethrown as RuntimeException. Other HTTP errors become an
                // ExecutionException, which the last catch wraps in a checked Exception.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    // Connection errors are ignored
                } else {
                    future.onErrorResponse(error);
                }
            }
        });

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        try {
            CashmaticResponse response = future.get(5, TimeUnit.SECONDS); // Blocks for at most 5 seconds.

            // A nonzero code throws inside the try, so the final catch wraps it once more and the
            // caller's Exception has this one as its cause.
            if (response.code != 0)
            {
                throw new Exception(response.message);
            }

        } catch (InterruptedException e) {
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Queues a request for the terminal's last transaction. On success it clears
     * activeTransactionInfo, caches the reply in lastTransactionInfo and then calls the callback,
     * all on Volley's delivery thread.
     */
    public void GetLastTransaction(Context context, CashmaticLastTransactionCallback callback) {
        String newUrl = this.url + "/api/device/LastTransaction";

        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Content-Type", "application/json");
        mapHeaders.put("Authorization", this.bearerToken);

        GsonObjectRequest req = new GsonObjectRequest<CashmaticLastTransactionResponse>(Request.Method.POST, newUrl, null, CashmaticLastTransactionResponse.class, mapHeaders, new Response.Listener<CashmaticLastTransactionResponse>() {
            @Override
            public void onResponse(CashmaticLastTransactionResponse response) {
                activeTransactionInfo = null;
                lastTransactionInfo = response;
                callback.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    // Connection errors are ignored
                } else {
                    // Handle other errors
                    Log.e("Cashmatic", "LastTransaction failed", error);
                }
            }
        });


        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls the transaction in progress. Each successful reply overwrites activeTransactionInfo
     * before the callback runs, and errors produce no callback.
     */
    public void GetActiveTransaction(Context context, CashmaticTransactionCallback callback) {
        if (this.bearerToken == null) return;

        String newUrl = this.url + "/api/device/ActiveTransaction";

        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Content-Type", "application/json");
        mapHeaders.put("Authorization", this.bearerToken);

        GsonObjectRequest req = new GsonObjectRequest<CashmaticTransactionResponse>(Request.Method.POST, newUrl, null, CashmaticTransactionResponse.class, mapHeaders, new Response.Listener<CashmaticTransactionResponse>() {
            @Override
            public void onResponse(CashmaticTransactionResponse response) {
                activeTransactionInfo = response;
                callback.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    // Connection errors are ignored
                } else {
                    error.getMessage();
                }
            }
        });

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a payment for amount with queueAllowed false and returns once the request is queued,
     * without waiting for or inspecting the terminal's reply.
     */
    public void ExchangeAmountAsync(Context context, int amount) {
        String newUrl = this.url + "/api/transaction/StartPayment";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("amount", amount);
            jsonBody.put("queueAllowed", false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, newUrl, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", bearerToken);
                return headers;
            }
        };

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a payment and blocks for up to 5 s. A nonzero code throws a RuntimeException carrying
     * the server's message, and HTTP errors and timeouts are wrapped in RuntimeException. An
     * interrupted wait returns normally.
     */
    public void ExchangeAmount(Context context, int amount) {
        String newUrl = this.url + "/api/transaction/StartPayment";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("amount", amount);
            jsonBody.put("queueAllowed", false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, newUrl, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", bearerToken);
                return headers;
            }
        };

        try {
            VolleySingleton.getInstance(context).addToSSLRequestQueue(req);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        try {
            JSONObject jo = future.get(5, TimeUnit.SECONDS); // Blocks for at most 5 seconds.
            int statusCode = jo.getInt("code");

            if (statusCode != 0)
            {
                throw new RuntimeException(jo.getString("message"));
            }

        } catch (InterruptedException e) {
        } catch (ExecutionException | TimeoutException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True once any token has been stored; no request is made and the token's validity is not
     * checked.
     */
    public boolean isLoggedIn() {
        return !Objects.equals(this.bearerToken, "");
    }

}
