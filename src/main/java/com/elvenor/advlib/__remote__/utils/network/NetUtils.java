/*
 * Sends every SDK call to the ad server over HttpURLConnection, as a form-encoded POST when there
 * are params and a plain GET otherwise, and turns any failure into a null result instead of an
 * exception. request and requestBytes block the calling thread, while asyncRequest and
 * AsyncRcvReport run the same call on the shared request executor and discard the response.
 */
package com.elvenor.advlib.__remote__.utils.network;

import android.content.Context;
import android.net.Uri;

import com.elvenor.advlib.__remote__.ui.incite.TraceRcvBean;
import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Every request of the SDK to the ad server. The server's base URL is the system property
 * advlib.server.
 */
public class NetUtils {
    private static final String DEFAULT_SERVER = "http://api.adres.example";

    public static String getServer() {
        // When set, the system property replaces the built-in base for every relative path.
        return System.getProperty("advlib.server", DEFAULT_SERVER);
    }

    /**
     * Posts params form-encoded to a path of the server (or to a full URL) and returns the body, or
     * null when the request fails.
     */
    public static String request(String pathOrUrl, Map<String, String> params) {
        byte[] body = requestBytes(pathOrUrl, params);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public static byte[] requestBytes(String pathOrUrl, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Anything starting with http is used as a full URL; any other path is appended to the
            // base, so "/ads" becomes the base followed by "/ads".
            String url = pathOrUrl.startsWith("http") ? pathOrUrl : getServer() + pathOrUrl;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // It waits at most 5 s to connect and 10 s for each read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // With null or empty params nothing is written, so the connection sends a GET.
            if (params != null && !params.isEmpty()) {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = conn.getOutputStream()) {
                    // Uri.Builder percent-encodes each key and value, giving a body such as
                    // a=1&b=x%20y.
                    os.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including 204, gives null, just like a failure.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            LogMan.i("NetUtils", "request failed: " + pathOrUrl + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops when read returns -1 at end of stream; with a non-empty buffer read never
        // returns 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void asyncRequest(final String pathOrUrl, final Map<String, String> params) {
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                request(pathOrUrl, params);
            }
        });
    }

    /**
     * Sends a report of category op with the ad's trace fields and params, off the main thread.
     */
    public static void AsyncRcvReport(Context context, TraceRcvBean traceRcvBean, String op, Map<String, String> params) {
        // toMap builds a new map on each call, so adding op and params leaves the bean alone; a
        // params key equal to a trace field or op replaces it.
        Map<String, String> report = traceRcvBean.toMap();
        report.put("op", op);
        if (params != null) {
            report.putAll(params);
        }
        // Fire and forget: the response is read and then dropped.
        asyncRequest("/rcv", report);
    }
}
