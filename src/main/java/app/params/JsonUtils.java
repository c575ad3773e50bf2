/*
 * Converts recursively: toMap walks the keys, and toValue sends nested objects back to toMap and
 * arrays to toList. Any depth ends up as HashMaps and ArrayLists.
 */
package app.params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSONObject into plain maps and lists (nested objects and arrays included).
 */
public class JsonUtils {

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // A null object gives an empty map, not null.
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL becomes a real null, so a key holding JSON null stays in the map with a
        // null value. Numbers, strings and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
