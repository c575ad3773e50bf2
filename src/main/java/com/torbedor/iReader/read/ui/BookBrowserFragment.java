package com.torbedor.iReader.read.ui;

import detail.AutoScroller;
import detail.FragmentCallback;
import detail.AdHelper;
import detail.ReadPageDetailView;
import detail.PageHelper;
import detail.BookKeyHandler;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import reader.ReadDialogFactory;
import reader.ConfigNotifier;

import webwindow.WebCloseListener;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.Relation;

import catalog.CatalogWindow;

import dict.DictQueryHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import session.ReadingSession;

import menu.ReadMenuHelper;

import app.gold.timing.BookBrowserTiming;

import presenter.BookBrowserPresenter;

import guide.GuideHelper;

/**
 * Reader screen state is kept in public fields, so collaborators read and write it directly.
 * Changing a field's meaning affects every class that touches it.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {

    // Re-applies the layout config when the open book is among the affected ones.
    public static class ConfigChangeListener implements ConfigNotifier.OnConfigChangeListener {
        /**
         * A weak reference lets the notifier hold this listener without keeping a closed fragment
         * alive. Once the fragment is collected, get() returns null and notifications are ignored.
         */
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onConfigChanged(boolean needRefresh, ArrayList<Integer> bookIndexes) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            // bookIndexes must not be null, or contains() throws. The fragment's index is boxed to
            // an Integer and matched by equals(). A collected fragment or a null layoutCore skips
            // the change silently.
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null
                    && bookIndexes.contains(BookBrowserFragment.getBookIndex(fragmentRef.get()))) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    /**
     * The page index is read when run() executes, not when the runnable is posted. Calling
     * setPageIndex on a pending instance changes the page it will open. As an inner class it keeps
     * the fragment reachable while it is queued.
     */
    public class DelayedPageRunnable implements Runnable {
        public int pageIndex;

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            BookBrowserFragment.setPage(BookBrowserFragment.this, pageIndex);
        }
    }

    /**
     * The id is read only when run() executes, so a posted task can be retargeted by calling
     * setBookId before it runs.
     */
    public static class BookIdTask implements Runnable {
        public Integer bookId;

        public Integer getBookId() {
            return bookId;
        }

        public void setBookId(Integer bookId) {
            this.bookId = bookId;
        }

        @Override
        public void run() {
            // getBookId() must be set before the task runs. A null id throws a
            // NullPointerException on unboxing, before any database query.
            record.BookRecordHelper.update(DBAdapter.getInstance().queryBookID(getBookId().intValue()));
        }
    }

    /**
     * This is not final, so reassigning it changes the starting chapter index of every fragment
     * created afterwards.
     */
    public static int DEFAULT_CHAPTER_INDEX = -1;
    /**
     * Static int with no initializer, so it is 0 until assigned.
     */
    public static int BOTTOM_HIDDEN;
    public static int DEFAULT_PAGE_TYPE = 1;
    /**
     * Static mutable state is shared by every instance of this fragment in the process, not reset
     * per book.
     */
    public static boolean sAudioOpen;
    /**
     * Static mutable state is shared by every instance of this fragment in the process, not reset
     * per book.
     */
    public static boolean needsRefresh;
    public static final String DICT_DIR = "dict";
    public static final String DICT_DATA_FILE = "dict.utf8.xdb";
    /**
     * Static and shared across instances. It holds -1 until a time is stored.
     */
    public static long sLastOpenTime = -1L;
    /**
     * 60000 ms is 1 minute.
     */
    public static final int ONE_MINUTE_MS = 60000;
    /**
     * 2000 ms is 2 seconds.
     */
    public static final int SHORT_DELAY_MS = 2000;
    public module.ReadModule readModule;
    public BookBrowserTiming browserTiming;
    public boolean isAudioBarShown;
    public GuideHelper guideHelper;
    public timing.GoldTaskTiming goldTaskTiming;
    public boolean isBookOpened;
    public String bookName;
    public app.gold.timing.PushBookTiming pushBookTiming;
    public String lastChapterName;
    public boolean isChapterChanged;
    public session.SessionTracker sessionTracker;
    public String pendingUrl;
    public String bookPath;
    public player.PlayerHelper playerHelper;
    public long lastAudioTime;
    public String bookId;
    public SystemBarTintManager mSystemBarTintManager;
    public String chapterTag;
    public GalleryManager galleryManager;
    public long lastRefreshTime;
    public boolean isBookReady;
    public boolean isAwakening;
    public FrameLayout adContainer;
    public Dialog mDialog;
    public boolean isFromPayDialog;
    public FrameLayout chapterStartAdContainer;
    public boolean isDialogShowing;
    public boolean isFirstLoad;
    public FrameLayout readEndAdContainer;
    public boolean hasDownloadMark;
    public AdProxy adProxy;
    public boolean chapFinishNotified;
    public boolean isDrmBook;
    public IAdView adView;
    public boolean adEnabled;
    public boolean isBookOpenTracked;
    public IAdView chapterAdView;
    public boolean mIsIdeaShown;
    public IAdView pageAdView;
    public String lastTitle;
    public boolean fromNewShelf;
    public IAdView readEndAdView;
    public LayoutCore layoutCore;
    public IAdView chapterEndAdView;
    public boolean isTtsPlaying;
    public ConfigChanger configChanger;
    public int displayWidth;
    public IAdView bottomAdView;
    public boolean isLandscape;
    public HighLighter highLighter;
    public int displayHeight;
    public IAdView insertAdView;
    public Searcher searcher;
    public String bookAuthor;
    public boolean isAdShowing;
    public CommonWindow commonWindow;
    public ReadMenu_Bar readMenuBar;
    public WindowWebView webView;
    public AbsWindow menuWindow;
    public boolean isMenuShowing;
    public RectF pageRect;
    public highlight.HighlightHelper highlightHelper;
    public int chapterIndex;
    public AdHelper adHelper;
    public ConfigNotifier configNotifier;
    public readinfo.FeeInfo feeInfo;
    public detail.DetailController detailController;
    public boolean isBookmarked;
    public widget.ReadWidget readWidget;
    public boolean isNightMode;
    public ReadDialogFactory readDialogFactory;
    public boolean isGuideShown;
    public boolean isCommentShown;
    public Relation relation;
    public app.epub.ChapDownloadData.Listener chapDownloadListener;
    public ConfigChangeListener configChangeListener;
    public boolean isAudioPlaying;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener onKeyListener;
    public AlertDialog alertDialog;
    public BookBrowserAudioLayout audioLayout;
    public IdeaGuideView ideaGuideView;
    public ValueAnimator valueAnimator;
    public JNIDividePageCallback dividePageCallback;
    public IdeaGuideView secondIdeaGuideView;
    public boolean isAudioLayoutShown;
    public JNINavigationCallback navigationCallback;
    public boolean isRestarting;
    public boolean isIdeaGuideShown;
    public boolean isAudioBound;
    public BroadcastReceiver broadcastReceiver;
    public int pageIndex;
    public readinfo.NoteHelper noteHelper;
    public BookBrowserAudioBean audioBean;
    public GestureDetector gestureDetector;
    public boolean isFullScreen;
    public PageView pageView;
    public ReadPageDetailView readPageDetailView;
    public BookView bookView;
    public boolean isTouching;
    public int adIndex;
    public LinearLayout bottomToolbar;
    public BookKeyHandler bookKeyHandler;
    public boolean isLongPressed;
    public GoldTasknd goldTask;
    public BaseAnimProgressLayout goldProgressLayout;
    public AutoScroller autoScroller;
    public boolean isSelecting;
    public boolean isGoldTaskRunning;
    public HorizontalProgressBar goldProgressBar;
    public detail.DetailHelper detailHelper;
    public DictQueryHelper dictQueryHelper;
    public boolean isGoldTaskPaused;
    public LottieAnimationView loadingAnimation;
    public ViewHighLight highLightView;
    public dict.DictViewHelper dictViewHelper;
    public long goldStartTime;
    public long openTime;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public boolean isBrightnessChanged;
    public long goldElapsedTime;
    public boolean isGoldAnimating;
    public long startReadTime;
    public CatalogWindow catalogWindow;
    public float brightness;
    public int goldProgress;
    public boolean isPaused;
    public LayoutInflater layoutInflater;
    public int infobarGap;
    public int goldMaxProgress;
    public boolean isResumed;
    public Activity_BookBrowser_TXT activity;
    public boolean isRedEnvelopeShown;
    public lifecycle.LifeCycleItem lifeCycleItem;
    public boolean isStopped;
    public View rootView;
    public lifecycle.LifeCycleObserver lifeCycleObserver;
    public int flushCounter;
    public String filePath;
    public boolean isWindowShowing;
    public bookmark.BookmarkManager bookmarkManager;
    public IAdView videoAdView;
    public float touchDownX;
    public String chapterName;
    public AbsWindow settingWindow;
    public reader.ReadDialog readDialog;
    public int videoAdIndex;
    public boolean isScrolling;
    public WindowBase mBaseWindow;
    public AbsWindow fontWindow;
    public boolean isAnimating;
    public WindowBase brightnessWindow;
    public AbsWindow themeWindow;
    public Rect dirtyRect;
    public WindowBase autoScrollWindow;
    public CPTCommentLayout commentLayout;
    public BookHighLight bookHighLight;
    public WindowCustomBackgroundTheme customBackgroundWindow;
    public comment.CommentHelper commentHelper;
    public long lastTouchTime;
    public AbsWindow ttsWindow;
    public session.SessionTimer readTimer;
    public PageHelper pageHelper;
    public session.SessionTimer listenTimer;
    public RecommendBookBean mRecommendBook;
    public boolean isCommentLoaded;
    /**
     * -1 means no chapter has been recorded yet.
     */
    public int lastChapterIndex = -1;
    /**
     * -1 means no page has been recorded yet.
     */
    public int lastPageIndex = -1;
    /**
     * One mutable Time per fragment. Each use overwrites the previous value.
     */
    public Time time = new Time();
    public boolean isExiting = false;
    /**
     * Null until a touch event is stored.
     */
    public MotionEvent downEvent = null;
    public MotionEvent moveEvent = null;
    public MotionEvent upEvent = null;
    public boolean isFirstResume = true;
    public boolean isClosing = false;
    public ReadMenuHelper readMenuHelper = new ReadMenuHelper();
    public boolean isFirstShow = true;
    public boolean isBookEnd = false;
    public String chapterTitle = "";
    /**
     * Created eagerly, so it is never null right after construction.
     */
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public boolean isTtsMode = false;
    public int pageTurnMode = 1;
    public int gotoChapterPosition = -1;
    public int gotoPagePosition = -1;
    public boolean isOpenFailed = false;
    public boolean isReloading = false;
    public int lastPosition = -1;
    /**
     * Four entries, all starting at 0. Code indexing it must stay within 0..3.
     */
    public int[] mPadding = {0, 0, 0, 0};
    /**
     * Computed once in the field initializer, so it is not recalculated while this instance lives.
     */
    public int edgePadding = Util.dipToPixel2(6);
    public boolean isChapterLoaded = false;
    public boolean isAdAllowed = true;
    public int adPageIndex = -1;
    /**
     * This copies the static default once, at construction. Changing DEFAULT_CHAPTER_INDEX later
     * affects only fragments created afterwards.
     */
    public int currentChapterIndex = BookBrowserFragment.DEFAULT_CHAPTER_INDEX;
    public int bottomOffset = 0;
    public boolean canShowAd = true;
    public stat.ReadStat readStat = new stat.ReadStat();
    /**
     * This final field has no initializer, so every constructor must assign it.
     */
    public final int touchSlop;
    public ReadingSession readingSession;
    public boolean isSessionStarted;
    public Rect textPadding;
    public boolean isRedEnvelopeLoaded;
    public SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    public boolean isRedEnvelopeEnabled;
    public BookIdTask bookIdTask;
    /**
     * This final field has no initializer, so every constructor must assign it.
     */
    public final int screenWidth;
    public DelayedPageRunnable delayedPageRunnable;
    public Runnable hideRunnable;
    public Runnable refreshRunnable;
    public Runnable saveProgressRunnable;
    public boolean isRunnablePosted;
    public Runnable timerRunnable;
    public JNIAdItemCallback adItemCallback;
    public webwindow.WebWindowListener webWindowListener;
    public webwindow.WebLoadListener webLoadListener;
    public webwindow.WebJsListener webJsListener;
    public WebCloseListener webCloseListener;
    public idea.IdeaHelper.Listener ideaListener;
    public ActionObservable.ActionReceiver actionReceiver;
    public boolean isActionRegistered;
    public CallBack goldCallBack;
    /**
     * This final field has no initializer, so every constructor must assign it.
     */
    public final PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;
    public RatingBar2.OnRatingChangeListener ratingListener;
    public CPTCommentLayout.OnCommentListener commentListener;
    public int commentCount;
}
