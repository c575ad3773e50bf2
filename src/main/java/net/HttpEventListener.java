package net;

/**
 * Listener of a net.HttpChannel: the event code (see com.torbedor.net.HttpEvent) and its data.
 */
public interface HttpEventListener {
    void onHttpEvent(int msgType, Object result);
}
