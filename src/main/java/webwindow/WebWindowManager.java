package webwindow;

import android.util.SparseArray;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web windows shown over the reader, by id, and who listens to their events (a close...).
 * Ad configs registered here follow the windows' lifetime.
 */
public class WebWindowManager {

    private static final WebWindowManager INSTANCE = new WebWindowManager();

    private final SparseArray<View> mWindows = new SparseArray<>();
    private final CopyOnWriteArrayList<WebWindowListener> mListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Object> mConfigs = new CopyOnWriteArrayList<>();

    public static WebWindowManager getInstance() {
        return INSTANCE;
    }

    /** Keeps an ad config for as long as a web window may use it. */
    public void register(Object config) {
        if (config != null && !mConfigs.contains(config)) {
            mConfigs.add(config);
        }
    }

    public void attach(int id, View window) {
        mWindows.put(id, window);
    }

    public void addListener(WebWindowListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Tells the listeners of an event of window id; a window no longer shown is let go. */
    public void callback(int id, View window) {
        for (WebWindowListener listener : mListeners) {
            listener.onWindowEvent(id, window);
        }
        if (window == null || window.getVisibility() != View.VISIBLE) {
            mWindows.remove(id);
        }
    }
}
