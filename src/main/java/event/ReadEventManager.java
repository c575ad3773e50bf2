package event;

/**
 * State of the reading screen's pending event (the last action to be reported).
 */
public class ReadEventManager {

    private static final ReadEventManager INSTANCE = new ReadEventManager();

    private String mPendingEvent;

    public static ReadEventManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        mPendingEvent = null;
    }
}
