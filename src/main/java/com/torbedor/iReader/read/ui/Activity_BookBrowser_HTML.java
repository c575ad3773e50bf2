package com.torbedor.iReader.read.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.io.File;

/**
 * Reader of the shelf's HTML and CHM books (types 4 and 3): the file of extra "FilePath" is shown
 * in a WebView; links stay inside it.
 */
public class Activity_BookBrowser_HTML extends ActivityBase {

    public static final String KEY_FILE_PATH = "FilePath";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent() == null ? null : getIntent().getStringExtra(KEY_FILE_PATH);
        // An empty path or a missing file ends here, before the WebView exists, so mWebView stays
        // null; the back and destroy handlers check for that.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            APP.showToast("书籍文件不存在");
            finish();
            return;
        }
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A plain WebViewClient makes clicked links load in this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(Uri.fromFile(new File(path)).toString());
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
