package readmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import book.BookController;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The "more" popup of the reading menu's top bar. A tapped item goes back to the menu bar's
 * listener under its action number (3 add bookmark, 16 remove bookmark, 10 report a problem,
 * 17 book details, 21 update notice, 22 share, 24 download of a book from the store).
 */
public class ReadPopupMenu {
    /** Window id the popup reports with. */
    public static final int WINDOW_ID = 900000010;
    private static final String KEY_SEEN = "read_popup_seen_";
    /** Items that carry a "new" dot until seen once per book. */
    private static final int[] NEW_ITEMS = {21};

    private final BookController mBook;
    private PopupWindow mPopup;

    public ReadPopupMenu(BookController book) {
        mBook = book;
    }

    /** How many popup items of book bookId the reader has not seen yet. */
    public static int countNewItems(int bookId) {
        int count = 0;
        for (int item : NEW_ITEMS) {
            if (!SPHelperTemp.getInstance().getBoolean(KEY_SEEN + bookId + "_" + item, false)) {
                count++;
            }
        }
        return count;
    }

    /**
     * canNotify: the update-notice item is offered; hasPayPermission, canShare, canReport: the
     * details, share and report items; y and offset place the popup under the tapped bar;
     * hasBookmark: the bookmark item removes rather than adds; showDetail: the details item.
     */
    public void show(Activity activity, WindowControl control, final ListenerMenuBar listener, boolean canNotify,
                     boolean hasPayPermission, boolean canShare, boolean canReport, int y, int offset,
                     boolean hasBookmark, boolean showDetail) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xF0333333);
        addItem(list, listener, hasBookmark ? 16 : 3, hasBookmark ? APP.getString("read_menu_del_bookmark", "Remove bookmark")
                : APP.getString("read_menu_add_bookmark", "Add bookmark"));
        if (showDetail && hasPayPermission) {
            addItem(list, listener, 17, APP.getString("read_menu_book_detail", "Book details"));
        }
        if (canNotify) {
            addItem(list, listener, 21, APP.getString("read_menu_update_notice", "Update notice"));
            if (mBook != null && mBook.getBookItem() != null) {
                SPHelperTemp.getInstance().setBoolean(KEY_SEEN + mBook.getBookItem().mBookID + "_21", true);
            }
        }
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mBookID > 0) {
            addItem(list, listener, 24, APP.getString("read_menu_download", "Download"));
        }
        if (canShare) {
            addItem(list, listener, 22, APP.getString("read_menu_share", "Share"));
        }
        if (canReport) {
            addItem(list, listener, 10, APP.getString("read_menu_report", "Report a problem"));
        }
        mPopup = new PopupWindow(list, Util.dipToPixel(activity, 160), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, Math.max(0, y) + offset);
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    private void addItem(LinearLayout list, final ListenerMenuBar listener, final int itemId, String text) {
        TextView item = new TextView(list.getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        int pad = Util.dipToPixel(list.getContext(), 12);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onMenuBar(WINDOW_ID, itemId, 0, 0);
                }
            }
        });
        list.addView(item);
    }
}
