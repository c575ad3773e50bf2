package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import bookcore.BookManager;
import bookcore.ChapterBookManager;
import bookcore.SerialBookManager;
import bubble.IdeaBubble;
import chapterend.ChapterEndPanel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.TDHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;

import app.talnoria.TalnoRia;
import decorator.ReadDecorator;
import detail.AutoScroller;
import detail.BookDownloader;
import detail.FragmentCallback;
import detail.MagazineHelper;
import detail.ReadingTracker;
import dict.DictQueryHelper;
import download.BookOpenManager;
import goldtask.ReadGoldTask;
import goldtask.ReadRewardTask;
import goldtask.ReadTask;
import guide.GuideHelper;
import history.HistoryManager;
import historydata.HistoryRecord;
import idea.ChapterEditDialog;
import idea.IdeaLimitConfig;
import idea.IdeaManager;
import idea.IdeaShowConfig;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import magazine.MagazineDBHelper;
import presenter.BookBrowserPresenter;
import app.gold.timing.BookBrowserTiming;
import tts.TTSController;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public BookManager mBookManager;
    public ReadGoldTask mReadGoldTask;
    public boolean mTaskTipShown;
    public GuideHelper mGuideHelper;
    public ReadRewardTask mReadRewardTask;
    public String bookId;
    public GalleryManager mGalleryManager;
    public boolean mIsExiting;
    public boolean mBookOpenEventSent;
    public IAdView mPageAdView;
    public boolean mOpenPending;
    public boolean mOpenRetry;
    public LayoutCore layoutCore;
    public HighLighter m_highlighter;
    public int mGotoChapterPosition;
    public IAdView mChapterEndAdView;
    public boolean mShowAdPage;
    public ReadMenu_Bar readMenu;
    public boolean mMenuShowing;
    public RectF pageRect;
    public TTSController mTtsController;
    public int mScreenOrientation;
    public MagazineHelper mMagazineHelper;
    public IdeaManager mIdeaManager;
    public ChapterEndPanel mChapterEndPanel;
    public boolean mIsNightMode;
    public ReadDecorator mReadDecorator;
    public boolean mHasMagazineRecord;
    public IdeaLoadCallback mIdeaLoadCallback;
    public CountDownTimer mCountDownTimer;
    public int mPendingChapIndex;
    public PageView pageView;
    public BookView bookView;
    public BaseAnimProgressLayout mGoldProgressLayout;
    public AutoScroller mAutoScroller;
    public DictQueryHelper mDictQueryHelper;
    public long startTime;
    public long readStartTime;
    public int chapDownloadRetryCount;
    public boolean mIsReading;
    public Activity_BookBrowser_TXT activity;
    public boolean mRecBookAdInserted;
    public boolean mIsResumed;
    public View rootView;
    public int pageIndex;
    public IdeaBubble mIdeaBubble;
    public AbsWindow mBookmarkWindow;
    public ChapterEditDialog mChapterEditDialog;
    public WindowBase mFontWindow;
    public AbsWindow mColorsWindow;
    public WindowBase mBottomOverflowWindow;
    public AbsWindow mAutobuyWindow;
    public Rect visibleRect;
    public WindowBase mBaseWindow;
    public CPTCommentLayout commentLayout;
    public WindowCustomBackgroundTheme mThemeWindow;
    public AbsWindow mSettingWindow;
    public BookBrowserTiming mReadTiming;
    public BookDownloader mBookDownloader;
    public BookBrowserTiming mTtsTiming;
    public int currentPageIndex = -1;
    public Time mTime = new Time();
    public MotionEvent mDownEvent = null;
    public MotionEvent mUpEvent = null;
    public boolean mIsDestroyed = false;
    public int mLastChapId = -1;
    public boolean mFeePageSwitch = true;
    public boolean mShowChapterEnd = true;
    public Runnable mRefreshRunnable;
    public boolean mRefreshPending;
    public JNIAdItemCallback mAdItemCallback;
    public int mRewardStep;

    /**
     * Runnable that holds the fragment weakly so a delayed post does not leak it.
     */
    public abstract static class WeakRunnable implements Runnable {
        public WeakReference<BookBrowserFragment> ref;

        public WeakRunnable(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        public BookBrowserFragment getFragment() {
            // Returns null once the fragment has been collected, so callers must check before use.
            return ref.get();
        }
    }

    /**
     * Finishes opening a book. It either waits on a retryable open error, closes the reader on any
     * other failure, or sets up ads, ideas, catalog, timers and tasks for the opened book.
     */
    private final void handleBookOpenSuccess(int openCode) {
        activity.hideLoadingView();
        int defaultCode = -1;
        // Pending chapter and open flags are cleared up front, so only the 613 error below can
        // leave mOpenPending set again.
        mPendingChapIndex = -1;
        mOpenPending = false;
        mOpenRetry = false;
        if (isOnlineBook()) {
            if (mBookManager.isSerialBook() && shouldLoadCatalog()) {
                loadCatalog();
                layoutCore.setCatalogStatus(((SerialBookManager) mBookManager).isBookFinished());
                if (mBookManager.getBookItem() != null) {
                    mBookManager.getBookItem().mBookOverStatus = ((SerialBookManager) mBookManager).isBookFinished() ? 1 : 0;
                }
            }
        } else if (mBookManager.getBookItem() != null && mBookManager.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        if (!isOnlineBook() && mBookManager.isSerialBook()) {
            loadCatalog();
        }
        // The record check runs before initReadRecord, so noRecord reflects the state before this
        // open.
        boolean noRecord = !hasReadRecord(getBookKey());
        boolean opened = mBookManager.isOpenSuccess();
        if (noRecord) {
            initReadRecord();
        }
        // The fee page switch is read on every open, even a failed one, and defaults to on.
        mFeePageSwitch = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!opened) {
            if (isOnlineBook()) {
                ZLError openError = layoutCore.getOpenError();
                int code;
                // these errors keep the reader open and wait behind a progress dialog
                if (openError != null && ((code = openError.code) == 601 || code == 603 || code == 607
                        || code == 608 || code == 609 || code == 610 || code == 613)) {
                    int errorCode = openError.code;
                    // Only 601 and 603 count as chapter download retries. The other waiting codes
                    // keep the dialog up without counting.
                    if (errorCode == 601 || errorCode == 603) {
                        chapDownloadRetryCount++;
                    }
                    showProgressDialog(getResources().getString(com.vellelor.iReaderFree.R.string.opening_tip),
                            new APP.ProgressCancelListener() {
                        @Override
                        public void onCancel(Object params) {
                            // The flag makes cancel act once, so repeated cancel callbacks do not
                            // cancel the open or finish the fragment twice.
                            if (!BookBrowserFragment.isOpenCancelled(BookBrowserFragment.this)) {
                                BookBrowserFragment.setOpenCancelled(BookBrowserFragment.this, true);
                                BookOpenManager.getInstance().cancel();
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    // 613 also marks the open as pending. The early return skips all setup below,
                    // so none of it runs until a later open succeeds.
                    if (openError.code == 613) {
                        mOpenPending = true;
                    }
                    return;
                }
            }
            // Every other failure, including offline books, ends with result 9. The message
            // carries the open error code, or -1 when there is no core or no error.
            core coreRef = layoutCore;
            finishWithResult(9, null,
                    "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (coreRef != null && coreRef.getOpenError() != null ? layoutCore.getOpenError().code : defaultCode) + "::");
            finish();
            return;
        }
        // These three branches exclude each other. A book opened from a chapter recommendation
        // gets only the 1011 item, and no between-page or chapter ad.
        if (ChapterRecBookManager.getInstance().isBookIdByOpen(getBookKey())) {
            JNIAdItemParams params = new JNIAdItemParams();
            params.setParam("param_insert_ad_item_in_curt_page");
            JNIAdItem[] items = {params};
            items[0].adId = 1011;
            items[0].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            // The flag is set before the insert, so it stays true even if the core ignores the
            // item.
            mRecBookAdInserted = true;
            layoutCore.insertAdItemInCurtPage(items);
        } else if (isShowBetweenPageAd()) {
            JNIAdItem[] items;
            if (isShowChapterAd()) {
                // The chapter ad item comes first and the 1006 between-page item second.
                items = new JNIAdItem[]{createChapterAdItem(), new JNIAdItem()};
                items[1].adId = 1006;
                items[1].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            } else {
                items = new JNIAdItem[]{new JNIAdItem()};
                items[0].adId = 1006;
                items[0].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            }
            layoutCore.insertAdItemInCurtPage(items);
        } else if (isShowChapterAd()) {
            insertChapterAd();
        }
        refreshToolbar(false);
        if (isOnlineBook() && !mBookManager.isSerialBook() && shouldLoadCatalog()) {
            loadCatalog();
            layoutCore.setCatalogStatus(((SerialBookManager) mBookManager).isBookFinished());
            if (mBookManager.getBookItem() != null) {
                mBookManager.getBookItem().mBookOverStatus = ((SerialBookManager) mBookManager).isBookFinished() ? 1 : 0;
            }
        }
        // Online non-serial books allow 5 ideas per page and per line and turn on serial display
        // mode. All other books are limited to 1.
        if (isOnlineBook() && !mBookManager.isSerialBook()) {
            IdeaLimitConfig.pageLimit = 5;
            IdeaLimitConfig.lineLimit = 5;
            IdeaShowConfig.pageLimit = 5;
            IdeaShowConfig.lineLimit = 5;
            IdeaShowConfig.serialMode = true;
        } else {
            IdeaLimitConfig.pageLimit = 1;
            IdeaLimitConfig.lineLimit = 1;
            IdeaShowConfig.pageLimit = 1;
            IdeaShowConfig.lineLimit = 1;
        }
        // The core index is 0-based and the idea chapter id is 1-based, so index 0 loads ideas for
        // chapter 1. The same value is kept in mLastChapId.
        int chapterId = mLastChapId = layoutCore.getChapIndexCur() + 1;
        mIdeaManager.loadChapterIdeas(chapterId, mIdeaLoadCallback);
        updateCurrentChapter(mBookManager.getCurrentChapterIndex());
        initBookmarks();
        initHighlights();
        initPageLayout();
        mBookDownloader = new BookDownloader(activity, bookView, m_highlighter, layoutCore, mBookManager);
        BookManager book = mBookManager;
        if (book instanceof ChapterBookManager) {
            ChapterBookManager chapterBook = (ChapterBookManager) book;
            chapterBook.initChapterInfo();
            chapterBook.initFeeInfo();
            chapterBook.initCatalog();
            chapterBook.setEventCallback(this);
        }
        BookItem item = mBookManager.getBookItem();
        // bookId becomes "0" when there is no book item. The timers and the show event below still
        // receive that value.
        bookId = item == null ? "0" : String.valueOf(item.mBookID);
        // The cover is fetched only for books with a non-zero id whose cover file is missing.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        if (mBookManager.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(mBookManager.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(mBookManager.getBookItem().mResourceId));
            map.put("src", String.valueOf(mBookManager.getBookItem().mBookSrc));
            map.put("bookname", mBookManager.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            mMagazineHelper = new MagazineHelper(activity, layoutCore, mBookManager);
            // A magazine counts as read when its preference keyed by resource id is non-zero, or
            // else when the database read count is positive. Data loads only in that case.
            if (!mHasMagazineRecord) {
                mHasMagazineRecord = SPHelper.getInstance().getInt(String.valueOf(mBookManager.getBookItem().mResourceId), 0) != 0;
            }
            if (!mHasMagazineRecord) {
                mHasMagazineRecord = MagazineDBHelper.getInstance().queryReadCount(mBookManager.getBookItem().mResourceId) > 0;
            }
            if (mHasMagazineRecord) {
                mMagazineHelper.loadMagazineData();
            }
        }
        // The guide shows only while the "guideNew12" flag is unset. The listener reacts only to
        // dismissal of that key.
        if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
            if (mGuideHelper == null) {
                mGuideHelper = new GuideHelper();
            }
            mGuideHelper.showGuide(getActivity(), "guideNew12");
            mGuideHelper.setOnGuideListener(new GuideHelper.OnGuideListener() {
                @Override
                public void onGuideDismiss(String guideKey) {
                    if ("guideNew12".equals(guideKey)) {
                        BookBrowserFragment.this.onGuideFinished();
                    }
                }
            });
        }
        mGalleryManager = new GalleryManager(activity, layoutCore);
        int gotoPosition = mGotoChapterPosition;
        // mGotoChapterPosition is 1-based and 0 means no jump. For example, 3 jumps to chapter
        // index 2 at offset 0.
        if (gotoPosition != 0) {
            layoutCore.onGotoPosition(core.createPosition(gotoPosition - 1, 0, false));
        }
        int mBookID = mBookManager.getBookItem().mBookID;
        // The event is skipped for book id 0. The flag is set anyway, so a reopen in this fragment
        // never sends it.
        if (mBookManager.getBookItem().mBookID != 0 && !mBookOpenEventSent) {
            TDHelper.onEvent("book_open");
        }
        mBookOpenEventSent = true;
        BookView view = bookView;
        if (view != null) {
            view.setCallOnJNIEventBookOpenSuccess(true);
        }
        mTtsTiming.setBookId(bookId);
        mReadTiming.setBookId(bookId);
        String chapterIdText = String.valueOf(getCurrentChapterId());
        TTSController ttsController = mTtsController;
        // Exactly one timer starts: TTS timing while speech is playing, otherwise read timing.
        if (ttsController != null && ttsController.isPlaying()) {
            mTtsTiming.start(chapterIdText);
        } else {
            mReadTiming.start(chapterIdText);
        }
        ReadTask goldTask = mReadGoldTask;
        if (goldTask != null) {
            goldTask.onBookOpen();
        }
        ReadTask rewardTask = mReadRewardTask;
        if (rewardTask != null) {
            rewardTask.onBookOpen();
        }
        ReadingTracker.onBookOpen(getBookIdString());
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        BookManager netBook = mBookManager;
        // The network chapter limit is pushed to the core only when new chapters exist, so a count
        // of 0 leaves the core value unchanged.
        if (netBook != null && netBook.getBookItem() != null && mBookManager.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(mBookManager.getBookItem().mNewChapCount);
        }
        BookManager updateBook = mBookManager;
        // Update checks run only for non-serial books with a real id whose over status is 0,
        // meaning not marked finished.
        if (updateBook != null && updateBook.getBookItem() != null && !mBookManager.isSerialBook()
                && mBookManager.getBookItem().mBookID != 0 && mBookManager.getBookItem().mBookOverStatus == 0) {
            requestChapterUpdate();
        }
        initReadTask();
        BookManager historyBook = mBookManager;
        if (historyBook != null && historyBook.getBookItem() != null) {
            HistoryManager.getInstance().addHistory(HistoryRecord.fromBookItem(mBookManager.getBookItem()));
        }
        mPresenter.requestBookInfo(getBookIdString(), false);
        mPresenter.requestReadConfig();
        mTaskTipShown = false;
        // The reward step restarts at 1 and the task tip is re-armed on each successful open.
        mRewardStep = 1;
        startReadTimer();
        initRecommendBook();
        // The delayed open task waits 5 s on a cold start and 2 s otherwise. It is dropped if the
        // fragment was collected in the meantime.
        rootView.postDelayed(new WeakRunnable(this) {
            @Override
            public void run() {
                BookBrowserFragment fragment = getFragment();
                if (fragment != null) {
                    BookBrowserFragment.runDelayedOpenTask(fragment);
                }
            }
        }, isColdStart() ? 5000L : 2000L);
        // The ad item callback is attached last, after the ad items above were inserted.
        layoutCore.setAdItemCallback(mAdItemCallback);
    }

    private void showChapterEditDialog(int index) {
        Bundle args = new Bundle();
        // Book and chapter ids are passed to the dialog as strings.
        args.putString("bookID", "" + getBookId());
        args.putString("chapterId", "" + index);
        args.putString("Hint", APP.getString(com.vellelor.iReaderFree.R.string.chapter_dialog_edit_hint));
        (mChapterEditDialog = new ChapterEditDialog(getActivity(), new ChapterEditDialog.OnEditListener() {
            @Override
            public void onEdited(TalnoRia talnoRia) {
                // The page size is set to 1000 for this chapter only when a comment is still
                // pending at edit time.
                if (BookBrowserFragment.getPendingComment(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.setPageSize(BookBrowserFragment.this, index, 1000);
                }
            }
        }, args)).show();
    }

    private void onIdeaChanged() {
        refreshChapterIdea();
    }

    public boolean isSerialBook() {
        BookManager book = mBookManager;
        // Reports false when no book manager exists yet.
        return book != null && book.isSerialBook();
    }

    public void updateUserAvatar() {
        CPTCommentLayout layout = commentLayout;
        if (layout != null) {
            layout.setUserAvatar();
        }
    }

    public float getChapterEndAdHeight() {
        // 182.67 dp converted to pixels is the height used without an ad view, and the fallback
        // passed to AdUtil.
        float defaultHeight = Util.dipToPixel4(182.67F);
        IAdView view = mChapterEndAdView;
        if (view == null) {
            return defaultHeight;
        }
        return AdUtil.getAdHeight(view, defaultHeight);
    }

    public boolean isChapterEndShowing() {
        ChapterEndPanel panel = mChapterEndPanel;
        // With no chapter end panel, the chapter end counts as not showing.
        if (panel == null) {
            return false;
        }
        return panel.showing;
    }

    public void requestBookViewLayout() {
        bookView.requestLayout();
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public boolean isShowChapterEnd() {
        return mShowChapterEnd;
    }

    public void reloadChapterPatch() {
        updateCurrentChapter(mBookManager.getCurrentChapterIndex());
        // The reload is posted to the application handler. It is skipped if the fragment has lost
        // its activity by the time it runs.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BookBrowserFragment.this.getActivity() != null) {
                    try {
                        // The patch cache is cleared before the core reloads patch items, and
                        // layout is requested after both.
                        BookBrowserFragment.clearPatchCache(BookBrowserFragment.this);
                        BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                        BookBrowserFragment.this.requestBookViewLayout();
                    } catch (Exception e) {}
                }
            }
        });
    }

    public void showChapterTip(int chapterIndex, boolean flag, String text) {
        showTip(buildTip(chapterIndex, flag, text));
    }

    /**
     * Removes the ad view from its current parent so it can be attached elsewhere.
     */
    public View detachAdView(IAdView view) {
        View adView;
        // Returns null when the ad is not a View. The parent is assumed to be a ViewGroup.
        if (view instanceof View) {
            adView = (View) view;
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }
        } else {
            adView = null;
        }
        return adView;
    }

    public boolean isInNoAdTime() {
        // Reports false when no ad proxy exists or the proxy returns no result.
        Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        boolean inNoAdTime = false;
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video", "param_in_no_ad_time");
            // The query asks the proxy whether the reader is inside the ad-free period earned
            // through the reward video.
            Bundle result = proxy.transact(bundle, null);
            if (result != null) {
                inNoAdTime = (Boolean) result.get("param_in_no_ad_time");
            }
        }
        return inNoAdTime;
    }

    /**
     * -1 reloads the current chapter, -2 reloads all, otherwise the given chapter id.
     */
    public void reloadFeeHtml(int chapterId) {
        // Serial books have no fee pages to reload, so the call does nothing for them.
        if (mBookManager.isSerialBook()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int id = chapterId;
                // The chapter id is 1-based and the core index is 0-based, so id 5 reloads index
                // 4. -1 passes the current index as is, and -2 passes null to reload every
                // chapter.
                int[] indexes = id == -1 ? new int[]{BookBrowserFragment.this.mBookManager.getCurrentChapterIndex()} : id == -2 ? null : new int[]{id - 1};
                BookBrowserFragment.this.layoutCore.reloadFeeHtml(indexes);
            }
        });
    }

    public void onChapterDownloaded(boolean success) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed download gives no feedback. Nothing runs when there is no current
                // activity.
                if (success) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_success);
                }
            }
        });
    }

    public final void updateCurrentChapter(int chapterIndex) {
        mBookManager.setCurrentChapter(chapterIndex);
    }

    public void onLoginStateChanged() {
        BaseAnimProgressLayout progressLayout = mGoldProgressLayout;
        if (progressLayout != null) {
            // The progress view follows the login state either way. The gold task is told only
            // when login has succeeded.
            progressLayout.updateLoginState(PluginRely.isLoginSuccess());
        }
        if (mReadGoldTask != null && PluginRely.isLoginSuccess()) {
            mReadGoldTask.onLoginSuccess();
        }
    }

    public int getBookId() {
        BookManager book = mBookManager;
        // Returns 0 when the manager or its book item is missing.
        if (book != null && book.getBookItem() != null) {
            return mBookManager.getBookItem().mBookID;
        }
        return 0;
    }

    public String getBookIdString() {
        BookManager book = mBookManager;
        // Falls back to "0" when the manager or its book item is missing, the same as the numeric
        // getter.
        if (book != null && book.getBookItem() != null) {
            return String.valueOf(mBookManager.getBookItem().mBookID);
        }
        return "0";
    }

    public boolean isPatchPageCur() {
        core coreRef = layoutCore;
        // Reports false until the layout core exists.
        if (coreRef != null) {
            return coreRef.isPatchPageCur();
        }
        return false;
    }

    public void recordChapterEndRedPacketTime() {
        recordStat("RedEnvelopesTask", "\u8bbe\u7f6e\u7ae0\u5c3e\u7ea2\u5305\u663e\u793a\u65f6\u95f4");
        // Stores the completion time for task type 31, using server time when available and phone
        // time otherwise.
        RedEnvelopesTask.updateCompleteTaskTimeStamp(31, Util.getServerTimeOrPhoneTime());
    }

    public String getBookName() {
        BookManager book = mBookManager;
        // Falls back to an empty name when no book item exists.
        if (book != null && book.getBookItem() != null) {
            return mBookManager.getBookItem().mName;
        }
        return "";
    }

    /**
     * Returns false only while the page ad view is attached to the page view.
     */
    public boolean isPageAdHidden() {
        PageView view = pageView;
        boolean hidden = true;
        if (view == null) {
            return true;
        }
        IAdView adView = mPageAdView;
        if (adView == null) {
            return true;
        }
        // The tag holds the view that wraps the page ad. The ad counts as shown only while that
        // wrapper's parent is the page view.
        View tag = (View) ((View) adView).getTag(com.vellelor.iReaderFree.R.id.id_tag_ad_page_show);
        return tag != null && pageView == tag.getParent() ? false : hidden;
    }

    public void scheduleRefresh() {
        // Calls are coalesced into one refresh 200 ms later. While mRefreshPending is set, further
        // calls return at once, and nothing here clears the flag.
        if (mRefreshPending) {
            return;
        }
        mRefreshPending = true;
        getHandler().removeCallbacks(mRefreshRunnable);
        getHandler().postDelayed(mRefreshRunnable, 200L);
    }

    public ArrayList<View> getBottomViews() {
        ArrayList<View> list = new ArrayList<>();
        WindowBase menu = readMenu;
        if (menu != null && menu.getBottomView() != null) {
            list.add(readMenu.getBottomView());
        }
        WindowBase fontWindow = mFontWindow;
        if (fontWindow != null && fontWindow.getBottomView() != null) {
            list.add(mFontWindow.getBottomView());
        }
        WindowBase overflowWindow = mBottomOverflowWindow;
        if (overflowWindow != null && overflowWindow.getBottomView() != null) {
            list.add(mBottomOverflowWindow.getBottomView());
        }
        WindowBase baseWindow = mBaseWindow;
        if (baseWindow != null && baseWindow.getBottomView() != null) {
            list.add(mBaseWindow.getBottomView());
        }
        AbsWindow bookmarkWindow = mBookmarkWindow;
        if (bookmarkWindow != null && bookmarkWindow.getBottomView() != null) {
            list.add(mBookmarkWindow.getBottomView());
        }
        AbsWindow colorsWindow = mColorsWindow;
        if (colorsWindow != null && colorsWindow.getBottomView() != null) {
            list.add(mColorsWindow.getBottomView());
        }
        WindowBase themeWindow = mThemeWindow;
        if (themeWindow != null && themeWindow.getBottomView() != null) {
            list.add(mThemeWindow.getBottomView());
        }
        AbsWindow settingWindow = mSettingWindow;
        if (settingWindow != null && settingWindow.getBottomView() != null) {
            list.add(mSettingWindow.getBottomView());
        }
        AbsWindow autobuyWindow = mAutobuyWindow;
        if (autobuyWindow != null && autobuyWindow.getBottomView() != null) {
            list.add(mAutobuyWindow.getBottomView());
        }
        // Returns null rather than an empty list when no window has a bottom view. The list order
        // follows the order of the checks above.
        return list.size() <= 0 ? null : list;
    }

    public void onIdeaPostSuccess(boolean isIdea, int chapterId, int startPos) {
        // The stored value is the user name of the last account that saw the success bubble.
        String string = SPHelperTemp.getInstance().getString("sp_key_idea_post_success_tts", "");
        // the bubble is shown once per user, later posts only get a toast
        if (TextUtils.equals(Account.getInstance().getUserName(), string)) {
            APP.showToast("\u60f3\u6cd5\u53d1\u5e03\u6210\u529f");
            return;
        }
        // The click listener is set before the bubble shows. A click tracks the event, opens the
        // idea panel, then dismisses the bubble.
        mIdeaBubble.setOnBubbleClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                BookBrowserFragment.trackEvent(BookBrowserFragment.this, "\u53d1\u5e03\u60f3\u6cd5\u6210\u529f\u6c14\u6ce1",
                        "click_think_action");
                BookBrowserFragment.showIdeaPanel(BookBrowserFragment.this, isIdea, chapterId, startPos, 1);
                BookBrowserFragment.this.dismissIdeaBubble();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mIdeaBubble.show();
        // The user name is saved only after the bubble is shown, so this account gets a toast on
        // later posts.
        SPHelperTemp.getInstance().setString("sp_key_idea_post_success_tts", Account.getInstance().getUserName());
    }
}
