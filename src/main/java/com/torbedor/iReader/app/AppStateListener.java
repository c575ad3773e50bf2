package com.torbedor.iReader.app;

/** Told when the whole app moves to the foreground or the background. */
public interface AppStateListener {
    default void onForeground() {
        onApplicationForeground();
    }

    default void onBackground() {
        onApplicationBackground();
    }

    default void onApplicationForeground() {
    }

    default void onApplicationBackground() {
    }
}
