package adconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current ad config and tells the registered listeners when it changes.
 */
public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private final List<AdConfigListener> listeners = new ArrayList<>();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the listener once and hands it the current config right away.
     */
    public void register(AdConfigListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        listener.onAdConfigChanged(AdConfig.getInstance());
    }

    public void unregister(AdConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Makes config the shared one and tells every listener.
     */
    public void setConfig(AdConfig config) {
        AdConfig.setInstance(config);
        List<AdConfigListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (AdConfigListener listener : copy) {
            listener.onAdConfigChanged(AdConfig.getInstance());
        }
    }
}
