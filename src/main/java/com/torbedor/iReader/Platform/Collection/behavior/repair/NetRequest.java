/*
 * Sends one HTTP POST and blocks the caller until it finishes, so it belongs off the main thread.
 * The body is the byte array from setBody if one was set, otherwise the added params, encoded
 * again on each attempt. post loops over attempts 0 to retryCount and returns the first response
 * that arrives, whatever its status; only an IOException leads to another try. Params keep their
 * insertion order through the LinkedHashMap.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking form POST for event upload. The body is either the added params, URL-encoded, or a
 * prebuilt byte body (sent gzip-labelled when gzip is enabled). IO errors are retried up to the
 * given number of extra attempts.
 */
public class NetRequest {

    private static final int TIMEOUT_MS = 15000;

    private final int retryCount;
    private final Map<String, String> params = new LinkedHashMap<>();
    private byte[] body;
    private boolean gzipEnabled;

    public NetRequest(int retryCount) {
        // A negative count becomes 0, so at least one attempt is always made; a count of 2 allows
        // up to 3 attempts.
        this.retryCount = Math.max(0, retryCount);
    }

    public void addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** Returns null when every attempt failed with an IO error. */
    public NetResponse post(String url) {
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                // An HTTP error status such as 500 comes back as a response, not an exception, so
                // it is returned without a retry.
                return doPost(url);
            } catch (IOException e) {
                // try again
            }
        }
        return null;
    }

    private NetResponse doPost(String url) throws IOException {
        byte[] data = body != null ? body : encodeParams();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This only sets the header; the data is written exactly as given, with no compression
            // here.
            if (gzipEnabled) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // A fixed length sends a Content-Length header and lets the connection stream the
            // bytes without buffering them first.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // For status 400 and above getInputStream would throw, so the error stream is read
            // instead; it can be null, which gives an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new NetResponse(code, in == null ? "" : readAll(in));
        } finally {
            // Runs on success and on an exception, so each attempt releases its connection before
            // a retry.
            conn.disconnect();
        }
    }

    private byte[] encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            // Null values become empty. Example: a="x y" and b=null encode as "a=x+y&b=".
            sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // The reply is always decoded as UTF-8, whatever charset the server names.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
