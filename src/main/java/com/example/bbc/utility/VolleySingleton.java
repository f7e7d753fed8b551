/*
 * Keeps one process-wide instance that builds two Volley request queues on the application context
 * and reuses them. One is the app's general queue, which uses the optional static httpStack. The
 * other is for HTTPS requests to devices on the local network and has its own connection stack.
 * Callers get the instance through getInstance and then add requests; each queue is created on
 * first use and kept after that. The instance also hands out new loading dialogs for activities.
 */
package com.example.bbc.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.ipos.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The app's Volley request queues, made once on the application context.
 */
public class VolleySingleton {
    @SuppressLint("StaticFieldLeak")
    private static VolleySingleton instance;
    private final Context context;
    private RequestQueue requestQueue;
    private RequestQueue sslRequestQueue;
    /**
     * The HTTP stack of the app's queue; null (on a device) gives Volley's default. Tests on the
     * JVM set one there, whose HttpURLConnection refuses the PATCH verb.
     */
    public static BaseHttpStack httpStack;

    private VolleySingleton(Context context) {
        // Only the application context is stored, so the static instance holds no Activity and
        // later calls can come from any screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at the same time cannot build two instances; the
     * context passed on any later call is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // httpStack is read only here, when the queue is first built, so setting it afterwards
            // does not change an existing queue.
            requestQueue = Volley.newRequestQueue(context, httpStack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Queue for HTTPS devices on the local network (the cash machine), which answer with their own
     * self-signed certificate: every certificate and host name is accepted.
     */
    public void addToSSLRequestQueue(Request<?> request) throws KeyManagementException {
        // The queue is built on the first call; a KeyManagementException from setting up TLS
        // reaches the caller and no request is queued.
        getSSLRequestQueue().add(request);
    }

    private RequestQueue getSSLRequestQueue() throws KeyManagementException {
        if (sslRequestQueue == null) {
            TrustManager[] trustAllCertificates = new TrustManager[]{
                    new X509TrustManager() {
                        @SuppressLint("TrustAllX509TrustManager")
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @SuppressLint("TrustAllX509TrustManager")
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                // Wrapped so that callers handle a single checked exception type for every failure
                // in building the TLS context.
                throw new KeyManagementException(e);
            }
            sslContext.init(null, trustAllCertificates, new SecureRandom());
            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            HurlStack stack = new HurlStack(null, socketFactory) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> true);
                    }
                    return connection;
                }
            };
            // This is a separate queue rather than a change to the general one, so requests sent
            // through addToRequestQueue keep the default stack.
            sslRequestQueue = Volley.newRequestQueue(context, stack);
        }
        return sslRequestQueue;
    }

    /**
     * A new loading dialog for the activity; callers use delayedShow and delayedDismiss, so quick
     * requests never show it.
     */
    public CustomProgressDialog getProgressDialog(Activity activity) {
        // Each call builds a new dialog; none is cached or shared between activities.
        return new CustomProgressDialog(activity, activity.getString(R.string.StateLoading));
    }
}
