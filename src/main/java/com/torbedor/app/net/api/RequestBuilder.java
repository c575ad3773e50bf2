package com.torbedor.app.net.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address and headers of a request, which a DownloadCallback may adjust before it is sent.
 */
public class RequestBuilder {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
