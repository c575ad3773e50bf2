package netevent;

/**
 * Listener form taking a netevent.HttpEvent; it is also a com.torbedor.net.HttpEventListener, so a
 * com.torbedor.net.HttpChannel accepts it directly.
 */
public interface HttpEventListener extends com.torbedor.net.HttpEventListener {

    void onHttpEvent(HttpEvent event, int type, Object data);

    @Override
    default void onHttpEvent(com.torbedor.net.HttpEvent event, int type, Object data) {
        onHttpEvent(new HttpEvent(event), type, data);
    }
}
