package popup;

/**
 * Tracks whether an app-wide popup (dialog over the main screen) is on screen, so that other
 * popups and guides wait for it.
 */
public final class GlobalPopupManager {

    private static final GlobalPopupManager sInstance = new GlobalPopupManager();
    private int mShowingCount;

    private GlobalPopupManager() {
    }

    public static GlobalPopupManager getInstance() {
        return sInstance;
    }

    public synchronized void onPopupShow() {
        mShowingCount++;
    }

    public synchronized void onPopupDismiss() {
        if (mShowingCount > 0) {
            mShowingCount--;
        }
    }

    public synchronized boolean isShowing() {
        return mShowingCount > 0;
    }
}
