/*
 * Builds and shows the dialog that offers other books when the reader tries to leave, and a
 * one-time reward dialog when the reader reaches the last page past a reading-time limit.
 * bindRewardState stores the quit settings and, if the read time is still within the limit, loads
 * the recommendation list into mRcData; onPageChanged records the page position and may load and
 * show the reward. tryShowDialog checks the close flags and the loaded list, builds one of two
 * layouts chosen by an A/B flag, and shows them in a bottom dialog. The dialog's buttons either
 * close it for good (isClose) or also finish the reader (isFinish), and every view, click and
 * exposure is sent as an analytics event.
 */
package app.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import listener.OnBookClickListener;
import listener.OnBookExposeListener;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalPageLayout;
import com.torbedor.iReader.ui.view.quitread.QuitVerticalBookListLayout;

import gold.task.BookListData;
import gold.task.ReadPopup;
import gold.task.ReadQuitInfo;
import gold.task.RecommendLoader;
import gold.task.RewardDialog;
import gold.task.RewardInfo;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import router.PluginRouter;

public class ExitRecommendManager {

    public static final String TAG = "BookBrowserFinishRcBookManager";
    private BookBrowserFragment browser;
    private RecommendLoader loader;
    private ReadQuitInfo mInfo;
    private BookListData mRcData;
    private int currentPage;
    private int pageCount;
    private AlertDialog dialog;
    private boolean isClose;
    private boolean isFinish;
    private boolean isRewardShow;

    /**
     * The loader is created once here and serves both the recommendation request and the reward
     * request for this reader.
     */
    public ExitRecommendManager(@NonNull BookBrowserFragment browser) {
        this.browser = browser;
        this.loader = new RecommendLoader();
    }

    /**
     * A null book or a click within the quick-click window opens nothing; otherwise the book's
     * openExtra travels in the bundle to the routed URL, and a click event is sent only when
     * isFromClick is true.
     */
    private void openBookItem(boolean isFromClick, BookListData.BookItem2 book) {
        if (Util.inQuickClick() || book == null) return;
        Bundle bd = new Bundle();
        bd.putString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, book.openExtra);
        PluginRouter.open(book.url, bd);
        if (isFromClick) {
            trackBookItemClick(book);
        }
    }

    /**
     * Called with the reader's position; each call may try the reward dialog, which itself checks
     * whether this is the last page.
     */
    public void onPageChanged(int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        tryShowPageEndReward();
    }

    /**
     * Must run before tryShowDialog can succeed, because the recommendation list is only loaded
     * from here.
     */
    public void bindRewardState(ReadQuitInfo info) {
        this.mInfo = info;
        loadRecommendData();
    }

    private void loadRecommendData() {
        // Without settings, or with the feature disabled, mRcData stays null and tryShowDialog
        // will refuse to show.
        if (mInfo == null || !mInfo.isEnabled()) return;
        // recommendations are only needed while the read time is within the limit
        if (browser.getReadTime() > mInfo.readTimeLimit) return;

        String id = browser.getBookIdText();
        String bookPath = browser.getBookPath();
        // The result arrives through the callback; on failure mRcData is left as it was, so an
        // earlier list is kept.
        loader.loadBookList(id, bookPath, new RecommendLoader.LoadCallback() {
            @Override
            public void onSuccess(BookListData data) {
                mRcData = data;
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void tryShowPageEndReward() {
        // Once shown, the reward is never offered again for this manager.
        if (isRewardShow) return;
        // Only the last page passes: with pageCount 10, currentPage 9 goes on while 8 returns.
        if (currentPage < pageCount - 1) return;
        // With pageCount 0 and currentPage 0 the check above does not return (0 < -1 is false), so
        // this case is stopped here.
        if (pageCount == 0) return;
        if (mInfo == null || !mInfo.isEnabled()) return;
        // the reward is offered only once the read time exceeds the limit
        if (browser.getReadTime() <= mInfo.readTimeLimit) return;

        // isRewardShow is set only after a reply arrives, so several page changes can start
        // several requests before any reply comes back.
        loader.loadReward(new RecommendLoader.RewardCallback() {
            @Override
            public void onSuccess(RewardInfo data) {
                // Rechecked here so that a second reply after the first one does not show a second
                // dialog.
                if (isRewardShow) return;
                showRewardDialog(data);
                isRewardShow = true;

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Returns true only when the dialog was built and handed to showDialog; a false result leaves
     * the leaving flow to the caller.
     */
    public boolean tryShowDialog() {
        if (isClose) return false;
        if (browser.exitDialogShown) return false;

        // The paged layout needs at least one book, the list layout at least three, as it shows
        // books in groups of three.
        if (ABTestUtil.isTfReadQuitNew()) {
            if (mRcData == null
                    || mRcData.books == null || mRcData.books.size() < 1)
                return false;
        } else {
            if (mRcData == null
                    || mRcData.books == null || mRcData.books.size() < 3)
                return false;
        }

        // Mirrors the reward rule: the exit dialog is offered only while read time is at or below
        // the limit, the reward only above it.
        if (browser.getReadTime() > mInfo.readTimeLimit) return false;
        FragmentActivity act = browser.getActivity();
        if (act == null) return false;

        View contentView = ABTestUtil.isTfReadQuitNew() ? createPageView(act) : createBookListView(act);
        showDialog(act, contentView);
        return true;
    }

    /**
     * True only after dismissAndFinish, that is after a button that also finished the reader.
     */
    public boolean isFinished() {
        return isFinish;
    }

    private void showDialog(Activity act, View contentView) {
        AlertDialog.Builder build = new AlertDialog.Builder(act, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        build.setView(contentView);
        dialog = build.create();
        // Neither outside taps nor the back key close it, so only the layout's buttons dismiss the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the navigation bar is closed again and the global dialog flag is
                // cleared, whatever button caused it.
                FragmentActivity act = browser.getActivity();
                if (act != null) {
                    SystemBarUtil.closeNavigationBar(act);
                }

                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // The window attributes are set after show(); if show or the window setup throws, the
        // error is logged and reported, and the global flag and the shown event are skipped.
        try {
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // Pinned to the bottom, full width, height fitting its content, with a bottom slide
            // animation style.
            attr.gravity = Gravity.BOTTOM;
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            GlobalFieldRely.isShowingGlobalDialog = true;
            trackBookPopupShown();
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
    }

    private void showRewardDialog(RewardInfo data) {
        // The reward dialog needs a live activity; if the fragment is detached the reward is
        // dropped while isRewardShow is still set by the caller.
        if (browser == null) return;
        FragmentActivity act = browser.getActivity();
        if (act == null) return;
        RewardDialog dialog = new RewardDialog(act, new ReadPopup.PopupBuilder("reading_gold_draw_task", null).setTitle("阅读奖励").setMessage(data.message).setNegativeText("等等再提").setPositiveText("立即提现").setJumpUrl(data.jumpUrl).build(),
                new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onNegativeClick(View view, @NotNull ReadPopup popup) {
                        trackCashWindowClick(popup.getNegativeText());
                    }

                    @Override
                    public void onPositiveClick(View view, @NotNull ReadPopup popup) {
                        // The activity is fetched again at click time because the dialog may
                        // outlive the fragment's attachment.
                        FragmentActivity act = browser.getActivity();
                        if (act == null) return;
                        Bundle bd = new Bundle();
                        // The jump target gets the newActivity flag so it is started as a new
                        // activity where it supports that.
                        bd.putBoolean("newActivity", true);

                        PluginRely.startActivityOrFragment(act, popup.getJumpUrl(), bd);
                        trackCashWindowClick(popup.getPositiveText());
                    }
                });
        dialog.show();
        trackCashPopupShown();
    }

    /**
     * Any JSON error is swallowed, so the event is still sent with the fields put before the
     * failure.
     */
    private void trackBookItemClick(BookListData.BookItem2 book) {
        JSONObject params = new JSONObject();
        try {
            params.put("from_page", browser.currentTitle);
            params.put("page", browser.getFragmentScreenName());
            params.put("block", "弹窗");
            params.put("content", "阅读页拦截");
            params.put("position", getPositionName());
            params.put("item_id", book.id);
        } catch (Exception ignored) {
        }
        MineRely.sensorsTrack("click_Item", params);
    }

    /**
     * Window clicks carry the book and chapter ids and the button text; position tells the book
     * dialog from the cash dialog.
     */
    private void trackWindowClick(String position, String button) {
        JSONObject params = new JSONObject();
        try {
            params.put("from_page", browser.currentTitle);
            params.put("page", browser.getFragmentScreenName());
            params.put("block", "弹窗");
            params.put("content", "阅读页拦截");
            params.put("item_id", browser.getBookIdText());
            params.put("chapters_id", browser.getCatalogChapterId());
            params.put("position", position);
            params.put("button", button);
        } catch (Exception ignored) {
        }
        MineRely.sensorsTrack("click_Window", params);
    }

    /**
     * Sent once for each exposure the list layout reports, with the same fields as a book click.
     */
    private void trackBookItemExpose(BookListData.BookItem2 book) {
        JSONObject params = new JSONObject();
        try {
            params.put("from_page", browser.currentTitle);
            params.put("page", browser.getFragmentScreenName());
            params.put("block", "弹窗");
            params.put("content", "阅读页拦截");
            params.put("position", getPositionName());
            params.put("item_id", book.id);
        } catch (Exception ignored) {
        }
        MineRely.sensorsTrack("get_Item", params);
    }

    /**
     * Shared by the book dialog and the cash dialog, which differ only in the position value.
     */
    private void trackPopupWindow(String position) {
        JSONObject params = new JSONObject();
        try {
            params.put("from_page", browser.currentTitle);
            params.put("page", browser.getFragmentScreenName());
            params.put("block", "弹窗");
            params.put("content", "阅读页拦截");
            params.put("item_id", browser.getBookIdText());
            params.put("chapters_id", browser.getCatalogChapterId());
            params.put("position", position);
        } catch (Exception ignored) {
        }
        MineRely.sensorsTrack("popup_Window", params);
    }

    private void trackBookPopupShown() {
        trackPopupWindow(getPositionName());
    }

    private void trackCashPopupShown() {
        trackPopupWindow("现金提示弹窗");
    }

    private void trackBookWindowClick(String button) {
        trackWindowClick(getPositionName(), button);
    }

    private void trackCashWindowClick(String button) {
        trackWindowClick("现金提示弹窗", button);
    }

    /**
     * List layout: three books at a time with a refresh button, a left button that finishes the
     * reader and a right button that only closes.
     */
    private View createBookListView(Activity act) {
        NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(act, R.layout.exit_recommend_book_dialog_layout2, null);
        view.setCorners(Util.dipToPixel(APP.getResources(), 28), 3);

        FrameLayout temp = (FrameLayout) view.findViewById(R.id.Id_vertical_layout);

        final QuitVerticalBookListLayout booklistView = new QuitVerticalBookListLayout(act);
        temp.addView(booklistView, new FrameLayout.LayoutParams(-1, -1));
        booklistView.setOnBookClickListener(new OnBookClickListener() {
            @Override
            public void onBookClick(BookListData.BookItem2 book) {
                onBookClicked(book);
            }
        });
        booklistView.setOnBookExposeListener(new OnBookExposeListener() {
            @Override
            public void onBookExpose(BookListData.BookItem2 book) {
                trackBookItemExpose(book);
            }
        });
        // The layout reads the current offset and startIndex from mRcData, which the refresh
        // button changes in place.
        booklistView.bindData(mRcData);

        final TextView refresh = (TextView) view.findViewById(R.id.Id_refresh);
        final TextView leftBtn = (TextView) view.findViewById(R.id.Id_left_btn);
        final TextView rightBtn = (TextView) view.findViewById(R.id.Id_right_btn);

        // With fewer than six books there is no second group, so refresh is hidden.
        if (mRcData.books.size() < 6) {
            refresh.setVisibility(View.GONE);
        } else {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    // show the next three books, wrapping back to the start
                    mRcData.offset += 3;
                    // Offsets wrap so a full group of three always fits: with 9 books the offset
                    // goes 0, 3, 6, then 9 > 6 gives 0; with 7 books it goes 0, 3, then 6 > 4
                    // gives 0.
                    if (mRcData.offset > mRcData.books.size() - 3) {
                        mRcData.offset = 0;
                    }
                    mRcData.startIndex = mRcData.offset;
                    booklistView.bindData(mRcData);
                    trackBookWindowClick(refresh.getText().toString());
                }
            });
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish(leftBtn.getText().toString());
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without finishing the reader; isClose keeps tryShowDialog from
                // showing it again, and isFinish stays false.
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                isClose = true;
                trackBookWindowClick(rightBtn.getText().toString());
            }
        });
        return view;
    }

    /**
     * Paged layout: one book per page, a close icon that finishes the reader and a bottom button
     * that opens the current page's book.
     */
    private View createPageView(Activity act) {
        NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(act, R.layout.exit_recommend_book_dialog_layout3, null);
        view.setCorners(Util.dipToPixel(APP.getResources(), 28), 3);

        FrameLayout temp = (FrameLayout) view.findViewById(R.id.Id_vertical_layout);

        final QuitHorizontalPageLayout listLayout = new QuitHorizontalPageLayout(act);
        temp.addView(listLayout, new FrameLayout.LayoutParams(-1, -1));
        listLayout.setOnBookClickListener(new OnBookClickListener() {
            @Override
            public void onBookClick(BookListData.BookItem2 book) {
                onBookClicked(book);
            }
        });

        listLayout.setOnBookExposeListener(new OnBookExposeListener() {
            @Override
            public void onBookExpose(BookListData.BookItem2 book) {
                trackBookItemExpose(book);
            }
        });

        listLayout.bindData(mRcData);

        final ImageView close = (ImageView) view.findViewById(R.id.Id_right_top_icon);
        final TextView btn = (TextView) view.findViewById(R.id.Id_bottom_btn);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish("关闭");
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is sent before opening; if no current book is returned,
                // openBookItem opens nothing.
                BookListData.BookItem2 book = listLayout.getCurrentBook();
                trackBookWindowClick(btn.getText().toString());
                onBookClicked(book);
            }
        });

        return view;
    }

    /**
     * The position name follows the same A/B flag that chose the layout, so events can be split by
     * variant.
     */
    private String getPositionName() {
        return ABTestUtil.isTfReadQuitNew() ? "书籍拦截弹窗（3本）" : "书籍拦截弹窗";
    }

    private void onBookClicked(BookListData.BookItem2 book) {
        openBookItem(true, book);
    }

    /**
     * Used by the buttons that leave the reader: it dismisses the dialog, sets both flags,
     * finishes the reader, then sends the click event.
     */
    private void dismissAndFinish(String buttonString) {
        if (Util.inQuickClick()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        isClose = true;
        isFinish = true;
        browser.finish();
        trackBookWindowClick(buttonString);
    }

}
