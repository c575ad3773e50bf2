/*
 * A single shared flag, volatile so that a value set on one thread is seen by readers on other
 * threads without locking.
 */
package popup;

/** Lets one popup show at a time. */
public class PopupGate {

    private static final PopupGate INSTANCE = new PopupGate();

    public static PopupGate getInstance() {
        return INSTANCE;
    }

    private volatile boolean blocking;

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
