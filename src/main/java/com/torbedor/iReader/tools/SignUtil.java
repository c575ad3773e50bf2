package com.torbedor.iReader.tools;

import java.util.Map;

/**
 * Request signing: an MD5 over the text and the key, sent as "sign".
 */
public class SignUtil {

    /** The URL with "&sign=" appended. */
    public static String sign(String url, String key) {
        if (url == null) {
            return null;
        }
        return url + "&sign=" + MD5.getMD5(url + (key == null ? "" : key));
    }

    /** Sorted, URL-encoded "k=v&..." with the sign of the sorted raw string appended. */
    public static String buildParams(Map<String, String> params, String key) {
        String sorted = Util.getSortedParamStr(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new java.util.TreeMap<String, String>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(Util.urlEncode(entry.getValue())).append('&');
        }
        sb.append("sign=").append(MD5.getMD5(sorted + (key == null ? "" : key)));
        return sb.toString();
    }
}
