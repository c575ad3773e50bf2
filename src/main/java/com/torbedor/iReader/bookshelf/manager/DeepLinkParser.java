package com.torbedor.iReader.bookshelf.manager;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads the app's own deep links (djireader://..., djireadertf://... from ads and the desktop
 * widget, androiddjireader://...).
 */
public class DeepLinkParser {

    private static final String[] SCHEMES = {"djireader", "djireadertf", "androiddjireader"};

    private DeepLinkParser() {
    }

    public static boolean isSchemeSupported(String scheme) {
        if (scheme == null) {
            return false;
        }
        String lower = scheme.toLowerCase(Locale.ROOT);
        for (String s : SCHEMES) {
            if (s.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    /** The path of the link ("/readbook"), or null. */
    public static String getPathOf(Uri uri) {
        return uri == null ? null : uri.getPath();
    }

    /** A query parameter of a hierarchical link, or null. */
    public static String getQueryParam(Uri uri, String name) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        try {
            return uri.getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the launch source of a deep link start into the start event: a QR code or a "tf_"
     * campaign for /readbook links, otherwise a link start; and the link itself.
     */
    public static void fillSensorsParams(JSONObject obj, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        String source = "链接启动";
        if ("/readbook".equals(getPathOf(uri))) {
            String launchType = getQueryParam(uri, "launchType");
            if ("qr".equals(launchType)) {
                source = "二维码启动";
            } else if (launchType != null && launchType.startsWith("tf_")) {
                source = launchType;
            }
        }
        try {
            obj.put("start_source", source);
            if (uri != null) {
                obj.put("scheme_url", uri.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
