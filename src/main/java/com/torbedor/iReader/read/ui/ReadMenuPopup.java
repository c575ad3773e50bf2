/*
 * Builds the reading menu's "more" popup as a vertical list of text rows in a PopupWindow and
 * records that it was seen. show() picks the rows from its flags and the current bookmark and idea
 * state, then shows the window and sets the per-book seen flag that getRedPointCount reads. Each
 * row's click handler reads the shared window field to dismiss it; for sharing it also reports to
 * the site listener. setSiteListener must be called before a share click, or that report is
 * skipped.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The "more" popup of the reading page's top menu bar (MenuBarListener case 4). Each row hands its
 * menu id back to the menu bar listener, as if tapped on the bar itself.
 */
class ReadMenuPopup {

    /** Window id of the reading menu, which actions of the popup dismiss. */
    private static final int READ_MENU_WINDOW_ID = 900000000;
    /** Menu site id of sharing, reported to the site listener. */
    private static final int SITE_SHARE = 19;
    /**
     * Prefix of the per-book seen flag in SPHelperTemp; the book id is appended, so book 1234 uses
     * the key "read_menu_popup_seen_1234".
     */
    private static final String KEY_SEEN = "read_menu_popup_seen_";

    private final BookModel book;
    private ListenerSite siteListener;
    /**
     * The popup last shown; row clicks dismiss it, and each show() call replaces it.
     */
    private PopupWindow window;

    ReadMenuPopup(BookModel book) {
        this.book = book;
    }

    /** Red points on the menu bar's "more" item: one until the popup was opened for this book. */
    static int getRedPointCount(int bookId) {
        // The flag defaults to false, so a book whose popup was never shown counts 1.
        return SPHelperTemp.getInstance().getBoolean(KEY_SEEN + bookId, false) ? 0 : 1;
    }

    void setSiteListener(ListenerSite listener) {
        siteListener = listener;
    }

    void show(Activity activity, WindowControl control, ListenerMenuBar listener, boolean canNotify, boolean notified,
              boolean canShare, boolean canDownload, int anchor, int offsetY, boolean hasBookMark, boolean canReport,
              boolean canReward, boolean showRewardDot) {
        // When it returns here nothing is shown and the seen flag stays unset, so the red point
        // remains.
        if (activity == null || activity.isFinishing() || listener == null) {
            return;
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The bookmark and idea rows follow the current state in both label and id sent: 16
        // removes and 3 adds a bookmark, and 14 hides and 15 shows ideas.
        addRow(list, listener, hasBookMark ? "删除书签" : "添加书签", hasBookMark ? 16 : 3, anchor, false);
        boolean ideaOn = SPHelper.getInstance().isIdeaSwitchOn();
        addRow(list, listener, ideaOn ? "隐藏想法" : "显示想法", ideaOn ? 14 : 15, anchor, false);
        addRow(list, listener, "书籍详情", 17, anchor, false);
        if (canNotify) {
            addRow(list, listener, notified ? "关闭更新提醒" : "开启更新提醒", 21, anchor, false);
        }
        if (canShare) {
            addRow(list, listener, "分享", 23, anchor, false);
        }
        if (canDownload) {
            addRow(list, listener, "下载", 24, anchor, false);
        }
        addRow(list, listener, "写章评", 40, anchor, false);
        if (canReward) {
            addRow(list, listener, "打赏", 41, anchor, showRewardDot);
        }
        if (canReport) {
            addRow(list, listener, "举报", 22, anchor, false);
        }
        // The last argument makes the popup focusable. With a background drawable and outside
        // touches allowed, a tap outside the popup dismisses it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // Placed at the decor view's top end corner, 8 dp in from the side and offsetY pixels
        // down.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END,
                Util.dipToPixel(APP.getAppContext(), 8), offsetY);
        // The book is marked seen only after the popup is shown and only when its book item is
        // known.
        if (book != null && book.getBookItem() != null) {
            SPHelperTemp.getInstance().setBoolean(KEY_SEEN + book.getBookItem().mBookID, true);
        }
    }

    private void addRow(LinearLayout list, final ListenerMenuBar listener, String name, final int menuId,
                        final int anchor, boolean redDot) {
        TextView row = new TextView(list.getContext());
        int pad = Util.dipToPixel(APP.getAppContext(), 12);
        // The sides get twice the vertical padding: 12 dp at top and bottom, 24 dp at each side.
        row.setPadding(pad * 2, pad, pad * 2, pad);
        row.setTextColor(Color.DKGRAY);
        row.setTextSize(15);
        if (redDot) {
            SpannableString text = new SpannableString(name + " ●");
            // The span starts after the name and the space, so only the dot is red. For "打赏 ●" (4
            // chars), the span covers 3 to 4.
            text.setSpan(new ForegroundColorSpan(Color.RED), name.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            row.setText(text);
        } else {
            row.setText(name);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before any listener is told, so the popup is gone before the action
                // runs.
                if (window != null) {
                    window.dismiss();
                }
                // Sharing is also reported to the site listener, when one is set, before the menu
                // bar listener gets id 23.
                if (menuId == 23 && siteListener != null) {
                    siteListener.onSite(new MenuItem(name, 0, SITE_SHARE));
                }
                // Sent under the reading menu's window id with the anchor passed to show(); the
                // third argument is always 0.
                listener.onMenuBar(READ_MENU_WINDOW_ID, menuId, 0, anchor);
            }
        });
        list.addView(row);
    }
}
