package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * Answer of a JSON request. Loaders call onResult (or onFail); a listener overrides onResult or
 * onSuccess, whichever it was written for.
 */
public interface JsonResultListener {
    void onFail();

    default void onResult(JSONObject json) {
        onSuccess(json);
    }

    default void onSuccess(JSONObject json) {
    }
}
