package com.torbedor.sls.util;

import org.json.JSONObject;

/** JSON access that never throws: failed puts are skipped, missing values read as null. */
public class JsonUtil {

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            // value not storable: skipped
        }
    }

    public static Object get(JSONObject json, String key) {
        return json == null || key == null ? null : json.opt(key);
    }
}
