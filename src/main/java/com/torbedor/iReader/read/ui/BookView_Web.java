/*
 * A WebView for book pages that saves and restores its scroll position as a fraction of the scroll
 * range. It also routes each loadUrl call. An empty URL, or the base URL itself, is shown as
 * centred bold text. A URL that contains the base URL but not "b10/app" is loaded in place, after
 * the zoom is set. Any other URL is handed to an external ACTION_VIEW activity.
 */
package com.torbedor.iReader.read.ui;

import web.UrlHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.tools.Util;

import config.UrlConfig;

public class BookView_Web extends WebView {
    /**
     * Used once, then set to -1. The field starts at 0, so the first in-app load passes 0 to
     * setInitialScale unless setPendingScale was called.
     */
    private int pendingScale;

    public BookView_Web(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public float getHorizontalScrollPercent() {
        float percent = 0.0f;
        int drH = computeHorizontalScrollRange();
        int offsetH = getScrollX();
        // Returns 0 when the range is empty or nothing has been scrolled. Example: offset 300 in a
        // range of 1200 gives 0.25.
        if (drH > 0 && offsetH > 0) {
            percent = offsetH / (float)drH;
        }
        return percent;
    }

    public float getVerticalScrollPercent() {
        float percent = 0.0f;
        int offsetV = getScrollY();
        int drV = computeVerticalScrollRange();
        if (offsetV > 0 && drV > 0) {
            percent = offsetV / (float)drV;
        }
        return percent;
    }

    public void scrollToPercent(float percentH, float percentV) {
        // This is the inverse of the getters, truncated to whole pixels. Example: 0.25 of a range
        // of 1200 scrolls to 300.
        int destH = (int)(computeHorizontalScrollRange() * percentH);
        int destV = (int)(computeVerticalScrollRange() * percentV);
        scrollTo(destH, destV);
        invalidate();
    }

    public void setPendingScale(int scale) {
        pendingScale = scale;
    }

    public void release() {

    }


    @Override
    public void loadUrl(String url) {
        UrlConfig instance = UrlConfig.getInstance();
        // A null URL takes this branch as well. String.format then prints the text "null" in the
        // page.
        if (url == null || url.length() < 1
                || instance.getBaseUrl().equalsIgnoreCase(url)) {
            String basePath = null;
            String loadUrl = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>"
                    + String.format("%s", url) + "</b></td></tr></table></body></html>";
            loadDataWithBaseURL(basePath, loadUrl, "text/html", "UTF-8", null);
            return;
        }
        // Only the URL is lowercased here. The base URL is matched exactly as getInstance returns
        // it.
        if (!url.toLowerCase().contains("b10/app")
                && url.toLowerCase().contains(instance.getBaseUrl())) {
            if (pendingScale >= 0) {
                setInitialScale(pendingScale);
                pendingScale = -1;
            } else {
                // getScale returns a factor, and setInitialScale takes a percent. A scale of 1.5
                // keeps the page at 150.
                setInitialScale((int) (100.0f * this.getScale()));
            }
            super.loadUrl(UrlHelper.getInstance().processUrl(url));
        } else {
            // Failures such as no activity able to handle the intent are caught and printed, so
            // loadUrl does not throw.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
