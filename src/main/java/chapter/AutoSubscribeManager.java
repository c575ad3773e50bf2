package chapter;

/**
 * Set when the user subscribed to a book from the reader (e.g. through the order page): coming
 * back, the reader closes once and clears it.
 */
public class AutoSubscribeManager {
    private static final AutoSubscribeManager INSTANCE = new AutoSubscribeManager();

    private boolean subscribed;

    public static AutoSubscribeManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSubscribed() {
        return subscribed;
    }

    public synchronized void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
