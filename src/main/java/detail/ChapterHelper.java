package detail;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gestures on the page of one chapter: while a pinch runs the helper is active and
 * takes the touches.
 */
public class ChapterHelper {

    private boolean mTouchActive;
    private boolean mShowing;
    private String mPageId;
    private float mStartSpan;

    public boolean isActive() {
        return mTouchActive;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setTouchActive(boolean active) {
        mTouchActive = active;
    }

    /** The page (chapter id) the gestures apply to. */
    public void bindPage(String pageId) {
        mPageId = pageId;
    }

    public String getPageId() {
        return mPageId;
    }

    public void start(boolean show) {
        mShowing = show;
    }

    /** Follows a pinch; returns whether the touch was taken. */
    public boolean handleTouch(View v, MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return mTouchActive;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            mStartSpan = span;
            mTouchActive = true;
        }
        return mTouchActive;
    }
}
