package com.ap.android.trunk.sdk.core.utils.http.request;

import java.nio.charset.Charset;

import http.TaskCallback;

/**
 * GET whose response body is read as UTF-8 text.
 */
public class SimpleGetRequest extends APRequest<String> {

    public SimpleGetRequest(String url, final TaskCallback<String> callback) {
        super(url, TaskCallbacks.wrap(callback));
    }

    @Override
    protected String parse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
