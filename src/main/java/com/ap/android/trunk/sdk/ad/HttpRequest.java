package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;

/**
 * Callback types of the ad module's requests.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    /** Request events; success receives the response text. */
    public interface Listener extends APRequest.Callback<Object> {
    }
}
