package com.ap.android.trunk.sdk.ad.utils;

import com.ap.android.trunk.sdk.ad.HttpRequest;
import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;

import java.nio.charset.Charset;

/**
 * GET of a tracking or config address; the listener gets the body as a String.
 */
public class UrlRequest extends APRequest<Object> {

    public UrlRequest(String url, HttpRequest.Listener listener) {
        super(url, listener);
    }

    @Override
    protected Object parse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
