package com.torbedor.iReader.app;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Pages that asked for a login: each page address maps to the address to load once the user
 * has logged in. Cleared when the account logs out.
 */
public class UserCache {

    private static final ConcurrentHashMap<String, String> sLoginUrls = new ConcurrentHashMap<>();

    public static void putUrl(String url, String loginUrl) {
        if (!TextUtils.isEmpty(url)) {
            sLoginUrls.put(url, loginUrl == null ? url : loginUrl);
        }
    }

    public static boolean containsUrl(String url) {
        return url != null && sLoginUrls.containsKey(url);
    }

    public static String getLoginUrl(String url) {
        return url == null ? null : sLoginUrls.get(url);
    }

    /** The address to reload after the account changed: the login address if known, else url. */
    public static String getRefreshUrl(String url) {
        String login = getLoginUrl(url);
        return TextUtils.isEmpty(login) ? url : login;
    }

    public static void removeUrl(String url) {
        if (url != null) {
            sLoginUrls.remove(url);
        }
    }

    public static void clear() {
        sLoginUrls.clear();
    }
}
