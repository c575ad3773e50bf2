package listen;

/**
 * Whether the listening entry of the reader is on.
 */
public class ListenManager {

    private static final ListenManager INSTANCE = new ListenManager();

    private boolean mEnabled = true;

    public static ListenManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** The reader closed: back to the default. */
    public void release() {
        mEnabled = true;
    }
}
