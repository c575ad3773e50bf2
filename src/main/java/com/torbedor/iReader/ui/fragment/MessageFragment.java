/*
 * Hosts a WebView built in code that loads the message page with the app's URL parameters. Back
 * presses step through the page's history first, and the WebView is destroyed together with the
 * fragment's view.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The reader's message centre (community replies and notices), a page of the app's server:
 * {URL_BASE}/h5/message.
 */
public class MessageFragment extends BaseFragment {

    public static final String MESSAGE_PATH = "/h5/message";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(URL.appendURLParam(URL.URL_BASE + MESSAGE_PATH));
        return mWebView;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // Once the page has no history left, the base fragment decides.
        return super.onBackPress();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Destroying it and clearing the field means a later back press finds no WebView and
            // falls through to the base behaviour.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
