package callback;

/**
 * Holds the one callback and one listener a plugin page registers with the main screen; the
 * main screen clears both when the app exits.
 */
public class CallbackManager {

    private static final CallbackManager INSTANCE = new CallbackManager();

    private Object callback;
    private Object listener;

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public Object getCallback() {
        return callback;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }
}
