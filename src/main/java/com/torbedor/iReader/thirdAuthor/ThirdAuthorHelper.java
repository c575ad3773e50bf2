package com.torbedor.iReader.thirdAuthor;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Pages that start a third-party authorization (url parameter "thirdAuth") are remembered; once
 * the authorization is back (refresh()), the page reloads the next time its web view resumes.
 */
public final class ThirdAuthorHelper {

    private static WeakReference<WebView> sAuthPage;
    private static boolean sNeedReload;

    private ThirdAuthorHelper() {
    }

    public static void handleUri(Uri uri, WebView webView) {
        if (uri == null || webView == null || !uri.isHierarchical()) {
            return;
        }
        if (uri.getQueryParameter("thirdAuth") != null) {
            sAuthPage = new WeakReference<>(webView);
        }
    }

    /** The authorization state changed: the waiting page reloads on its next resume. */
    public static void refresh() {
        sNeedReload = sAuthPage != null && sAuthPage.get() != null;
    }

    public static void onWebViewResume(WebView webView) {
        if (sNeedReload && webView != null && sAuthPage != null && sAuthPage.get() == webView) {
            sNeedReload = false;
            webView.reload();
        }
    }
}
