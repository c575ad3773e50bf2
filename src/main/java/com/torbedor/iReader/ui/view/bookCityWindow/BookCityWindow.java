/*
 * Shows a focusable popup, sized to its content, in the middle of the shelf fragment's view.
 * Showing it stores a flag in SPHelperTemp: show() stores 2 and showForOldUser() stores 3. Both
 * flags set bit 2, so BookCityWindowHelper.canShow() returns false after either one. Closing it in
 * any way reports onBookCityClosed to the listener.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

/** A popup over the shelf inviting to the book city (once for new users, once for old ones). */
public class BookCityWindow {

    private final BookShelfFragment fragment;
    private PopupWindow popup;
    private BookCityWindowListener listener;

    public BookCityWindow(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(BookCityWindowListener listener) {
        this.listener = listener;
    }

    public void show() {
        showWithFlag(2);
    }

    public void showForOldUser() {
        showWithFlag(1 | 2);
    }

    private void showWithFlag(int flag) {
        View anchor = fragment.getView();
        // Nothing happens when the fragment has no view or activity, or when a popup is already
        // up, so no flag is written in those cases either.
        if (anchor == null || fragment.getActivity() == null || isShowing()) {
            return;
        }
        TextView content = new TextView(fragment.getActivity());
        content.setText(com.vellelor.iReaderFree.R.string.app_name);
        // The two -2 values are the WRAP_CONTENT size constants, and true makes the popup
        // focusable.
        popup = new PopupWindow(content, -2, -2, true);
        popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onBookCityClosed();
            }
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // The flag is stored only after the popup is actually shown.
        SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", flag);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
        // The reference is dropped even when the popup was not showing, so the next show builds a
        // fresh one.
        popup = null;
    }

    public void dismiss(Runnable after) {
        dismiss();
        if (after != null) {
            after.run();
        }
    }
}
