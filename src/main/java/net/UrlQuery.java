/*
 * Builds the query string for request parameters. buildQuery writes the firstKey pair first, then
 * the rest from a TreeMap copy in key order, each through append and encode.
 */
package net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a URL query string ("k1=v1&k2=v2", values URL-encoded) from request parameters: the pair
 * named by firstKey comes first, the others follow sorted by name.
 */
public class UrlQuery {

    public static String buildQuery(Map<String, String> params, String firstKey) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // For example, {b=2, a=1, sign=x} with firstKey "sign" gives "sign=x&a=1&b=2". If firstKey
        // is null or absent, all pairs simply go in key order.
        if (firstKey != null && params.containsKey(firstKey)) {
            append(sb, firstKey, params.get(firstKey));
        }
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals(firstKey)) {
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    public static String toQueryString(Map<String, String> params, String firstKey) {
        return buildQuery(params, firstKey);
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        // Only the value is URL-encoded; the key is written as given. A null value leaves "key=".
        sb.append(key).append('=').append(encode(value));
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
