/*
 * Parses the discover list answer into LineItemData rows, and rejects any answer whose code is not
 * 0 before the body is read.
 */
package com.torbedor.iReader.discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The discover list: {"code":0,"msg":"","body":{"items":[LineItemData...]}}; a code other than 0
 * throws JSONCodeException with the message.
 */
public class DiscoverData {

    public final ArrayList<LineItemData> items = new ArrayList<>();

    public DiscoverData(String json) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(json);
        // A missing code defaults to -1, so an answer without one is treated as a failure, not as
        // success.
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg", ""));
        }
        JSONObject body = root.optJSONObject("body");
        // A missing body or items array leaves the list empty rather than failing.
        JSONArray array = body == null ? null : body.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not an object gives null from optJSONObject, and parse returns
                // null for it, so it is skipped; items can therefore be shorter than the array.
                LineItemData item = LineItemData.parse(array.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }
}
