package net;

import java.util.Map;

/**
 * Query string of parameters that already carry their sign (added by PluginRely.addSignParam);
 * see UrlQuery.
 */
public class UrlSigner {

    public static String buildQuery(Map<String, String> params, String firstKey) {
        return UrlQuery.buildQuery(params, firstKey);
    }

    public static String sign(Map<String, String> params, String firstKey) {
        return UrlQuery.buildQuery(params, firstKey);
    }
}
