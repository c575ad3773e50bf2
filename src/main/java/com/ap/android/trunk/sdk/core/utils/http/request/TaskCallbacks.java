/*
 * Adapts an app TaskCallback to APRequest.Callback by forwarding each of the five events
 * unchanged, for the request classes of this package.
 */
package com.ap.android.trunk.sdk.core.utils.http.request;

import http.TaskCallback;

/**
 * Lets the app's TaskCallback receive an APRequest's events.
 */
final class TaskCallbacks {

    static <T> APRequest.Callback<T> wrap(final TaskCallback<T> callback) {
        // A null callback yields null, which APRequest checks before every event, so the request
        // runs with no listener.
        if (callback == null) {
            return null;
        }
        return new APRequest.Callback<T>() {
            @Override
            public void before() {
                callback.before();
            }

            @Override
            public void success(T result) {
                callback.success(result);
            }

            @Override
            public void error(String msg) {
                callback.error(msg);
            }

            @Override
            public void after() {
                callback.after();
            }

            @Override
            public void cancel() {
                callback.cancel();
            }
        };
    }
}
