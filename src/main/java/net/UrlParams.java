package net;

import java.util.Map;

/**
 * Query string of request parameters; see UrlQuery.
 */
public class UrlParams {

    public static String toQueryString(Map<String, String> params, String firstKey) {
        return UrlQuery.buildQuery(params, firstKey);
    }
}
