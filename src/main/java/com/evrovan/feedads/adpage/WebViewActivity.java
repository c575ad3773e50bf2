/*
 * Shows an ad landing page in a full-screen WebView built in code. onCreate reads the url extra,
 * finishes at once when it is missing, adds an https scheme when none is given, configures the
 * page and loads it. Navigation to http and https stays in the WebView, while any other link and
 * every download go to openOutside, which asks the system for an app to view them.
 */
package com.evrovan.feedads.adpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.feedads.util.AdLogger;

/**
 * Landing page of an ad click. Extras: "url" (the page) and "adid". Non-http links and file
 * downloads are handed to the system.
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ADID = "adid";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        AdLogger.log("open ad page " + getIntent().getStringExtra(EXTRA_ADID) + " " + url);
        webView = new WebView(this);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    // Returning false lets the WebView load the link itself; returning true means
                    // it was handled here.
                    return false;
                }
                openOutside(link);
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The download is not done in the app; the link is handed to whatever app the
                // system picks.
                openOutside(link);
            }
        });
        webView.loadUrl(url);
    }

    private void openOutside(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // A failure to start, such as no app for the link, is logged and the page stays open.
            AdLogger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished early, hence the check.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
