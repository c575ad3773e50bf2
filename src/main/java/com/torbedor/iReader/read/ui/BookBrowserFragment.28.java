package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import aditem.LifeCycleAdItem;
import aditem.RedEnvelopeAdItem;
import appstatus.AppStatusManager;
import book.BookController;
import book.ChapterBookController;
import book.EpubBookController;
import bookrecord.BookRecordManager;
import bookstat.BookStatManager;
import callback.CallbackRegistry;
import chapterad.ChapterEndAdManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import common.NetworkUtils;
import common.ReadOpenHelper;
import common.StringUtil;
import goldtask.GoldTaskManager;
import ideas.IdeaManager;
import listen.ListenManager;
import presenter.BookBrowserPresenter;
import readlisten.ReadListenerManager;
import readmenu.MenuStateManager;
import readpage.AdMemoryManager;
import readpage.AdStatHelper;
import detail.FragmentCallback;
import detail.PageTurner;
import readpage.ReadAssist;
import readpage.ReadCountManager;
import report.ReportManager;
import session.ReadingSession;
import session.SessionTimer;
import source.BookSource;
import timing.AutoPlayTiming;
import app.gold.timing.BookBrowserTiming;
import tts.AudioPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public BookController bookManager;
    public BookBrowserTiming ttsController;
    public AutoPlayTiming autoPlayController;
    public String openReadFrom;
    public String openReadBillboard;
    public String bookName;
    public String bookId;
    public boolean isMenuOpenFlag;
    public FrameLayout insertAdContainer;
    public boolean isAdLoaded;
    public FrameLayout readEndAdContainer;
    public boolean autoPagingFlag;
    public FrameLayout chapterStartAdContainer;
    public boolean fromNewShelf;
    public boolean ideaGuideCircle;
    public IAdView adView;
    public boolean isActive;
    public IAdView chapterAdView;
    public IAdView readEndAdView;
    public boolean isTipShowing;
    public IAdView pageAdView;
    public LayoutCore layoutCore;
    public IAdView adViewBottom;
    public IAdView bottomAdView;
    public HighLighter highLighter;
    public int gotoChapterPosition;
    public IAdView chapterEndAdView;
    public Searcher searcher;
    public String bookPath;
    public AudioPlayer mTTSControl;
    public IdeaManager ideaManager;
    public PageTurner actionHandler;
    public boolean hasNewChapters;
    public boolean configRepaired;
    public ConfigChangeListener configChangeListener;
    public boolean audioShown;
    public BookBrowserAudioLayout audioLayout;
    public boolean ideaGuideShown;
    public boolean ideaGuideEnabled;
    public boolean chapterListShown;
    public int pendingAdCount;
    public PageView pageView;
    public AdStatHelper adStatHelper;
    public BaseAnimProgressLayout progressLayout;
    public NightShadowBookBrowserFrameLayout nightShadowLayout;
    public boolean isFromPayDialog;
    public long startTime;
    public boolean layoutLoaded;
    public LayoutInflater layoutInflater;
    public int chapDownloadRetryCount;
    public boolean autoOpenFlag;
    public Activity_BookBrowser_TXT activity;
    public boolean insertAdPending;
    public LifeCycleAdItem lifeCycleItem;
    public boolean finishing;
    public View rootView;
    public RedEnvelopeAdItem redEnvelopeItem;
    public boolean isTouching;
    public boolean isSpeaking;
    public Rect visibleRect;
    public CPTCommentLayout commentLayout;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public AbsWindow currentWindow;
    public SessionTimer readTimer;
    public ReadAssist readAssist;
    public SessionTimer ttsTimer;
    public boolean firstOpen;
    public int displayWidth = -1;
    public Time readTime = new Time();
    public boolean isSwitching = false;
    public String bookSourceTag = "";
    public int currentChapterIndex = -1;
    public ReadingSession mSession;
    public boolean firstPageAd;
    public Rect adPadding;
    public SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    public Runnable adRetryTask;
    public Runnable adRetryTaskAlt;
    public ActionObservable.ActionReceiver actionReceiver;
    public final PageView.AdPageVideoBitmapCallback videoBitmapCallback;
    public CPTCommentLayout.OnChapterCommentClickListener commentClickListener;

    /**
     * Holds the fragment only through a weak reference, so a pending config callback does not keep
     * a destroyed reader alive.
     */
    public static class ConfigChangeListener implements IdeaManager.OnConfigChangeListener {

        public WeakReference<BookBrowserFragment> bookRef;

        public ConfigChangeListener(BookBrowserFragment book) {
            this.bookRef = new WeakReference<BookBrowserFragment>(book);
        }

        @Override
        public void onConfigChanged(boolean success, ArrayList<Integer> bookIds) {
            // Ignores the callback when the fragment has been collected, when its layout core is
            // absent, or when this book's index is not in bookIds; bookIds must not be null.
            if (bookRef == null || bookRef.get() == null) {
                return;
            }
            if (bookRef.get().layoutCore == null) {
                return;
            }
            if (!bookIds.contains(getBookIndex(bookRef.get()))) {
                return;
            }
            // Reached only when the change list names this book, so other books' config changes
            // never re-layout the open page.
            bookRef.get().layoutCore.applyConfigChange();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the host is Activity_BookBrowser_TXT; any other host makes this cast throw
        // before the view is built.
        activity = (Activity_BookBrowser_TXT) getActivity();
        autoOpenFlag = false;
        finishing = false;
        isFromPayDialog = false;
        chapDownloadRetryCount = 0;
        GoldTaskManager.getInstance().cancelTask();
        GoldTaskManager.getInstance().clearCallback();
        ReportManager.getInstance().reset();
        ListenManager.getInstance().setEnabled(false);
        // Arguments are read only while no controller exists, so a re-created view keeps the
        // controller and position it already has.
        if (bookManager == null) {
            Bundle bundle = getArguments();

            // 文件路径
            bookPath = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
            // 书 id
            bookId = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, "");
            int chapIndex = bundle.getInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, -1);
            boolean keepProgress = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_KEEP_PROGRESS, false);
            boolean fromShelfHide = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_SHELF_HIDE, false);
            // Auto-open defaults to true when the argument is missing, unlike the other boolean
            // flags, which default to false.
            autoOpenFlag = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_AUTO_OPEN, true);
            gotoChapterPosition = bundle.getInt(Activity_BookBrowser_TXT.KEY_GOTO_POSITION, 0);
            // A null or empty path clears the one-shot jump flag, reports open failure code 5 and
            // closes the activity without a view.
            if (bookPath == null || "".equals(bookPath)) {// 过滤错误路径
                Activity_BookBrowser_TXT.sJumpChapterEnabled = false;
                reportOpenFail(5);
                getActivity().finish();
                return null;
            }
            bookManager = BookController.open(bookPath);

            if (bookManager != null) {
                if (bookManager.getBookItem() != null && activity != null) {
                    activity.setBookDbId(bookManager.getBookItem().mID);
                }

                // A book with no saved position, or one still at chapter 0 offset 0, counts as a
                // first open only while the network is available. It then starts at chapter 0
                // offset 1, and firstPageAd makes the ad item 1008 branch open the read menu.
                String beginPos = core.createPosition(0, 0, false);
                if ((TextUtils.isEmpty(bookManager.getPosition()) || bookManager.getPosition().equals(beginPos))
                        && NetworkUtils.isNetworkAvailable()
                ) {
                    if (!TextUtils.isEmpty(bookManager.getPosition())) {
                        LOG.E("xyz_first_open","阅读进度是(0,0)："+bookManager.getPosition().equals(beginPos));
                    }
                    firstPageAd = true;
                    firstOpen = true;
                    String chapEndPos = core.createPosition(0, 1, false);
                    if (!TextUtils.isEmpty(chapEndPos)) {
                        bookManager.setPosition(chapEndPos);
                    }
                }

                bookManager.setAutoOpen(autoOpenFlag);
                // An id passed in the arguments wins; the id from the book item is used, and the
                // book recorded, only when none was passed.
                if (bookManager.getBookItem() != null && TextUtils.isEmpty(bookId)) {
                    bookId = String.valueOf(bookManager.getBookItem().mBookID);
                    BookRecordManager.getInstance().record(bookManager.getBookItem().mBookID);
                }
            }

            // 改变打开章节书签
            if (bookManager != null && chapIndex >= 0) {
                // An explicit chapter overrides the first-open position above, but only when
                // progress is not kept and the static jump flag is set. Chapter 0 opens at offset
                // 1 and any other chapter at offset 0, e.g. chapIndex 3 gives (3, 0) and chapIndex
                // 0 gives (0, 1).
                if (!keepProgress && Activity_BookBrowser_TXT.sJumpChapterEnabled) {
                    String worthReadPos = core.createPosition(chapIndex,
                            chapIndex == 0 ? 1 : 0, false);
                    if (worthReadPos != null) {
                        bookManager.setPosition(worthReadPos);
                    }
                }
            }

            if (bookManager != null && fromShelfHide) {
                // Assumes getBookItem() is non-null whenever the controller exists.
                bookManager.getBookItem().mShelfHide = true;
            }

            // Cleared after every first creation, so a jump request applies to one open only.
            Activity_BookBrowser_TXT.sJumpChapterEnabled = false;
        }

        ReadOpenHelper.prepare();
        // Runs on every view creation while configRepaired is false; nothing in this class sets
        // it.
        if (!configRepaired) {
            LOG.I("付费书资产", "修正");
            repairBookAssets();
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rootView = View.inflate(getActivity(), com.vellelor.iReaderFree.R.layout.browser_txt, null);
        nightShadowLayout = (NightShadowBookBrowserFrameLayout) rootView
                .findViewById(com.vellelor.iReaderFree.R.id.brower_txt_id);
        insertAdContainer = (FrameLayout) rootView.findViewById(com.vellelor.iReaderFree.R.id.fl_insert_ad_container);
        readEndAdContainer = (FrameLayout) rootView.findViewById(com.vellelor.iReaderFree.R.id.ad_read_end);
        chapterStartAdContainer = (FrameLayout) rootView.findViewById(com.vellelor.iReaderFree.R.id.ad_chapter_start);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean changed = false;
                    if (insets != null) {
                        // changed is true only when both the right and the left inset differ from
                        // the stored values; a change on one side alone does not re-pad the menu
                        // bar.
                        changed = (Config_Read.mSystemWindowInsetRight != insets
                                .getSystemWindowInsetRight()) &&
                                (Config_Read.mSystemWindowInsetLeft != insets
                                        .getSystemWindowInsetLeft());
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        // Null insets reset all three stored insets to 0.
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null && changed) {
                        BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).adjustPadding();
                    }
                    return insets;
                }
            });
        }
        ConfigMgr.getInstance().mBakDBBookOpening = false;

        MenuStateManager.getInstance().setCurrent("");

        // The sdcard check runs before the null-controller check, so it must not depend on
        // bookManager.
        if (checkSdcardBook()) {
            finish();
            return null;
        }
        {
            // 打开书打开失败
            if (bookManager == null) {
                // Failure code 4 marks a controller that could not be opened, distinct from code 5
                // for an empty path.
                APP.showToast(com.vellelor.iReaderFree.R.string.tip_openbook_fail);
                reportOpenFail(4);
                finish();
                return null;
            }
        }

        if (bookManager instanceof ChapterBookController) {
            ((ChapterBookController) bookManager).setFragment(this);
        }
        // Everything from here on assumes bookManager and its book item are non-null; the early
        // returns above guarantee the controller.
        FileDownloadManager.getInstance().removeRecommedDb(bookPath,
                bookManager.getBookItem().mType, getBookIdInt());
        String position = bookManager.getPosition();
        int chapIndex = 0;
        // Without a saved position the presenter starts from chapter 0.
        if (!StringUtil.isEmpty(position)) {
            chapIndex = core.getPositionChapIndex(position);
        }
        // 内容来源
        bookSourceTag = BookSource.getSourceTag(bookManager.getBookItem().mType);
        mPresenter.initBook(bookManager.getBookItem(), chapIndex, bookSourceTag);
        // Only a positive new-chapter count sets the flag; zero or negative counts leave it false.
        hasNewChapters = (bookManager.getBookItem().mNewChapCount <= 0) ? false : true;

        layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
                                  Context.LAYOUT_INFLATER_SERVICE
                          );
        layoutLoaded = false;
        actionHandler = new PageTurner();
        actionHandler.bind(bookManager);

        mTTSControl = new AudioPlayer(APP.getAppContext(), layoutCore, bookManager);
        mTTSControl.setHandler(getHandler());

        setupTtsCallback();
        // 处于打开书状态
        AppStatusManager.getInstance().setOpenBook(bookManager.getBookItem().mID);
        // Hides the navigation bar for one device brand on API 14 to 22 only; the brand comparison
        // ignores case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!TextUtils.isEmpty(android.os.Build.BRAND) && "Meizu".equalsIgnoreCase(android.os.Build.BRAND)) {
                nightShadowLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // These statics outlive the fragment, so each open resets the chapter list tab and the
        // remembered list and font positions.
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        WindowUIChapList.gMarkLastIndex = 0;
        WindowUIChapList.gMarkLastOffset = 0;
        WindowUIChapList.gNotesLastIndex = 0;
        WindowUIChapList.gNotesLastOffset = 0;
        WindowReadFont.gLastItemIndex = 0;


        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

        // 开启想法
        this.configChangeListener = new ConfigChangeListener(this);
        ideaManager = new IdeaManager(bookManager.getBookItem());
        // The controller gets only a weak reference; onDestroy clears it and drops the manager.
        bookManager.setIdeaManagerRef(new WeakReference<IdeaManager>(ideaManager));

        IntentFilter intentFilter = new IntentFilter("action_delete_idea");
        // The same actionReceiver must be passed to unregisterBroadcastReceiver in onDestroy.
        ActionManager.registerBroadcastReceiver(this.actionReceiver, intentFilter);
        ideaGuideCircle = SPHelperTemp.getInstance().getBoolean("guide_idea_circel_communication", false);
        isActive = ideaGuideCircle;
        // Both timers share mSession, so reading and listening time accrue to one session.
        readTimer = SessionTimer.create()
                .setTag("read")
                .setSession(mSession);
        ttsTimer = SessionTimer.create()
                .setTag("TTS")
                .setSession(mSession);
        setupReadingSessions();
        initTimingProgress();
        ideaGuideShown = false;
        chapterListShown = false;
        initAudioLayout();
        audioShown = false;
        ideaGuideEnabled = SPHelperTemp.getInstance().getBoolean("sp_key_idea_guide", false);
        // 刷新当前章章尾广告相关信息
        ChapterEndAdManager.getInstance().refresh(bookManager.getBookItem().mBookID);
        // The chapter-end ad info is refreshed for this book before the chapter ad request and the
        // page setup.
        requestChapterAd();
        initReadPage();
        onSwitchFinished();
        initGoldView();
        showLoadingAnimation();
        GoldTaskManager.getInstance().startTasks("16,19,20,28,29,30,31", null);
        initBottomBar();

        // 取出来后，立即抹平痕迹
        openReadFrom = APP.mCurOpenReadFrom;
        // The static launch source is copied and cleared at once so a later open without its own
        // source does not inherit this one.
        openReadBillboard = APP.mCurOpenReadBillboard;
        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop TTS before closing the layout core, then release TTS and detach its
        // callback once the core is closed.
        CallbackRegistry.remove(getBookKey());
        ChapterRecBookManager.getInstance().onDestroyInOpenBook(getBookKey());

        // 释放阅读计数
        ReadCountManager.release();
        // Page-open ads are switched back on for the next book.
        AdHelper.setShowPageOpenAd(true);

        ChapterEndAdManager.getInstance().release();
        ReadListenerManager.getInstance().setListener(null);
        // 释放内存引用广告SDK
        AdMemoryManager.getInstance().release();

        BookStatManager.getInstance().update(getBookIdText(), null);
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        if (highLighter != null) {
            highLighter.recycle();
        }
        if (mTTSControl != null) {
            mTTSControl.stop(BID.TTSStopBy.notRecord, true);
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (this.mControl != null) {
            this.mControl.clear();
        }

        releasePopup();
        // activity was set at the start of onCreateView, including on the early-return paths.
        activity.setBrightnessToSystem();

        if (mTTSControl != null) {
            mTTSControl.release();
            mTTSControl.unbind();
            mTTSControl.setCallback(null);
        }

        if (ideaManager != null) {
            // The idea manager is released for the chapter recorded in currentChapterIndex, which
            // starts at -1.
            ideaManager.release(this.currentChapterIndex);
        }
        ideaManager = null;
        this.configChangeListener = null;
        if (bookManager != null) {
            bookManager.setIdeaManagerRef(null);
        }
        // Exceptions from unregistering are swallowed so the ad views, timers and layouts below
        // are still released.
        try {
            ActionManager.unregisterBroadcastReceiver(this.actionReceiver);
        } catch (Exception e) {

        }
        ListenManager.getInstance().release();
        // Each ad view is destroyed only if it was created; fields stay set afterwards.
        if (readEndAdView != null) {
            readEndAdView.onDestroy();
        }
        if (pageAdView != null) {
            pageAdView.onDestroy();
        }
        if (adViewBottom != null) {
            adViewBottom.onDestroy();
        }
        if (adView != null) {
            adView.onDestroy();
        }
        if (chapterAdView != null) {
            chapterAdView.onDestroy();
        }
        if (bottomAdView != null) {
            bottomAdView.onDestroy();
        }
        if (chapterEndAdView != null) {
            chapterEndAdView.onDestroy();
        }
        if (ttsController != null) {
            ttsController.stop();
            ttsController.release();
        }

        if (autoPlayController != null) {
            autoPlayController.stop();
            autoPlayController.release();
        }
        if (progressLayout != null) {
            progressLayout.cancel();
            progressLayout = null;
        }
        // Clearing the pushed gold task drops its reference to this page.
        GoldHelper.getInstance().pushTask(null);
        if (audioLayout != null) {
            audioLayout.release();
        }
        if (adStatHelper != null) {
            adStatHelper.release();
        }
        if (layoutCore != null) {
            layoutCore.setAdItemCallback(null);
        }
    }

    @Override
    public void onDrawPageAdItem(final PageView adPageView, final JNIAdItem item) {
        // Every branch runs inside this catch, so a failing ad item is logged and the engine draw
        // callback never sees the exception.
        try {
            int adId;
            adId = item.adId;
            // Explicit ids are checked before the LifeCycleAdItem type test, so a lifecycle item
            // carrying one of these ids takes the id branch.
            if (1008 == adId) {
                View view = buildPageMenuView();
                if (view != null) {
                    adPageView.addView(view);
                    if (firstPageAd) {
                        openReadMenu();
                    }
                }
            } else if (1006 == adId) {
                if (chapterAdView != null) {
                    Bundle info = new Bundle();
                    info.putInt("param_jni_ad_item_id", adId);
                    View adContentView = chapterAdView.getAdView(info);
                    if (adContentView != null) {
                        adPageView.addView(adContentView);
                        // The video bitmap callback is attached only when an ad view was actually
                        // added.
                        adPageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
                    }
                }
            } else if (1000 == adId ||
                    1001 == adId ||
                    1010 == adId ||
                    1011 == adId ||
                    1013 == adId ||
                    1014 == adId ||
                    1015 == adId

            ) {
                // Without the shared insert ad view, these ids draw nothing and schedule no retry.
                if (adView == null) {
                    return;
                }
                // For 1011 with params, the ad is shown in the current page only when the param
                // equals the in-current-page marker.
                if (1011 == adId && item instanceof JNIAdItemParams) {
                    JNIAdItemParams itemParams = (JNIAdItemParams) item;
                    if (TextUtils.equals(itemParams.getParam(), "param_insert_ad_item_in_curt_page"))
                        showInsertAd(adView, adId, true);
                    else {
                        showInsertAd(adView, adId, false);
                    }
                } else {
                    // insertAdPending is one-shot: it is consumed by the first insert ad drawn
                    // after it was set.
                    showInsertAd(adView, adId, insertAdPending);
                    insertAdPending = false;
                }
                View view = obtainAdView(adView, adId);
                if (view != null) {
                    adPageView.addView(view);
                    // pageView remembers the last page that received an insert ad view.
                    pageView = adPageView;
                    adPageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
                } else {
                    // When no view is ready, a retry is posted unless a quick click is in
                    // progress; the patch-page state picks which retry task runs.
                    if (!PluginRely.inQuickClick()) {
                        if (isPatchPageCurrent()) {
                            getHandler().post(adRetryTask);
                        } else {
                            getHandler().post(adRetryTaskAlt);
                        }
                    }
                }
            } else if (item.adId == 1) {
                View view = getAudioLayout();
                if (view == null) {
                    return;
                }
                adPageView.addView(view);
            } else if (item.adId == 1009) {
                // -100 is passed when the item carries no chapter index.
                int index = -100;
                if (item instanceof JNIAdItemLifeCycle) {
                    JNIAdItemLifeCycle adItemCallback = (JNIAdItemLifeCycle) item;
                    index = adItemCallback.getChapterIndex();
                }
                // Assumes a chapter-based controller; any other controller type makes this cast
                // throw, which the catch below logs.
                CPTCommentLayout commentLayout = ((ChapterBookController) bookManager).getChapterCommentLayout(index);
                commentLayout.setOnChapterCommentClickListener(commentClickListener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // Without an ad rect the comment layout sits at the top of the page.
                if (item.adRect != null) {
                    params.topMargin = (int) item.adRect.top;
                }
                commentLayout.setPadding(adPadding.left, 0, adPadding.right, 0);
                this.commentLayout = commentLayout;
                adPageView.addView(commentLayout, params);
            } else if (item instanceof LifeCycleAdItem) {
                lifeCycleItem = (LifeCycleAdItem) item;

                View view = lifeCycleItem.getView(getActivity());
                // A View can have only one parent, so the cached view is detached from its
                // previous page before being added here.
                Util.removeView(view);
                // Horizontal padding comes from adPadding while vertical padding is kept; the view
                // is sized and offset by adRect, which must be non-null.
                view.setPadding(adPadding.left, view.getPaddingTop(), adPadding.right, view.getPaddingBottom());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (item.adRect.width()),
                            (int) (item.adRect.height())
                );
                params.topMargin = (int) item.adRect.top;
                adPageView.addView(view, params);
            } else if (1016 == item.adId) {
                redEnvelopeItem = (RedEnvelopeAdItem) item;
                View redEnvelopeView = redEnvelopeItem.getView(getActivity());
                updateRedEnvelopeTime();
                recordStat("RedEnvelopesTask", "引擎获取章尾红包view");
                if (redEnvelopeTasks != null) {
                    // The task is keyed by the current chapter index minus 1, e.g. current chapter
                    // 5 stores it under 4.
                    redEnvelopeTasks.put(getCurrentChapterIndex() - 1, redEnvelopeItem.getTask());
                    recordStat("RedEnvelopesTask", "记录当前显示的task: 对应章节是 --"
                            + (getCurrentChapterIndex() - 1));
                }
                Util.removeView(redEnvelopeView);
                redEnvelopeView.setPadding(adPadding.left, redEnvelopeView.getPaddingTop(),
                        adPadding.right,
                        redEnvelopeView.getPaddingBottom()
                );
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (item.adRect.width()),
                            (int) (item.adRect.height())
                );
                params.topMargin = (int) item.adRect.top;
                adPageView.addView(redEnvelopeView, params);
            } else if (1017 == item.adId) {
                // Assumes chapterEndAdView has been created; otherwise the catch below logs the
                // failure and nothing is drawn.
                View view = chapterEndAdView.getAdView(null);
                view.setPadding(adPadding.left, view.getPaddingTop(), adPadding.right, view.getPaddingBottom());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (item.adRect.width()),
                            (int) (item.adRect.height())
                );
                params.topMargin = (int) item.adRect.top;
                // 移除父布局
                Util.removeView(view);
                adPageView.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEpubFontSwitchRefresh(boolean isFontOn) {
        // The system-font setting goes to the layout core only when one exists.
        if (layoutCore != null) {
            if (bookManager instanceof EpubBookController) {
                if (bookManager.hasEmbeddedFont()) {
                    layoutCore.setIsMainTextUseSystemFont(isFontOn);
                } else {
                    layoutCore.setIsMainTextUseSystemFont(isFontOn);
                }
            } else {
                layoutCore.setIsMainTextUseSystemFont(isFontOn);
            }
        }
        // The click event is recorded whether or not a layout core exists, with type "open" or
        // "close".
        EventMapData mapData = new EventMapData();
        mapData.page_type = "font";
        mapData.cli_res_type = "font_change";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("type", isFontOn ? "open" : "close");
        mapData.ext = map;
        Util.clickEvent(mapData);
    }
}
