/*
 * Sends Volley's PATCH requests through a single java.net.http client that the stack owns, and
 * wraps the reply back into Volley's HttpResponse. Every other verb is handed to HurlStack
 * unchanged. The status, headers and body all come from the one blocking send call, so the calling
 * Volley thread waits for the whole reply.
 */
package com.example.bbc;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley's HurlStack for tests on the JVM, whose HttpURLConnection refuses the PATCH verb that
 * Android's accepts: PATCH requests go through java.net.http with the same verb, headers and body.
 */
public class JvmHttpStack extends HurlStack {

    /**
     * Pinned to HTTP/1.1 so the client never tries an HTTP/2 upgrade on a plain connection; one
     * instance serves every PATCH this stack sends.
     */
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Any verb but PATCH takes HurlStack's HttpURLConnection path as before.
        if (request.getMethod() != Request.Method.PATCH) {
            return super.executeRequest(request, additionalHeaders);
        }
        // Content-Type is taken from the request's body type, since HttpRequest sends no such
        // header on its own.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl()))
                .method("PATCH", HttpRequest.BodyPublishers.ofByteArray(request.getBody()))
                .header("Content-Type", request.getBodyContentType());
        // The request's own headers go first and Volley's additional ones after; header() appends,
        // so a name present in both is sent twice.
        request.getHeaders().forEach(builder::header);
        additionalHeaders.forEach(builder::header);
        try {
            java.net.http.HttpResponse<byte[]> response = client.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
            List<Header> headers = new ArrayList<>();
            // A header with several values becomes several Volley Headers, one for each value.
            response.headers().map().forEach((name, values) -> values.forEach(value -> headers.add(new Header(name, value))));
            return new HttpResponse(response.statusCode(), headers, response.body());
        } catch (InterruptedException e) {
            // executeRequest may only throw IOException or AuthFailureError, so an interrupted
            // send is wrapped as an IOException.
            throw new IOException(e);
        }
    }
}
