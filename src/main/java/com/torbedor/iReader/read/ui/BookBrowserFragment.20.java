package com.torbedor.iReader.read.ui;

import detail.BookDownloader;
import detail.FragmentCallback;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import reading.ConfigNotifier;
import reading.ReadDialogFactory;

import analytics.SensorsTracker;
import autobuy.AutoBuyChecker;
import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowAdjustStyle;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;

import app.talnoria.TalnoRia;

import dict.DictPluginHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import bookmodel.BookController;

import fee.FeeInfo;

import feelog.ChapFeeLog;

import guide.ConsentChecker;
import guide.GuideHelper;

import login.LoginHelper;

import readstyle.StyleItem;

import record.ReadRecorder;

import res.ReadStrings;

import serial.SerialEpubHelper;
import serial.SerialEpubLoader;

import shelf.BackupRestore;
import shelf.RecentBooks;

import stat.ReadSettingStat;

import task.Task;
import task.TaskCallback;

import timer.AdBundleProvider;

import web.PluginManager2;

import widget.StyleItemListener;

import presenter.BookBrowserPresenter;

/**
 * Reader fragment that also takes callbacks from the native layout core and font-switch notices.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {

    public static int BOTTOM_HIDDEN;
    public static final String DICT_DATA_FILE = "dict.utf8.xdb";
    public static long INVALID_TIME = -1L;
    public BookController bookManager;
    public GuideHelper guideHelper;
    public boolean isInitialized;
    public String mPendingTitle;
    public String bookPath;
    public String bookId;
    public FrameLayout contentContainer;
    public FrameLayout readEndAdContainer;
    public LayoutCore layoutCore;
    public IAdView adViewBottom;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public boolean configRepaired;
    public FeeInfo feeInfo;
    public boolean fromNewShelf;
    public boolean isAutoReading;
    public boolean firstPageAd;
    public ConfigChangeListener chapterInfo;
    public boolean audioShown;
    public BroadcastReceiver timeReceiver;
    public int mDrmStatus;
    public LottieAnimationView loadingAnimation;
    public DictPluginHelper bookmarkPanel;
    public long readStartTime;
    public long lastChapterTime;
    public boolean autoOpenFlag;
    public Activity_BookBrowser_TXT activity;
    public boolean finishing;
    public View rootView;
    public float brightness;
    public boolean hasDownloadMark;
    public AbsWindow brightnessWindow;
    public boolean isExiting;
    public Rect visibleRect;
    public WindowBase bottomWindow;
    public CPTCommentLayout commentLayout;
    public BookHighLight bookHighLight;
    public WindowCustomBackgroundTheme backgroundTheme;
    public TalnoRia mBookHelper;
    public long lastReadTime;
    public AbsWindow currentWindow;
    public AdBundleProvider readTimer;
    public BookDownloader bookDownloader;
    public AdBundleProvider mChapterHelper2;
    public RecommendBookBean recommendBook;
    public boolean isFromFocusRead;
    /**
     * -1 means no page, chapter or book index is known yet.
     */
    public int currentPageIndex = -1;
    public int currentChapterIndex = -1;
    public Time mTime = new Time();
    public int bookIndex = -1;
    public boolean isChapFeePending = false;
    public boolean isAwaitingFeeResult = false;
    public int currentChapter = -1;
    /**
     * Four padding values, all starting at zero.
     */
    public int[] mPadding = {0, 0, 0, 0};
    public int infobarGap = Util.dipToPixel2(6);
    public int bottomAdState = BookBrowserFragment.BOTTOM_DEFAULT;
    public boolean showingChapFee;
    public boolean isDcbyBook;
    public SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    public boolean autoDownloadFlag;
    public BookIdTask adHideRunnable;
    public CPTCommentLayout.CommentListener commentClickListener;
    public int defaultAdId;

    public static class ConfigChangeListener implements ConfigNotifier.OnConfigChangedListener {

        public WeakReference<BookBrowserFragment> bookRef;

        public ConfigChangeListener(BookBrowserFragment book) {
            bookRef = new WeakReference<>(book);
        }

        @Override
        public void onConfigChanged(boolean init, ArrayList<Integer> bookIndexList) {
            // The fragment is held weakly, so the notifier's registration does not keep it alive.
            // Only config changes whose index list contains this book's bookIndex are applied.
            if (bookRef != null && bookRef.get() != null && bookRef.get().layoutCore != null) {
                if (bookIndexList.contains(bookRef.get().bookIndex)) {
                    bookRef.get().layoutCore.applyConfigChange();
                }
            }
        }
    }

    private void showStyleWindow() {
        if (ConsentChecker.shouldShow("guideOld19")) {
            Message m = Message.obtain();
            m.what = 910034;
            APP.sendMessage(m);
        }
        SensorsTracker.trackReadSetting(getBookIdText(), "book", "阅读设置", "调整行间距");
        ReadSettingStat.onSettingClick(getBookIdText(), "spacing", getReadStyleName());

        final WindowAdjustStyle adjustStyle = new WindowAdjustStyle(getActivity().getApplicationContext());
        bottomWindow = adjustStyle;
        adjustStyle.isImmersive = isImmersiveMode();
        adjustStyle.initStyleInfo(!isLandscape(), ConfigMgr.getInstance().getReadConfig().mUseStyle,
                ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());

        adjustStyle.setListenerStyleItem(new StyleItemListener() {
            @Override
            public boolean onItemClick(StyleItem styleItem, int itemId) {
                if (styleItem == null) {
                    return false;
                }
                // Only item id 2 with a style other than "theme_user" switches both the style and
                // its matching layout. Other non-null items are still reported as handled.
                if (itemId == 2 && !styleItem.name.equalsIgnoreCase("theme_user")) {
                    configChanger.styleTo(styleItem.name);
                    StyleItem layoutItem = adjustStyle.getStyle2Layout(styleItem.name);
                    configChanger.layoutTo(layoutItem.name, 0, isBookReady());

                    ArrayMap<String, String> m = new ArrayMap<>();
                    m.put("val", styleItem.name);
                    BEvent.event("bkmu0604", m);
                }
                return true;
            }
        });

        mControl.show(900000002, adjustStyle);
    }

    private void tryStartSerializedEpubOrderTask(boolean useCurrentBook, int chapter) {
        if (isSerializedEpubBook() && SerialEpubHelper.getInstance().needsPrepare()) {
            // Setting finishing here makes needImportBackup return false while the serialized book
            // is being prepared.
            finishing = true;
            SerialEpubHelper.getInstance().prepare();
            APP.showProgressDialog(getActivity(), ReadStrings.loading, new SerialEpubHelper.ProgressCancelListener());
            SerialEpubLoader.getInstance().load(new TaskCallback() {
                @Override
                public void onFinish(Task task, boolean success, Object result) {
                    APP.hideProgressDialog();
                    // If the book is not open, it is reopened instead of ordering a chapter.
                    if (success) {
                        if (!isBookOpened(BookBrowserFragment.this)) {
                            reopenBook(BookBrowserFragment.this);
                        } else {
                            // Only when the caller asked for the current book, and one is loaded,
                            // is its own mBookID used. That path returns early and skips the
                            // chapter fee refresh below.
                            if (useCurrentBook) {
                                if (bookManager != null && bookManager.getBook() != null) {
                                    ChapFeeLog.getInstance().begin();
                                    ChapFeeLog.getInstance()
                                            .append("chapFee,tryStartSerializedEpubOrderTask,bookId="
                                                    + bookManager.getBook().mBookID + ",chapter=" + chapter);
                                    startSerializedEpubOrderTask(BookBrowserFragment.this, bookManager.getBook().mBookID,
                                            chapter, true);
                                    return;
                                }
                            }
                            logChapFee(BookBrowserFragment.this, "tryStartSerializedEpubOrderTask");
                            startSerializedEpubOrder(BookBrowserFragment.this, getBookIdInt(), chapter, false);
                            refreshChapterFee(-1);
                        }
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            });
        }
    }

    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private void resetBottomLayout() {
        // Returns early when already hidden, so repeated calls do nothing. Otherwise the bottom
        // margin is removed and the end ad container is hidden.
        if (bottomAdState == BOTTOM_HIDDEN) {
            return;
        }
        if (contentContainer != null) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            if (p != null) {
                p.bottomMargin = 0;
            }
            contentContainer.setLayoutParams(p);
        }
        readEndAdContainer.setVisibility(View.GONE);
        bottomAdState = BOTTOM_HIDDEN;
    }

    private boolean isDictPluginInstalled() {
        // All three must hold: the helper exists, the plugin's meta file is on disk, and the
        // helper reports the plugin installed.
        return bookmarkPanel != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict")
                + "plugin.meta") && bookmarkPanel.isInstall(0.0, false);
    }

    private final void closeReader(boolean isFromSystemUsb) {
        // Page info is shown with a different code for a USB close before the fragment finishes.
        showPageInfo(isFromSystemUsb ? 4 : 1);
        finish();
    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // audioShown marks a pending check so repeated calls do not post it again. It is cleared
        // when the delayed run ends.
        if (audioShown || rootView == null) {
            return;
        }

        if (!canShowAudio()) {
            return;
        }

        audioShown = true;
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Audio availability is checked again after the 200 ms delay, because the state
                // may have changed meanwhile.
                if (isAudioEnable(BookBrowserFragment.this)) {
                    refreshByFlag(BookBrowserFragment.this, true);
                }
                audioShown = false;
            }
        }, 200);
    }

    private void unregisterNetReceiver() {
        // Unregistering can throw when the receiver was never registered. The field is cleared in
        // every case.
        try {
            getActivity().unregisterReceiver(timeReceiver);
        } catch (Throwable e7) {
            e7.printStackTrace();
        } finally {
            timeReceiver = null;
        }
    }

    private void updateChapterProgress(int process, int total) {
        if (process >= 0 && total > 0) {
            // Maps the zero-based page onto 0..360 degrees. For example, page 4 of 10 gives 360 *
            // 5 / 10 = 180, and the last page (process = total - 1) gives 360. The guard skips
            // negative pages and a zero total, and leaves the previous value unchanged.
            mDrmStatus = (int) (360f * (process + 1) / total);
            LOG.I("Gold2_Chap", "pageIndex:" + process);
            LOG.I("Gold2_Chap", "pageCount:" + total);
            LOG.I("Gold2_Chap", "percent:" + mDrmStatus);
        }
    }

    /**
     * True only for an auto-opened imported book with no database record, while not finishing, not
     * restoring a backup, not in the recent list, and with mBakDBBookOpening off. With no book
     * loaded, the fragment's hash code stands in as the path.
     */
    private boolean needImportBackup() {
        BookItem book = bookManager != null && bookManager.getBook() != null
                ? DBAdapter.getInstance().queryBookIDWithoutPath(bookManager.getBook().mBookID, bookManager.getBook().mFile) : null;
        boolean isImportBook = autoOpenFlag && bookManager != null && bookManager.isImportBook();
        if (isImportBook && !finishing && book == null) {
            String filePath = bookManager == null || bookManager.getBook() == null ? String.valueOf(hashCode()) : bookManager.getBook().mFile;
            boolean isInRecentBook = RecentBooks.getInstance().contains(filePath);
            return BackupRestore.getInstance().isRestoring() ? false : !isInRecentBook && !ConfigMgr.getInstance().mBakDBBookOpening;
        }
        return false;
    }

    private final void closeDocument() {
        activity.closeReading();
    }

    private void preloadRewardVideo(String position, String source) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle b = new Bundle();
            b.putString("transact_command", "preload_video");
            b.putString("reward_video_position", position);
            b.putString("param_video_bookid", bookId);
            // feeInfo must be set before this is called.
            b.putInt("param_fee_unit", feeInfo.feeUnit);
            adProxy.transact(b, null);
        }

    }

    private void notifyPageChanged(int pageIndex, int isFirstPage, int isLastPage) {
        boolean tailChap = layoutCore.isChapTailPageCur();
        boolean cachedChap = layoutCore.isPatchPageCur();
        // True only when the layout core is not auto-scrolling and the effect mode is not 3.
        boolean isAuto = !layoutCore.mIsAutoScrolling &&
                ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;
        mPresenter.onPageShow(pageIndex, tailChap, cachedChap, isFirstPage, isLastPage, isAuto);
    }

    private void cancelRefreshMessage() {
        getHandler().removeMessages(454);
    }

    private void cancelTimeoutMessage() {
        getHandler().removeMessages(451);
    }

    private void addBookInfo(Bundle bundle) {
        if (bookManager != null && bookManager.getBook() != null) {
            ReadDialogFactory.putBookInfo(bundle, String.valueOf(bookManager.getBook().mBookID), bookManager.getBook().mName);
        }
    }

    // Caches whether the serialized epub book directory holds a DCBY file.
    private boolean checkDcbyBook() {
        // Only a positive result is cached. While the file is absent, every call checks the disk
        // again, and once the flag is true it is never reset here.
        if (!isDcbyBook) {
            isDcbyBook = FILE.isExist(PATH.getSerializedEpubBookDir(getBookIdInt()) + "DCBY");
        }
        return isDcbyBook;
    }

    private final void finishWithDefaultCode() {
        finishWithCode(-9527);
    }

    private void resetReadRecorder() {
        // init must run before getInstance is used.
        ReadRecorder.init();
        ReadRecorder.getInstance().reset();
    }

    // Handles a command from the chapter fee page; returns true when the command was consumed.
    private boolean handleReaderCommand(String command, int index) {
        // The _on command clears mAutoBuySwitch and the _off command sets it. Orders are keyed by
        // bookId followed by index as text, so book "123" with index 4 gives "1234". Both commands
        // return true even when no order is cached.
        if (command.equals("auto_buy_check_on")) {
            String key = bookId + index;
            ReadOrder readOrder = BookBrowserPresenter.readOrders.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = false;
                refreshChapterFee(index);
            }
            return true;
        }

        if (command.equals("auto_buy_check_off")) {
            String key = bookId + index;
            ReadOrder readOrder = BookBrowserPresenter.readOrders.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = true;
                refreshChapterFee(index);
            }
            return true;
        }

        if (command.startsWith("api_command")) {
            String[] commandParams = command.split("@@");
            // The command is consumed only when a non-empty value follows "@@". Otherwise it falls
            // through to return false.
            if (commandParams.length > 1 && !TextUtils.isEmpty(commandParams[1])) {
                loadUrlWithProgress(commandParams[1], index);
                return true;
            }
        } else if (command.startsWith("api_pop")) {
            return false;
        } else if (command.startsWith("half_h5")) {
            String[] commandParams = command.split("@@");
            if (commandParams.length > 1 && !TextUtils.isEmpty(commandParams[1])) {
                String feeUrl = commandParams[1];
                int bookIdValue = 0;
                try {
                    // A non-numeric bookId leaves bookIdValue at 0, and the auto-buy check below
                    // then runs with 0.
                    bookIdValue = Integer.parseInt(bookId);
                } catch (Exception e) {
                    LOG.e(e);
                }
                String key = bookId + index;
                ReadOrder readOrder = BookBrowserPresenter.readOrders.get(key);
                // The flag is appended with "&", so feeUrl must already carry a query string.
                if (AutoBuyChecker.isAutoBuyBook(bookIdValue)) {
                    feeUrl += "&save_assets=1";
                } else if (readOrder != null && readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.mAutoBuySwitch) {
                    feeUrl += "&save_assets=1";
                }
                Intent intent = new Intent(getActivity(), ActivityFee.class);
                intent.putExtra("FullScreen", false);
                intent.putExtra("feeUrl", feeUrl);
                intent.putExtra("start_from", 1);
                // The outcome comes back through the activity result with request code 4096.
                startActivityForResult(intent, 4096);
                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
            }

            return true;
        } else if (command.startsWith("full_h5")) {
            String[] commandParams = command.split("@@");
            if (commandParams.length > 1 && !TextUtils.isEmpty(commandParams[1])) {
                String feeUrl = commandParams[1];
                PluginManager2.open(true, getActivity(), feeUrl, null, -1, true);
            }
            return true;
        } else if (command.startsWith("video_ad")) {
            // Without a logged-in account, the user logs in first and the layout is refreshed,
            // with no video shown.
            if (Account.getInstance().hasAccount() && Account.getInstance().isLoginValid()) {
                showRewardVideo();
            } else {
                LoginHelper.loginThen(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout(BookBrowserFragment.this);
                    }
                });
            }
            return true;
        } else if (command.startsWith("get_mb")) {
            String[] commandParams = command.split("@@");
            if (commandParams.length > 1 && !TextUtils.isEmpty(commandParams[1])) {
                if (PluginRely.isLoginSuccess()) {
                    mPresenter.fetchMobao(commandParams[1], new BookBrowserPresenter.ResultCallback() {
                        @Override
                        public void onResult(int result) {
                            // A result of 0 clears the whole shared readOrders map, dropping
                            // cached orders for every book, not just this one.
                            if (result == 0) {
                                HashMap<String, ReadOrder> chapterReadMap = BookBrowserPresenter.readOrders;
                                if (chapterReadMap != null) {
                                    chapterReadMap.clear();
                                }
                            }
                        }
                    });
                } else {
                    LoginHelper.loginThen(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.fetchMobao(commandParams[1], new BookBrowserPresenter.ResultCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 0) {
                                        HashMap<String, ReadOrder> chapterReadMap = BookBrowserPresenter.readOrders;
                                        if (chapterReadMap != null) {
                                            chapterReadMap.clear();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
            // This is tracked whenever the command arrives, even with an empty value or while
            // login is pending.
            SensorsTracker.trackEvent("reading_page_mobao_click", getBookIdText(), "book");
            return true;
        }
        return false;
    }
}
