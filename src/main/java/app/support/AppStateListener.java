package app.support;

/** Told when the app as a whole moves to the foreground or the background. */
public interface AppStateListener {
    void onForeground();

    void onBackground();
}
