package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.net.Uri;

import com.torbedor.iReader.Entrance.IntentLauncher;

/** The app's own link schemes, as the launch router sees them. */
public class SchemeManager {

    public static boolean isAppScheme(String scheme) {
        return DeepLinkParser.isSchemeSupported(scheme);
    }

    /** Opens the page the link names (see IntentLauncher). */
    public static void handleScheme(Activity activity, Uri uri) {
        IntentLauncher.open(activity, uri);
    }
}
