/*
 * Wraps a BookKeyHandler popup built over the given parent and passes its show and dismiss events
 * on to one OnDismissListener. The listener may be set or replaced at any time, since the relay
 * reads the field at each event. The owning screen routes key presses to handleKeyDown so Back
 * closes the popup, and calls release to dismiss it when done.
 */
package detail;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import book.BookController;

/**
 * The popup with the text of a selection or link over the page. Back closes it.
 */
public class SelectionPopup {

    public interface OnDismissListener {
        void onDismiss();

        void onShow();
    }

    private final BookKeyHandler mPopup;
    private OnDismissListener mListener;

    public SelectionPopup(Activity activity, ViewGroup parent, BookController book) {
        mPopup = new BookKeyHandler(activity, book, parent, null);
        mPopup.setPopupListener(new PopupListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }

            @Override
            public void onShow() {
                if (mListener != null) {
                    mListener.onShow();
                }
            }

            // Taps on the popup are not passed on; only show and dismiss reach mListener.
            @Override
            public void onClick() {
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    public void show(String text) {
        mPopup.show(text);
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the popup shows; otherwise false leaves Back to the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            mPopup.dismiss();
            return true;
        }
        return false;
    }

    public void release() {
        mPopup.dismiss();
    }
}
