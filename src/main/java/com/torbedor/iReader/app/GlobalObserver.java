/*
 * A process-wide singleton that keeps two listener lists and calls the registered listeners
 * synchronously, on the thread that calls a notify method. Iteration runs over a snapshot of the
 * copy-on-write list, so a listener may register or unregister during a notify; the change takes
 * effect from the next notify.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

/** App-wide change notices: day/night switches and the EPUB embedded-font switch. */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean isFontOn);
    }

    private static final GlobalObserver sInstance = new GlobalObserver();

    private final CopyOnWriteArrayList<NightChangeObserver> nightObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EpubFontSwitchObserver> fontObservers = new CopyOnWriteArrayList<>();

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        // Null and already-registered listeners are skipped, so each listener is called at most
        // once per notify. Duplicates are judged by the listener's equals.
        if (observer != null && !nightObservers.contains(observer)) {
            nightObservers.add(observer);
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        nightObservers.remove(observer);
    }

    public void notifyNightChanged() {
        // Listeners run in registration order. An exception from one stops the loop for the rest.
        for (NightChangeObserver o : nightObservers) {
            o.onNightChanged();
        }
    }

    public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null && !fontObservers.contains(observer)) {
            fontObservers.add(observer);
        }
    }

    public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        fontObservers.remove(observer);
    }

    public void notifyEpubFontSwitch(boolean isFontOn) {
        for (EpubFontSwitchObserver o : fontObservers) {
            o.onEpubFontSwitchRefresh(isFontOn);
        }
    }
}
