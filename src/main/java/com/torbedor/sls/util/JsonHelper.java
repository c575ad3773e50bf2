package com.torbedor.sls.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Puts for log properties that skip a null value. */
public class JsonHelper {

    public static void putString(JSONObject json, String key, String value) {
        if (json == null || key == null || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // a null key only; checked above
        }
    }
}
