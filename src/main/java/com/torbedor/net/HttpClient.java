package com.torbedor.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens plain HTTP connections for the video cache: HEAD requests and byte-range GETs. */
public class HttpClient {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** A connection for method; start/end >= 0 ask for that byte range (both inclusive). */
    public HttpURLConnection open(String url, String method, long start, long end) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        if (start >= 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        return connection;
    }
}
