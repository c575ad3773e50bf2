package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import ad.AdBundleProvider;
import ad.AdShelfNotifier;
import ad.ReadingSession;
import analytics.SensorsTracker;
import analytics.ShelfEventTracker;
import autoread.AutoReadConfig;
import book.BookController;
import bookkey.BookKeyUtil;
import detail.FragmentCallback;
import detail.ReaderExtension;
import detail.ReaderPanel;
import device.NetworkUtil;
import device.ScreenInfo;
import dialog.DialogHelper;
import dict.DictQueryHelper;
import dict.NotesPanel;
import fee.FeeInfo;
import java.util.Map;
import localcache.LocalCache;
import onlinecache.OnlineCache;
import org.json.JSONObject;

import presenter.BookBrowserPresenter;

import report.ReadMenuReporter;

import stat.ReadStatHelper;

import style.ReadStyle;

import timing.LayerTiming;
import timing.PushTiming;

import tts.TtsController;
import tts.TtsListener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {

    public BookController mBookController;
    public LayerTiming layerTiming;
    public boolean adEnabled;
    public String mPendingTag;
    public ReadingSession readingSession;
    public String bookId;
    public IAdView adView;
    public LayoutCore mLayerCore;
    public boolean videoDownloadEnabled;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public Searcher searcher;
    public TtsController ttsController;
    public FeeInfo feeInfo;
    public LinearLayout mTaskLayout;
    public ReaderExtension readerExtension;
    public boolean hasPendingRefresh;
    public boolean isMenuShowing;
    public HorizontalProgressBar goldProgressBar;
    public ReaderPanel readerPanel;
    public DictQueryHelper dictQueryHelper;
    public boolean isBookOpened;
    public LottieAnimationView goldAnimView;
    public ViewHighLight currView;
    public NotesPanel mNotesPanel;
    public long lastActionTime;
    public long startTime;
    /**
     * Last page index seen by onPageChanged. chapterIndex holds the last chapter index other than
     * -1.
     */
    public int pageIndex;
    public boolean isPaused;
    public int chapterIndex;
    public boolean isStopped;
    public Activity_BookBrowser_TXT activity;
    public boolean finishing;
    public int state;
    public boolean visibleToUser;
    public WindowBase currentWindow;
    public Rect visibleRect;
    public AdBundleProvider readTimer;
    public AdBundleProvider mChapterHelper2;
    public RecommendBookBean mRecommendBook;
    public Time mTime = new Time();
    public boolean dataLoaded = false;
    public DialogHelper dialogHelper = new DialogHelper();
    public CallBack downloadCallback;

    public static WindowControl controlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowBase setCurrentWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow = window;
        return window;
    }

    public static void callBookEvent(BookBrowserFragment fragment, String first, String second) {
        fragment.onBookEvent(first, second);
    }

    public static WindowControl windowControlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void callWindowsChanged(BookBrowserFragment fragment) {
        fragment.onWindowsChanged();
    }

    public static FeeInfo getFeeInfo(BookBrowserFragment fragment) {
        return fragment.feeInfo;
    }

    private void sendCommentEvent(String commentResource, String otherEventName) {
        // Any failure while building or sending the event is swallowed, and the event is dropped
        // without notice.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$is_first_time", true);
            jsonObject.put("comment_resouce", commentResource);
            jsonObject.put("chapters_id", getCurrentChapterId());
            jsonObject.put("item_type", "book");
            jsonObject.put("item_id", getBookKey());
            SensorsTracker.trackEvent(otherEventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the active style to a menu label. Returns "" when the cache is null, no style id
     * matches, or the matched name is none of the three known ones.
     */
    private String getReadStyleName() {
        Map<String, ReadStyle> styleCache = ConfigMgr.getInstance().getStyles();
        String useStyle = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        if (styleCache != null) {
            for (Map.Entry<String, ReadStyle> entry : styleCache.entrySet()) {
                ReadStyle style = entry.getValue();
                String styleType = APP.getString(style.name, APP.getString(com.vellelor.iReaderFree.R.string.def));
                if (style.id.equals(useStyle)) {
                    if (styleType.equals(APP.getString(com.vellelor.iReaderFree.R.string.publish))) {
                        return APP.getString(com.vellelor.iReaderFree.R.string.read_menu_style_normal);
                    }
                    if (styleType.equals(APP.getString(com.vellelor.iReaderFree.R.string.fresh))) {
                        return APP.getString(com.vellelor.iReaderFree.R.string.read_menu_style_loose);
                    }
                    if (styleType.equals(APP.getString(com.vellelor.iReaderFree.R.string.def))) {
                        return APP.getString(com.vellelor.iReaderFree.R.string.read_menu_style_compressed);
                    }
                }
            }
        }
        return "";
    }

    /**
     * The timers are scheduled before the settings read, so a failing read cannot skip them.
     */
    private void restoreScreenTimeout() {
        scheduleRestTimer();
        scheduleDelayedMessage();
        // Any failure leaves mScreenTimeOut unchanged and skips restScreenOn.
        try {
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void toggleScreenDirection() {
        ReadStatHelper.reportSetting(mBookController.getBookItem().mName,
                bookId,
                AutoReadConfig.getInstance()
                        .getState(false));
        // Reporting happens before the multi-window check, so it is sent even when the change is
        // refused. The labels describe the state being left: "landscape_off" when the screen is
        // currently landscape.
        ReadMenuReporter.report(getBookIdText(), isLandscape() ? "landscape_off" : "landscape_on", canShowAd(false));

        SensorsTracker.trackClick(getBookIdText(), "book", "阅读设置", isLandscape() ? "横屏关闭" : "横屏开启");

        // Returns early, so updateChapterState is skipped only in multi-window mode. It still runs
        // when the direction is limited.
        if (APP.isInMultiWindowMode) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_read_screendir_limit_m);
            return;
        }

        if (!mBookController.isDirectionLimited()) {
            // The orientation change goes ahead only when checkChapterAndRetry(-1) returns true.
            if (checkChapterAndRetry(-1)) {
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                // The current patch page is removed only when leaving portrait.
                if (!isLandscape()) {
                    if (mLayerCore != null && mLayerCore.isPatchPageCur()) {
                        removeCurtPatchPage(false);
                    }
                }
                SensorsTracker.setProfile("is_horizontal_screen", !isLandscape());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_read_screendir_limit);
        }
        updateChapterState(true);
    }

    /**
     * Always returns true. The reply is dispatched under the status when it is non-empty, and
     * under the dialog name otherwise.
     */
    private boolean showBookDialog(final String dialogName, final String status, boolean bookDialog) {
        dialogHelper.setTipShown(isTipShown());
        dialogHelper.showBookDialog(
                dialogName,
                status,
                getActivity(),
                getBookIdText(), new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        dispatchEvent(BookBrowserFragment.this, TextUtils.isEmpty(status) ? dialogName : status, bundle);
                    }
                }, 4, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SystemBarUtil.closeNavigationBar(getActivity());
                    }
                });
        return true;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static WindowControl accessControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static IAdView getAdView(BookBrowserFragment fragment) {
        return fragment.adView;
    }

    public static String getPendingTag(BookBrowserFragment fragment) {
        return fragment.mPendingTag;
    }

    public static void callRefreshMenu(BookBrowserFragment fragment) {
        fragment.refreshMenu();
    }

    public static void callScheduleRestTimer(BookBrowserFragment fragment) {
        fragment.scheduleRestTimer();
    }

    private void setupSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {
            // The search window is looked up again on each callback because it may have closed.
            // When it is absent or of another type, the event is ignored.
            private WindowReadSearch getSearchWindow() {
                AbsWindow w = getControlForScroll(BookBrowserFragment.this).getWindow(800000000);
                if (w instanceof WindowReadSearch) {
                    return ((WindowReadSearch) w);
                } else {
                    return null;
                }
            }

            @Override
            public void onSearchStart() {
                WindowReadSearch w = getSearchWindow();
                if (w != null) {
                    w.onSearchStart();
                }
            }

            @Override
            public void onSearchChange() {
                WindowReadSearch w = getSearchWindow();
                if (w != null) {
                    w.onSearchChange();
                }
            }

            @Override
            public void onSearchComplete(boolean hasSelection, boolean result) {
                WindowReadSearch w = getSearchWindow();
                if (w != null) {
                    // With a selection, the result is passed to onSearchEnd. Without one,
                    // onSearchOK is called and the result is not used.
                    if (hasSelection) {
                        w.onSearchEnd(result);
                    } else {
                        w.onSearchOK();
                    }
                }
            }
        });
    }

    /**
     * Offers to clear the cached chapters of the current book; returns whether the dialog was shown.
     */
    private boolean showClearCacheDialog() {
        // With no controller or book item, the local path falls back to this fragment's hash code
        // and the online key is built from "0", so the cache lookup still runs.
        BookController controller = mBookController;
        BookItem bookItem;
        if (controller == null) {
            bookItem = null;
        } else {
            bookItem = controller.getBookItem();
        }
        String filePath;
        if (bookItem == null) {
            filePath = String.valueOf(hashCode());
        } else {
            filePath = bookItem.mFile;
        }
        String bookKey = BookKeyUtil.getKey(bookItem == null ? "0" : "" + bookItem.mBookID);
        // Online books are looked up by book key and local books by file path. The dialog appears
        // only when that cache exists; otherwise this returns false and shows nothing.
        if (isOnlineBook() ? OnlineCache.getInstance().hasCache(bookKey) : LocalCache.getInstance().hasCache(filePath)) {
            DialogHelper.DialogContent content = new DialogHelper.DialogContent();
            boolean canShowAd = canShowAd(false);
            // The video wording is used only when video download is on and ads cannot be shown.
            if (videoDownloadEnabled && !canShowAd) {
                content.message = APP.getString(com.vellelor.iReaderFree.R.string.chap_download_cache_tip_by_video);
            } else {
                content.message = APP.getString(com.vellelor.iReaderFree.R.string.chap_download_cache_tip);
            }
            String path = filePath;
            dialogHelper.showDialog(getActivity(), 5, content, new DialogHelper.OnDialogClickListener() {
                @Override
                public void onClick(int which) {
                    // Only button 1 clears the cache. The book is closed right after clearing, and
                    // any other button leaves both untouched.
                    if (which == 1) {
                        // Online or local is checked again here, at click time, not taken from the
                        // check that opened the dialog.
                        if (isOnlineBookOf(BookBrowserFragment.this)) {
                            OnlineCache.getInstance().clearCache(bookKey);
                        } else {
                            LocalCache.getInstance().clearCache(path);
                        }
                        closeBook(BookBrowserFragment.this);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing until mTaskLayout exists. The height always follows the render config's top
     * info bar height.
     */
    private void updateTopInfoBarLayout() {
        if (mTaskLayout == null) {
            return;
        }
        RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                config.getTopInfoBarHeight());
        // The cutout offset applies only when system bars are hidden and the bar sits at the top:
        // in portrait, or in the upper window of multi-window mode.
        if (ScreenInfo.hasCutout && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar
                && (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)) {
            params.topMargin = getTopOffset(getActivity());
        }
        params.rightMargin = Util.dipToPixel2(20);
        params.gravity = Gravity.RIGHT;
        // Children may draw past the layout's bounds.
        mTaskLayout.setClipChildren(false);
        mTaskLayout.setLayoutParams(params);
    }

    public static WindowControl accessWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static Searcher getSearcher(BookBrowserFragment fragment) {
        return fragment.searcher;
    }

    public static void callRefreshView(BookBrowserFragment fragment) {
        fragment.refreshView();
    }

    /**
     * Returns the value it stores so the call can be used as an expression.
     */
    public static String setPendingTag(BookBrowserFragment fragment, String tag) {
        fragment.mPendingTag = tag;
        return tag;
    }

    public static RecommendBookBean getRecommendBook(BookBrowserFragment fragment) {
        return fragment.mRecommendBook;
    }

    public static FeeInfo setFeeInfo(BookBrowserFragment fragment, FeeInfo info) {
        fragment.feeInfo = info;
        return info;
    }

    private void showAddShelfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                com.vellelor.iReaderFree.R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        NightShadowLinearLayout layout = (NightShadowLinearLayout) View.inflate(getActivity(),
                com.vellelor.iReaderFree.R.layout.exit_read_confirm_addshelf_layout, null);
        layout.setCorners(Util.dipToPixel(APP.getResources(), 10), 15);
        builder.setView(layout);
        AlertDialog alertDialog = builder.create();
        // Both buttons ignore quick repeated clicks and dismiss the dialog before acting, so one
        // tap cannot close the book twice.
        layout.findViewById(com.vellelor.iReaderFree.R.id.Id_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.inQuickClick()) {
                    return;
                }
                Dialog dialog = alertDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                exitWithoutShelf(BookBrowserFragment.this);
            }
        });
        layout.findViewById(com.vellelor.iReaderFree.R.id.Id_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.inQuickClick()) {
                    return;
                }
                Dialog dialog = alertDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Confirming reports the add, marks the book as added to the shelf, and then
                // closes it. setAddToShelf must come before closeBook.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_key", String.valueOf(mBookController.getBookItem().mBookID));
                map.put("cli_res_type", "confirm");
                map.put("block_type", "window");
                map.put("block_name", "加入书架弹窗");
                BEvent.clickEvent(map, true, null);
                ShelfEventTracker.track();
                AdShelfNotifier.notifyShelfChanged();
                SensorsTracker.trackAddShelf(getReportId(BookBrowserFragment.this), true, "阅读页退出弹窗");
                setAddToShelf(BookBrowserFragment.this, true);
                closeBook(BookBrowserFragment.this);
            }
        });
        // Outside touches do not cancel, so the dialog only ends through a button or back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SystemBarUtil.closeNavigationBar(getActivity());
                // The global dialog flag is cleared on every dismissal and set only after show().
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        // The popup is refreshed 200 ms after the dialog appears, and only if a popup helper
        // exists.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getPopupHelper(BookBrowserFragment.this) != null) {
                    getPopupHelper(BookBrowserFragment.this).update();
                }
            }
        }, 200L);
    }

    /**
     * getTranslationX and getTranslationY exist from API 11 on.
     */
    @TargetApi(11)
    private float getTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private void setupTtsCallback() {
        ttsController.setTtsListener(new TtsListener() {

            @Override
            public void onExit() {
                scheduleRestTimer();
                reloadPage(BookBrowserFragment.this);
                getReadTimer(BookBrowserFragment.this).start(false);
                startReadTimer();
                if (getPageLayerView(BookBrowserFragment.this) != null) {
                    getPageLayerView(BookBrowserFragment.this).setTtsMode(false);
                    getPageLayerView(BookBrowserFragment.this).resume();
                }
                getPushTiming(BookBrowserFragment.this).setTtsMode(false);
                getPushTiming(BookBrowserFragment.this).resume();
            }

            @Override
            public void onEnter() {
                refreshAfterPay(BookBrowserFragment.this);
                refreshChapterList(BookBrowserFragment.this);
                // The chapter download task is paused while TTS is on.
                getDownloadTask(BookBrowserFragment.this).pause();
                triggerRefresh(BookBrowserFragment.this);
                if (getPageLayerView(BookBrowserFragment.this) != null) {
                    getPageLayerView(BookBrowserFragment.this).setTtsMode(true);
                }
                getPushTiming(BookBrowserFragment.this).setTtsMode(true);
            }

            @Override
            public void onModeChanged(int mode) {
                configChanger.ttsModeTo(mode);
                // The TTS window text is updated only when that window is showing and is a
                // WindowReadTTS.
                if (getWindowController2(BookBrowserFragment.this).isShowing(900000004)) {
                    AbsWindow view = getControlForDialog(BookBrowserFragment.this).getWindow(900000004);
                    if (view != null && view instanceof WindowReadTTS) {
                        ((WindowReadTTS) view).setTTSCheckText(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                    }
                }
            }

            @Override
            public void onShowPanel() {
                if (!getTtsControl(BookBrowserFragment.this).isShowing(900000004)) {
                    applyProgress(BookBrowserFragment.this, 1);
                }
            }

            @Override
            public void onDismissMenu() {
                if (getWindowControl11(BookBrowserFragment.this).isShowing(900000004)) {
                    getControlWindow(BookBrowserFragment.this).dissmiss(900000002);
                }
            }

            @Override
            public void onTimeoutChanged(int minute) {
                if (getControlForMenu(BookBrowserFragment.this).isShowing(900000004)) {
                    AbsWindow view = getControlForToolbar(BookBrowserFragment.this).getWindow(900000004);
                    if (view != null && view instanceof WindowReadTTS) {
                        ((WindowReadTTS) view).setTTSTimeout(minute);
                    }
                }
            }

            @Override
            public void onStatusChanged(TTSStatus ttsStatus) {
                // Play resumes the page layer and push timing but not the read timer. Pause and
                // Stop pause all three.
                switch (ttsStatus) {
                    case Play:
                        triggerRefresh(BookBrowserFragment.this);
                        if (getPageLayerView(BookBrowserFragment.this) != null) {
                            getPageLayerView(BookBrowserFragment.this).resume();
                        }
                        getPushTiming(BookBrowserFragment.this).resume();
                        break;
                    case Pause:
                    case Stop:
                        getReadTimer(BookBrowserFragment.this).pause();
                        if (getPageLayerView(BookBrowserFragment.this) != null) {
                            getPageLayerView(BookBrowserFragment.this).pause();
                        }
                        getPushTiming(BookBrowserFragment.this).pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void downloadChapters() {
        // The checks run in order: network, running task, then whether chapters need downloading.
        // Each one stops with its own toast, and only a request that passes all three is reported.
        if (NetworkUtil.isNetInvalid()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }

        if (Util.hasTask(mBookController)) {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_ing);
            return;
        }
        if (!needsDownChap()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_buy_fail);
            return;
        }
        boolean canShowAd = canShowAd(false);
        // When ads cannot be shown, the video-based download path is used instead of the direct
        // one.
        if (!canShowAd) {
            downloadVideoChapter();
        } else {
            startChapterDownload();
        }

        ReadMenuReporter.report(getBookIdText(), "down", canShowAd);
    }

    /**
     * Decides whether the page move counts as forward for ads, then records the new position.
     * Example: with pageIndex 5 and chapterIndex 2, (6, 2) is forward, (4, 2) is not, and (5, 3)
     * is forward because the chapter grew.
     */
    private void onPageChanged(int curentPageIndex, int curentChapterIndex, int pageCount) {
        boolean showAd = true;

        // A chapter index of -1 never counts as forward, and the stored chapterIndex is left as it
        // was.
        if (curentChapterIndex == -1) {
            showAd = false;
        } else {
            // Same page index: only a higher chapter counts as forward. noticeAdPageChanged is not
            // called on this branch.
            if (pageIndex == curentPageIndex) {
                if (curentChapterIndex <= chapterIndex) {
                    showAd = false;
                }
            } else {
                // A different page counts as forward only when its index is higher. Going back to
                // an earlier page still notifies, with showAd false.
                if (curentPageIndex <= pageIndex) {
                    showAd = false;
                }

                noticeAdPageChanged(curentPageIndex, curentChapterIndex, showAd);
            }
        }
        // The chapter ad is shown on any page index change, forward or back.
        if (pageIndex != curentPageIndex) {
            showChapterAd();
        }
        noticeAdsPageChanged(showAd, curentPageIndex, curentChapterIndex, pageIndex, chapterIndex, pageCount);
        // The fee-page check runs only for chapter index 0.
        if (curentChapterIndex == 0) {
            if (mLayerCore != null && mLayerCore.isHtmlFeePageCur()) {
                mPresenter.onFeePage(curentPageIndex);
            }
        }
        // Reading timers restart only on a real page change and only with ads enabled. The second
        // helper and the sync task also need TTS to be playing.
        if (!(pageIndex == curentPageIndex)) {
            if (adEnabled) {
                if (readTimer != null) {
                    readTimer.start(false);
                }

                if (ttsController != null && ttsController.isStatus(TTSStatus.Play)) {
                    if (mChapterHelper2 != null) {
                        mChapterHelper2.start(false);
                    }

                    startSyncTask();
                }
            }
        }
        // This runs on every call, even when the page is unchanged, unless TTS is active.
        if (ttsController == null || !ttsController.isActive()) {
            startReadTimer();
        }
        // The comparisons above rely on pageIndex and chapterIndex still holding the previous
        // position, so these updates must stay last.
        pageIndex = curentPageIndex;

        if (curentChapterIndex != -1) {
            chapterIndex = curentChapterIndex;
        }
    }

    private void showPageInfo(int errCode) {
        finishWithOpenFail(errCode, null);
    }

}
