package callback;

import java.util.HashMap;
import java.util.Map;

/** Callbacks registered for an open book (by its book key); removed when the reader closes. */
public class CallbackRegistry {
    private static final Map<String, Object> CALLBACKS = new HashMap<>();

    public static synchronized void put(String key, Object callback) {
        CALLBACKS.put(key, callback);
    }

    public static synchronized Object get(String key) {
        return CALLBACKS.get(key);
    }

    public static synchronized void remove(String key) {
        CALLBACKS.remove(key);
    }
}
