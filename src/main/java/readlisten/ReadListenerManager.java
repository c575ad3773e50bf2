package readlisten;

/**
 * The one listener of reading events of the open reader; null when none.
 */
public class ReadListenerManager {

    private static final ReadListenerManager INSTANCE = new ReadListenerManager();

    private Object mListener;

    public static ReadListenerManager getInstance() {
        return INSTANCE;
    }

    public void setListener(Object listener) {
        mListener = listener;
    }
}
