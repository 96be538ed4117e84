// Stand-in for the maker's HTTP library: one built request, sent with the JDK's HttpURLConnection.
package com.transsion.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.transsion.http.impl.HttpCallbackImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class RequestCall {

    static final String TAG = "HttpClient";

    /** Requests run here, never on the caller's thread. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-request");
        thread.setDaemon(true);
        return thread;
    });

    final String method;
    final String url;
    final String contentType;
    final byte[] body;
    final Object tag;
    final SSLSocketFactory sslSocketFactory;
    final boolean log;
    final String pathname;

    public RequestCall(String method, String url, String contentType, byte[] body, Object tag,
                       SSLSocketFactory sslSocketFactory, boolean log, String pathname) {
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.body = body;
        this.tag = tag;
        this.sslSocketFactory = sslSocketFactory;
        this.log = log;
        this.pathname = pathname;
    }

    /**
     * Sends the request on a background thread and calls back on the main thread: onSuccess for a
     * 2xx answer, onFailure with the code and error body for any other answer, and onFailure with
     * code 0 and the exception when no answer came.
     */
    public void execute(final HttpCallbackImpl callback) {
        EXECUTOR.execute(() -> {
            int code = 0;
            byte[] answer = null;
            Throwable error = null;
            try {
                HttpURLConnection connection = open();
                try {
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(body.length);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    code = connection.getResponseCode();
                    answer = readAll(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    if (code < 200 || code >= 300) {
                        error = new IOException("HTTP " + code + " " + connection.getResponseMessage());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            if (log) {
                Log.d(TAG, method + " " + url + (body == null ? "" : " " + new String(body, StandardCharsets.UTF_8))
                        + " -> " + code + " " + (answer == null ? error : new String(answer, StandardCharsets.UTF_8)));
            }
            final int statusCode = code;
            final byte[] responseBody = answer;
            final Throwable failure = error;
            onMain(() -> {
                if (failure == null) {
                    callback.onSuccess(statusCode, responseBody);
                } else {
                    callback.onFailure(statusCode, responseBody, failure);
                }
            });
        });
    }

    HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        return connection;
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
