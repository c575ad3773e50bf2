package com.torbedor.net;

/**
 * Receives the events of an HttpChannel (codes in HttpEvent) on the channel's worker thread.
 */
public interface HttpEventListener {
    void onHttpEvent(HttpEvent event, int type, Object data);
}
