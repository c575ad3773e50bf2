package com.torbedor.iReader.online.ui;

/**
 * Events of a {@link CustomWebView}: {@link CustomWebView#EVENT_PAGE_STARTED} (data: url),
 * {@link CustomWebView#EVENT_PROGRESS} (data: Integer percent),
 * {@link CustomWebView#EVENT_PAGE_FINISHED} (data: url), {@link CustomWebView#EVENT_TITLE}
 * (data: title) and {@link CustomWebView#EVENT_ERROR} (data: error text).
 */
public interface OnWebViewEventListener {
    void onWebViewEvent(CustomWebView webView, int event, Object data);
}
