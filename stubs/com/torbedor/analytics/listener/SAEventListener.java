package com.torbedor.analytics.listener;

import org.json.JSONObject;

/** Stand-in for the Sensors Analytics SDK's event listener, which is not available here; the stand-in SDK never calls it. */
public interface SAEventListener {
    void trackEvent(JSONObject eventJson);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
