package playtrend;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The "now playing" badge of the online pages: one view at a time shows it; attach() on the page
 * in front, detach() when it goes.
 */
public final class PlayTrendsManager {

    private static WeakReference<View> sAttached;
    private static boolean sPlaying;

    private PlayTrendsManager() {
    }

    public static void attach(View view) {
        if (view == null) {
            return;
        }
        sAttached = new WeakReference<>(view);
        view.setVisibility(sPlaying ? View.VISIBLE : View.GONE);
    }

    public static void detach(View view) {
        if (sAttached != null && sAttached.get() == view) {
            sAttached = null;
        }
    }

    /** Audio started or stopped: the attached badge follows. */
    public static void setPlaying(boolean playing) {
        sPlaying = playing;
        View view = sAttached == null ? null : sAttached.get();
        if (view != null) {
            view.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
