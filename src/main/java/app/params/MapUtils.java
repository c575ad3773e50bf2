/*
 * Pairs keys[i] with values[i] up to the shorter array, so keys {a,b,c} with values {1,2} give
 * {a=1, b=2}. A later duplicate key overwrites the earlier one.
 */
package app.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a map from parallel key and value arrays.
 */
public class MapUtils {

    public static Map<String, Object> toMap(String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        if (keys == null || values == null) {
            return map;
        }
        int n = Math.min(keys.length, values.length);
        for (int i = 0; i < n; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
