package com.torbedor.iReader.read.ui;

import detail.AutoScroller;
import detail.FragmentCallback;
import detail.AdHelper;
import app.detail.ReadPageDetailView;
import detail.PageHelper;
import detail.BookKeyHandler;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import androidx.collection.ArrayMap;
import androidx.appcompat.app.AlertDialog;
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
import guide.GuideHelper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.report.report.ReportField;
import analytics.GdtActionHelper;
import analytics.SensorsTracker;
import assist.AssistController;
import assist.AssistPanel;
import book.BookController;
import catalog.BookmarkTab;
import catalog.CatalogListener;
import catalog.ChapterTab;
import catalog.NoteTab;
import drm.DrmRequest;
import drm.DrmRequestCallback;
import epub.DrmTokenManager;
import epub.DrmTokenRequest;
import epub.EpubCatalogCache;
import guide.ConsentChecker;
import idea.IdeaManager;
import monitor.ErrorChecker;
import notes.NoteHelper;
import plugin.PluginManager;
import recent.RecentBookChecker;
import style.ReadLayout;
import style.ReadStyle;
import style.ReadStyleSummary;
import track.ClickTracker;
import web.WebViewManager;
import detail.PageTurner;
import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.ClipboardManager;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.net.HttpChannel;
import http.HttpEvent;
import http.HttpEventListener;
import java.io.UnsupportedEncodingException;
import app.gold.timing.GoldTask;
import player.PlayerHelper;
import readext.ReadExtension;
import chapdownload.ChapterDownloader;
import report.ReportHelper;
import ideadialog.IdeaDialogHelper;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import bookmark.BookmarkManager;
import browser.BrowserLauncher;
import filter.ReportFilter;
import util.LayoutDimens;
import util.StringUtil;
import org.json.JSONObject;
import report.Reporter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.WindowManager;
import idea.IdeaCallback;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import app.epub.ChapDownloadData;
import util.BookIdUtil;
import highlight.HighLightManager;
import drm.DrmCallback;
import nightmode.NightPanel;
import gold.GoldTaskManager;
import detail.ChapterHelper;
import android.graphics.PointF;
import android.view.Gravity;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowGravity;
import java.util.List;
import lifecycle.LifeCycleItem;
import adconfig.AdBundleProvider;
import android.content.SharedPreferences;
import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadBright;
import java.util.Map;
import adconfig.BookAdConfig;
import network.NetworkUtil;
import recbook.RecBookConfigHelper;
import stat.ReadStatHelper;
import app.gold.timing.PushBookTiming;
import app.tts.TtsManager;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import dict.DictSearcher;
import autoorder.AutoOrderManager;
import book.BookManager;
import order.RewardOrder;
import style.StyleItem;
import task.ReadTaskHelper;
import android.os.Build;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.adThird.TDHelper;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;
import com.torbedor.iReader.ui.view.ReadPageScrollView;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import autoread.AutoReadConfig;
import chapter.AdChapterInfo;
import detail.BookDownloader;
import layout.ReadLayoutHelper;
import listener.ProgressChangeListener;
import loader.BookLoader;
import page.PageEventHandler;
import record.RecordManager;
import task.DownloadTask;
import ad.AdManager;
import book.EditableReadingBook;
import app.talnoria.TalnoRia;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import java.util.HashMap;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import plugins.PluginManager2;
import android.content.IntentFilter;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import executor.TaskExecutor;
import record.ReadTimeRecorder;
import report.PageEffectReporter;
import style.StyleItemListener;
import track.ReadEventTracker;
import com.torbedor.iReader.plugin.PluginFactory;
import org.json.JSONArray;
import yb.BookBrowserPresenter;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;
import adconfig.AdConfig;
import adreport.AdReporter;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.ui.view.quitread.HorizontalLayout;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalLayout;
import com.torbedor.iReader.ui.window.WindowReadType;
import detail.DetailHelper;
import android.widget.AdapterView;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import app.gold.timing.TimingCallback;
import adparam.AdRequestParam;
import adparam.SourceInfo;
import bookinfo.BookInfoChecker;
import note.IdeaCache;
import page.PageDialog;
import shelf.ShelfDataManager;
import shelfbean.BookInfo;
import task.TaskManager;
import detail.PopupListener;
import android.view.KeyEvent;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import assist.ReadAssistant;
import dialog.DialogHelper;
import stat.StatTracker;
import theme.ThemeBg;
import theme.ThemeItem;
import theme.UserStoreConfig;
import android.annotation.TargetApi;
import android.provider.Settings;
import com.torbedor.iReader.read.Core.RenderConfig;
import ad.AdShelfNotifier;
import analytics.ShelfEventTracker;
import bookkey.BookKeyUtil;
import detail.ReaderExtension;
import detail.ReaderPanel;
import device.ScreenInfo;
import dict.NotesPanel;
import fee.FeeInfo;
import localcache.LocalCache;
import onlinecache.OnlineCache;
import report.ReadMenuReporter;
import timing.LayerTiming;
import app.tts.TtsCallback;
import detail.ReadStateHelper;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.module.proxy.Proxy;
import controller.SerialEpubController;
import download.ChapPackDownloader;
import download.DownloadManager;
import downloadkey.DownloadKeys;
import fee.FeeUnitInfo;
import localdownload.BookDownloadEvent;
import localdownload.BookDownloadListener;
import login.LoginHelper;
import privilege.PrivilegeManager;
import reward.VideoRewardHelper;
import stat.ClickStatistics;
import track.ReadMenuTracker;
import videoagain.VideoAgainHelper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import e9.PluginInstaller;
import e9.TtsPluginInstaller;
import ga.ChapterFeeHelper;
import h7.BookmarkCallback;
import m9.PagingController;
import app.epub.ChapFeeManager;
import p9.ChapterEvent;
import r5.ProgressType;
import xa.ChapterFeeCallback;
import xa.ChapterFeeResult;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import detail.SelectionPopup;
import c6.ShelfDecorationHolder;
import xa.FeeCallback;
import xa.FeeRequest;
import autobuy.AutoBuyChecker;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.ui.window.WindowAdjustStyle;
import dict.DictPluginHelper;
import feelog.ChapFeeLog;
import record.ReadRecorder;
import res.ReadStrings;
import serial.SerialEpubHelper;
import serial.SerialEpubLoader;
import shelf.BackupRestore;
import shelf.RecentBooks;
import stat.ReadSettingStat;
import task.Task;
import task.TaskCallback;
import bookcore.ChapterBookManager;
import bookcore.SerialBookManager;
import bubble.IdeaBubble;
import chapterend.ChapterEndPanel;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.cache.VolleyLoader;
import decorator.ReadDecorator;
import detail.MagazineHelper;
import detail.ReadingTracker;
import download.BookOpenManager;
import goldtask.ReadGoldTask;
import goldtask.ReadRewardTask;
import goldtask.ReadTask;
import history.HistoryManager;
import historydata.HistoryRecord;
import idea.ChapterEditDialog;
import idea.IdeaLimitConfig;
import idea.IdeaShowConfig;
import magazine.MagazineDBHelper;
import tts.TTSController;
import android.widget.CheckBox;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import java.io.FilenameFilter;
import m9.SerializedEpubController;
import t4.SettingsStore;
import xa.ChapterInfo;
import androidx.fragment.app.FragmentActivity;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.Listener_Flying;
import ideasync.IdeaSyncManager;
import pluginupdate.PluginUpdater;
import pluginupdate.PluginUpdaterImpl;
import readmenu.ReadPopupMenu;
import readview.ReadViewHelper;
import stat.ReadLogger;
import vip.VipHelper;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;
import com.torbedor.iReader.task.gold.view.CoinCumulativeAnimProgressLayout;
import util.CoinAnimConfig;
import org.json.JSONException;
import experiment.ExperimentUtil;
import notify.NotifyHelper;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.tools.DATE;
import shelf.ReadSettings;
import status.AppStatusManager;
import android.graphics.Point;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.online.ui.ActivityReFee;
import adconfig.AdConfigListener;
import adconfig.AdConfigManager;
import book.CatalogBookController;
import book.HighlightBookController;
import epub.EpubManager;
import epub.EpubResManager;
import epub.ResDownloadTask;
import fee.ReadFeeManager;
import progress.ProgressStrings;
import readtime.ReadTimer;
import serial.SerialEpubChecker;
import task.TaskResult;
import book.OnlineBook;
import epub.ChapDownloadManager;
import epub.TokenHelper;
import gift.GiftPanel;
import idea.PercentIdeaManager;
import video.VideoAdSwitch;
import webwindow.CloseIconListener;
import webwindow.WebProgressListener;
import webwindow.WebWindowListener;
import webwindow.WebWindowManager;
import webwindow.WindowAnimationListener;
import android.view.WindowInsets;
import aditem.LifeCycleAdItem;
import aditem.RedEnvelopeAdItem;
import book.ChapterBookController;
import book.EpubBookController;
import bookrecord.BookRecordManager;
import bookstat.BookStatManager;
import callback.CallbackRegistry;
import chapterad.ChapterEndAdManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import common.NetworkUtils;
import common.ReadOpenHelper;
import listen.ListenManager;
import readlisten.ReadListenerManager;
import readmenu.MenuStateManager;
import readpage.AdMemoryManager;
import readpage.ReadAssist;
import readpage.ReadCountManager;
import report.ReportManager;
import session.SessionTimer;
import source.BookSource;
import android.os.SystemClock;
import adparams.ChapterAdParams;
import books.BookStatus;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import control.BookControllerImpl;
import mode.ModeManager;
import night.NightController;
import popup.CommonWindowManager;
import java.util.Arrays;
import java.lang.reflect.Field;
import chapter.AutoSubscribeManager;
import epub.BookStoreRefresher;
import menu.MenuEvents;
import stat.ReadStat;
import config.ReadUrls;
import drm.DrmTask;
import event.ReadEventManager;
import fee.OrderHelper;
import order.OrderManager;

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

        public void setPage(int pageIndex) {
            setPageIndex(pageIndex);
        }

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
            history.HistoryManager.getInstance().addHistory(historydata.HistoryRecord.fromBookItem(DBAdapter.getInstance().queryBookID(getBookId().intValue())));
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

    public BookBrowserTiming browserTiming;

    public boolean isAudioBarShown;

    public GuideHelper guideHelper;

    public boolean isBookOpened;

    public String bookName;

    public app.gold.timing.PushBookTiming pushBookTiming;

    public String lastChapterName;

    public boolean isChapterChanged;

    public String pendingUrl;

    public String bookPath;

    public player.PlayerHelper playerHelper;

    public long lastAudioTime;

    // ===== 核心数据 =====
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

    public boolean isFirstLoad = true;

    public FrameLayout readEndAdContainer;

    public boolean hasDownloadMark;

    public AdProxy adProxy;

    public boolean chapFinishNotified;

    public boolean isDrmBook;

    public IAdView adView;

    /**
     * 广告
     */
    public boolean adEnabled;

    public boolean isBookOpenTracked; // 书籍打开埋点上报状态

    public IAdView chapterAdView;

    public boolean mIsIdeaShown;

    public IAdView pageAdView;

    public String lastTitle;

    public boolean fromNewShelf;

    public IAdView readEndAdView;

    /**
     * 电子书底层JNI引用
     */
    public LayoutCore layoutCore;

    // ===== 广告相关 =====
    public IAdView chapterEndAdView;

    public boolean isTtsPlaying;

    /**
     * 阅读设置的ConfigChanger对象
     */
    public ConfigChanger configChanger;

    public int displayWidth = -1;

    public IAdView bottomAdView;

    public boolean isLandscape;

    public HighLighter highLighter;

    public int displayHeight = -1;

    public IAdView insertAdView;

    public Searcher searcher;

    public String bookAuthor;

    public boolean isAdShowing;

    public CommonWindow commonWindow;

    public ReadMenu_Bar readMenuBar;//底部菜单栏

    public WindowWebView webView;

    public WindowBase menuWindow;

    public boolean isMenuShowing;

    public RectF pageRect;

    public int chapterIndex;

    public AdHelper adHelper;

    public ConfigNotifier configNotifier;

    public FeeInfo feeInfo;

    public boolean isBookmarked;

    public boolean isNightMode;

    public ReadDialogFactory readDialogFactory;

    public boolean isGuideShown;

    public boolean isCommentShown;

    public Relation relation;  //语音听书的关联关系类

    public app.epub.ChapDownloadData.Listener chapDownloadListener;

    public ConfigChangeListener configChangeListener;

    public boolean isAudioPlaying;

    // ===== 其他状态 =====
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

    /**
     * Holds the chapter id awaited from the download started in case 362, compared with ids parsed
     * from chapter paths. -1 means none.
     */
    public int pageIndex;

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

    public int infobarGap = Util.dipToPixel2(6);

    public int goldMaxProgress;

    public boolean isResumed;

    public Activity_BookBrowser_TXT activity;

    public boolean isRedEnvelopeShown;

    public lifecycle.LifeCycleItem lifeCycleItem;

    public boolean isStopped;

    public View rootView;

    public int flushCounter;

    public String filePath;

    public boolean isWindowShowing;

    public bookmark.BookmarkManager bookmarkManager;

    public IAdView videoAdView;

    public float touchDownX;

    public String chapterName;

    public AbsWindow settingWindow;

    public int videoAdIndex;

    public boolean isScrolling;

    public WindowBase mBaseWindow;

    public AbsWindow fontWindow;

    public boolean isAnimating;

    public WindowBase brightnessWindow;

    public AbsWindow themeWindow;

    public Rect dirtyRect;

    public AbsWindow autoScrollWindow;//自动滚屏窗口

    public CPTCommentLayout commentLayout;

    public BookHighLight bookHighLight;

    public WindowCustomBackgroundTheme customBackgroundWindow;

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
     * Starts at -1 until a page index is stored through setPendingTargetPage.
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
    public int touchSlop;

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
    public int screenWidth;

    public DelayedPageRunnable delayedPageRunnable;

    public Runnable hideRunnable;

    public Runnable refreshRunnable;

    public Runnable saveProgressRunnable;

    public boolean isRunnablePosted;

    public Runnable timerRunnable;

    public JNIAdItemCallback adItemCallback;

    public webwindow.WebWindowListener webWindowListener;

    public WebCloseListener webCloseListener;

    public ActionObservable.ActionReceiver actionReceiver;

    public boolean isActionRegistered;

    public CallBack goldCallBack;

    /**
     * This final field has no initializer, so every constructor must assign it.
     */
    public PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;

    public RatingBar2.OnRatingChangeListener ratingListener;

    public CPTCommentLayout.OnCommentListener commentListener;

    public int commentCount;

    public View.OnKeyListener keyListener;

    public NoteHelper mNoteHelper;

    public IdeaGuideView chapterIdeaGuideView;

    public IdeaManager chapterLoader;

    public AbsWindow popupWindow;

    public boolean isCatalogShown = true;

    public boolean isActive;

    public boolean hasOpenError;

    public boolean autoOpenFlag;

    public BroadcastReceiver timeReceiver;

    public boolean bookmarkRefreshFlag;

    /**
     * 电子书管理器
     */
    public BookController bookManager;

    public String chapterId;

    public String openErrorInfo;

    public int bookOpenCount;

    public Rect visibleRect;

    public Time mTime = new Time();

    public boolean autoPaging = false;

    public boolean isDragging = false;

    public long readStartTime;

    public long startTime;

    public AbsWindow customDistanceWindow;

    public app.gold.timing.PushBookTiming autoPlayController;

    public Runnable adRetryTask;

    public DownloadTask downloadTask;

    public AssistPanel assistPanel;

    public AssistController assistController;

    public boolean isTokenCanceled;

    public boolean isDrmFailed;

    public boolean tokenLoaded;

    public int drmFailedChapterId;

    /**
     * The catalog window is created once and reused. Its status and item listeners are set again
     * on every call, replacing the earlier ones.
     */
    private void showCatalogWindow(final boolean showNote) {
        if (catalogWindow == null) {
            catalogWindow = new CatalogWindow(getActivity());
            catalogWindow.setIdeaManager(chapterLoader);
        }

        catalogWindow.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // isCatalogVisible() is read after release() but before the reference is cleared.
                // Reading it after setCatalogWindow(null) would fail on null.
                BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this).release();
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // The saved visibility is applied again by setCatalogVisible the next time the
                // window is opened.
                BookBrowserFragment.setCatalogShown(fragment, BookBrowserFragment.getCatalogWindow(fragment).isCatalogVisible());
                BookBrowserFragment.setCatalogWindow(BookBrowserFragment.this, null);

                if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                    // "0" is the key used when no book is loaded.
                    String bookId = "0";
                    if (bookManager != null && bookManager.getBook() != null) {
                        bookId = "" + bookManager.getBook().mBookID;
                    }

                    // The binding is first set to null, then set to this fragment's download
                    // progress listener.
                    EpubCatalogCache.getInstance().bindBook(bookId, null);
                    EpubCatalogCache.getInstance().bindBook(bookId, getDownloadProgressListener());
                } else {
                    // For other books the recent-book callback is cleared on close.
                    RecentBookChecker.getInstance().setCallback(null);
                }
            }
        });

        catalogWindow.setItemListener(new CatalogListener() {
            @Override
            public void onItemClick(Object item, Object tab, int index) {
                onSwitchFinished();
                // The read control with id 900000001 is dismissed before jumping to the picked
                // item.
                BookBrowserFragment.getReadControl(BookBrowserFragment.this).dissmiss(900000001);
                if (tab instanceof ChapterTab) {
                    ChapterItem chapter = (ChapterItem) item;
                    layoutCore.onGotoChap(chapter.getId());

                    // 目录数据埋点
                    ClickTracker.getInstance().trackClick("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> param = new ArrayMap<>();
                    // The cid is sent one-based: chapter id 0 is reported as "1".
                    param.put("cid", String.valueOf(chapter.getId() + 1));
                    BEvent.event("bkmu0901", param);
                } else if (tab instanceof BookmarkTab) {
                    BookMark mark = (BookMark) item;
                    layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    BookBrowserFragment.refreshByFlag(BookBrowserFragment.this, false);
                } else if (tab instanceof NoteTab) {
                    if (item instanceof BookHighLight) {
                        // A highlight jumps to its start position (positionS). Other note items
                        // jump to their end position (positionE).
                        layoutCore.onGotoPosition(((BookHighLight) item).positionS);
                    } else {
                        layoutCore.onGotoPosition(((PercentIdeaBean) item).positionE);
                    }
                    BEvent.event("notesList");
                    if (item instanceof LocalIdeaBean) {
                        String from = "点击某划线";
                        // A note with an empty remark counts as a plain line; one with a remark
                        // counts as an idea.
                        boolean isLine = TextUtils.isEmpty(((LocalIdeaBean) item).remark);
                        if (!isLine) {
                            from = "点击某想法";
                        }
                        SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "目录操作", from);
                    }
                }
            }

            @Override
            public void onItemLongPress(Object item, Object tab, int index) {
                // A long press on the chapter tab does nothing. On the bookmark and note tabs it
                // deletes the pressed item.
                if (!(tab instanceof ChapterTab)) {
                    if (tab instanceof BookmarkTab) {
                        BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this)
                                .deleteBookmark(BookBrowserFragment.this.getActivity(), item);
                    } else if (tab instanceof NoteTab) {
                        BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this)
                                .deleteNote(BookBrowserFragment.this.getActivity(), item, index);
                    }
                }
            }
        });

        catalogWindow.setOverlayFlag(getOverlayFlag());
        catalogWindow.setCatalogVisible(isCatalogShown);
        catalogWindow.setBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
        // When rootView is null the window gets width and height 0.
        catalogWindow.init(mControl, bookManager, layoutCore, configChanger.getRenderConfig(), rootView != null ? rootView.getWidth() : 0, rootView != null ? rootView.getHeight() : 0, 0, isBookInvalid());
    }

    public static boolean isReadyToRead(BookBrowserFragment fragment) {
        return fragment.isReadyToRead();
    }

    public static void reportBook(BookBrowserFragment fragment) {
        fragment.reportBook();
    }

    public static AbsWindow setPopupWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static BookmarkManager getBookmarkManager(BookBrowserFragment fragment) {
        return fragment.bookmarkManager;
    }

    public static void showRewardVideo(BookBrowserFragment fragment) {
        fragment.showRewardVideo();
    }

    public static void reloadPage(BookBrowserFragment fragment) {
        fragment.scheduleDelayedMessage();
    }

    public static boolean isAdShowing(BookBrowserFragment fragment) {
        return fragment.isAdShowing;
    }

    /**
     * Falls back to the loaded book's numeric id when bookId is not valid. In that case
     * bookManager.getBook() must not be null.
     */
    public String getBookKey() {
        String key = bookId;
        return !isValidBookId(key) ? "" + bookManager.getBook().mBookID : key;
    }

    private void setHighlightColor(int color, boolean isUserPick) {
        setHighlightColorInner(color, isUserPick);
    }

    /**
     * True only on the first chapter and first page with no previous page. It is false when
     * layoutCore is null.
     */
    private boolean isAtBookStart() {
        core engine = layoutCore;
        return engine != null && engine.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0 && !layoutCore.hasPrevPage();
    }

    /**
     * Requests the DRM token for one chapter. A request is sent only when the device is online and
     * the chapter is not already marked as failed. Every early exit hides the progress dialog and
     * posts message 405.
     */
    private final void loadDrmToken(int bookId, int chapterId, boolean forceRefresh) {
        // Reads isBookOpened once, only to decide whether to show the dialog. The reporting code
        // below reads the field again.
        boolean opened = isBookOpened;
        boolean failed = false;
        if (opened) {
            // Clears the cancel flag before the dialog is shown, so a cancel from an earlier
            // request does not stop error reports for this one.
            isTokenCanceled = false;
            showProgressDialog(getResources().getString(com.vellelor.iReaderFree.R.string.opening_tip),
                    new EpubCatalogCache.CancelListener() {
                        @Override
                        public void onCancel(Object params) {
                            BookBrowserFragment.setTokenCanceled(BookBrowserFragment.this, true);
                            super.onCancel(params);
                        }
                    }, null);
        }
        // The book id is written before the network check, so it changes even when no request is
        // made.
        bookManager.getBook().mBookID = bookId;
        // A network type of -1 ends the call here. The failure check and the request are skipped
        // and nothing is reported.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showPageInfo(6);
            getHandler().sendEmptyMessage(405);
            return;
        }
        // a chapter whose token already failed is not requested again
        if (isSerializedEpub()) {
            // For a serialized epub only the chapter stored in drmFailedChapterId is blocked, so
            // other chapters are still requested.
            if (drmFailedChapterId == chapterId) {
                failed = true;
            }
        } else {
            // For other books the one isDrmFailed flag blocks every chapter.
            failed = isDrmFailed;
        }
        if (failed) {
            hideProgressDialog();
            showPageInfo(8);
            getHandler().sendEmptyMessage(405);
            if (ErrorChecker.isReportable(bookPath)) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("book_id", String.valueOf(bookId));
                map.put("bookPath", bookPath);
                ZLError lastError;
                // A serialized epub reports getLastError with its chapter id. Other books report
                // only the open error.
                if (isSerializedEpub()) {
                    lastError = layoutCore.getLastError();
                    map.put("serialized_epub_mark", String.valueOf(1));
                    map.put("chapter_id", String.valueOf(chapterId));
                } else {
                    lastError = layoutCore.getOpenError();
                }
                if (lastError != null) {
                    map.put("scene_reason_code", String.valueOf(lastError.code));
                    String message = lastError.toString();
                    // For a serialized epub the message joins getLastError, getOpenError (empty
                    // when null) and openErrorInfo. StringBuilder writes a null openErrorInfo as
                    // "null".
                    map.put("error_msg",
                            isSerializedEpub()
                                    ? new StringBuilder().append("getLastError=").append(message).append(" ; getOpenError=")
                                    .append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()).append(" ; ")
                                    .append(openErrorInfo).toString() : message);
                }
                map.put("scene_reason", String.valueOf(3));
                // "0" means the book was already open and goes to ReportManager. "1" goes to the
                // OPEN_BOOK report.
                map.put("isOpenBook", isBookOpened ? "0" : "1");
                if (isBookOpened) {
                    ReportManager.getInstance().report(map);
                } else {
                    ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
            }
            return;
        }
        ReportManager.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapterId);
        DrmTokenRequest request = new DrmTokenRequest(bookId, chapterId, forceRefresh);
        DrmTokenManager.getInstance().request(request, new DrmRequestCallback() {
            @Override
            public void onResult(DrmRequest drmRequest, boolean success, Object result) {
                // The dialog is hidden on every result, success or failure, before anything else
                // runs.
                BookBrowserFragment.this.hideProgressDialog();
                if (success) {
                    try {
                        // For a serialized epub the token chapter is recorded first. An open book
                        // then reloads that chapter; a book not yet open opens it. Other books
                        // only set tokenLoaded and post 410.
                        if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                            BookBrowserFragment.setTokenChapter(BookBrowserFragment.this, chapterId);
                            if (BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                                BookBrowserFragment.logDrm(BookBrowserFragment.this,
                                        "onJNIEventDRMTokenInner,chapterId=" + chapterId);
                                BookBrowserFragment.reloadDrmChapter(BookBrowserFragment.this, bookId, chapterId, true);
                            } else {
                                BookBrowserFragment.openChapter(BookBrowserFragment.this, chapterId);
                            }
                        } else {
                            BookBrowserFragment.setTokenLoaded(BookBrowserFragment.this, true);
                            BookBrowserFragment.this.getHandler().sendEmptyMessage(410);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(405);
                        return;
                    }
                }
                // A failed result that is not a DrmResultInfo only hides the dialog: no message is
                // posted and nothing is reported.
                if (result instanceof DrmResultInfo) {
                    DrmResultInfo info = (DrmResultInfo) result;
                    int code = info.code;
                    // Code 20708 goes to handleDrmLimit. It neither posts 405 nor reports.
                    if (20708 == code) {
                        BookBrowserFragment.handleDrmLimit(BookBrowserFragment.this, info);
                    } else {
                        BookBrowserFragment.showDrmError(BookBrowserFragment.this, code, info.msg);
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(405);
                        // No report is sent when the user cancelled the dialog or when
                        // ErrorChecker rejects the book path.
                        if (!BookBrowserFragment.isTokenCanceled(BookBrowserFragment.this)
                                && ErrorChecker.isReportable(BookBrowserFragment.this.bookPath)) {
                            int errorCode = info.code;
                            // These four codes still show the error and post 405, but they are
                            // never reported.
                            if (errorCode != -9527 && errorCode != 20706 && errorCode != 20707 && errorCode != 20704) {
                                ArrayMap<String, String> errorMap = new ArrayMap<>();
                                errorMap.put("book_id", BookBrowserFragment.this.getBookIdText());
                                if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                                    errorMap.put("serialized_epub_mark", String.valueOf(1));
                                    errorMap.put("chapter_id", String.valueOf(chapterId));
                                }
                                errorMap.put("bookPath", BookBrowserFragment.this.bookPath);
                                errorMap.put("scene_reason_code", String.valueOf(info.code));
                                errorMap.put("error_msg", info.msg);
                                errorMap.put("scene_reason", String.valueOf(2));
                                errorMap.put("isOpenBook", BookBrowserFragment.isBookOpened(BookBrowserFragment.this) ? "0" : "1");
                                if (BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                                    ReportManager.getInstance().report(errorMap);
                                } else {
                                    ReportHelper.report(ReportField.OPEN_BOOK, errorMap);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The window is removed from its parent only if it is attached. The fields and the
     * WebViewManager reference are cleared even when commonWindow was already null.
     */
    private void removeCommentWindow() {
        if (commonWindow != null) {
            ViewParent vp = commonWindow.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(commonWindow);
            }
        }
        commonWindow = null;
        webView = null;
        WebViewManager.getInstance().setWebView(null);
    }

    private void openChapterComment(int chapterId, int requestDelay) {
        trackEvent("阅读页", "click_chaptercomment_action");
        String path = PluginManager.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putBoolean("closeNightShadow", false);
        // The top space is 80dp turned into pixels for this device.
        bundle.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
        bundle.putInt("topicType", 3);
        bundle.putInt("requestDelay", requestDelay);
        bundle.putString("bookId", getBookIdText());
        bundle.putInt("chapterId", chapterId);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == 1);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        PluginManager.startPluginFragment(getActivity(), path, bundle);
    }

    /**
     * Logs view content once every 10 calls. Calls 1 to 9 only count up; the 10th logs and resets
     * the counter to 0.
     */
    private void countAndFlushStats() {
        flushCounter++;
        if (flushCounter >= 10) {
            flushCounter = 0;
            GdtActionHelper.logViewContent();
        }
    }

    public static boolean isChapterLoaded(BookBrowserFragment fragment) {
        return fragment.isChapterLoaded();
    }

    public static AssistController getAssistController(BookBrowserFragment fragment) {
        return fragment.assistController;
    }

    public static boolean setCatalogShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isCatalogShown = shown;
        return shown;
    }

    public static boolean isTokenLoaded(BookBrowserFragment fragment) {
        return fragment.tokenLoaded;
    }

    public static CPTCommentLayout getCommentLayout(BookBrowserFragment fragment) {
        return fragment.commentLayout;
    }

    public static void showTip(BookBrowserFragment fragment, String text) {
        fragment.showTip(text);
    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    /**
     * The color is saved under "HighlightColor" before anything else, even when no highlight
     * changes.
     */
    private void setHighlightColorInner(int color, boolean isUserPick) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        // When a highlight is selected, its color is updated in storage, in the engine and in
        // chapterLoader, and the page is redrawn.
        if (bookHighLight != null) {
            bookManager.updateHighlight(bookHighLight, color);
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            chapterLoader.notifyHighlightChanged(bookHighLight);
            layoutCore.onRefreshPage(true);
        } else {
            // Otherwise a new highlight is added from the current selection. A negative result
            // means it already exists and shows a toast. The selection is cleared either way.
            if (bookManager.addHighlight(null, color) < 0L) {
                APP.showToast(com.vellelor.iReaderFree.R.string.add_bookNote_isExist);
            }
            clearHighlight();
        }
        // Only a color the user picked sends the event and adds feature task 16.
        if (isUserPick) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("color", String.valueOf(color));
            BEvent.event("ps_color", param);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    private final void notifyChapterChanged(int position) {
        JNIDividePageCallback callback = dividePageCallback;
        if (callback != null) {
            callback.onChange(position);
        }
    }

    /**
     * Builds the spacing window and sets its four bars from the current read config. Spacing bars
     * work in tenths, padding bars in hundredths of an inch.
     */
    private void showCustomDistanceWindow(ReadStyleSummary style) {

        if (ConsentChecker.shouldShowGuide("guideOld19")) {
            Message m = Message.obtain();
            m.what = 910034;
            APP.sendMessage(m);
        }

        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(
                getActivity().getApplicationContext());
        customDistanceWindow = distanceWindow;
        distanceWindow.isImmersive = isImmersiveMode();
        distanceWindow.setCustomSummary(style);
        distanceWindow.setListenerSeek(new ListenerSeek() {

            @Override
            public void onSeek(View v, int value, int max) {

            }

            @Override
            public void adjust(View v, int curValue, int postValue) {

                // Every adjust first applies the style and layout of the window's current summary,
                // then the one bar that changed.
                ReadStyleSummary temp = distanceWindow.getCustomSummary();
                if (temp != null) {
                    configChanger.styleTo(temp.styleId);
                    configChanger.layoutTo(temp.styleId, 0, isBookReady());
                }

                if (distanceWindow.mDuanLine_SeekBar == v) {
                    // Spacing bar values are tenths: 15 becomes 1.5.
                    float progress = curValue / 10.0f;
                    configChanger.sectSpaceTo(progress);
                } else if (distanceWindow.mLineLine_SeekBar == v) {
                    float progress = curValue / 10.0f;
                    configChanger.lineSpaceTo(progress);
                } else if (distanceWindow.mUDLine_SeekBar == v) {
                    // Padding bar values are hundredths of an inch: 25 becomes 0.25 in, which
                    // inToPixel turns into pixels.
                    float ratio = curValue / 100.0f;
                    int value = Util
                            .inToPixel(getActivity().getApplicationContext(), ratio);
                    configChanger.paddingTBTo(value, isBookReady());
                } else if (distanceWindow.mLRLine_SeekBar == v) {
                    float ratio = curValue / 100.0f;
                    int value = Util
                            .inToPixel(getActivity().getApplicationContext(), ratio);
                    configChanger.paddingLRTo(value, isBookReady());
                }

                // The font window with id 900000001 is told about the change. When that window is
                // not shown, this step is skipped.
                WindowReadFont font = (WindowReadFont) BookBrowserFragment.getFontWindowControl(
                        BookBrowserFragment.this).getWindow(900000001);
                if (font != null) {
                    font.changeStyleSelected(temp);
                }

                BEvent.event("bkmu0605");
            }
        });

        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Clears the reference on close, so the next call builds a new window.
                BookBrowserFragment.setCustomDistanceWindow(BookBrowserFragment.this, null);
            }
        });

        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ReadStyleSummary temp = distanceWindow.getCustomSummary();
                if (temp != null) {
                    configChanger.styleTo(temp.styleId);
                    WindowReadFont font = (WindowReadFont) BookBrowserFragment.getResetWindowControl(
                            BookBrowserFragment.this).getWindow(900000001);
                    ReadStyleSummary summary = font
                            .getStyle2Layout(temp.styleId);
                    // On reset the layout comes from the font window's layout for that style, not
                    // from the summary.
                    configChanger.layoutTo(summary.styleId, 0, isBookReady());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getBookIdText();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });

        mControl.show(900000002, distanceWindow);

        ReadStyle style1 = ReadStyle.fromId(ConfigMgr.getInstance()
                .getReadConfig().mUseStyle);
        ReadLayout layout = ReadLayout.fromId(ConfigMgr.getInstance()
                .getReadConfig().mUseLayout, 0);

        float udRatio = layout.udPaddingRatio * 100.0f;
        float lrRatio = layout.lrPaddingRatio * 100.0f;
        // Math.rint rounds half to even: an udPaddingRatio of 0.125 gives 12.5, which becomes 12.
        int value1 = (int) Math.rint(udRatio);
        int value2 = (int) Math.rint(lrRatio);

        // A lineSpacingRatio of 1.5 gives bar value 15, the same tenths scale used in adjust.
        float lineRatio = style1.lineSpacingRatio * 10.0f;
        float sectionRatio = style1.paragraphSpacingRatio * 10.0f;
        int screenLine = (int) Math.rint(lineRatio);
        int screenSection = (int) Math.rint(sectionRatio);

        // The default marks are truncated with a cast, while the current values above are rounded
        // with rint.
        distanceWindow.setLRDistance((int) (ReadLayout.lrPaddingDefault * 100.0f), 0, 1, value2);
        distanceWindow.setUDDistance((int) (ReadLayout.udPaddingDefault * 100.0f), 0, 1, value1);
        distanceWindow.setLineDistance((int) (ReadStyle.lineSpacingDefault * 10.0f), 0, 1, screenLine);
        distanceWindow.setDuanDistance((int) (ReadStyle.paragraphSpacingDefault * 10.0f), 0, 1, screenSection);
        // Marked as initialised only after all four bars have their values.
        distanceWindow.setInited(true);
    }

    public String bookPath2;

    /**
     * -1 means no page, chapter or book index is known yet.
     */
    public int currentPageIndex = -1;

    public boolean ideaGuideEnabled;

    public int mDrmStatus;

    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();

    public PageTurner actionHandler;

    public GoldTask mTouchHandler;

    public SystemBarTintManager mSystemBarTint;

    public boolean mIsSingleChapter;

    public PlayerHelper bookPushController;

    public String mPendingTitle;

    public boolean isDownloading;

    public Runnable adRetryTaskAlt;

    public FrameLayout contentContainer;

    public boolean firstPageAd;

    public boolean hasPendingShow;

    public Runnable hideAdRunnable;

    public long lastActionTime;

    public GoldTasknd mGoldTask;

    public String mBookSource;

    public ReadExtension readExtension;

    public BaseAnimProgressLayout progressLayout;

    public HorizontalProgressBar mProgressBar;

    /**
     * Cancel hook for the chapter-loading dialog. obj is the chapter path given to
     * showProgressDialog, so it must be a String or the cast throws.
     */
    public class ChapterDownloadCancelListener
            implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // After cancelling the download, auto-scroll is stopped and the core is told the
            // chapter load failed (false), so it does not keep waiting for the chapter.
            ChapterDownloader.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public static boolean isLoadingChapter(BookBrowserFragment fragment) {
        return fragment.needImportBackup();
    }

    public static void refreshCurrentPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    public static boolean isMenuVisible(BookBrowserFragment fragment) {
        return fragment.isBookType24();
    }

    public static boolean setLoadingFlag(BookBrowserFragment fragment, boolean value) {
        fragment.ideaGuideEnabled = value;
        return value;
    }

    public static FragmentPresenter getReadPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void setDialogVisible(BookBrowserFragment fragment, boolean value) {
        fragment.exitHighlightMode(value);
    }

    public static boolean setFooterShown(BookBrowserFragment fragment, boolean value) {
        return fragment.canShowAd(value);
    }

    private void copyHighlightToClipboard() {

        // A saved highlight supplies its stored summary. Otherwise the text comes from the
        // engine's current selection.
        String q = bookHighLight != null ? bookHighLight.summary : layoutCore
                .getHighlightContent(-1, 0);
        // When mLanguage is set, the text is passed through convertStrFanJian with mode 1 before
        // copying.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            q = core.convertStrFanJian(q, 1);
        }
        // Clipboard failures are only logged. The highlight below is cleared either way.
        try {
            ClipboardManager c = (ClipboardManager) getActivity().getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(q);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        clearHighlight();
    }

    /**
     * Unsupported font names are passed to fixZYFontName before they are logged and checked. A
     * divide-page callback, when present, takes the place of the refresh message.
     */
    private final void refreshInfobarAndFonts() {
        layoutCore.onRefreshInfobar();
        if (bookManager.needCheckFonts()) {
            String[] unSportFonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSportFonts);
            if (unSportFonts != null) {
                for (int i = 0; i < unSportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSportFonts[i]);
                }
            }
            checkLostFonts(unSportFonts);
        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            postRefreshMessage();
        }
    }

    private boolean shouldUseBookEffect() {
        // Every condition must hold: a book id, portrait orientation, an effect mode other than 3,
        // no TTS playing, and firstPageAd set.
        return hasBookId() && !isLandscape() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && (mTTSControl == null || !mTTSControl.isStatus(TTSStatus.Play)) && firstPageAd;
    }

    public static boolean isSelectionPending(BookBrowserFragment fragment) {
        return fragment.isVoiceReady();
    }

    public static GoldTask setSpeechController(BookBrowserFragment fragment, GoldTask controller) {
        fragment.mTouchHandler = controller;
        return controller;
    }

    public static WindowControl getReadControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void updateAdView(BookBrowserFragment fragment, boolean isVisible, View adView) {
        fragment.showIdeaGuide(isVisible, adView);
    }

    public static CPTCommentLayout setCommentLayout(BookBrowserFragment fragment, CPTCommentLayout layout) {
        fragment.commentLayout = layout;
        return layout;
    }

    /**
     * Both this and setPageIndex read and write displayWidth.
     */
    public static int getPageIndex(BookBrowserFragment fragment) {
        return fragment.displayWidth;
    }

    public static boolean isNightEnabled(BookBrowserFragment fragment) {
        return fragment.isScrollMode();
    }

    private void removeHighlight() {
        if (bookHighLight != null) {
            bookManager.deleteHighlight(bookHighLight);

            if (bookHighLight != null) {
                // This local bookId shadows the field and is taken from the book item. Ideas are
                // deleted on the server side only when it is non-empty; the 2 is passed through as
                // the idea type.
                String bookId = BookIdUtil.getBookId(bookManager.getBookItem());
                if (!StringUtil.isEmpty(bookId)) {
                    String idea_zygs_gd = bookHighLight.getUnique();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(idea_zygs_gd);
                    IdeaManager.getInstance().deleteIdeas(
                            2,
                            bookId, list);
                }
                // Clearing the field means the next call deletes the engine's selected highlight
                // instead.
                bookHighLight = null;
            }
        } else {
            // With no saved highlight, the current selection in the engine is removed.
            bookManager.deleteSelectedHighlight();
        }

        clearHighlight();
    }

    private final void notifyDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    private void applyThemeChange(String s) {
        LOG.D("lyy_theme", s);
        if (progressLayout != null) {
            progressLayout.onThemeChanged(s);
        }
        if (mProgressBar != null) {
            mProgressBar.updateTheme(s);
        }
        if (loadingAnimation != null) {
            loadingAnimation.setAnimation(PluginRely.getEnableNight() ? R.raw.speed_coin_night : R.raw.speed_coin);
        }
    }

    public static boolean isFinishedFlag(BookBrowserFragment fragment) {
        return fragment.isBookReady;
    }

    public static String getBookId3(BookBrowserFragment fragment) {
        return fragment.bookId;
    }

    public static WindowControl getWindowControlForMenu(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void onRewardGranted(BookBrowserFragment fragment, String book, int chapter) {
        fragment.buyChapter(book, chapter);
    }

    public static int setPageIndex(BookBrowserFragment fragment, int value) {
        fragment.displayWidth = value;
        return value;
    }

    public static boolean checkAndUpdate(BookBrowserFragment fragment, String bookId, String chapterId, boolean flag) {
        return fragment.showFreeBookVideo(bookId, chapterId, flag);
    }

    private View getAudioLayout() {
        // The layout is created lazily and can still be null afterwards, in which case null is
        // returned.
        if (audioLayout == null) {
            initAudioLayout();
        }

        if (audioLayout != null) {
            // The layout is detached from its previous parent so the caller can add it elsewhere.
            // Android throws if a view that already has a parent is added again.
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ViewGroup vp = (ViewGroup) parent;
                vp.removeView(audioLayout);
            }
        }
        return audioLayout;

    }

    private void showIdeaEditDialog() {
        String buff = null;
        String end = null;
        String content = null;
        int chpId = 0;
        String chpName = null;
        double paraId = 0;
        int paraOff = 0;
        if (bookHighLight != null) {
            buff = bookHighLight.positionS;
            end = bookHighLight.positionE;
            content = bookHighLight.summary;

            chpId = bookHighLight.getChapterId();
            chpName = bookHighLight.getChapterName();
            paraId = bookHighLight.getParagraphId();
            paraOff = bookHighLight
                    .getParagraphOffset();
        } else {
            buff = layoutCore.getHighlightPosition(true);
            end = layoutCore.getHighlightPosition(false);
            content = layoutCore.getHighlightContent(-1, 0);

            // The engine's chapter index is zero-based, so 1 is added. The fallback title uses the
            // same 1-based number, so index 0 is shown as chapter 1.
            chpId = layoutCore.getHighlightParagraphChapterIndex() + 1;
            chpName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                    String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) :
                    layoutCore.getChapterNameCur();
            paraId = layoutCore.getHighlightParagraphID();
            paraOff = layoutCore.getHighlightParagraphSrcOff();
        }
        if (ConfigMgr.getInstance().getReadConfig().mLanguage &&
                !TextUtils.isEmpty(content)) {
            content = core.convertStrFanJian(content, 1);
        }
        // Every selection value is read from the engine above, before highlight mode is exited
        // here.
        exitHighlightMode(true);

        Bundle bundle = ReadDialogFactory.createIdeaBundle(
                content,
                APP.getString(R.string.idea_dialog_edit_hint), "",
                ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself,
                bookManager != null && bookManager.getBookItem() != null
                        && bookManager.getBookItem().mBookID > 0, false);
        saveBookInfo(bundle);
        IdeaDialogHelper.show(
                getActivity(),
                new XiangfaDialogTask(this, buff, end,
                        chpId, chpName, paraId, paraOff, bundle));
    }

    /**
     * Without a layout core this returns false.
     */
    private boolean isLastChapter() {
        if (layoutCore != null) {
            return !layoutCore.hasNextChap();
        }
        return false;
    }

    private void updateGoldProgress() {
        // Progress comes from mDrmStatus and is applied only while a gold task exists.
        if (mGoldTask != null) {
            if (progressLayout != null)
                progressLayout.setProgress(mDrmStatus);
        }
    }

    private void showRewardVideo() {
        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle request = new Bundle();
            request.putString("transact_command", "show_video");
            request.putString("reward_video_position", getVideoPayType());
            request.putString("param_video_tactic_pos", "VIDEOFEE");
            request.putString("param_video_bookid", bookId);
            request.putInt("param_fee_unit", ((BookBrowserPresenter) mPresenter).feeUnit);
            // The chapter is captured before the asynchronous request, so the reward applies to
            // the chapter that was current when the video was requested.
            int chapId = getCurrentChapterId();
            adProxy.transact(request, new Callback() {
                @Override
                public void onReply(Bundle response, Object... params) {
                    // A null response counts as no reward.
                    boolean result = response != null ? response.getBoolean("reward_video_result") : false;
                    String bookName = response != null ? response.getString("param_video_setting_id") : "";
                    if (response != null) {
                        response.getBoolean("param_reward_again");
                    }
                    // The reward is granted only if the fragment is still attached and bookManager
                    // is set when the reply arrives.
                    if (!isFinishing() && getActivity() != null && bookManager != null) {
                        if (response != null) {
                            if (result) {
                                onRewardGranted(BookBrowserFragment.this, bookName, chapId);
                            }
                        }
                    }
                }
            });

        }
    }

    public static boolean setFinishedFlag(BookBrowserFragment fragment, boolean value) {
        fragment.isBookReady = value;
        return value;
    }

    public static void refreshSpeech(BookBrowserFragment fragment) {
        fragment.showBrightnessWindow();
    }

    public static WindowControl getMenuControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static PageTurner getPageTurner(BookBrowserFragment fragment) {
        return fragment.actionHandler;
    }

    public static void refreshGold(BookBrowserFragment fragment) {
        fragment.clearPendingState();
    }

    /**
     * This reads currentPageIndex, the same field that setChapterIndex writes.
     */
    public static int getChapterIndex2(BookBrowserFragment fragment) {
        return fragment.currentPageIndex;
    }

    public static void setSpeakIndex(BookBrowserFragment fragment, int index) {
        fragment.showPageInfo(index);
    }

    private void sendFeedback(final int type, String message) {
        String book = bookManager.getBookItem().mName;
        long chapID = 0;

        StringBuffer buffer = new StringBuffer();

        buffer.append("time=" + System.currentTimeMillis());
        buffer.append("&user=" + Account.getInstance().getUserName());
        buffer.append("&book=" + book);
        buffer.append("&bookid=" + bookManager.getBookItem().mBookID);
        buffer.append("&chap=" + chapID);
        buffer.append("&type=" + type);
        buffer.append("&message=" + message);

        HttpChannel findErrHttpChannel = new HttpChannel();
        findErrHttpChannel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int tag, Object data) {
                // 5 carries the server response, 0 means the request failed
                switch (tag) {
                    case com.torbedor.net.HttpEvent.EVENT_STRING:
                        // Any response containing "ok", in any letter case, counts as success.
                        if (((String) data).toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        APP.showToast(R.string.feedback_false);

                        break;
                }
            }
        });
        try {
            // UTF-8 is always supported by Java, so the catch only logs.
            findErrHttpChannel.post(URL.appendURLParam(URL.URL_FIND_ERROR),
                    buffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2",
                    "findErrHttpChannel getBytes error");
        }

        clearHighlight();
    }

    /**
     * A book counts as invalid when its manager or item is missing, it is a special book,
     * mBookOverStatus is 1, or mBookID is 0.
     */
    private boolean isBookInvalid() {
        return bookManager == null
                || bookManager.getBookItem() == null
                || bookManager.isSpecialBook()
                || bookManager.getBookItem().mBookOverStatus == 1
                || bookManager.getBookItem().mBookID == 0;
    }

    private final void downloadChapterOnScroll(int chapIndex, int downloadChapIndex) {
        LOG.E("LOG", "CHapID:" + downloadChapIndex);
        // Type-24 books go through onSerializedChapTurn and never look for a local chapter file.
        if (isBookType24()) {
            onSerializedChapTurn(chapIndex, downloadChapIndex);
            return;
        }
        String path = PATH.getChapPathName(chapIndex,
                downloadChapIndex);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            boolean isSucess = layoutCore.appendChap(path, bookManager.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(isSucess);
            // Failures with error code 205 are not reported. Reports are also sent only when
            // ErrorChecker accepts this book path.
            if (ErrorChecker.shouldReport(bookPath2) && !isSucess && error.code != 205) {

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdText());
                params.put("bookPath", bookPath2);
                // The report points at the ".error" copy of the chapter when one exists, and at
                // the chapter file otherwise.
                params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportHelper.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // A net type of -1 fails the request at once. Auto-scroll stops and the engine is told
            // the chapter did not load, so it does not go on waiting.
            if (Device.getNetType() == Device.NET_NONE) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                // pageIndex holds the requested chapter index and is passed to startDownload
                // below.
                pageIndex = downloadChapIndex;
                // Order matters: prepare the downloader, cancel any download already running for
                // this path, then start a fresh one. The returned tag goes to the progress dialog
                // so that its cancel listener can stop exactly this download.
                ChapterDownloader.getInstance().prepare(
                        chapIndex, 1);
                ChapterDownloader.getInstance().cancel(path);

                String tag = ChapterDownloader.getInstance().startDownload(
                        chapIndex, pageIndex, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(), tag);
            }
        }

    }

    private void refreshEyeProtect() {
        AbsWindow w = mControl.getMenuWindows();
        if (w != null && w instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) w).refreshEyeProtectImage();
        }
    }

    private void showGuide(String showType) {
        // The guide appears only when ConsentChecker allows "guideOld19". The helper is created
        // once and reused.
        if (!ConsentChecker.shouldShow("guideOld19",
                1001))
            return;
        if (guideHelper == null)
            guideHelper = new GuideHelper();

        guideHelper.show(getActivity(), frameLayout, "guideOld19");
    }

    public static void reportUpdateNoticeClick(String bookId, String bookname, boolean open) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookname;
        data.page_key = bookId;
        data.cli_res_type = "update_notice";
        // The ext map records whether the update notice was opened or closed.
        Map<String, String> kv = new ArrayMap<>();
        kv.put("type", open ? "open" : "close");
        data.ext = kv;
        Util.clickEvent(data);
    }

    public static IAdView getAdView(BookBrowserFragment fragment) {
        return fragment.adView;
    }

    public static void refreshTts(BookBrowserFragment fragment) {
        fragment.showReadProgress();
    }

    public static WindowControl getToolbarControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getBottomControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static int setChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.currentPageIndex = index;
        return index;
    }

    public static NightShadowBookBrowserFrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.frameLayout;
    }

    private void addHighlight() {
        // A note is added only when no saved highlight is selected. The color comes from stored
        // preferences, with a fixed default.
        if (bookHighLight == null) {
            int addColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long r = bookManager.addNote(
                    null,
                    addColor);
            // The feature task is recorded whether or not the note was added.
            TaskMgr.getInstance().addFeatureTask(16);
            // A negative result means the note was not added, and the "already exists" toast is
            // shown.
            if (r >= 0) {
                ArrayMap<String, String> pm = new ArrayMap<String, String>();
                pm.put("color", String.valueOf(addColor));
                pm.put("tg", "pan");
                BEvent.event("ps_color", pm);

            } else {
                APP.showToast(R.string.add_bookNote_isExist);
            }

            clearHighlight();

        }
    }

    private final void downloadChapterOnTts(int chapIndex, int downloadChapIndex) {
        LOG.E("LOG", "CHapID:" + downloadChapIndex);

        // Same flow as downloadChapterOnScroll, but with no network it stops speech instead of
        // notifying the engine.
        if (isBookType24()) {
            onSerializedChapTurn(chapIndex, downloadChapIndex);
        } else {
            String path = PATH.getChapPathName(chapIndex,
                    downloadChapIndex);

            if (FILE.isExist(path)) {
                ZLError error = new ZLError();
                boolean isSuccess = layoutCore.appendChap(path, bookManager.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(isSuccess);
                if (ErrorChecker.shouldReport(bookPath2) && !isSuccess && error.code != 205) {

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", getBookIdText());
                    params.put("bookPath", bookPath2);
                    params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    ReportHelper.report(ReportField.OPEN_BOOK, params);
                }
            } else {
                if (Device.getNetType() == Device.NET_NONE) {
                    APP.showToast(R.string.chapter_accept_fail);
                    mTTSControl.stopPlay(BID.TTSStopBy.notRecord, true);
                } else {
                    pageIndex = downloadChapIndex;
                    ChapterDownloader.getInstance().prepare(chapIndex, 1);
                    ChapterDownloader.getInstance().cancel(path);

                    String tag = ChapterDownloader.getInstance().startDownload(chapIndex, pageIndex, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(), tag);
                }
            }
        }
    }

    private void loadSerialNotify() {
        String isShowBar = SPHelperTemp.getInstance().getString(
                "serialNotify", "");
        if (StringUtil.isEmptyNull(isShowBar)) {
            isDownloading = false;
            return;
        }
        String[] subs = isShowBar.split(",");
        // Trailing empty strings are dropped by split, so a stored value made only of commas (such
        // as ",,") gives a zero-length array here.
        if (subs.length == 0) {
            isDownloading = false;
        } else {
            String userName = Account.getInstance().getUserName();
            // With no user name the method returns without touching isDownloading, so the value
            // from an earlier call stays in effect.
            if (StringUtil.isEmptyNull(userName)) {
                return;
            }

            // With an empty bookId the flag is also left as it was. It is set to false only after
            // a full scan finds no match.
            if (!StringUtil.isEmptyNull(bookId)) {
                // The key is the int hash of bookId followed by userName, written in decimal. For
                // example, bookId "a" and user "b" give "ab", and 'a' * 31 + 'b' = 97 * 31 + 98 =
                // 3105, so the entry must be "3105". Hashes can be negative, so the stored entries
                // can carry a minus sign.
                int key = (bookId + userName).hashCode();
                for (String key2 : subs) {
                    if (key2.equals(String.valueOf(key))) {
                        isDownloading = true;
                        return;
                    }
                }
                isDownloading = false;
            }
        }
    }

    public static boolean sBrowserFlag;

    public static boolean sReaderFlag;

    public boolean isAdLoaded;

    public IAdView mIAdView;

    public IdeaGuideView ideaGuideBottom;

    public boolean insertAdPending;

    public boolean isChapLoading;

    public int pendingChapterId;

    public BookmarkManager bottomBarWindow;

    public long lastReadTime;

    public boolean isOverlayShown = false;

    public boolean hasLoaded = false;

    public int mDefaultPadding;

    public Rect mVisibleRect;

    public boolean mNeedRelayout;

    public boolean mRestoreFlag;

    public PendingTask pendingTask;

    public int mDefaultMargin;

    public Runnable ideaGuideRunnable;

    public Runnable autoScrollRunnable;

    /**
     * Shows the highlight menu.
     *
     * @param twoPoints
     * @param focusse
     * @param ishighlight true for a text selection, false for a tap on an existing highlight
     */
    private final void showHighlightMenu(final TwoPointF twoPoints, final boolean focusse, boolean ishighlight) {
        // When ishighlight is false the stored highlight is dropped. The menu then takes the
        // default colour path below and shows no rubber.
        if (!ishighlight) {
            bookHighLight = null;
        }
        int measuredWidth = bookView.getMeasuredWidth();
        int measuredHeight = bookView.getMeasuredHeight();
        final int sideSpace = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        final int menuHeight = Util.dipToPixel(getActivity().getApplicationContext(), 56);
        final int arrowHeight = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final float arrowPadding = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        // The arrow sits half a menu height below the first point. For example, y=300px with 56dp
        // at density 2 (112px) gives 356px.
        float arrowOffsetY = twoPoints.mPoint1.y + (menuHeight / 2);
        int screenWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        int commonWidth = measuredWidth;
        // The menu is 328dp wide unless that exceeds the view width. In that case it is the view
        // width minus 20dp per side: a 600px view at density 2 gives 600-80=520px instead of
        // 656px.
        if (screenWidth > measuredWidth) {
            screenWidth = commonWidth - sideSpace * 2;
        } else {
            screenWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        }
        // Menu padding is removed from both sides of the chosen width.
        int menuWidth = (screenWidth - (LayoutDimens.getMenuPadding()[0] * 2));

        ArrayMap<String, String> hashMap = new ArrayMap<>();
        // "tg" is 1 for a selection menu and 0 otherwise.
        hashMap.put("tg", ishighlight ? "1" : "0");
        BEvent.event("ps_menu", hashMap);

        int arrowOffsetX = (int) arrowPadding;
        int arrowY = (int) arrowOffsetY;
        final WindowReadHighlight highlight = new WindowReadHighlight(getActivity().getApplicationContext(),
                twoPoints, arrowOffsetX, arrowY,
                menuWidth, menuHeight, 0);

        highlight.noPaddingTop = true;
        highlight.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int color;
        // An existing highlight keeps its own colour and offers the rubber. A new selection uses
        // the saved "HighlightColor", defaulting to -36352, the same value option 1 applies.
        if (bookHighLight != null) {
            highlight.setShowRubber(true);
            color = bookHighLight.color;
        } else {
            if (!layoutCore.isHighlightOverlap(0)) {
                layoutCore.isHighlightOverlap(1);
            }
            color = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        highlight.setPaintColor(color);
        if (focusse) {
            highlight.enableFocus();
        } else {
            highlight.disableFocus();
        }
        // Only the close of this menu's own window id is handled. Focused menus also clear the
        // selection picture and leave highlight mode in the core before the book state is
        // refreshed.
        highlight.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (id == highlight.getId()) {
                    if (focusse) {
                        getHighLighter(BookBrowserFragment.this).clearPicture();
                        layoutCore.exitHighlight();
                    }
                    updateBookState(BookBrowserFragment.this);
                    // A fee presenter is dismissed together with the menu only when its request
                    // code is 9527.
                    if (getFeePresenter(BookBrowserFragment.this) != null
                            && getFeePresenter(BookBrowserFragment.this).getRequestCode() == 9527) {
                        getFeePresenter(BookBrowserFragment.this).dismiss();
                    }
                }
            }

            @Override
            public void onOpened(int id) {

            }
        });
        // The colour in effect when the menu opened is captured for the underline option (11).
        final int highlightColor = color;
        highlight.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int type) {
                // Types 1 to 4 apply fixed colours; 5 deletes, 6 notes, 7 copies, 8 reports an
                // error, 9 shares, 10 looks up the dictionary and 11 underlines. Unknown types do
                // nothing.
                switch (type) {
                    case 0:
                        refreshReadState(BookBrowserFragment.this);
                        break;
                    case 1:
                        updateProgressState(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        updateProgressState(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        updateProgressState(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        updateProgressState(BookBrowserFragment.this, -6004769);
                        break;
                    case 5: {
                        // delete the highlight
                        BEvent.event("ps_delete");
                        invokeBookOpenStep(BookBrowserFragment.this);
                        ArrayMap<String, String> hashMaps = new ArrayMap<>();
                        hashMaps.put("bid", getBookIdText());
                        hashMaps.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", hashMaps);
                        break;
                    }
                    case 6: {
                        refreshBookPage(BookBrowserFragment.this);
                        ArrayMap<String, String> hashMap = new ArrayMap<>();
                        hashMap.put("way", "0");
                        BEvent.event("ps_note", hashMap);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        refreshFeeInfo(BookBrowserFragment.this);
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        resetReadState(BookBrowserFragment.this);
                        break;
                    case 9: {
                        // With a current highlight, its summary, note type and remark are shared.
                        // Otherwise the selected text is shared with an empty remark and style -1.
                        // The later calls assume getCurrentHighlight still returns non-null.
                        BookHighLight currentBookHiLight = getCurrentHighlight(BookBrowserFragment.this);
                        String content;
                        String remark;
                        int style = -1;
                        if (currentBookHiLight != null) {
                            content = getCurrentHighlight(BookBrowserFragment.this).summary;
                            style = getCurrentHighlight(BookBrowserFragment.this).mIdea.noteType;
                            remark = getCurrentHighlight(BookBrowserFragment.this).remark;
                        } else {
                            content = layoutCore.getHighlightContent(-1, 0);
                            remark = "";
                        }
                        // When the reading config's mLanguage flag is set, the text goes through
                        // convertStrFanJian before sharing.
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            content = core.convertStrFanJian(content, 1);
                        }
                        logClickEvent(BookBrowserFragment.this, content, remark, style);
                        break;
                    }
                    case 10: {
                        // dictionary
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Install status 2 or 3 opens the dictionary panel and 1 hides the menu.
                        // Any other status does neither, but timing and the plugin version are
                        // still recorded.
                        if (installStatus != 3 && installStatus != 2) {
                            if (installStatus == 1) {
                                hideMenuWindow(BookBrowserFragment.this);
                            }
                        } else {
                            openDictPanel();
                        }
                        tickTiming(BookBrowserFragment.this);
                        double version = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        // The plugin version is stored as a float, narrowed from the double
                        // returned.
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) version);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        // underline
                        drawUnderline(BookBrowserFragment.this, highlightColor, false);
                        ArrayMap<String, String> hashMap1 = new ArrayMap<>();
                        hashMap1.put("bid", getBookIdText());
                        hashMap1.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", hashMap1);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // The text is fixed once when the menu is built, so later dictionary clicks look up the
        // same words even if the selection changes. It may be null.
        final String content;
        final BookHighLight highLighter = bookHighLight;
        if (highLighter != null) {
            content = highLighter.summary;
        } else {
            content = layoutCore.getHighlightContent(-1, 0);
        }
        highlight.setDictListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Views without a tag are only tracked, with no lookup.
                if (v.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A null text is looked up as an empty string.
                String word = content != null ? content : "";
                String url = null;
                // The tag must parse as an int or this throws. Tag 5 prefers Youdao when the
                // settings panel has a Youdao dictionary and falls back to Baike; 4 is Iciba and 3
                // is Baike.
                int tag = Integer.parseInt(v.getTag().toString());
                if (tag == 5) {
                    if (null != getSettingPanel(BookBrowserFragment.this)
                            && null != getSettingPanel(BookBrowserFragment.this).getYoudaoDict()) {
                        BEvent.event("youdao_inquiry");
                        url = DictQueryHelper.generateYoudaoSearchUrl(word);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(word);
                    }
                } else if (tag == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(word);
                } else if (tag == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(word);
                }
                BrowserLauncher.open(getActivity(), url);
                Util.overridePendingTransition(getActivity(), R.anim.options_panel_enter, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The window is shown first; the dictionary text and layout parameters are applied to the
        // shown window afterwards.
        mControl.show(900000003, highlight);

        // Dictionary text is set only when the plugin is installed or a dictionary is available.
        if (isDictPluginInstalled() || isDictAvailable()) {
            String lowerCaseContent = content;
            // A null content makes toLowerCase throw. The catch keeps the unconverted (null)
            // value.
            try {
                lowerCaseContent = lowerCaseContent.toLowerCase();
            } catch (Throwable th) {

            }
            highlight.setDictText(lowerCaseContent, bookmarkManager != null ? bookmarkManager.getYoudaoDict() : null);
        }
        // The measured view size, arrow height and side space let the window place itself and its
        // arrow inside the page.
        highlight.setParams(arrowOffsetX, arrowY, menuWidth, menuHeight, twoPoints, measuredWidth, measuredHeight, 0, arrowHeight, sideSpace);
        highlight.setSelfOnGlobalLayoutListener(new WindowReadHighlight.ShowGuideListener() {
            @Override
            public void onGlobalLayoutCompleted(final boolean isTop, final View targetView) {
                // When isDrmReady is false, updateAdView runs 500ms after layout with the menu's
                // position and target view.
                if (!isDrmReady(BookBrowserFragment.this)) {
                    BookBrowserFragment.this.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdView(BookBrowserFragment.this, isTop, targetView);
                        }
                    }, 500L);
                }
            }
        });
    }

    public static boolean getOverlayShown(BookBrowserFragment fragment) {
        return fragment.isOverlayShown;
    }

    public static void callShowCatalogWindow(BookBrowserFragment fragment, boolean highlightMode) {
        fragment.showCatalogWindow(highlightMode);
    }

    public static Runnable getAutoScrollRunnable(BookBrowserFragment fragment) {
        return fragment.autoScrollRunnable;
    }

    public static IAdView getIAdView(BookBrowserFragment fragment) {
        return fragment.mIAdView;
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static void callUpdateFullscreenBg(BookBrowserFragment fragment) {
        fragment.updateFullscreenBg();
    }

    /**
     * The highlight is cleared before the network check, so it is gone even when sharing is
     * refused offline.
     */
    private void shareNote(String summary, String remark, int noteType) {
        clearHighlight();
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }
        BookItem item = bookManager.getBookItem();
        MessageReqNote note = new MessageReqNote(getString(R.string.share_note_remark), summary, remark,
                ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        note.mBookName = item.mName;
        // A missing author is sent as an empty string.
        note.mAuthor = StringUtil.isEmpty(item.mAuthor) ? "" : item.mAuthor;
        note.isHideEdit = false;
        note.mIconPath = PATH.getBookCoverPath(item.mFile);
        note.mBookId = getBookIdText();
        note.mChapterId = String.valueOf(getCurrentChapterId());
        note.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookManager.getBookItem().mBookID);
        note.mNoteType = noteType;
        // Analytics and extra JSON failures are swallowed so the share still goes ahead.
        try {
            JSONObject object = new JSONObject();
            object.put("pos", ShareUtil.getPosReading());
            BEvent.event("share", object.toString());
        } catch (Exception e) {
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", String.valueOf(item.mBookID));
            // Only whether a remark exists is sent, not its text.
            object.put("remark", !StringUtil.isEmpty(remark));
            note.add(object.toString());
        } catch (Exception e) {
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = getBookName();
        data.page_key = bookId;
        data.cli_res_type = "line_share";
        Util.clickEvent(data);
        EventMapData themeData = new EventMapData();
        themeData.page_type = "reading";
        themeData.page_name = getBookName();
        themeData.page_key = bookId;
        themeData.cli_res_type = "line_theme";
        themeData.cli_res_id = String.valueOf(0);
        themeData.cli_res_name = "style-0";
        Util.clickEvent(themeData);
        Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, note, new ShareStatus());
    }

    /**
     * Book type 24 takes the serialized path. Otherwise a chapter already on disk is appended at
     * once, and a missing one is downloaded.
     */
    private final void downloadChapByTurn(int bookIdValue, int chapterId) {
        LOG.I("GZGZ_FEE", "onJNIEventDownChapByTurn,chapId=" + bookIdValue + "chapId=" + chapterId);
        if (isBookType24()) {
            onSerializedChapTurn(bookIdValue, chapterId);
        } else {
            String chapPathName = PATH.getChapPathName(bookIdValue, chapterId);
            if (FILE.isExist(chapPathName)) {
                ZLError error = new ZLError();
                // The append result is passed straight to the core, so a failed append still ends
                // the core's wait.
                boolean appendChap = layoutCore.appendChap(chapPathName, bookManager.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(appendChap);
                // report failed chapter appends, except error code 205
                if (ReportFilter.shouldReport(bookPath) && !appendChap && error.code != 205) {
                    ArrayMap map = new ArrayMap<>();
                    map.put("book_id", getBookIdText());
                    map.put("bookPath", bookPath);
                    map.put("chapPath", FILE.isExist(chapPathName + ".error") ? chapPathName + ".error" : chapPathName);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    Reporter.report(ReportField.OPEN_BOOK, map);
                }
                return;
            }
            // Remember which chapter is awaited. Any running download of the same path is
            // cancelled before restarting, so only one download per chapter runs.
            pendingChapterId = chapterId;
            ChapterDownloader.getInstance().cancel(chapPathName);
            ChapterDownloader.getInstance().startDownload(bookIdValue, chapterId, 0);
            // The chapter path is passed as the cancel argument, which
            // ChapterDownloadCancelListener casts back to a String.
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(),
                    chapPathName);
        }
    }

    private void showIdeaGuide(boolean isTop, View targetView) {
        LOG.E("lyy_guide_idea", "targetView\u662f\u5426\u5c55\u793a\u5728\u4e0a\u534a\u4e2a\u5c4f\u5e55--" + isTop);
        // Nothing is shown for a null target, a quick repeat click, or while either guide is
        // already showing.
        if (targetView == null) {
            return;
        }
        if (Util.inQuickClick()) {
            return;
        }
        IdeaGuideView topGuide = ideaGuideView;
        if (topGuide != null && topGuide.isShowing()) {
            return;
        }
        IdeaGuideView bottomGuide = ideaGuideBottom;
        if (bottomGuide != null && bottomGuide.isShowing()) {
            return;
        }
        ImageView guideImage = new ImageView(getContext());
        if (isTop) {
            guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_top));
        } else {
            guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_bottom));
        }
        guideImage.setScaleType(ImageView.ScaleType.FIT_START);
        // -2 is WRAP_CONTENT in both directions.
        guideImage.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        final IdeaGuideView.Builder topBuilder = IdeaGuideView.Builder.newInstance(getContext());
        topBuilder.setTargetView(targetView);
        topBuilder.setCustomGuideView(guideImage);
        topBuilder.setDirection(isTop ? IdeaGuideView.Direction.TOP : IdeaGuideView.Direction.BOTTOM);
        topBuilder.setShape(IdeaGuideView.MyShape.RECTANGULAR);
        topBuilder.setRadius(Util.dipToPixel2(APP.getAppContext(), 4));
        int offsetX = Util.dipToPixel2(APP.getAppContext(), 30);
        // Both branches use the application context; only the vertical offset differs. It is 50dp
        // when the target is in the top half and 20dp otherwise (100px versus 40px at density 2).
        Context appContext;
        int offsetYDp;
        if (isTop) {
            appContext = APP.getAppContext();
            offsetYDp = 50;
        } else {
            appContext = APP.getAppContext();
            offsetYDp = 20;
        }
        topBuilder.setOffset(offsetX, Util.dipToPixel2(appContext, offsetYDp));
        topBuilder.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        // Clicking the first guide hides it, shows the guide returned by getIdeaGuideView, and
        // clears its builder.
        topBuilder.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                getIdeaGuideTop(BookBrowserFragment.this).setOnClickExit(true);
                getIdeaGuideTop(BookBrowserFragment.this).hide();
                getIdeaGuideView(BookBrowserFragment.this).show();
                topBuilder.clear();
            }
        });
        (ideaGuideView = topBuilder.build()).show();
        ImageView hideImage = new ImageView(getContext());
        Activity hostActivity = activity;
        // Any requested orientation other than 1 (portrait) gets the stretched image that fills
        // the parent. A null activity falls to the portrait image.
        if (hostActivity != null && hostActivity.getRequestedOrientation() != 1) {
            hideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide_h));
            hideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            hideImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        } else {
            hideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide));
            hideImage.setScaleType(ImageView.ScaleType.FIT_START);
            hideImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        }
        final IdeaGuideView.Builder bottomBuilder = IdeaGuideView.Builder.newInstance(getContext());
        bottomBuilder.setTargetView(targetView);
        bottomBuilder.setCustomGuideView(hideImage);
        bottomBuilder.setShape(IdeaGuideView.MyShape.NONE);
        bottomBuilder.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        bottomBuilder.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                getIdeaGuideView(BookBrowserFragment.this).setOnClickExit(true);
                getIdeaGuideView(BookBrowserFragment.this).hide();
                bottomBuilder.clear();
                // The guide is marked as seen only when this second guide is clicked away.
                SPHelperTemp.getInstance().setBoolean("sp_key_idea_guide", true);
                setLoadingFlag(BookBrowserFragment.this, true);
            }
        });
        // This guide is built but not shown here; the first guide's click handler shows the next
        // guide.
        ideaGuideBottom = bottomBuilder.build();
    }

    /**
     * The assigned value is returned so the call can be used inside an expression.
     */
    public static boolean setOverlayShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isOverlayShown = shown;
        return shown;
    }

    public static void callToggleScreenDirection(BookBrowserFragment fragment) {
        fragment.toggleScreenDirection();
    }

    /**
     * These static helpers give other classes access to fragment fields and methods.
     */
    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static IdeaGuideView getIdeaGuideTop(BookBrowserFragment fragment) {
        return fragment.ideaGuideView;
    }

    public static HorizontalProgressBar getProgressBar(BookBrowserFragment fragment) {
        return fragment.mProgressBar;
    }

    public static final int DELAY_MILLIS = 2000;

    /**
     * 计时
     */
    public BookBrowserTiming ttsController;

    public String currentText;

    public boolean isOpenErrorShown;

    public boolean finishing;

    public TtsManager audioPlayer;

    public ChapDownloadData.DownloadListener chapterListener; // 章节下载监听器

    public boolean isFlipping;

    /**
     * The chapter used for token requests of type 24 books. Values below 1 skip the request, and
     * -1 means none.
     */
    public int currentChapter = -1;

    public boolean isMenuShown;

    public boolean isRecovered;

    public NightPanel nightPanel;

    public String tipText = "";

    public ArrayMap<String, String> reportParams = new ArrayMap<>();

    public SparseArray<RedEnvelopesTask> redEnvelopesTasks;

    private void saveNote(String remark, String startPos, String endPos, int id, String name, double paragraphIndex,
            int pStartOffset, String ideaStr, boolean showIdea) {
        // An empty remark saves nothing and leaves the current selection highlighted, since
        // clearHighlight is not reached.
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        BEvent.event("ps_note01");
        BookHighLight bookHighLight = new BookHighLight();
        bookHighLight.bookId = bookManager.getBookItem().mID;
        bookHighLight.positionS = startPos;
        bookHighLight.positionE = endPos;
        bookHighLight.summary = ideaStr;
        bookHighLight.remark = remark;
        bookHighLight.color = MineRely.getHighLightColor();
        bookHighLight.unique = MineRely.getHighLight_Uni(BookIdUtil.getBookId(bookManager.getBookItem()),
                bookHighLight.positionS, bookHighLight.positionE);
        // The row is inserted before the idea bean is built because notesId, the upload and the
        // drawing all depend on the generated id.
        bookHighLight.id = DBAdapter.getInstance().insertHighLight(bookHighLight);
        ParagraphIdeaBean ideaBean = new ParagraphIdeaBean();
        bookHighLight.mIdea = ideaBean;
        ideaBean.chapterId = id;
        ideaBean.paragraphId = (int) paragraphIndex;
        ideaBean.paragraphOffset = pStartOffset;
        ideaBean.notesId = bookHighLight.id;
        ideaBean.chapterName = name;
        // noteType is 1 when the idea is shown and 2 otherwise.
        if (showIdea) {
            ideaBean.noteType = 1;
        } else {
            ideaBean.noteType = 2;
        }
        //上传
        if (chapterLoader != null && bookHighLight.id != -1) {
            chapterLoader.addHighLight(bookHighLight);
            // Private highlights are added to the loader but never synced.
            if (!bookHighLight.isPrivate()) {
                chapterLoader.syncHighLight(bookHighLight, true);
            }
            // The row id is narrowed to int for the bubble callback; ids beyond the int range
            // would wrap.
            final int pKeyID = (int) bookHighLight.id;
            final int chapterIndex = id;
            chapterLoader.publishIdea(bookHighLight, new IdeaCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    BookBrowserFragment.this.showIdeaPostBubble(true, pKeyID, chapterIndex);
                }
            });
        }
        //画线
        if (bookHighLight.id > 0) {
            HighLightManager.getInstance().addIdea(bookHighLight.mIdea);
        }
        // These run even when the insert failed, so the selection and the window are cleared
        // either way.
        clearHighlight();
        mControl.dissmiss(900000002);
        onPageChanged(showIdea);
    }

    private void showGoldTask() {
        // When the task exists, its progress is shown and updated. Otherwise the red pack task is
        // requested and timing starts instead.
        mGoldTask = GoldTaskManager.getInstance().getTask(17);
        if (mGoldTask != null) {//存在阅读时长金币任务
            FrameLayout layout = progressLayout;
            if (layout != null) {
                // 0 is View.VISIBLE.
                layout.setVisibility(0);
            }
            updateGoldProgress();
        } else {
            requestRedPackTask();
            ttsController.startTiming();
        }
    }

    private boolean checkSdcardBook() {
        // A null bookManager also leads to toastSdcard, and toastSdcard is only called when the
        // book is not internal. Returns true after finish so the caller can stop.
        if ((bookManager == null || !PATH.isInternalBook(bookManager.getBookItem().mFile))
                && Util.toastSdcard()) { // 本地图书如果在SD卡中，则弹窗Toast提示
            finish();
            return true;
        }
        return false;
    }

    /**
     * DRM打开成功时间戳下载
     */
    private final void downloadDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // With no network (-1) no request is made; checkDrmTimeStamp gets a null timestamp and
        // uses the phone clock.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            checkDrmTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }

        // While isFlipping is set, no request is made and the same failure page as a failed time
        // check is shown.
        if (isFlipping) {
            showPageInfo(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmCallback() {
            @Override
            public void onComplete(final String timeStamp) {
                // Both callbacks move to the UI thread before touching fragment state.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        BookBrowserFragment.setFlipping(fragment,
                                BookBrowserFragment.checkFileMatch(fragment, timeStamp, "onComplete"));
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error message is ignored, so nothing is checked or reported for
                        // it.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            // Messages longer than 500 characters are cut to their first 500, e.g.
                            // an 800-character message keeps 500.
                            BookBrowserFragment.checkFileMatch(BookBrowserFragment.this, null,
                                    "onError=" + (errorMsg.length() > 500 ? errorMsg.substring(0, 500) : errorMsg));
                        }
                    }
                });
            }
        });
        drmHelper.requestTimeStamp();
    }

    private void registerAdView(IAdView adView, int adId, int startOffset, int endOffset, int chapterPages) {
        Bundle bundle = buildReadPageAdBundle(startOffset, endOffset, chapterPages, -100, -100);
        bundle.putInt("param_jni_ad_item_id", adId);
        AdUtil.registerAdViewForInteraction(adView, bundle);
    }

    public static void setReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar mReadMenu_Bar) {
        fragment.readMenuBar = fragment.readMenu = mReadMenu_Bar;
        fragment.initReadMenu(mReadMenu_Bar);
    }

    public static void callOpenReaderSetting(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    public static IdeaGuideView getIdeaGuideView(BookBrowserFragment fragment) {
        return fragment.ideaGuideBottom;
    }

    public static FragmentPresenter getPresenter2(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns the value it stored so it can be used inline.
     */
    public static boolean setDrmChecked(BookBrowserFragment fragment, boolean checked) {
        fragment.isDrmBook = checked;
        return checked;
    }

    private void updateSystemBar() {
        // The window flags are left untouched while a menu is showing.
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so each branch clears the
            // opposite flag before setting its own.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mSystemBarTint = SystemBarUtil.getSystemBar(getActivity(), true);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    public boolean isLandscape() {
        int orientation = activity.getRequestedOrientation();
        // Only fixed and sensor landscape count; reverse and user landscape return false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /***
     * @return true :成功，false：失败
     */
    private boolean checkDrmTimeStamp(String timeStamp, String errorInfo) {
        int ret = -1;
        String exception = "";
        //set drm timestamp
        if (!StringUtil.isEmpty(timeStamp)) {
            ret = core.setMemTime(timeStamp);
            if (ret != 0) {
                exception += "setMemTime=" + ret + ",timeStamp=" + timeStamp;
            }
        }
        //setTime
        if (ret != 0) {
            // The phone time is passed in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            long curTime = System.currentTimeMillis() / 1000;
            ret = core.setPhoneCurtTime(curTime);
            if (ret != 0) {
                exception += " ; setPhoneCurtTime=" + ret + ",curTime=" + curTime;
            }
        }
        if (ret == 0) {
            // A type-24 book sends the audio stop only before the open has been tracked. Other
            // books continue through message 410.
            if (isBookType24()) {
                if (!isBookOpenTracked) {
                    sendAudioStop();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showPageInfo(7);
            getHandler().sendEmptyMessage(406);
            // The message gathers every failed step. When both calls fail it holds the setMemTime
            // result, the setPhoneCurtTime result, the stored service time and the caller's
            // errorInfo.
            exception += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + errorInfo;
            // 上报打开图书异常情况
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("book_id", getBookIdText());
            params.put("bookPath", bookPath2);
            params.put("error_msg", exception);
            params.put("scene_reason", String.valueOf(8));
            // "0" when the open has already been tracked and "1" otherwise. The same flag picks
            // which report below receives the params.
            params.put("isOpenBook", isBookOpenTracked ? "0" : "1");
            if (isBookOpenTracked) {
                // 埋点 阅读页-图书打开异常上报接口
                ReportManager.getInstance().reportOpenError(params);
            } else {
                // [打开图书事件]
                ReportHelper.report(ReportField.OPEN_BOOK, params);
            }
        }

        return ret == 0;
    }

    private void onReadThemeChange(final String theme) {
        // Without a configChanger there is no render config, so nothing is rethemed or broadcast.
        if (configChanger == null) {
            return;
        }
        // The ad and panel updates are posted and run after this method returns, while the
        // MineRely call and the broadcast below run at once. The runnable reads configChanger
        // again when it runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                AdUtil.onThemeChangeAd(BookBrowserFragment.getBottomAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getReadEndAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView3(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView4(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getExitAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getTopAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                if (BookBrowserFragment.getDetailView(fragment) != null) {
                    ReadPageDetailView detailView = BookBrowserFragment.getDetailView(fragment);
                    detailView.updateBackground(BookBrowserFragment.buildFeeMessage(fragment,
                            fragment.configChanger.getRenderConfig().getBgColor(),
                            fragment.configChanger.getRenderConfig().isUseBgImgPath2(),
                            fragment.configChanger.getRenderConfig().getBgImgPath()));
                }
                if (BookBrowserFragment.getCommentLayout(fragment) != null) {
                    BookBrowserFragment.getCommentLayout(fragment).setColorByNightMode();
                }
                if (BookBrowserFragment.getNightController(fragment) != null) {
                    BookBrowserFragment.getNightController(fragment)
                            .setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (BookBrowserFragment.getNightPanel(fragment) != null) {
                    BookBrowserFragment.getNightPanel(fragment)
                            .setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
            }
        });
        MineRely.onReadPageThemeChange(theme, configChanger.getRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        Intent intent = new Intent();
        intent.setAction("dj.action.read.page.theme.change");
        intent.putExtras(MineRely.getReadPageThemeBundle());
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    private final void openThinkTopic(final boolean isOpenFromHeighLight, int id, int chapId, int ideaType) {
        sendCommentEvent("阅读页", "click_think_action");
        String url = PluginManager2.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        int quoteCount;
        if (isOpenFromHeighLight) {
            int chapter_id = chapId;
            int offset = -1;
            // Type 1 maps a note key id to its paragraph through the stored highlight's group id.
            // Type -3 already carries the paragraph id. Any other type keeps offset -1.
            if (ideaType == 1) {
                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (bookHighLight != null) {
                    offset = (int) bookHighLight.getGroupId();
                } else {
                    PluginRely.showToast("想法不存在");
                    return;
                }
            } else if (ideaType == -3) {
                offset = id;//交换后的id为 划线id
            }
            quoteCount = chapterLoader.getParagraphIdeaCount(chapId, offset, null);
            // With no ideas on the paragraph nothing is opened.
            if (quoteCount == 0) {
                return;
            }
            layoutCore.highlightParagraph(offset);
            String startPosition = layoutCore.getHighlightPosition(true);
            String endPosition = layoutCore.getHighlightPosition(false);
            bundle.putInt("chapterId", chapter_id);
            bundle.putString("ideaPosStart", startPosition);
            bundle.putString("ideaPosEnd", endPosition);
            bundle.putString("ideaFrom", layoutCore.getHighlightContent(-1, 0));
            bundle.putInt("topicType", 5);
            bundle.putInt("paragraphId", offset);
            bundle.putInt("paragraphOffset", layoutCore.getHighlightParagraphSrcOff());
        } else {
            String startPosition = layoutCore.getPageMinPosition();
            String endPosition = layoutCore.getPageMaxPosition();
            // The layout indices are shifted by one, e.g. index 4 is sent as chapter 5.
            int chapter_id = layoutCore.getPageMinChapterIndex() + 1;
            int max_chapter_id = layoutCore.getPageMaxChapterIndex() + 1;
            float startPercent = layoutCore.getPageMinPercentInChapter();
            float endPercent = layoutCore.getPageMaxPercentInChapter();
            // When the page spans two chapters, the count runs from the start percent to the end
            // of the first chapter.
            if (max_chapter_id != chapter_id) {
                endPercent = 1.0f;
            }

            quoteCount = chapterLoader.getPageIdeaCount(chapter_id, startPercent, endPercent);
            // With no ideas on the page nothing is opened.
            if (quoteCount == 0) {
                return;
            }

            bundle.putInt("chapterId", chapter_id);
            bundle.putFloat("ideaMinPercent", startPercent);
            bundle.putFloat("ideaMaxPercent", endPercent);
            bundle.putFloat("ideaPercent", endPercent);
            bundle.putString("ideaPosStart", startPosition);
            bundle.putString("ideaPosEnd", endPosition);
            bundle.putString("ideaFrom", layoutCore.getPageContent());
            bundle.putInt("topicType", 17);
        }

        bundle.putInt("ideaNum", quoteCount);
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putInt("topSpace", Util.dipToPixel(getContext(), 80));
        // Sends "0" as the book id when no bookManager is set.
        bundle.putString("bookId", bookManager == null ? "0" : BookIdUtil.getBookId(bookManager.getBookItem()));
        // An empty chapter name falls back to the formatted string with the current chapter index
        // plus one.
        bundle.putString("chapterName", TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1)
                : layoutCore.getChapterNameCur());
        bundle.putString("actionId", String.valueOf(id));
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        boolean isPortrait = APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        bundle.putBoolean("isPortrait", isPortrait);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        if (bookManager != null && bookManager.getBookItem() != null) {
            BookItem item = bookManager.getBookItem();
            JSONObject jsonObject = new JSONObject();
            // A failed put is swallowed; baseBook is still sent with the fields put before it.
            try {
                jsonObject.put("name", item.mName);
                jsonObject.put("type", item.mType);
                jsonObject.put("readpostion", layoutCore.getPosition());
                jsonObject.put("readpercent", layoutCore.getPositionPercent());
                jsonObject.put("bookid", BookIdUtil.getBookId(item));
                jsonObject.put("updatetime", item.mReadTime);
                jsonObject.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                jsonObject.put("chapter", item.mRealChapId);
            } catch (Exception e) {
            }
            bundle.putString("baseBook", jsonObject.toString());
        }
        PluginManager2.startFragment(getActivity(), url, bundle);
    }

    public static SystemBarTintManager getSystemBarTintManager(BookBrowserFragment fragment) {
        return fragment.mSystemBarTint;
    }

    public static void callToggleNightMode(BookBrowserFragment fragment) {
        fragment.toggleNightMode();
    }

    public static ReadMenu_Bar getReadMenuBar(BookBrowserFragment fragment) {
        return fragment.readMenuBar;
    }

    public static void callSaveNote(BookBrowserFragment fragment, String remark, String startPos, String endPos, int id,
            String name, double paragraphIndex, int pStartOffset, String ideaStr, boolean showIdea) {
        fragment.saveNote(remark, startPos, endPos, id, name, paragraphIndex, pStartOffset, ideaStr, showIdea);
    }

    public static boolean callIsGoldCoinEnabled(BookBrowserFragment fragment) {
        return fragment.isGoldCoinEnabled();
    }

    public static TtsManager getAudioPlayer(BookBrowserFragment fragment) {
        return fragment.audioPlayer;
    }

    // 词典插件已下载时直接打开，否则提示安装
    private void startDict() {
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        if (FileDownloadManager.getInstance().getTask(downloadFullPath) != null) {
            Plugin.startPluginDICT(getActivity());
            return;
        }
        APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                getString(R.string.dict_dlg_notinstall_message),
                R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object data) {
                        // Type 1 closes without action; only type 11 starts the plugin, and any
                        // other type is ignored.
                        if (type == 1) {
                            return;
                        }
                        if (type == 11) {
                            BEvent.event("instal_dict");
                            Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                        }
                    }
                }, true, null);
    }

    private void initReadPage() {
        // The proxy is created only once. When the factory returns null a plain AdProxy is used,
        // so adProxy is never null after this block.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        // The current theme reaches MineRely before any ad loader runs.
        MineRely.onReadPageThemeChange(
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        initReadEndAd();
        initPageOpenAd();
        loadPageAd();
        initReadCoinAd();
        loadWallAd();
        initChapterEndRewardAd();
        loadWelfareDialogAd();
    }

    /**
     * False when no bookManager or book item is set.
     */
    private boolean isBookType24() {
        return bookManager != null && bookManager.getBookItem() != null &&
                bookManager.getBookItem().mType == 24;
    }

    private final void openChapterNoRefresh(int chapterIndex, int pageOffset) {
        openChapterWithToken(chapterIndex, pageOffset, false);
    }

    private void reloadPage() {
        core layout = layoutCore;
        // Does nothing until layoutCore is set.
        if (layout == null) {
            return;
        }
        layout.reloadPage();
    }

    /**
     * One minute expressed in milliseconds: 1 * 60 * 1000 = 60000.
     */
    public static final int IDLE_TIMEOUT_MS = 1 * 60 * 1000;

    public static long INVALID_TIME = -1L;

    public MotionEvent lastMotionEvent = null;

    public boolean isBookDisplayed = true;

    public String extraData;

    public boolean isCanceled = false;

    public int displayMode = 1;

    public boolean ideaGuideShown;

    public boolean chapterListShown;

    public boolean audioShown;

    public int lastLoadedChapterIndex = -1;

    public boolean isPageAdShown;

    public IAdView adViewBottom;

    public SelectionPopup bookPayHelper;

    public boolean hasCatalogData;

    public AbsWindow currentWindow2;

    public ReadDialogFactory bookCache;

    public boolean isNeedRefresh;

    public boolean isBookOpenPending;

    public ArrayMap<String, String> bookParams = new ArrayMap<>();

    private void showReadTypeDialog() {
        // The dialog is built once and reused. A call while it is showing does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = ZYDialog.newDialog(getActivity()).setRootView(new ReadTypeDialogView(getActivity(), new ReadTypeDialogView.OnReadTypeSelectListener() {
                @Override
                public void onReadTypeSelected(int newReadType) {
                    switch (newReadType) {
                        case 1:
                            BookBrowserFragment.startTtsPlay(BookBrowserFragment.this);
                            // Any Throwable from building or sending the event is swallowed, so
                            // the counter update and dismissal below still run.
                            try {
                                ArrayMap<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_name", bookManager.getBookItem().mName);
                                eventMap.put("page_key", getBookId3(BookBrowserFragment.this));
                                eventMap.put("cli_res_type", "tts");
                                eventMap.put("cli_res_name", "语音朗读");
                                eventMap.put("block_type", "window");
                                eventMap.put("block_name", "阅读方式弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            } catch (Throwable e) {
                            }
                            break;
                        case 2:
                            // The running voice playback is stopped only when openListen returns
                            // true.
                            if (RecordManager.getInstance().record(getRelation(BookBrowserFragment.this), 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                                getCatalog(BookBrowserFragment.this).stopPlay(BID.TTSStopBy.notRecord, true);
                            }
                            try {
                                ArrayMap<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_name", bookManager.getBookItem().mName);
                                eventMap.put("page_key", getBookId3(BookBrowserFragment.this));
                                eventMap.put("cli_res_type", "treader");
                                eventMap.put("cli_res_name", "真人朗读");
                                eventMap.put("block_type", "window");
                                eventMap.put("block_name", "阅读方式弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            } catch (Throwable e) {
                            }
                            break;
                    }
                    // The per-book counter grows on every selection, including type values other
                    // than 1 and 2.
                    String relationKey = "bookRelation" + getBookId3(BookBrowserFragment.this);
                    int preRelation = com.torbedor.iReader.DB.SPHelper.getInstance().getInt(relationKey, 0);
                    preRelation++;
                    com.torbedor.iReader.DB.SPHelper.getInstance().setInt("bookRelation" + getBookId3(BookBrowserFragment.this), preRelation);
                    // Clearing the field after dismissing makes the next showReadTypeDialog build
                    // a new dialog.
                    currentDialog(BookBrowserFragment.this).dismiss();
                    setDialog(BookBrowserFragment.this, null);
                }
            })).setGravity(Gravity.CENTER).create();
        }
        mDialog.show();
        try {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", bookManager.getBookItem().mName);
            eventMap.put("page_key", bookId);
            eventMap.put("cli_res_type", "expose");
            eventMap.put("block_type", "window");
            eventMap.put("block_name", "阅读方式弹窗");
            BEvent.showEvent(eventMap, true, null);
        } catch (Throwable e) {
        }
    }

    public static Activity_BookBrowser_TXT getTxtActivity(BookBrowserFragment fragment) {
        return fragment.activity;
    }

    public static boolean getReadEndShown(BookBrowserFragment fragment) {
        return fragment.isFromPayDialog;
    }

    public static IAdView getReadEndAdView(BookBrowserFragment fragment) {
        return fragment.readEndAdView;
    }

    public static boolean isFirstOpen(BookBrowserFragment fragment) {
        return fragment.isBookDisplayed;
    }

    /**
     * Like the other static setters here, this returns the value just stored.
     */
    public static boolean setVoiceShowing(BookBrowserFragment fragment, boolean voiceShowing) {
        fragment.audioShown = voiceShowing;
        return fragment.audioShown;
    }

    public static ChapterHelper getChapterHelper(BookBrowserFragment fragment) {
        return fragment.mChapterHelper;
    }

    private void initReadEndAd() {
        // The ad view is created once and kept. When getAdView returns null the field stays null,
        // so a later call tries again.
        if (readEndAdView != null) {
            return;
        }
        readEndAdView = adProxy.getAdView(getActivity(), getHandler(), "READEND");
        if (readEndAdView == null) return;
        // The current theme is applied before the view is attached and shown.
        AdUtil.onThemeChangeAd(readEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        AdUtil.setVideoCallback(readEndAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objs) {
                BookBrowserFragment.dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
            }
        });
        float defaultHeight = getResources().getDimension(R.dimen.read_end_ad_height);
        Float height = AdUtil.getAdHeight(readEndAdView, defaultHeight);//获取阅读结束广告高度
        // The bottom margin changes only when the reported height differs from both -100 and the
        // default dimension. Example: a default of 150 and a reported 180.7 give a bottom margin
        // of 180, since intValue truncates; a reported 150 or -100 leaves the margin unchanged.
        if (height.floatValue() != -100.0F && defaultHeight != height.floatValue()) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            margin.bottomMargin = height.intValue();
            contentContainer.setLayoutParams(margin);
        }
        // The container is emptied first so it holds only this ad view.
        readEndAdContainer.removeAllViews();
        readEndAdContainer.addView((View) readEndAdView);
        attachAdView(readEndAdView);

        // The read-end ad is shown right after it is created and attached.
        showReadEndAd();
    }

    private final void onHighLightClick(int keyID) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyID);
        // With no highlight stored under keyID, nothing happens. The menu also needs visibleRect,
        // which gives both corners of the menu anchor.
        if (bookHighLight == null) return;
        if (visibleRect != null) {
            TwoPointF point = new TwoPointF();
            point.mPoint1 = new PointF(visibleRect.left, visibleRect.top);
            point.mPoint2 = new PointF(visibleRect.right, visibleRect.bottom);

            // 显示划线菜单
            showHighlightMenu(point, true, true);
        }
    }

    /**
     * 字体检测，有缺失字体时每天提示一次下载
     */
    private void checkLostFonts(String[] lostFontFiles) {
        if (lostFontFiles == null) return;
        // The font check is skipped while autoScroller, bookKeyHandler or bookPayHelper is set.
        if (autoScroller != null || bookKeyHandler != null || bookPayHelper != null) {
            return;
        }
        // Allows one prompt per day: the stored value comes from Util.getCurrDate and defaults to
        // 0.
        if (Util.isToday(SPHelperTemp.getInstance().getInt("showLostFonts", 0))) {
            return;
        }
        boolean found = false;
        // One non-empty name is enough. Null or empty entries are ignored, so an array of only
        // empty names shows nothing.
        for (int i = 0; i < lostFontFiles.length; i++) {
            if (TextUtils.isEmpty(lostFontFiles[i])) continue;
            found = true;
            break;
        }
        // The date is saved only when the window is actually shown, so a check blocked by another
        // open window can prompt again the same day.
        if (found && !mControl.hasShowWindow()) {
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity windowGravity = new WindowGravity(getActivity().getApplicationContext());
            LayoutInflater factory = LayoutInflater.from(getActivity().getApplicationContext());
            final View view1 = factory.inflate(R.layout.read_fonts_download, null);
            windowGravity.setBodyView(view1);
            windowGravity.setBodyGravity(Gravity.BOTTOM);
            view1.setOnClickListener(new View.OnClickListener() {
                //窗口中点击了字体小图标
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // This id must match the one used in mControl.show below, or the window stays
                    // open.
                    getPopupControl(BookBrowserFragment.this).dissmiss(900000004);
                    // The font page starts 300 ms after the dismiss instead of in the same click.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18, getOverlayFlag());
                        }
                    }, 300L);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            windowGravity.setButtomBackground(R.drawable.bg_bar_buttom);
            mControl.show(900000004, windowGravity);
        }
    }

    public static void restoreState(BookBrowserFragment bookBrowserFragment, Bundle savedInstanceState) {
        bookBrowserFragment.saveBookInfo(savedInstanceState);
    }

    /**
     * The value is stored in isFromPayDialog, the same field getReadEndShown reads, and is
     * returned after assignment.
     */
    public static boolean setReadEndShown(BookBrowserFragment fragment, boolean readEndShown) {
        fragment.isFromPayDialog = readEndShown;
        return fragment.isFromPayDialog;
    }

    public static AbsWindow setCurrentWindow2(BookBrowserFragment fragment, AbsWindow currentWindow) {
        fragment.currentWindow2 = currentWindow;
        return fragment.currentWindow2;
    }

    public static ListDialogHelper getListDialogHelper(BookBrowserFragment fragment) {
        return fragment.mListDialogHelper;
    }

    public static void handleBookState(BookBrowserFragment bookBrowserFragment, String type) {
        bookBrowserFragment.logReadMenuClick(type);
    }

    public static AutoScroller setChapterHelper(BookBrowserFragment fragment, AutoScroller autoScroller) {
        fragment.autoScroller = autoScroller;
        return fragment.autoScroller;
    }

    // 上报阅读结束事件并打开阅读结束列表页
    private void openReadEndPlugin(boolean isPaySuccess) {
        // Any failure in the tracking event is swallowed so the read-end page still opens.
        try {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("bid", "" + bookManager.getBookItem().mBookID);
            eventMap.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");
            BEvent.event("bkov01", eventMap);
        } catch (Exception ex) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdText());
        bundle.putString("bookName", getBookName());
        bundle.putInt("bookChapId", getBookChapterId());
        // "finished" carries the isPaySuccess argument.
        bundle.putBoolean("finished", isPaySuccess);
        PluginManager2.openPluginPage(true, getActivity(), "plugin://pluginwebdiff_djbookstore/ReadEndListFragment", bundle, -1, true);
    }

    private void initChapterEndRewardAd() {
        if (chapterEndAdView != null) {
            return;
        }
        chapterEndAdView = adProxy.getAdView(getActivity(), getHandler(), "CHAPTER_END_REWARD");
        if (chapterEndAdView == null) return;
        AdUtil.onThemeChangeAd(chapterEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        attachAdView(chapterEndAdView);
    }

    private boolean isVoicePlaying() {
        // Returns false while guideHelper is null.
        return guideHelper != null && guideHelper.isShowing();
    }

    /**
     * highLightView is always cleared, but window 900000003 is dismissed only when a view existed.
     */
    private final void removeTipView() {
        if (highLightView != null) {
            ViewGroup parent = (ViewGroup) highLightView.getParent();
            if (parent != null)
                parent.removeView(highLightView);
            mControl.dissmiss(900000003);
        }
        highLightView = null;
    }

    private void removeCurtPatchPageIfNeeded() {
        if (isCurrentPagePatch()) {
            removeCurtPatchPage(true);
        }
    }

    private void dismissWindow(int windowId) {
        mControl.dissmiss(windowId);
        // adHelper is told only after the window is dismissed, and only if it is set.
        if (adHelper != null) {
            adHelper.onWindowDismiss();
        }
    }

    public static ReadDialogFactory getVoiceTrack(BookBrowserFragment fragment) {
        return fragment.bookCache;
    }

    public static void dispatchReadEvent(BookBrowserFragment fragment, int type, String message) {
        fragment.onReadEvent(type, message);
    }

    public static LifeCycleItem getLifeCycleItem(BookBrowserFragment fragment) {
        return fragment.lifeCycleItem;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment fragment) {
        return fragment.lastMotionEvent;
    }

    private boolean addCatalogFromEbk3() {
        if (layoutCore == null) return false;
        List<ChapterItem> list = bookManager.getChapterList(false);
        if (list != null) {
            int size = list.size();
            // An empty list returns before clearing, so the existing catalog stays in layoutCore.
            if (size <= 0) return false;
            // The clear, addCatalogStart, items and addCatalogOver calls run in this order so the
            // catalog is rebuilt as one batch.
            layoutCore.clearCatalogList();
            layoutCore.addCatalogStart(bookManager.getCatalogStartIndex(), bookManager.getCatalogVersion());
            for (int i = 0; i < size; i++) {
                ChapterItem item = list.get(i);
                // Null items and items of other types are skipped, yet the method still returns
                // true.
                if (item == null) continue;
                if (item instanceof EBK3ChapterItem) {
                    EBK3ChapterItem listItem = (EBK3ChapterItem) item;
                    layoutCore.addCatalogItem(listItem.mName, listItem.mWordCount, listItem.getChapIndex(),
                            listItem.getEditVersion(), listItem.isDeleted());
                }
            }
            layoutCore.addCatalogOver();
            return true;
        }

        return false;
    }

    private int getCurrentChapterIndex() {
        int chapterIndex;
        // Once the book open is tracked, the live chapter id is used instead of the stored book
        // item.
        if (isBookOpenTracked) {
            chapterIndex = getCurrentChapterId();
        } else {
            chapterIndex = bookManager.getBookItem().mCurChapIndex;
            // Chapter index 0 from the book item falls back to the chapter of the saved read
            // position, plus one. Example: a position in chapter 4 gives 5. A negative position
            // chapter leaves 0.
            if (chapterIndex == 0) {
                int positionChapIndex = core.getPositionChapIndex(bookManager.getReadPosition());
                if (positionChapIndex >= 0) {
                    chapterIndex = positionChapIndex + 1;
                }
            }
        }
        return chapterIndex;
    }

    private void initPageOpenAd() {
        if (chapterAdView != null) {
            return;
        }
        chapterAdView = adProxy.getAdView(getActivity(), getHandler(), "PAGE_OPEN");
        if (chapterAdView == null) return;
        AdUtil.onThemeChangeAd(chapterAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        AdUtil.setVideoCallback(chapterAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objs) {
                BookBrowserFragment.dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
            }
        });
        attachAdView(chapterAdView);
    }

    private boolean isPageOpenAdShown() {
        int currentChapterId = getCurrentChapterIndex();
        // This reads the page-open flag before the next line sets it to true, so a false flag
        // suppresses only this one call. Every call leaves the flag true, even when the method
        // returns false.
        boolean isShownTimes = AdUtil.isShowPageAd(adProxy, "PAGE_OPEN", currentChapterId, readTimer.getPageCount());
        boolean ispageTurnShown = AdHelper.isShowPageOpenAd();
        AdHelper.setShowPageOpenAd(true);
        // The ad shows only when the count rule for "PAGE_OPEN" at this chapter and page count
        // passes and the flag read above was true.
        return isShownTimes && ispageTurnShown;
    }

    private final void showLongPressTip() {
        int tipCount = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        tipCount++;
        // The tip shows at most three times. The counter is saved only when the tip shows, so it
        // stays at 3. Example: stored 2 becomes 3 and is shown and saved; stored 3 becomes 4 and
        // is neither shown nor saved.
        if (tipCount <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", tipCount);
        }
    }

    private void removeCurtPatchPage(boolean needRefresh) {
        if (layoutCore == null) {
            return;
        }

        boolean isPatchOfCurPage = false;

        // The ad list is scanned before removeCurtPatchPage, while the patch is still on the page.
        // Without needRefresh no scan happens and insertAdItem is never called.
        if (needRefresh) {
            JNIAdItem[] adItems = layoutCore.getCurtPageAdList();
            if (!Util.isEmpty(adItems)) {
                for (JNIAdItem item : adItems) {
                    if (item.adId == 1008) {
                        isPatchOfCurPage = true;
                        break;
                    }
                }
            }
        }
        layoutCore.removeCurtPatchPage();
        if (isPatchOfCurPage) {
            insertAdItem();
        }
    }

    public static ReadDialogFactory setVoiceTrack(BookBrowserFragment fragment, ReadDialogFactory voiceTrack) {
        fragment.bookCache = voiceTrack;
        return fragment.bookCache;
    }

    public static void onDataChanged(BookBrowserFragment fragment, GoldTask goldTask) {
        fragment.showPageTurnProgress(goldTask);
    }

    public static ReadMenu_Bar setReadMenuBar2(BookBrowserFragment fragment, ReadMenu_Bar readMenuBar) {
        fragment.readMenuBar = readMenuBar;
        return fragment.readMenuBar;
    }

    public static WindowControl getPopupControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void refreshReadLayout(BookBrowserFragment fragment) {
        fragment.showGoldTask();
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment fragment, MotionEvent lastMotionEvent) {
        fragment.lastMotionEvent = lastMotionEvent;
        return fragment.lastMotionEvent;
    }

    private boolean addCatalogFromSerialEpub() {
        if (layoutCore == null) return false;
        if (isSerialEpub()) {
            List<ChapterItem> list = bookManager.getChapterList(false);
            if (list != null) {
                int size = list.size();
                if (size <= 0) return false;
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(bookManager.getCatalogStartIndex(), bookManager.getCatalogVersion());
                for (int i = 0; i < size; i++) {
                    ChapterItem item = list.get(i);
                    if (item == null) continue;
                    if (item instanceof SerialEpubChapterItem) {
                        SerialEpubChapterItem listItem = (SerialEpubChapterItem) item;
                        layoutCore.addCatalogItem(listItem.mName, listItem.mWordCount, listItem.getChapIndex(),
                                listItem.getEditVersion(), listItem.isDeleted());
                        // A null file list becomes "", which splits to a single empty name.
                        if (listItem.mChapFiles == null) {
                            listItem.mChapFiles = "";
                        }
                        // 章节文件、字数和大小均以分号分隔
                        String[] chapFiles = listItem.mChapFiles.split(";");
                        // Empty word or size strings are passed on as null arrays, not empty ones.
                        int[] chapWords = TextUtils.isEmpty(listItem.mChapWords) ? null : parseIntArray(listItem.mChapWords.split(";"));
                        int[] chapSizes = null;
                        if (!TextUtils.isEmpty(listItem.mChapSizes)) {
                            chapSizes = parseIntArray(listItem.mChapSizes.split(";"));
                        }
                        layoutCore.addCatalogData(listItem.getChapIndex(), listItem.mLevel, chapFiles, chapWords, chapSizes);
                    }
                }
                layoutCore.addCatalogOver();
                // Only this serial-epub path sets hasCatalogData.
                hasCatalogData = true;
                return true;
            }
        }
        return false;
    }

    private void initReadCoinAd() {
        if (pageAdView != null) {
            return;
        }
        pageAdView = adProxy.getAdView(getActivity(), getHandler(), "READ_DIALOG_COIN");
        if (pageAdView == null) return;
        AdUtil.onThemeChangeAd(pageAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        attachAdView(pageAdView);
    }

    private boolean isVoiceReady() {
        // Ready needs both flags and a non-null audioBean.
        boolean ready = (ideaGuideShown && chapterListShown);
        if (audioBean == null) {
            ready = false;
        }
        return ready;
    }

    private final void showHighLight(int chapterId, int offset, int position, Rect item) {
        openThinkTopic(true, chapterId, position, offset);
    }

    /**
     * layoutCore must be non-null here, unlike removeCurtPatchPage, which checks it.
     */
    private void removePatchPage(int layoutIndex) {
        layoutCore.removePatchPage(layoutIndex);
    }

    private static final long INTERVAL_AD_RECOMMENDE_BOOK_MILSEC = 10 * 60 * 1000;      //10min

    private static final String UNUSED_GUARD = null;

    public boolean isAddMarking;

    public int mSavedMillisPerPixel;

    public IAdView adView3;

    public IAdView adView4;

    public boolean addedToBookstore;

    public IAdView exitAdView;

    public AbsWindow brightnessWindowNew;

    /**
     * 沉浸式
     */
    public boolean isAddImmersive;

    public AdConfigListener bookAdConfig;

    private void showAutoScrollWindow() {

        // Scrolling is only suspended while this window is open. onClosed resumes it when the
        // closed id matches this window.
        layoutCore.onSuspendAutoScroll();

        final WindowAutoScroll autoScroll = new WindowAutoScroll(getActivity().getApplicationContext());
        autoScrollWindow = autoScroll;
        // The window shows 101 minus the stored speed, and changeSpeed applies the same transform
        // back. A stored speed of 30 shows as 71, and 71 maps back to 30.
        autoScroll.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        autoScroll.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeScrollStatus(boolean isAuto) {
                layoutCore.onStopAutoScroll();
                autoScroll.close();
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                } catch (Exception e) {

                }
            }

            @Override
            public void changeSpeed(int speed, int actionID) {

                // Undo the 101 inversion used in init, so the stored speed and the window value
                // stay mirrored (window 80 stores 21).
                speed = 101 - speed;
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);

                // Only actionID 1 (faster) and -1 (slower) are reported, and only when a book item
                // exists. Other ids change the speed without a report.
                if ((actionID == 1 || actionID == -1) && bookManager != null && bookManager.getBookItem() != null) {

                    String status = actionID == 1 ? "add" : "reduce";
                    String obj_value = actionID == 1 ? "加速" : "减速";

                    ReadStatHelper.reportClick("reading", bookManager.getBookItem().mName, "" + bookManager.getBookItem().mBookID, status, obj_value, "window", "自动翻页弹窗", null);
                }
            }
        });
        autoScroll.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Other windows closing must not resume scrolling. The bottom window is cleared
                // for any id.
                if (autoScroll.getId() == id) {
                    layoutCore.onResumeAutoScroll();
                }

                setBottomWindow(BookBrowserFragment.this, null);
            }
        });

        final SharedPreferences sharedPreferences
                = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());

        autoScroll.setAutoScrollListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int effect = 0;
                // Toggle the stored mode: 0 becomes effect 1, and anything else becomes effect 0.
                if (sharedPreferences.getInt("AutoScrollMode", 0) == 0) {
                    effect = 1;
                } else {
                    effect = 0;
                }

                ArrayMap<String, String> map = new ArrayMap<String, String>();

                // The reported value is "2" for effect 0 and "1" for effect 1, not the effect
                // itself.
                map.put("set", effect == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);

                // Save the mode first, then push it to the layout core and reload the effect, and
                // only then dismiss the window.
                configChanger.autoScrollEffectTo(effect);
                layoutCore.setConfigScrollMode(effect);
                layoutCore.reloadScrollEffect();
                autoScroll.setAutoScrollText(effect);
                getBookControl(BookBrowserFragment.this).dissmiss(autoScroll.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000001, autoScroll);
        autoScroll.setAutoScrollText(sharedPreferences.getInt("AutoScrollMode", 0));
    }

    public static WindowControl getReadWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static Relation getRelation(BookBrowserFragment fragment) {
        return fragment.relation;
    }

    public static boolean getRecommendShown(BookBrowserFragment fragment) {
        return fragment.isBookOpenPending;
    }

    public static IAdView getExitAdView(BookBrowserFragment fragment) {
        return fragment.exitAdView;
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment fragment) {
        return fragment.galleryManager;
    }

    private void stopAutoScrollAndTts() {
        // Suspend only while scrolling, so an idle core is left untouched.
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            layoutCore.onSuspendAutoScroll();
        }

        //如果正在听书则暂停
        if (mTTSControl != null && mTTSControl.isStatus(TTSStatus.Play)) {
            // TTS is stopped with the fee reason, not paused.
            mTTSControl.stopPlay(BID.TTSStopBy.fee, true);
        }
    }

    //加载阅读福利弹窗广告
    private void loadWelfareDialogAd() {
        // Load at most once. When the proxy returns null the field stays null, so a later call
        // tries again.
        if (adViewBottom != null) {
            return;
        }
        adViewBottom = adProxy.getAdView(getActivity(), getHandler(), "READ_WELFARE_DIALOG");
        if (adViewBottom == null) {
            return;
        }
        AdUtil.onThemeChangeAd(adViewBottom, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        AdUtil.setVideoCallback(adViewBottom, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objArr) {
                dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
            }
        });

        bindAdView(adViewBottom);
    }

    private final void createHighLightView() {
        bookHighLight = null;
        // Sized from bookView's measured size, which is 0 if bookView has not been measured yet.
        highLightView = new ViewHighLight(getActivity().getApplicationContext(), getHandler(), highLighter, layoutCore, true, bookView.getMeasuredWidth(), bookView.getMeasuredHeight());
        ViewGroup viewGroupParent = (ViewGroup) bookView.getParent();
        // -1 is MATCH_PARENT for both width and height.
        WindowManager.LayoutParams lt = new WindowManager.LayoutParams(-1, -1);
        // Without a parent the view is created and kept in highLightView but never attached.
        if (viewGroupParent != null) {
            viewGroupParent.addView(highLightView, lt);
            highLightView.invalidate();
        }
    }

    private void reportChapterAdShow(String adSign) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + bookManager + " adId: " + adSign);
        // Report only when a book item exists. The numeric id is turned into a string for
        // page_key.
        if (bookManager != null && bookManager.getBookItem() != null) {
            String bookId = "" + bookManager.getBookItem().mBookID;
            String bookName = bookManager.getBookItem().mName;
            Map<String, String> param = new ArrayMap<>();
            param.put("page_type", "reading");
            param.put("page_name", bookName);
            param.put("page_key", bookId);
            param.put("cli_res_type", "show");
            param.put("block_type", "ad");
            param.put("block_id", adSign);
            BEvent.showEvent(param, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adSign);
        }
    }

    /**
     * 设置亮度Window
     *
     * @param brightnessWindow
     */
    private void setupBrightnessWindow(final WindowReadBright brightnessWindow) {

        // Immersive state is captured once at setup and is not updated while the window is open.
        brightnessWindow.isImmersive = isImmersiveMode();
        brightnessWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Closing the brightness window hides the navigation bar again.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

        float initValue = 0;
        boolean autoLight = false;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // 当前模式为夜间时，调整夜间模式亮度
            autoLight = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            initValue = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            // 当前模式为日间时，调整日间模式亮度
            autoLight = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            initValue = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }

        // Brightness is kept as a fraction but the window works in whole percent, so 0.35 becomes
        // 35 here. onChangeBright divides by 100 to go back.
        brightnessWindow.init(100, 10, (int) (initValue * 100), 1, autoLight);

        // 主题以 theme_bg_yejian 开头时视为夜间
        boolean isYJHJ = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isYJHJ);
        // 若当前非夜间模式，根据阅读设置中的主题切换相应的皮肤
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);

        brightnessWindow.setListenerBright(new ListenerBright() {

            @Override
            public void onChangeBright(float _nCurBright) {

                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // Window value 35 is stored as 0.35. Dragging the slider also turns off auto
                    // brightness for the current day or night mode only.
                    configChanger.neightBrightnessTo(_nCurBright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                    brightnessWindow.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(_nCurBright / 100);
                    configChanger.enableAutoBrightness(false);
                    brightnessWindow.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }

                brightnessWindow.setEnableSysBright(false);

                setBusyFlag(BookBrowserFragment.this, true);

                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", String.valueOf(_nCurBright));
                BEvent.event("bkmu0702", map);

                getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();
            }

            @Override
            public void onSwitchNight(boolean isNight) {
                configChanger.enableNightMode(isNight, bookManager.getBookFormat());

                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", isNight ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onSwitchSys(boolean isSys) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isSys);
                } else {
                    configChanger.enableAutoBrightness(isSys);
                }

                if (isSys) {
                    getTxtActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();

                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }
        });

        brightnessWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // eys is the value after the toggle and is the one reported. The icon below is
                // chosen from mProtectEyes as read after the change call.
                boolean eys = !ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                map.put("tg", eys ? "1" : "0");
                map.put("pos", "2");

                BEvent.event("mu05080101", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    brightnessWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    brightnessWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon1, "#666666");
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        brightnessWindow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getControlForPage(BookBrowserFragment.this).dissmiss(brightnessWindow.getId());
                APP.startActivity(new Intent(getActivity(), ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
                return false;
            }
        });

    }

    public static void notifyBookEvent(BookBrowserFragment fragment, String event, String value, boolean withChapter) {
        fragment.sendBookEvent(event, value, withChapter);
    }

    public static Relation setRelation(BookBrowserFragment fragment, Relation relation) {
        fragment.relation = relation;
        return relation;
    }

    public static boolean setRecommendShown(BookBrowserFragment fragment, boolean pending) {
        fragment.isBookOpenPending = pending;
        return pending;
    }

    public static void forwardToUpdateReadState(BookBrowserFragment fragment) {
        fragment.updateReadState();
    }

    public static IAdView setExitAdView(BookBrowserFragment fragment, IAdView adView) {
        fragment.exitAdView = adView;
        return adView;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    private void showPageTurnProgress(GoldTask task) {
        initTimingProgress();
        if (mProgressBar != null) {
            // Tip text is the gold count with a plus sign, e.g. 20 gives "+20".
            mProgressBar.setTips(String.format("+%1$s", new Object[]{Integer.valueOf(task.getGoldNum())}));
        }
        // The task id, total progress and gold number must be configured before timing starts.
        autoPlayController.configure(task.getTaskId(), task.getTotalProgress(), task.getGoldNum());
        autoPlayController.startTiming();
    }

    private void loadPageAd() {
        // Same lazy rule as the welfare ad: an existing view is kept, and a null from the proxy
        // allows a retry.
        if (adView != null) {
            return;
        }
        adView = adProxy.getAdView(getActivity(), getHandler(), "CUSTOM_READ_PAGE");
        if (adView == null) {
            return;
        }
        // All child slots and the theme are set before bindAdView, so the bound view already
        // carries them.
        AdUtil.addChildAdView(adView, "PAGES");
        AdUtil.addChildAdView(adView, "read_page_cpt_rec_book");
        AdUtil.addChildAdView(adView, "PAGE_FULL_VIDEO");
        AdUtil.addChildAdView(adView, "PAGE_SCREEN");
        AdUtil.addChildAdView(adView, "read_page_h");
        AdUtil.addChildAdView(adView, "read_page_mix");
        AdUtil.addChildAdView(adView, "read_page_v");
        AdUtil.onThemeChangeAd(adView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName
                , ConfigMgr.getInstance().getReadConfig().buildRenderConfig()
                , ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        AdUtil.setVideoCallback(adView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objArr) {
                dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
            }
        });
        // The chapter-end config is keyed by this book and attached to the
        // "read_page_cpt_rec_book" child added above.
        AdUtil.setChapterEndRecBookConfig(adView, "read_page_cpt_rec_book", RecBookConfigHelper.getConfig(getBookKey()));
        bindAdView(adView);
    }

    /**
     * 十分钟内最多返回一次 true
     */
    private boolean isRecommendDue() {
        long cur = System.currentTimeMillis();
        // lastActionTime starts at 0, so the first call returns true. It only moves forward on a
        // true result. Calls at t and t+9min give true then false, and t+10min gives true again. A
        // clock set backwards makes the difference negative and returns false.
        if (cur - lastActionTime < INTERVAL_AD_RECOMMENDE_BOOK_MILSEC) {
            return false;
        } else {
            lastActionTime = cur;
            return true;
        }
    }

    private final void logVisibility(boolean visible) {
        StringBuilder builder = new StringBuilder();
        builder.append("setVisibility:");
        builder.append(visible);
        LOG.E("LOG", builder.toString());
    }

    private void requestExitRecommendBook() {
        // Without a book id or a network there is nothing to request, so only an event is
        // reported.
        if (!hasBookId()) {
            reportEvent("bookId没有获取到，故没有请求退出书时推荐书");
            return;
        }
        if (NetworkUtil.isNetworkUnavailable()) {
            reportEvent("网络不可用，不请求");
            return;
        }
        // The request is sent only when the book is not in the bookstore and needImportBackup
        // holds. In every other case the "already on shelf" event is reported.
        if (!addedToBookstore && needImportBackup()) {
            HttpChannel ht = new HttpChannel();
            ht.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int type, Object obj) {
                    // Type 0 is the error event and type 5 carries the response string. Any other
                    // non-zero type is ignored.
                    if (type != com.torbedor.net.HttpEvent.EVENT_ERROR) {
                        // 5：收到数据
                        if (type == com.torbedor.net.HttpEvent.EVENT_STRING && obj != null && obj instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) obj);
                                int responseCode = json.optInt("code");
                                // checkError receives the whole response on every data event,
                                // before the code is checked.
                                checkError(BookBrowserFragment.this, json.toString());
                                // The body is parsed into a RecommendBookBean only when code is 0
                                // and a body object is present. Parse failures go to checkError.
                                if (responseCode == 0) {
                                    JSONObject bodyJson = json.optJSONObject("body");
                                    if (bodyJson != null) {
                                        setRecommendBook(BookBrowserFragment.this, JSON.parseObject(bodyJson.toString(), RecommendBookBean.class));
                                    }
                                }
                            } catch (Exception e) {
                                checkError(BookBrowserFragment.this, e.toString());
                            }
                        }
                    } else {
                        // 0：请求出错
                        checkError(BookBrowserFragment.this, " requestExitRecommendBook  HTTP.EVENT_ON_ERROR ");
                    }
                }
            });
            ht.requestUrl(URL.getBookQuitRecommendURL(getBookIdText()));
            return;
        }
        reportEvent("该书籍已经加入书架了，无需请求");
    }

    public static int sOpenState;

    public static int sReadMode = 1;

    public ReadTaskHelper readTaskHelper;

    public Dialog dialog;

    public boolean opened;

    public IAdView wallAdView;

    public String pageTag;

    public boolean adShown;

    public boolean firstOpen;

    public int curPageIndex;

    public DictSearcher dictSearcher;

    public boolean loading;

    public int turnCount;

    public Activity_BookBrowser_TXT txtActivity;

    public boolean rewardChapter;

    public boolean menuVisible;

    public int retryCount;

    public WindowBase shownWindow;

    public MotionEvent motionEvent = null;

    public boolean waiting = false;

    public String bookSourceTag = "";

    public int pageMode = BookBrowserFragment.sDefaultPageMode;

    private void showBrightnessWindow() {
        WindowReadBrightNew brightness = new WindowReadBrightNew(getActivity());
        brightnessWindowNew = brightness;
        WindowReadBrightNew readBright = brightness;
        readBright.isImmersive = isImmersiveMode();
        readBright.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
                if (BookBrowserFragment.isBusyFlag(BookBrowserFragment.this)) {
                    BookBrowserFragment.setBusyFlag(BookBrowserFragment.this, false);
                    Map<String, String> bookData = new ArrayMap<>();
                    bookData.put("bar", "mutil");
                    bookData.put("page_type", "reading");
                    bookData.put("cli_res_type", "change_brightness");
                    bookData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    bookData.put("book_type", bookSourceTag);
                    BEvent.clickEvent(bookData, true, null);
                }
                BookBrowserFragment.currentWindow(BookBrowserFragment.this, null);
            }
        });

        float brightnessValue = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr.getInstance().getReadConfig().mBrightnessForNight
                : ConfigMgr.getInstance().getReadConfig().mBrightness;
        boolean autoBrightness = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight
                : ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
        readBright.init(100, 10, (int) (brightnessValue * 100), 1, autoBrightness, true);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        readBright.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float d) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(d / 100);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(d / 100);
                    configChanger.enableAutoBrightness(false);
                }
                BookBrowserFragment.setBusyFlag(BookBrowserFragment.this, true);
                ArrayMap<String, String> bookData = new ArrayMap<>();
                bookData.put("val", String.valueOf(d));
                BEvent.event("bkmu0702", bookData);
                BookBrowserFragment.getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();
            }

            @Override
            public void onSwitchNight(boolean dn) {
                configChanger.enableNightMode(dn, bookManager.needsRedraw());

                ArrayMap<String, String> map = new ArrayMap<>();

                map.put("tg", dn ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onSwitchSys(boolean enable) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(enable);
                } else {
                    configChanger.enableAutoBrightness(enable);
                }
                if (enable) {
                    BookBrowserFragment.getTxtActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    BookBrowserFragment.getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }
        });
        mControl.show(900000001, readBright);
    }

    public static void callOpenBookByKey(BookBrowserFragment fragment, String bookID, String bookName, boolean reload) {
        fragment.openBookByKey(bookID, bookName, reload);
    }

    public static Dialog getDialog(BookBrowserFragment fragment) {
        return fragment.dialog;
    }

    public static void callOnBookEnd(BookBrowserFragment fragment) {
        fragment.onBookEnd();
    }

    public static void callUpdateReadMenu(BookBrowserFragment fragment) {
        fragment.updateReadMenu();
    }

    public static int getRetryCount(BookBrowserFragment fragment) {
        return fragment.retryCount;
    }

    public static boolean isWaiting(BookBrowserFragment fragment) {
        return fragment.waiting;
    }

    private void requestWithProgress(String url, int chapterIndex) {
        HttpChannel channel = new HttpChannel();
        APP.showProgressDialog("\u52a0\u8f7d\u4e2d...", new APP.ProgressDialogListener() {
            @Override
            public void onCancel(Object data) {
                channel.cancel();
            }
        });
        channel.setHttpEventListener(new OrderHttpListener(this, chapterIndex));
        channel.requestGet(URL.appendURLParam(url));
    }

    /**
     * Returns the reading progress in percent by chapter, or -1 while pages are not divided yet.
     */
    private float getChapterProgress() {
        core readCore = layoutCore;
        float progress = -1.0F;
        if (readCore != null && readCore.isDividePageFinished()) {
            int chapterId = getCurrentChapterId();
            int catalogCount = layoutCore.getCatalogCount();
            if (chapterId > 0 && catalogCount > 0) {
                progress = chapterId * 100.0F / catalogCount;
            }
            LOG.E("book_progress", "chapterId is " + chapterId + " -- catalogCount is " + catalogCount + "  -- progress--" + progress);
        }
        return progress;
    }

    private void initWallAd() {
        if (wallAdView != null) {
            return;
        }
        IAdView adView = adProxy.getAdView(getActivity(), getHandler(), "AD_WALL_YZZ");
        wallAdView = adView;
        if (adView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(adView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.name,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        addAdView(wallAdView);
    }

    private boolean isContinuousMode() {
        LayoutCore readCore = layoutCore;
        if (readCore != null && readCore.mIsAutoScrolling) {
            return true;
        }
        if (!isBookReady() && ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            return true;
        }
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode
                == Integer.parseInt(APP.getString(com.vellelor.iReaderFree.R.string.pageturn_effect_scroll_value));
    }

    private final void highlightText(JNIMessageStrs messages, Rect rect) {
        showTaggingLink(messages.str1, rect);
    }

    private void orderRewardChapter(String url, int chapterIndex) {
        String orderKey = bookId + chapterIndex;
        ReadOrder order = BookBrowserPresenter.sOrderMap.get(orderKey);
        new RewardOrder().request(RewardOrder.buildParams(url, getBookIdText(), chapterIndex, 0, mPresenter.rewardType, false),
                new RewardOrder.Callback() {
                    @Override
                    public void onLoadSuccess(Object result) {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (BookBrowserFragment.this.getActivity() != null) {
                                    try {
                                        AutoOrderManager.getInstance().setAutoBuy(BookBrowserFragment.this.bookManager.getBookItem().mBookID, false);
                                        AutoOrderManager.saveAutoBuy(BookBrowserFragment.this.bookManager.getBookItem().mBookID, false);
                                        BookBrowserFragment.this.bookManager.getBookItem().mAutoOrder = 0;
                                        BookBrowserFragment.resetOrderState(BookBrowserFragment.this);
                                        BookBrowserFragment.this.reloadChapter();
                                        BookBrowserFragment.this.layoutCore.onGotoChap(chapterIndex - 1);
                                    } catch (Exception e) {
                                        LOG.e(e);
                                    }
                                    if (((BookBrowserPresenter) BookBrowserFragment.getPresenterOf(BookBrowserFragment.this)).rewardType == 20) {
                                        BookBrowserFragment.this.rewardChapter = true;
                                        APP.showToast(com.vellelor.iReaderFree.R.string.reward_sucess_chap);
                                    } else {
                                        APP.showToast(com.vellelor.iReaderFree.R.string.reward_sucess_full);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(com.vellelor.iReaderFree.R.string.reward_fail);
                            }
                        });
                    }
                });
    }

    private void showFontWindow() {

        if (ConfigMgr.getInstance().getLayouts().size() == 0 ||
                ConfigMgr.getInstance().getThemes().size() == 0 ||
                ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }

        int type = 0;
        if (bookManager.isOnlineBook()) {
            if (bookManager.isFullBought()) {
                type = 2;
            } else {
                type = 1;
            }
        }
        final WindowReadFont fontView = new WindowReadFont(getActivity(), bookManager, layoutCore.getLanguageMode(), type);
        fontView.setBookVip(getOverlayFlag());
        shownWindow = fontView;

        String familiy = configChanger.getRenderConfig().getFontFamily();

        if (familiy != null) {
            if (familiy.equals("")) {
            }
        }

        fontView.isImmersive = isImmersiveMode();
        ListenerFont listener = new ListenerFont() {
            @Override
            public boolean changeHVLayout(boolean isVertical) {
                if (bookManager != null && bookManager.getOrderType() != 0) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_layout_type_change);
                    return false;
                }
                ArrayMap<String, String> bid = new ArrayMap<>();
                bid.put("tg", String.valueOf(isVertical ? 0 : 1));
                BEvent.event("verTyp", bid);
                configChanger.changeHVLayout(isVertical);
                BookBrowserFragment.setVertical(BookBrowserFragment.this, isVertical);

                if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getHighLighter(BookBrowserFragment.this)
                            .setIsVertical(BookBrowserFragment.isVertical(BookBrowserFragment.this));
                }

                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                    layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                    layoutCore.reloadTurnEffect();
                }
                if (BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).reset();
                }
                return true;
            }

            @Override
            public boolean changeLanguage(boolean isSimpleChinese) {
                if (bookManager != null && !bookManager.canChangeLanguage()) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_fjc);
                    return false;
                }
                ArrayMap<String, String> bid = new ArrayMap<>();
                bid.put("bid", String.valueOf(bookManager.getBookItem().mBookID));
                bid.put("tg", String.valueOf(isSimpleChinese ? 0 : 1));
                BEvent.event("bkmu060302", bid);
                configChanger.changeLauguage(isSimpleChinese);
                if (BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).reset();
                }
                return true;
            }

            @Override
            public void onChangeFontSize(int fontSize) {
                configChanger.sizeTo(fontSize);
                ArrayMap<String, String> bookData = new ArrayMap<>();
                bookData.put("val", String.valueOf(fontSize));
                BEvent.event("bkmu0501", bookData);
            }

            @Override
            public void onChangeFont(final String font) {
            }

            @Override
            public void gotoSettings() {
                BookBrowserFragment.getWindowControl(BookBrowserFragment.this).dissmiss(fontView.getId());
                BookBrowserFragment.callQa(BookBrowserFragment.this);
            }

            @Override
            public void tryLoadFont() {
                BookBrowserFragment.getMainWindowControl(BookBrowserFragment.this).dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18, getOverlayFlag());
                    }
                }, 300L);
            }
        };

        fontView.setListener(configChanger.getRenderConfig().getFontSize(), listener);

        fontView.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);

        fontView.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(),
                ConfigMgr.getInstance().getLayouts());

        fontView.setListenerStyleItem(new StyleItemListener() {
            @Override
            public boolean onItemClick(final StyleItem curStyleItem, int anEnumInt) {

                if (curStyleItem == null) {
                    return false;
                }

                switch (anEnumInt) {

                    case 1: {

                        if (curStyleItem.isVip && !curStyleItem.name.equalsIgnoreCase("theme_user")) {

                            if (!BookBrowserFragment.checkStateByIndex(BookBrowserFragment.this, -1)) {
                                BookBrowserFragment.getStyleWindowControl(BookBrowserFragment.this).dissmiss(900000001);
                                return false;
                            }
                        }

                        BookBrowserFragment.runWithCheck(BookBrowserFragment.this, new Runnable() {

                            @Override
                            public void run() {

                                if (curStyleItem.name.equalsIgnoreCase("theme_user")) {
                                    BookBrowserFragment.showCustomBackground(BookBrowserFragment.this);
                                    EventMapData map = new EventMapData();
                                    map.page_type = "reading";
                                    map.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                                    map.page_key = getBookIdText();
                                    map.cli_res_type = "background";
                                    Util.clickEvent(map);
                                } else {

                                    configChanger.themeTo(curStyleItem.name, isBookReady());
                                    if (curStyleItem.name.startsWith("theme_bg_yejian")) {
                                        ConfigMgr.getInstance().getReadConfig().changeReadNight(curStyleItem.name);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                    } else {
                                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(
                                                ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                    }

                                    ArrayMap<String, String> bookData = new ArrayMap<>();
                                    bookData.put("val", curStyleItem.name);
                                    BEvent.event("bkmu0601", bookData);
                                }

                                showMessageByType(configChanger.getRenderConfig().getBgColor(), configChanger
                                                .getRenderConfig().isUseBgImgPath2(),
                                        configChanger.getRenderConfig().getBgImgPath());
                                refreshChapterFee(-2);

                            }
                        });

                        break;
                    }
                    case 2:

                        if (curStyleItem.name.equalsIgnoreCase("theme_user")) {
                            BookBrowserFragment.handleChapterEvent(BookBrowserFragment.this, curStyleItem);
                            EventMapData map = new EventMapData();
                            map.page_type = "reading";
                            map.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            map.page_key = getBookIdText();
                            map.cli_res_type = "distance";
                            Util.clickEvent(map);
                        } else {
                            configChanger.styleTo(curStyleItem.name);
                            StyleItem layout = fontView.getStyle2Layout(curStyleItem.name);
                            configChanger.layoutTo(layout.name, 0, isBookReady());
                            ArrayMap<String, String> bookData = new ArrayMap<>();
                            bookData.put("val", curStyleItem.name);
                            BEvent.event("bkmu0604", bookData);
                        }
                        break;
                }
                return true;
            }
        });
        bindReadMenu(fontView);
        fontView.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                if (BookBrowserFragment.isBusyFlag(BookBrowserFragment.this)) {
                    BookBrowserFragment.setBusyFlag(BookBrowserFragment.this, false);
                    Map<String, String> bookData = new ArrayMap<>();
                    bookData.put("bar", "mutil");
                    bookData.put("page_type", "reading");
                    bookData.put("cli_res_type", "change_brightness");
                    bookData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    bookData.put("book_type", bookSourceTag);
                    BEvent.clickEvent(bookData, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                if (BookBrowserFragment.getFeePresenter(BookBrowserFragment.this) != null
                        && BookBrowserFragment.getFeePresenter(BookBrowserFragment.this).getShowType() == 19) {
                    BookBrowserFragment.getFeePresenter(BookBrowserFragment.this).refresh();
                }
                BookBrowserFragment.setTopWindow(BookBrowserFragment.this, null);
            }
        });
        mControl.show(900000001, fontView);
        setupScreenWindow(fontView.getWindowReadType());

        showGuide("guideOld19");
    }

    public static Dialog setDialog(BookBrowserFragment fragment, Dialog dialog) {
        fragment.mDialog = dialog;
        return dialog;
    }

    public static View getRootView(BookBrowserFragment fragment) {
        return fragment.rootView;
    }

    public static IAdView getInsertAdView(BookBrowserFragment fragment) {
        return fragment.insertAdView;
    }

    public static int setRetryCount(BookBrowserFragment fragment, int count) {
        fragment.retryCount = count;
        return count;
    }

    public static boolean setWaiting(BookBrowserFragment fragment, boolean waiting) {
        fragment.waiting = waiting;
        return waiting;
    }

    // Scroll turning only applies to a ready, horizontally laid out book that is not auto scrolling.
    private boolean canUseScrollTurn() {
        return isLayoutReady() && !layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }

    public String extraText;

    public boolean isMenuOpenFlag;

    public AbsWindow overlayWindow;

    public RectF selectRect;

    public ReadPageDetailView adStatHelper;

    public boolean isAdRequesting;

    public BookDownloader bookDownloader;

    public ReadLayoutHelper readLayoutHelper;

    public float lastTouchY;

    public LayoutInflater inflater;

    public boolean isAutoReading = false;

    public float lastTouchX;

    public AbsWindow activeWindow;

    public WindowBase optionWindow;

    public PageTurner pageTurner;

    public MotionEvent mDownEvent = null;

    public MotionEvent mUpEvent = null;

    public boolean isBookReady2 = false;

    public ArrayMap<String, String> eventParams = new ArrayMap<>();

    public int flipCount = 0;

    public WindowAnimationListener animationListener;

    public PageEventHandler pageEventHandler;

    private View buildPageMenuView() {
        // The detail view is built and themed only once; later calls reuse it and only reload the
        // book id.
        if (adStatHelper == null) {
            adStatHelper = new ReadPageDetailView(activity, new ReadPageScrollView.PageClickListener() {
                @Override
                public void onClick(int pos) {
                    // Rapid repeated taps are dropped. Position 1 turns back, 2 opens the menu, 3
                    // turns forward; any other position does nothing.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    if (pos == 1) {
                        if (layoutCore != null) {
                            layoutCore.onPrevPage(0, 0);
                        }
                    } else if (pos == 2) {
                        openReadMenu();
                    } else if (pos == 3) {
                        if (layoutCore != null) {
                            layoutCore.onNextPage(0, 0);
                        }
                    }
                }
            });
            adStatHelper.applyTheme(getThemeTag(
                        configChanger.getRenderConfig().getBgColor(),
                        configChanger.getRenderConfig().isUseBgImgPath2(),
                        configChanger.getRenderConfig().getBgImgPath()));

        }
        adStatHelper.loadBook(getBookIdText());

        View pageMenuView = adStatHelper.getRootView();
        if (pageMenuView != null) {
            // The cached root view may still be attached to the previous page; it is detached
            // first because a view with a parent cannot be added to another parent.
            ViewParent parent = pageMenuView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(pageMenuView);
            }
        }

        return pageMenuView;
    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel2(20);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        // Smaller displays use a lower margin: height 800 gives a bottom margin of 176 px, height
        // 1920 gives 576 px.
        if (PluginRely.getDisplayHeight() < 900) {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.3f);
        }

        audioLayout.setLayoutParams(layoutParams);
        // The layout starts hidden; this method does not add it to any parent.
        audioLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Null, empty and "0" all count as no value.
     */
    private boolean isNonZeroText(String text) {
        if (TextUtils.isEmpty(text) || "0".equals(text)) {
            return false;
        }
        return true;
    }

    private final void showPinchImage(JNIMessageStrs arg, int zoomflag, Rect r, boolean bodyFlag) {
        // No image viewer is opened over a fee page or a patch page.
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (isPatchPageCurrent()) {
            return;
        }

        // A copy is shifted so the caller's rect stays unchanged.
        Rect rect = new Rect(r);
        // Below SDK 19 with the system bar shown, the image rect is moved down by the status bar
        // height.
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusbar = Util.getStatusBarHeight();
            rect.top += statusbar;
            rect.bottom += statusbar;
        }
        autoScroller = new AutoScroller(getActivity(), frameLayout, rect, new PinchImageView.onImageViewStateChangeListener() {
            @Override
            public void onImageViewShow() {

            }

            @Override
            public void onImageViewDismiss() {
                // Dismissing the viewer clears the stored viewer reference.
                BookBrowserFragment.setImageViewer(BookBrowserFragment.this, null);
            }

            @Override
            public void onShareShow() {

            }

            @Override
            public void onShareHide() {

            }

        });
        autoScroller.show(layoutCore, arg.str1, arg.str2, bodyFlag, false);
    }

    public void showReadProgress() {
        final boolean enableByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        final WindowReadProgress windowReadProgress = new WindowReadProgress(getActivity().getApplicationContext());
        // Two-page layout reports a step of 2 pages, otherwise 1.
        windowReadProgress.init(layoutCore, enableByPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        final String pos = layoutCore.getPosition();
        windowReadProgress.setListenerChangeSeek(new ProgressChangeListener() {

            @Override
            public void onProgressChange(View v, float progress) {
                // pos is read once, when the window opens, so every jump from this window records
                // the position from before the window was shown, not the one from the previous
                // jump.
                bookManager.setLastPosition(pos);
                if (enableByPage) {
                    bookManager.jumpToPage((int) progress);
                } else {
                    bookManager.jumpToPercent(progress / 10000f);
                }
                BEvent.event("bkmu1002", (int) progress);
            }
        });

        windowReadProgress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int max, int prog, boolean isStart, boolean isEnd) {
                bookManager.setLastPosition(pos);
                // For other book types isEnd is tested before isStart, so if both are set the book
                // turns to the previous chapter; type 10 tests isStart first and uses
                // gotoNextChapter instead of turnNextChapter.
                if (bookManager.getBookItem().mType != 10) {
                    if (isEnd) {
                        bookManager.turnPrevChapter(0, 0);
                    } else if (isStart) {
                        bookManager.turnNextChapter(0, 0);
                    } else if (enableByPage) {
                        // The target page is max plus the signed offset, e.g. max 10 and prog -1
                        // give page 9.
                        bookManager.jumpToPage(max + prog);
                    } else {
                        // Only the sign of prog matters here; a prog of 0 moves nowhere.
                        if (prog > 0) {
                            bookManager.turnNextChapter(0, 0);
                        } else if (prog < 0) {
                            bookManager.turnPrevChapter(0, 0);
                        }
                    }
                } else {
                    if (isStart) {
                        bookManager.gotoNextChapter();
                    } else if (isEnd) {
                        bookManager.turnPrevChapter(0, 0);
                    } else {

                        if (enableByPage) {
                            bookManager.jumpToPage(max + prog);
                        } else {
                            if (prog > 0) {
                                bookManager.turnNextChapter(0, 0);
                            } else if (prog < 0) {
                                bookManager.turnPrevChapter(0, 0);
                            }
                        }
                    }
                }
            }
        });
        windowReadProgress.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    String cur = bookManager.getResetPosition();
                    // With no reset position the Reset button does nothing.
                    if (cur != null) {
                        bookManager.jumpToPosition(cur);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    bookManager.setLastPosition(pos);

                    // At the first or last chapter a toast is shown instead of moving; the last
                    // position has already been recorded either way.
                    boolean isStart = !bookManager.hasPrevChapter();
                    if (isStart) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookManager.gotoPrevChapter();
                    }

                } else if (tag.equalsIgnoreCase("Next")) {
                    bookManager.setLastPosition(pos);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    boolean isEnd = !bookManager.hasNextChapter();
                    if (isEnd) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
                    } else {
                        bookManager.gotoNextChapter();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The divide-page callback exists only in page mode; otherwise it is cleared so no stale
        // window receives paging updates.
        if (enableByPage) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onChange(int curChapPageCount) {
                    windowReadProgress.onChangeDivideStatus(curChapPageCount);
                }

                @Override
                public void onEnd() {
                    // Finishing page division and a successful navigation both report the same
                    // status value, 99, to the window.
                    windowReadProgress.onChangeDivideStatus(99);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {

            @Override
            public void onNavigationSuccess() {
                windowReadProgress.onChangeDivideStatus(99);
            }
        };
        mControl.show(900000001, windowReadProgress);
    }

    /**
     * Static bridge that refreshes the given ad view.
     */
    public static void dispatchAdView(BookBrowserFragment fragment, IAdView view) {
        fragment.refreshAdView(view);
    }

    /**
     * Delegates to checkChapterAndRetry with the given id.
     */
    public static boolean checkStateByIndex(BookBrowserFragment bookBrowserFragment, int id) {
        return bookBrowserFragment.checkChapterAndRetry(id);
    }

    /**
     * Delegates to destroyAdView with the given view and index.
     */
    public static void showAdViewAt(BookBrowserFragment fragment, IAdView adView, int index) {
        fragment.destroyAdView(adView, index);
    }

    public static void refreshPageState(BookBrowserFragment bookBrowserFragment) {
        bookBrowserFragment.updatePageState();
    }

    public static MotionEvent getPendingTouchEvent(BookBrowserFragment fragment) {
        return fragment.mUpEvent;
    }

    private void exitHighlightMode(boolean updateAd) {
        // The highlight window is dismissed before the picture is cleared and the core leaves
        // highlight mode; the ad is rescheduled only when updateAd is true.
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (updateAd) {
            scheduleHideAd();
        }
    }

    private JNIAdItemLifeCycle createAdLifeCycle() {
        JNIAdItemLifeCycle newItem = new JNIAdItemLifeCycle();
        newItem.adId = 1008;
        return newItem;
    }

    private void requestChapterAd() {
        final String bookKey = getBookKey();
        final int chapterIndex = getCurrentChapterIndex();
        // Empty or "0" book keys never start a request.
        if (!isNonZeroText(bookKey)) {
            return;
        }
        // While the flag is set, further calls return without requesting; this method sets it but
        // never clears it.
        if (isAdRequesting) {
            return;
        }

        isAdRequesting = true;

        // The chapter index is captured before the request and sent as a decimal string.
        mPresenter.requestChapterInfo(bookKey, chapterIndex + "", new BookLoader.Callback() {
            @Override
            public void onAdLoaded(AdChapterInfo info) {
                BookBrowserFragment.setChapterAdInfo(BookBrowserFragment.this, info);
                BookBrowserFragment.getChapterAdInfo(BookBrowserFragment.this).isAsset = false;
                LOG.I("Chap_AD", "服务端返回是否是资产:" + BookBrowserFragment.isAssetBook(BookBrowserFragment.this));
                BookBrowserFragment.setAssetBook(BookBrowserFragment.this, info.isAsset);
                // Ad info reaches the book controller before the pending load runs and before the
                // ad view is refreshed.
                if (bookManager != null) {
                    bookManager.updateChapterAdInfo(info);
                }
                LOG.I("付费书资产", "服务端返回:" + BookBrowserFragment.isAssetBook(BookBrowserFragment.this));
                BookBrowserFragment.invokePendingLoad(BookBrowserFragment.this);
                BookBrowserFragment.dispatchAdView(BookBrowserFragment.this, BookBrowserFragment.getAdView(BookBrowserFragment.this));

                // Chapter ads are applied only for books not marked as assets.
                if (!BookBrowserFragment.isAssetBook(BookBrowserFragment.this)) {
                    BookBrowserFragment.applyChapterAd(BookBrowserFragment.this, info);
                }

                // The recommended-book config is attached only when an ad view exists.
                if (BookBrowserFragment.getAdView(BookBrowserFragment.this) != null) {
                    AdUtil.setChapterEndRecBookConfig(BookBrowserFragment.getAdView(BookBrowserFragment.this), "read_page_cpt_rec_book",
                            AdChapterInfo.getRecBookConfig(BookBrowserFragment.getAdBookKey(BookBrowserFragment.this)));
                }


            }

            @Override
            public void onPushTaskLoaded(DownloadTask downloadTask) {
                // Push tasks are bound only for users without privilege whose auto-read end time
                // has passed; a null task is still bound but gets no page index.
                if (!PluginRely.hasPrivilege(false)
                        && AutoReadConfig.getInstance().getEndTime() < PluginRely.getServerTimeOrPhoneTime()) {
                    BookBrowserFragment.bindPushTask(BookBrowserFragment.this, downloadTask);
                    if(null != downloadTask) {
                        downloadTask.pageIndex = BookBrowserFragment.getCurrentPageIndex(BookBrowserFragment.this);
                    }
                }
            }

            @Override
            public void onTimingLoaded(GoldTask task) {
                // A null timing task is ignored.
                if (task != null) {
                    BookBrowserFragment.setSpeechController(BookBrowserFragment.this, task);
                    LOG.E("PushBookTiming", "beginPushBookTimingTask");
                    BookBrowserFragment.onDataChanged(BookBrowserFragment.this, task);

                }
            }

            @Override
            public void onLoadFail() {
            }
        });

    }

    private boolean canShowAd(boolean checkAutoInterval) {
        boolean allow = AutoReadConfig.getInstance().canShow(checkAutoInterval);

        // Ads may show when either the auto-read config allows it or the overlay flag is set.
        boolean show = getOverlayFlag();

        return allow || show;
    }

    private void showTtsWindow(int fromWhere) {
        // 打点
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("tg", String.valueOf(fromWhere));
        BEvent.event("bkmu1302", params);
        if (mTTSControl.isStatus(TTSStatus.Play)) {

            // Auto resume is off while pausing, so the pause is not reported as the end of
            // playing; onClosed resumes the player when this window closes.
            mTTSControl.setAutoResume(false);
            mTTSControl.pausePlay();
            mTTSControl.setAutoResume(true);
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // TTS mode 0 is local playback; any other value counts as online.
        final boolean isOnline = config.mTTSMode == 0 ? false : true;
        final WindowReadTTS ttsWindow = new WindowReadTTS(getActivity().getApplicationContext());
        activeWindow = ttsWindow;

        if (isMenuOpenFlag) {
            ttsWindow.showRelationTing();
        }

        ttsWindow.setListener(new com.torbedor.iReader.ui.extension.view.listener.ListenerTTSWindow() {

            @Override
            public void onExit() {
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).stopPlay(BID.TTSStopBy.menu, true);
                // Closing is posted to the handler, so the window closes after this callback
                // returns and after TTS has been stopped.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ttsWindow.close();
                    }
                });
            }

            @Override
            public boolean canChangeVoice(int mode, String voiceOnline) {
                // Online mode is refused while the net type is -1; the config and player keep
                // their current mode and false tells the window not to switch.
                if (mode == 1 && Device.getNetType() == Device.NET_NONE) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.tts_tip_auto_switch_local);
                    return false;
                } else {
                    configChanger.ttsModeTo(mode);
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).setTtsModeOption(mode);
                    return true;
                }

            }

            @Override
            public void onChangeVoice(int mode, String voiceIdentifier, String voiceName) {
                // Only a local voice change sends the settings click event; the event key also
                // depends on mode.
                if (mode == 0) {
                    configChanger.ttsVoiceLocalTo(voiceIdentifier);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(voiceName);
                    trackTtsSettingsEvent();
                } else if (mode == 1) {
                    configChanger.ttsVoiceOnlineTo(voiceIdentifier);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(voiceName);
                }
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).setVoiceOption(voiceIdentifier);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", voiceName);
                BEvent.event(mode == 0 ? "bkmu13020101" : "bkmu130202", p);
            }

            @Override
            public void onClickTing() {
                // The chapter count passed is the highest chapter index plus one, e.g. index 4
                // gives 5; TTS is stopped only when record returns true.
                if (RecordManager.getInstance().record(BookBrowserFragment.getRelation(BookBrowserFragment.this),
                                                   1,
                                                   layoutCore.getPageMaxChapterIndex() + 1)) {
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).stopPlay(BID.TTSStopBy.notRecord, true);
                }
                BookBrowserFragment.getTextControl(BookBrowserFragment.this).dissmiss(900000004);
                ArrayMap<String, String> params1 = new ArrayMap<>();
                params1.put("bid", BookBrowserFragment.getBookId3(BookBrowserFragment.this) + "");
                BEvent.event("read_to_ting", params1);
            }

            private void trackTtsSettingsEvent() {
                float version = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0);
                // The stored plugin version defaults to 0, so this event fires only once a version
                // above 19 has been saved.
                if(version > 19){
                    ArrayMap arrayMap = new ArrayMap<>();
                    arrayMap.put("page_type", "reading");
                    arrayMap.put("page_name", getBookName());
                    arrayMap.put("page_key", getBookIdText());
                    arrayMap.put("cli_res_type", "tts");
                    arrayMap.put("cli_res_name", version);
                    arrayMap.put("block_type", "panel");
                    arrayMap.put("block_name", "tts设置面板");
                    BEvent.clickEvent(arrayMap, false, null);
                    TDHelper.onEvent("event_TTS20");
                }
            }

            @Override
            public void onChangeSpeed(int speedIndex) {
                configChanger.ttsSpeedTo(speedIndex);
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).setSpeedOption(speedIndex);
            }

            @Override
            public void onShowTimeout() {
                WindowReadTTSTimeOut ttsTimeout = new WindowReadTTSTimeOut(getActivity());
                ttsTimeout.init(BookBrowserFragment.getCatalog(BookBrowserFragment.this).getRemainMinutes());
                ttsTimeout.setListener(new ListenerTTSTimeout() {

                    @Override
                    public void onChangeTTSTimeout(int timeout) {
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setRemindMinutes(timeout);
                        // The changed flag is set only around this resume call, so only this
                        // resume sees the timeout as newly changed.
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setInternalFlag(true);
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).resumePlay();
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setInternalFlag(false);
                        ttsWindow.setTTSTimeout(timeout);
                    }
                });
                BookBrowserFragment.getStyleControl(BookBrowserFragment.this).show(900000002, ttsTimeout);
            }

        });
        ttsWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // Playback resumes only when the closing window is this TTS window; the reference
                // is cleared on any close.
                if (ttsWindow.getId() == id) {
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).resumePlay();
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
            }
        });
        // The window is initialised before it is shown; the voice check text is set only after
        // show.
        ttsWindow.init(config.mTTSSpeed, mTTSControl.getRemainMinutes(), mTTSControl.getLocalIds(), mTTSControl.getLocalNames(),
                       mTTSControl.getOnlineIds(), mTTSControl.getOnlineNames(), mTTSControl.getSupplier());
        mControl.show(900000004, ttsWindow);
        ttsWindow.setTTSCheckText(isOnline ? 1 : 0, config.mTTSVoiceL, config.mTTSVoiceO);
        // Any Throwable from building or sending the exposure event, such as a missing book item,
        // is swallowed so the TTS window stays open.
        try {
            ArrayMap<String ,String> mapData = new ArrayMap<>();
            mapData.put("page_type", "reading");
            mapData.put("page_name", bookManager.getBookItem().mName);
            mapData.put("page_key", bookId);
            mapData.put("cli_res_type", "expose");
            mapData.put("block_type", "window");
            mapData.put("block_name", "tts弹窗");
            BEvent.showEvent(mapData, true, null);
        } catch (Throwable e) {
        }

    }

    public static void refreshByFlag(BookBrowserFragment fragment, boolean flag) {
        fragment.updateChapterState(flag);
    }

    /**
     * Delegates to showChapterEditDialog with the given value.
     */
    public static void refreshByIndex(BookBrowserFragment bookBrowserFragment, int arg) {
        bookBrowserFragment.showChapterEditDialog(arg);
    }

    public static FragmentPresenter getPresenter3(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Passes both strings to sendCommentEvent in the same order.
     */
    public static void updateBookInfo(BookBrowserFragment fragment, String commentResource, String otherEventName) {
        fragment.sendCommentEvent(commentResource, otherEventName);
    }

    /**
     * Stores the event as the pending up event and returns it unchanged; getPendingTouchEvent
     * reads the same field.
     */
    public static MotionEvent setPendingTouchEvent(BookBrowserFragment fragment, MotionEvent event) {
        fragment.mUpEvent = event;
        return event;
    }

    private void syncAutoOrder() {
        if (bookManager != null) {
            BookItem bookItem = bookManager.getBookItem();
            // The auto-order flag is overwritten only for books the manager tracks; other books
            // keep their stored value.
            if (bookItem != null && AutoOrderManager.getInstance().contains(bookItem.mBookID)) {
                if (AutoOrderManager.getInstance().isAutoOrder(bookItem.mBookID)) {
                    bookItem.mAutoOrder = 1;
                } else {
                    bookItem.mAutoOrder = 0;
                }
            }

        }
    }

    public String adId;

    //自定义背景
    public WindowCustomBackgroundTheme backgroundTheme;

    private void initBookView() {
        bookView = (BookView) rootView.findViewById(R.id.bookview);
        // The layout core, its callbacks and its main view are built only once. Later calls reuse
        // them and only refresh the fine-book flag and the TTS binding.
        if (layoutCore == null){
            layoutCore = new LayoutCore(bookView);
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            layoutCore.enableDeJian();
            MainView mainView = layoutCore.createMainView(getContext());
            bookView.addView(mainView);
            applyReadConfig();
            initHighLighter();
        }
        layoutCore.setFineBook(bookManager.isFineBook());
        mTTSControl.setEngine(layoutCore);

        // The searcher is created once and bound to the first layout core.
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setupSearchListener();
        }

        // Fine books follow the user's EPUB font setting. Every other book always uses the system
        // font.
        if (bookManager.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }

        // Any earlier draw callback is cleared before the surface callback is installed.
        bookView.setDrawCallback(null);
        bookView.setSurfaceCallback(new BookView.SurfaceCallback() {

            @Override
            public void onSurfaceDestroyed() {
            }

            @Override
            public void onSurfaceCreated() {
                layoutCore.onSurfaceCreate();
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                setDialogVisible(BookBrowserFragment.this, false);
                // Zero sizes and sizes equal to the last stored pair are ignored, so repeated
                // callbacks with the same size cause no relayout. The pair is stored through
                // setPageIndex and setChapterIndex and read back through getPageIndex and
                // getChapterIndex2.
                if (width > 0 && height > 0 && (getPageIndex(BookBrowserFragment.this) != width || getChapterIndex2(BookBrowserFragment.this) != height)) {
                    setPageIndex(BookBrowserFragment.this, width);
                    setChapterIndex(BookBrowserFragment.this, height);
                    refreshPage(BookBrowserFragment.this);
                    resetState(BookBrowserFragment.this);
                    refreshIdeaView(BookBrowserFragment.this);
                    layoutCore.onSurfaceChange(width, height);
                    // needsRefresh is static, so clearing it here also clears a refresh requested
                    // by any other instance.
                    needsRefresh = false;
                    setDrmChecked(BookBrowserFragment.this, true);
                }
            }
        });

        // A GL renderer is attached only outside surface-view mode. Both paths end up calling
        // layoutCore.onSurfaceCreate.
        if (!bookView.isSurfaceViewMode()) {
            bookView.setRenderer(new GLSurfaceView.Renderer() {

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
                    layoutCore.onSurfaceCreate();
                }

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    // Unlike the surface-view path, this path calls neither setDialogVisible nor
                    // resetState.
                    if (width > 0 && height > 0 && (getPageIndex(BookBrowserFragment.this) != width || getChapterIndex2(BookBrowserFragment.this) != height)) {
                        setPageIndex(BookBrowserFragment.this, width);
                        setChapterIndex(BookBrowserFragment.this, height);
                        refreshPage(BookBrowserFragment.this);
                        refreshIdeaView(BookBrowserFragment.this);
                        layoutCore.onSurfaceChange(width, height);
                        needsRefresh = false;
                        setDrmChecked(BookBrowserFragment.this, true);
                    }
                }

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onDrawFrame(GL10 gl10) {
                    // This reads as "layoutCore is set and needsRefresh is true". It re-applies
                    // the stored width and height on the GL thread before the frame is drawn.
                    if (!(layoutCore == null || !needsRefresh)) {
                        refreshPage(BookBrowserFragment.this);
                        layoutCore.onSurfaceChange(getPageIndex(BookBrowserFragment.this), getChapterIndex2(BookBrowserFragment.this));
                        needsRefresh = false;
                    }
                    layoutCore.onSurfaceDrawFrame();
                    bookView.onFrameDrawn();
                }
            });
        }
    }

    /**
     * This returns true while auto-read is running or the overlay flag is set. Otherwise it falls
     * back to whether auto-read is enabled.
     */
    private boolean isFreeReadAllowed() {
        boolean isSpeaking = AutoReadConfig.getInstance().isRunning(false);
        boolean hasOverlay = getOverlayFlag();
        if (isSpeaking || hasOverlay) {
            return true;
        }
        return AutoReadConfig.getInstance().isEnabled();
    }

    // Dispatches the buttons and links that the layout engine reports on a page.
    private final void handleJniMessage(JNIMessageStrs msg) {
        // Nothing is dispatched without a handler, a book controller and a book item.
        if (actionHandler == null || bookManager == null || bookManager.getBookItem() == null) {
            return;
        }

        if (!TextUtils.isEmpty(msg.str1)) {
            int chapterIndex = bookManager.getChapterIndex();
            // fee_reload receives the zero-based chapter index. handleReaderCommand and the
            // branches below work with the one-based number, so index 4 becomes number 5.
            if ("fee_reload".equals(msg.str1)) {
                mPresenter.reloadFee(String.valueOf(bookManager.getBookItem().mBookID), chapterIndex);
                return;
            }
            String originalMessageT = msg.str1;
            int chapterNumber = chapterIndex + 1;
            if (handleReaderCommand(originalMessageT, chapterNumber)) {
                return;
            }
            // Both purchase buttons report a click event after starting their action and then
            // return.
            if ("chapter_order".equals(msg.str1)) {
                onDownloadChapByTurn(bookManager.getBookItem().mBookID, chapterIndex);

                // 阅读页-插页-点击「购买本章」
                Map<String, String> button_map = new ArrayMap<>();
                button_map.put("page_type", "reading");
                button_map.put("page_name", String.valueOf(bookManager.getBookItem().mName));
                button_map.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                button_map.put("cli_res_type", "buy_chapter");
                button_map.put("cli_res_name", "购买本章");
                button_map.put("block_type", "inset_page");
                button_map.put("block_name", "章节插页");
                BEvent.clickEvent(button_map, true, null);
                return;
            } else if ("batch_order".equals(msg.str1)) {
                openFeeActivity(0);
                chapFinishNotified = false;

                // 阅读页-插页-点击「批量购买」
                Map<String, String> button_map = new ArrayMap<>();
                button_map.put("page_type", "reading");
                button_map.put("page_name", String.valueOf(bookManager.getBookItem().mName));
                button_map.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                button_map.put("cli_res_type", "buy_batch");
                button_map.put("cli_res_name", "批量购买");
                button_map.put("block_type", "inset_page");
                button_map.put("block_name", "章节插页");
                BEvent.clickEvent(button_map, true, null);
                return;
            }

            if ("ad_button_href".equals(msg.str1)) {
                HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.readOrders;
                if (readOrders != null && readOrders.size() > 0) {
                    // Orders are looked up by the book id and the one-based chapter number joined
                    // with no separator. For example, book 123 at chapter index 4 gives the key
                    // "1235".
                    ReadOrder readOrder = BookBrowserPresenter.readOrders.get(String.valueOf(bookManager.getBookItem().mBookID) + chapterNumber);
                    if (readOrder != null) {
                        FeePreInfo feePreInfo = readOrder.mFeePreInfo;
                        if (feePreInfo != null) {
                            FeeButton adInfo = feePreInfo.mAdInfo;
                            if (adInfo != null && !TextUtils.isEmpty(adInfo.mUrl)) {
                                BrowserLauncher.open(readOrder.mFeePreInfo.mAdInfo.mUrl, "");
                            }
                        }
                    }
                }

                // This branch always ends here, whether or not an ad URL was found.
                return;
            }
        }


        if (msg.str1.startsWith("iReaderChapterComment://")) {
            if (PluginRely.inQuickClick()) {
                return;
            }
            if (bookManager instanceof EditableReadingBook) {
                EditableReadingBook editableBook = (EditableReadingBook) bookManager;
                Uri uri = Uri.parse(msg.str1);
                // A link without a host is dropped.
                if (uri.getHost() == null) {
                    return;
                }
                // The one-based chapter number is used both for the comment lookup and as
                // chapterId.
                int position = bookManager.getChapterIndex() + 1;
                TalnoRia talnoRiaJson = editableBook.getTalnoRia(position);
                // Hosts other than these four do nothing. chap_detail and chap_like act only when
                // comment data exists for the chapter.
                switch (uri.getHost()) {
                    case "chap_all":
                        //"评论"楼层
                        String path = PluginManager2.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
                        Bundle args = new Bundle();
                        args.putBoolean("fullScreen", false);
                        args.putBoolean("allowDrag", true);
                        args.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
                        args.putInt("topicType", 3);
                        args.putString("bookId", getBookIdText());
                        args.putInt("chapterId", position);
                        args.putBoolean("newActivity", true);
                        args.putInt("inAnim", 0);
                        args.putInt("outAnim", 0);
                        // The orientation is read from the application configuration at the moment
                        // of the tap.
                        args.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                        args.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
                        args.putBoolean("isShowFinishAnim", false);
                        PluginManager2.startFragment(getActivity(), path, args);
                        break;
                    case "chap_detail":
                        if (talnoRiaJson != null) {
                            Bundle args2 = new Bundle();
                            args2.putBoolean("fullScreen", false);
                            args2.putBoolean("allowDrag", true);
                            args2.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
                            args2.putInt("topicType", 4);
                            args2.putString("bookId", getBookIdText());
                            args2.putInt("chapterId", position);
                            args2.putBoolean("newActivity", true);
                            args2.putInt("inAnim", 0);
                            args2.putInt("outAnim", 0);
                            args2.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                            args2.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
                            args2.putBoolean("isShowFinishAnim", false);
                            PluginRely.startActivityOrFragment(getActivity(), talnoRiaJson.chapterInfo, args2);
                        }
                        break;
                    case "chap_like":
                        if (talnoRiaJson != null) {
                            editableBook.likeTalnoRia(talnoRiaJson);
                        }
                        break;
                    case "chap_pub":
                        openVideoAfterLogin(position);
                        break;
                }
            }


        } else if (msg.str1.startsWith("iReaderChapAdv://")) {
            // The chapter ad click is reported with type 2, and the video ad below with type 1.
            // Here posid uses the zero-based index, for example "123_pos_4".
            ArrayMap<String, String> params = new ArrayMap<>(); params.putAll(DeviceInfor.getBaseParams(getActivity()));
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(2));
            params.put("adid", adId);
            params.put("posid", bookManager.getBookItem().mBookID + "_pos_" + bookManager.getChapterIndex());
            AdManager.getInstance().report(getActivity(), 1, params);
            actionHandler.openChapterAd(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderGiftSend://1") || msg.str1.startsWith("iReaderGiftSend://2")) {
            actionHandler.sendGift(getActivity(), msg.str1, bookManager.getBookItem().mBookID, bookManager.getBookItem().mName, bookManager.getChapterIndex());
        } else if (msg.str1.startsWith("iReaderDianZhan://")) {
            if (bookManager instanceof EditableReadingBook) {
                int chapIndex = bookManager.getChapterIndex() + 1;
                // A like sent from the previous rendered page goes to the chapter before the
                // current one. For example, index 4 gives 5 and then 4.
                if (!TextUtils.isEmpty(msg.str2) && msg.str2.equals("RENDER_PAGE_PREV")) {
                    chapIndex -= 1;
                }
                ((EditableReadingBook) bookManager).likeChapter(chapIndex);
                // The chapter patch is reloaded after the like so the page shows the new state.
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (msg.str1.startsWith("iReaderComment://")) {
            openBbs();
        } else if (!handleVideoAdUrl(msg)) {
            actionHandler.handleUrl(getActivity(), bookManager, msg.str1);
            if (msg.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = new ArrayMap<>(); params.putAll(DeviceInfor.getBaseParams(getActivity()));
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", bookManager.getBookItem().mBookID + "_pos_" + bookManager.getChapterIndex());
                AdManager.getInstance().report(getActivity(), 1, params);
            }
        }
    }

    private void postRefreshMessage() {
        // This posts message 200005 to the fragment's handler after 250 ms. Each call queues its
        // own message.
        getHandler().sendEmptyMessageDelayed(200005, 250);
    }

    public boolean isAutoFlipping;

    public boolean isFirstEnterRead;

    public int adjustAutoFlipType;

    public boolean hasRecFragmentInited;

    public boolean isDictCancel;

    public boolean isChapRecChecking;

    public boolean chapUpdating;

    public long timestamp;

    public WindowBase currentWindow;

    public TalnoRia mBookHelper;

    public boolean isChapFeePending = false;

    /**
     * Set by case 413 while a fee result is awaited. Case -119 clears it together with
     * currentChapter.
     */
    public boolean isAwaitingFeeResult = false;

    public boolean isAutoPageTurnOn = true;

    public WebProgressListener mDownloadHelper;

    /**
     * The menu needs layouts, themes and styles; if any of the three lists is empty nothing is
     * shown.
     */
    private void showReadMenu() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0
                || ConfigMgr.getInstance().getThemes().size() == 0
                || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        final WindowReadMenuSetting menuWindow = new WindowReadMenuSetting(getActivity(), bookManager);
        menuWindow.isImmersive = isImmersiveMode();
        currentWindow = menuWindow;
        menuWindow.setParams(isTwoPageMode(), !isRestrictedBook());
        // 亮度
        menuWindow.initBrightInfo(100, 10,
                activity.mCurBright,
                activity.mCurBright == -1,
                new ListenerBright() {
                    @Override
                    public void onChangeBright(float bright) {
                        // Brightness is kept separately for night and day mode. The 0..100 slider
                        // value becomes a fraction, e.g. 75 gives 0.75. Any manual pick turns auto
                        // brightness off for that mode only.
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(bright / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(bright / 100);
                            configChanger.enableAutoBrightness(false);
                        }
                        // Marks brightness as changed; onClosed clears this and reports one
                        // change_brightness click per menu session.
                        setBrightnessChanged(BookBrowserFragment.this, true);
                        // The cast truncates, so 37.8 is stored as 37.
                        getReaderActivity(BookBrowserFragment.this).mCurBright = (int) bright;
                        ArrayMap<String, String> tMap = new ArrayMap<>();
                        tMap.put("val", String.valueOf(bright));
                        BEvent.event("bkmu0702", tMap);
                        getReaderActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSwitchSys(boolean auto) {
                        // nothing
                    }

                    @Override
                    public void onSwitchNight(boolean night) {
                        // nothing
                    }
                },
                new ListenerEye() {
                    @Override
                    public void onProtectEyes() {
                        // Both trackers read mProtectEyes before it is toggled below, so "off" is
                        // reported when it is currently on.
                        SensorsTracker.trackOperationWhileReading(getTrackBookId(), "book", "阅读设置",
                                ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "护眼关闭"
                                        : "护眼开启");
                        ReadEventTracker.trackSetting(getTrackBookId(), ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "eyeshield_off" : "eyeshield_on");
                        // Toggles protect-eyes to the opposite of the current setting. The menu
                        // status is refreshed right after the call, not from the callback.
                        Util.changeProtectEyesMIUILocal(null, !ConfigMgr.getInstance().getReadConfig().mProtectEyes, new Runnable() {
                            @Override
                            public void run() {
                                onProtectEyesChanged(BookBrowserFragment.this, true);
                            }
                        });
                        menuWindow.updateEyeStatus();
                    }
                });

        // 换皮肤
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }

        String fontName = configChanger.getRenderConfig().getFontFamilyShowName();
        // A null or empty font name is shown with the default label.
        if (fontName == null || fontName.equals("")) {
            fontName = "系统默认";
        }
        menuWindow.initFontInfo(
                configChanger.getRenderConfig().getFontSize(),
                fontName,
                new ListenerFont() {
                    @Override
                    public boolean changeHVLayout(boolean hLayout) {
                        return true;
                    }

                    @Override
                    public boolean changeLanguage(boolean simple) {
                        return true;
                    }

                    @Override
                    public void onChangeFont(String path) {
                    }

                    @Override
                    public void onChangeFontSize(int size) {
                        configChanger.sizeTo(size);
                        ArrayMap<String, String> tMap = new ArrayMap<>();
                        tMap.put("val", String.valueOf(size));
                        BEvent.event("bkmu0501", tMap);
                    }

                    @Override
                    public void tryLoadFont() {
                        // The menu is dismissed under the same id it is shown with at the end of
                        // this method. The font page opens 300 ms later, after the menu has gone.
                        getWindowControl(BookBrowserFragment.this)
                                .dissmiss(900000001);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Plugin.startFont(getActivity(), null, 18, isTwoPageMode());
                            }
                        }, 300);
                    }

                    @Override
                    public void gotoSettings() {

                    }
                });

        menuWindow.initThemeInfo(
                ConfigMgr.getInstance().getReadConfig().mUseTheme,
                ConfigMgr.getInstance().getThemes());
        menuWindow.setListenerStyleItem(new va.ThemeStyleListener() {
            @Override
            public boolean onStyleSelected(final n8.ThemeItem style, int id) {
                // A null style is rejected. Only id 1 applies a theme; other ids are accepted
                // without doing anything.
                if (style == null) {
                    return false;
                }
                if (id == 1) {
                    applyThemeChange(BookBrowserFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            if (style.key.equalsIgnoreCase("theme_user")) {
                                applyUserTheme(BookBrowserFragment.this);
                            } else {
                                // This compares against mUseTheme before themeTo below runs, so
                                // the profile is set only when the theme actually changes.
                                if (!style.key.equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
                                    SensorsTracker.setProfile("reading_color_selected", ConfigMgr.getThemeEventValue(style.key));
                                }
                                SensorsTracker.trackOperationWhileReading(getTrackBookId(), "book", "阅读设置",
                                        ConfigMgr.getThemeEventValue(style.key));
                                configChanger.themeTo(style.key, isNightTheme());
                                if (style.key.startsWith("theme_bg_yejian")) {
                                    ConfigMgr.getInstance().getReadConfig().changeReadNight(style.key);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                } else {
                                    // Reads mUseTheme after themeTo has been applied, so the
                                    // record follows the newly chosen theme.
                                    ConfigMgr.getInstance()
                                            .getGeneralConfig()
                                            .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                }
                                ReadEventTracker.trackSettingValue(getTrackBookId(), "background_color", style.key);
                                // The navigation bar is recolored only while the system bar is
                                // hidden.
                                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                                }
                            }
                            showMessageByType(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                            refreshChapterFee(-2);

                            // layoutCore may still be null here, so the chapter patch reload is
                            // skipped in that case.
                            if (BookBrowserFragment.this.layoutCore != null) {
                                BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                            }
                        }
                    });
                }
                return true;
            }
        });

        menuWindow.initPageEffectInfo(
                ConfigMgr.getInstance().getReadConfig().mBookEffectMode,
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The tag holds the effect id. Id 3 selects scroll reading, and every
                        // other id selects page reading.
                        int id = (Integer) v.getTag();
                        if (id == 3) {
                            ReadEventTracker.trackSettingValueState(getTrackBookId(), "turn_page", String.valueOf(id), setFooterShown(BookBrowserFragment.this, false));
                        } else {
                            ReadEventTracker.trackSettingValue(getTrackBookId(), "turn_page", String.valueOf(id));
                        }
                        SensorsTracker.trackOperationWhileReading(getTrackBookId(), "book", "阅读设置", getChapterTitle(BookBrowserFragment.this, id));
                        boolean TwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                        Configuration configuration = getResources().getConfiguration();
                        int orientation = Configuration.ORIENTATION_PORTRAIT;
                        if (configuration != null) {
                            orientation = configuration.orientation;
                        }
                        // In landscape two-page mode only effect 1 is allowed. A missing
                        // configuration is treated as portrait, so the check passes.
                        if ((id != 1) && orientation == Configuration.ORIENTATION_LANDSCAPE && TwoPage) {
                            APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // Scroll mode is refused for vertical layout, for a fee page, and for a
                        // book with scroll disabled. It is also refused if the state check fails,
                        // which closes the menu instead. Every early return still calls
                        // trackViewOnClick so the click is recorded.
                        if (id == 3) {
                            PageEffectReporter.reportScrollEffect(bookManager.getBookItem().mName, getBookId3(BookBrowserFragment.this), setFooterShown(BookBrowserFragment.this, false), v.isSelected());
                            if (bookManager.isVerticalLayout()) {
                                APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (layoutCore.isHtmlFeePageCur()) {
                                APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (bookManager.isScrollDisabled()) {
                                APP.showToast(APP.getString(R.string.book_not_scroll_page));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (!checkStateByIndex(BookBrowserFragment.this, -1)) {
                                menuWindow.closeWithoutAnimation();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }

                        // The selection moves only after all refusals above have passed.
                        menuWindow.setPageItemSelector(v);

                        ArrayMap<String, String> tMap = new ArrayMap<>();
                        tMap.put("set", String.valueOf(id));
                        BEvent.event("mu050804", tMap);

                        if (id == 3) {
                            if (layoutCore != null && layoutCore.isPatchPageCur()) {
                                refreshNight(BookBrowserFragment.this, false);
                            }
                        }

                        // The effect is set first, then the read mode is matched to it: Scroll for
                        // 3, Read otherwise.
                        configChanger.turnBookEffectTo(id, bookManager.isScrollDisabled());

                        if (id == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }

                        refreshByFlag(BookBrowserFragment.this, false);

                        SensorsTracker.setProfile("turning_page", String.valueOf(id));

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

        menuWindow.setButtomClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if ("AUTO_PAGE".equals(tag)) {
                    SensorsTracker.trackOperationWhileReading(getTrackBookId(), "book", "阅读设置", "自动翻页");
                    ReadEventTracker.trackSettingState(getTrackBookId(), "autoflip", setFooterShown(BookBrowserFragment.this, false));
                    // On a fee page the request is refused before the menu closes. In every other
                    // case the menu closes before the remaining checks run.
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    menuWindow.closeWithoutAnimation();
                    // Two-page and vertical layout only show a toast; auto paging starts only when
                    // the state check also passes.
                    if (layoutCore.isTwoPage()) {
                        APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                    } else if (bookManager.isVerticalLayout()) {
                        APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                    } else if (checkStateByIndex(BookBrowserFragment.this, -1)) {
                        TaskMgr.getInstance()
                                .addFeatureTask(11);
                        refreshNight(BookBrowserFragment.this, false);
                        startAutoPage();
                        layoutCore.onTryStartAutoScroll();
                    }
                } else if ("ADJUST_SCREEN".equals(tag)) {
                    menuWindow.closeWithoutAnimation();
                    hideDictPanel(BookBrowserFragment.this);
                } else if ("PROTECT_EYES".equals(tag)) {
                    ReadEventTracker.trackSetting(getTrackBookId(), ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "eyeshield_off" : "eyeshield_on");
                    // Same toggle as in the eye listener, but through the single-argument form
                    // with no completion callback.
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    menuWindow.updateEyeStatus();
                } else if ("MORE_SETTING".equals(tag)) {
                    menuWindow.close();
                    showMoreSetting(BookBrowserFragment.this);
                } else if ("ADJUST_STYLE".equals(tag)) {
                    showStyleWindow(BookBrowserFragment.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        menuWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowType) {
                ReadEventTracker.trackExposure("19-202-300-400-501-e", getTrackBookId(), "reading_toolbar");
            }

            @Override
            public void onClosed(int windowType) {
                // When isBusyFlag is true, the brightness-changed flag is cleared and one click
                // event is sent, tagged with the current day or night mode.
                if (isBusyFlag(BookBrowserFragment.this)) {
                    setBrightnessChanged(BookBrowserFragment.this, false);
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode()
                            ? "night_mode" : "day_mode");
                    map.put("book_type", bookSourceTag);
                    BEvent.clickEvent(map, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                // The timing object is told about the close only while its mode is 19.
                if (getTiming(BookBrowserFragment.this) != null
                        && getTiming(BookBrowserFragment.this).getMode() == 19) {
                    getTiming(BookBrowserFragment.this).onMenuClosed();
                }

                // Clears the current window reference once the menu has closed.
                setWindowBase(BookBrowserFragment.this, null);
            }
        });

        // This id must match the one dismissed in tryLoadFont.
        mControl.show(900000001, menuWindow);
    }

    public static TalnoRia getTalnoRia(BookBrowserFragment fragment) {
        return fragment.mBookHelper;
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void openThinkTopicFor(BookBrowserFragment fragment, boolean isBackPressed, int chapId, int offset, int readBookType) {
        fragment.openThinkTopic(isBackPressed, chapId, offset, readBookType);
    }

    public static boolean isAutoScrollingFor(BookBrowserFragment fragment) {
        return fragment.isAutoScrolling();
    }

    /**
     * Clamps the stored speed to 1..100, but the toast shows 101 minus it, so a larger stored
     * value reads as slower. For example, stored 40 with delta +5 becomes 45 and the toast shows
     * 56; stored 100 shows 1.
     */
    private void adjustScrollSpeed(int deltaSpeed) {
        int curSpeed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        curSpeed += deltaSpeed;
        if (curSpeed > 100) {
            curSpeed = 100;
        }
        if (curSpeed < 1) {
            curSpeed = 1;
        }
        configChanger.autoScrollSpeedTo(curSpeed);
        layoutCore.setConfigScrollSpeed(curSpeed);
        APP.showToast(APP.getString(R.string.tip_scroll_speed) + (101 - curSpeed));
    }

    private boolean isIdeaSwitchOn() {
        return SPHelper.getInstance().isIdeaSwitchOn();
    }

    /**
     * 注册时间与电量广播，刷新阅读页底部的时间和电量信息
     */
    private void registerTimeReceiver() {
        // Guarded by the null check so the receiver is created and registered once only. A second
        // call is a no-op.
        if (timeReceiver == null) {
            timeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        // ACTION_TIME_TICK arrives once a minute. Each tick refreshes the footer
                        // clock and adds 1 to the read-time record of the current book.
                        getCurrentTime(BookBrowserFragment.this).setToNow();
                        // Before a layout core exists, the time goes to the static core setter
                        // instead of the instance.
                        if (layoutCore == null) {
                            core.setInformationTimeStatic(getCurrentTime(BookBrowserFragment.this).format("%H:%M"));
                        } else {
                            layoutCore.setInformationTimeParam(getCurrentTime(BookBrowserFragment.this).format("%H:%M"));
                        }
                        if (bookManager != null) {
                            BookItem item = bookManager.getBookItem();
                            if (item != null) {
                                ReadTimeRecorder.getInstance().record(item.mName, item.mFile, item.mBookID, 1);
                            }
                        }
                        if (getPageHelper(BookBrowserFragment.this) != null) {
                            getPageHelper(BookBrowserFragment.this).onTimeTick();
                        }
                        LOG.I("read_bottom_info", "时间刷新：" + getCurrentTime(BookBrowserFragment.this).format("%H:%M:%S"));
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // Battery updates are dropped entirely while shouldUpdatePower is false;
                        // the clock is not touched in that case.
                        if (!shouldUpdatePower(BookBrowserFragment.this)) {
                            return;
                        }
                        getCurrentTime(BookBrowserFragment.this).setToNow();
                        LOG.I("read_bottom_info", "电量刷新：" + getCurrentTime(BookBrowserFragment.this).format("%H:%M:%S"));
                        // The battery fraction is level/scale. For example, level 45 and scale 100
                        // give 0.45. A missing level reads as 0, and a missing scale falls back to
                        // 100, so the default does not divide by zero.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        float power = (float) level / scale;
                        if (layoutCore == null) {
                            core.setInformationPowerStatic(power);

                        } else {
                            layoutCore.setInformationPowerParam(power);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered
            // right after registering, not only on the next change.
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // A failed registration is only logged. timeReceiver stays non-null, so later calls
            // will not try to register again.
            try {
                getActivity().registerReceiver(timeReceiver, filter);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Returns false when there is no helper or the plugin meta file is missing; otherwise the
     * helper decides.
     */
    private boolean isDictInstalled() {
        if (dictQueryHelper != null) {
            if (!FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
                return false;
            } else if (dictQueryHelper.isInstall(0, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A book id of 0 leaves the stored id unchanged. The sync is still scheduled either way.
     */
    private final void applyBookId(int bookId) {
        if (bookId != 0) {
            bookManager.getBookItem().mBookID = bookId;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The task runs later on another thread, so the controller and the finishing state
                // are checked again before syncing.
                if (bookManager == null ||
                        isFinishing()) {
                    return;
                }
                bookManager.syncBook(false);
            }
        });
    }

    public boolean configRepaired;

    public boolean layoutReady;

    public ConfigChangeListener chapterInfo;

    public boolean bookOpened;

    public DictQueryHelper dictHelper;

    public e9.DictPlugin dictPlugin;

    public long lastChapterTime;

    public long openStartTime;

    public int lastChapterStartPage;

    public boolean touchHandled;

    public boolean fullScreen;

    public MotionEvent downTouchEvent = null;

    public int defaultAdId = BookBrowserFragment.DEFAULT_CHAPTER_INDEX;

    public ga.ChapterState chapterState = new ga.ChapterState();

    public boolean chapterFeeShown;

    private void initTouchHandling() {
        // The detector is created before the null check, so it exists even when no view gets a
        // listener.
        this.gestureDetector = new ReaderGestureDetector(new ReaderGestureListener());
        if (this.bookManager == null || this.bookView == null) {
            return;
        }
        this.bookView.setLongClickable(true);
        // Every touch resets the catalog helper first, so whichever branch below takes the event,
        // that reset has already happened.
        this.bookView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getCatalog(BookBrowserFragment.this).touchActiveTime();
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int pointerCount = event.getPointerCount();
                // With two or more pointers, the first taker wins: the chapter helper, then the
                // gallery's touch target, then the layout core's two-finger press.
                if (pointerCount > 1) {
                    if (getChapterHelper(BookBrowserFragment.this) != null
                            && (getChapterHelper(BookBrowserFragment.this).isActive() || getChapterHelper(BookBrowserFragment.this).isShowing())) {
                        // The stored pointer-down copy is replayed before the live event, so the
                        // helper sees the gesture start. It is recycled and cleared so it is
                        // replayed only once.
                        if (getLastMotionEvent(BookBrowserFragment.this) != null) {
                            getChapterHelper(BookBrowserFragment.this).handleTouch(v, getLastMotionEvent(BookBrowserFragment.this));
                            getLastMotionEvent(BookBrowserFragment.this).recycle();
                            setLastMotionEvent(BookBrowserFragment.this, null);
                        }
                        boolean res = getChapterHelper(BookBrowserFragment.this).handleTouch(v, event);
                        // The touch-active flag is cleared on any action that ends or restarts a
                        // gesture, including a secondary finger lifting.
                        if (action == MotionEvent.ACTION_CANCEL
                                || action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_UP
                                || action == MotionEvent.ACTION_POINTER_UP) {
                            getChapterHelper(BookBrowserFragment.this).setTouchActive(false);
                        }
                        return res;
                    }
                    if (getGalleryManager(BookBrowserFragment.this) != null && getGalleryManager(BookBrowserFragment.this).getTouchTarget() != null) {
                        // The same replay-then-recycle rule applies here. The saved down event
                        // reaches the gallery target once, ahead of the current event.
                        if (downTouchEvent != null) {
                            getGalleryManager(BookBrowserFragment.this).getTouchTarget().onTouchEvent(downTouchEvent);
                            downTouchEvent.recycle();
                            downTouchEvent = null;
                        }
                        return getGalleryManager(BookBrowserFragment.this).getTouchTarget().onTouchEvent(event);
                    }
                    // 多指触摸
                    if (action == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
                        // When the core takes the two-finger press, the gesture detector is sent a
                        // CANCEL so it ends any single-finger gesture it had begun.
                        if (layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1))) {
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                            }
                            // The copies are taken after the action was changed to CANCEL, so each
                            // copy is set back to POINTER_DOWN before it is stored for later
                            // replay.
                            setLastMotionEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                            getLastMotionEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_POINTER_DOWN);
                            downTouchEvent = MotionEvent.obtain(event);
                            downTouchEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
                            return true;
                        }
                    }
                }

                // 单指触摸
                if (pointerCount == 1) {
                    // The gallery keeps the stream while a switch is in progress (any non-DOWN
                    // event) or when it asks to intercept. A fresh DOWN is never claimed by the
                    // switching state alone.
                    if (getGalleryManager(BookBrowserFragment.this) != null
                            && ((event.getAction() != MotionEvent.ACTION_DOWN && isSwitching(BookBrowserFragment.this))
                            || getGalleryManager(BookBrowserFragment.this).shouldIntercept(event))) {
                        // The saved single-finger DOWN is replayed first, so the gallery receives
                        // a complete sequence even though it started intercepting mid-gesture.
                        if (getPendingTouchEvent(BookBrowserFragment.this) != null) {
                            getGalleryManager(BookBrowserFragment.this).dispatchTouch(getPendingTouchEvent(BookBrowserFragment.this));
                            getPendingTouchEvent(BookBrowserFragment.this).recycle();
                            setPendingTouchEvent(BookBrowserFragment.this, null);
                        }
                        boolean handled = getGalleryManager(BookBrowserFragment.this).dispatchTouch(event);
                        if (handled) {
                            // Switching stays on until the gallery handles a CANCEL, UP or
                            // OUTSIDE. This keeps later moves routed to it.
                            setSwitching(BookBrowserFragment.this, event.getAction() != MotionEvent.ACTION_CANCEL
                                    && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE);
                            return handled;
                        }
                    } else {
                        setSwitching(BookBrowserFragment.this, false);
                    }
                    if (action == MotionEvent.ACTION_DOWN && pointerCount == 1) {
                        // 记录触摸单指down
                        setPendingTouchEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                        getPendingTouchEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_DOWN);
                    }
                }
                // When touch is blocked, events fall through unhandled and the gesture detector
                // never sees them.
                if (!isTouchBlocked(BookBrowserFragment.this)) {
                    return getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                }
                return false;
            }
        });
    }

    public void openClubDetail(BookBrowserAudioBean bean) {
        StringBuilder url = new StringBuilder();
        // reqType is fixed at 26, and tryPlay comes from canAutoPlay().
        url.append("plugin://pluginwebdiff_djbookstore/ClubDetailFragment?");
        url.append("id=").append(bean.bookId)
                .append("&name=").append(bean.bookName)
                .append("&reqType=26")
                .append("&tryPlay=").append(bean.canAutoPlay());
        PluginManager2.openUrl(getActivity(), url.toString(), null, -1, true);
    }

    private final void showFirstPageToast() {
        // TTS is stopped with the reach-end reason before the first-page toast is shown.
        mTTSControl.stopPlay(BID.TTSStopBy.reachEnd, true);
        APP.showToast(R.string.tip_already_first_page);
    }

    private void stopTtsIfPlaying() {
        if (bookKeyHandler != null && bookKeyHandler.isPlaying()) {
            bookKeyHandler.stop();
        }
    }

    private void showOpenBookError(String message) {
        ReadMenuHelper menuHelper = mMenuHelper;
        // An errorCode of 0 means nothing failed, and no toast or event is sent.
        if (menuHelper != null && menuHelper.errorCode != 0) {
            int errorCode = menuHelper.errorCode;
            String errorMsg = menuHelper.errorMessage;
            switch (errorCode) {
                case 1:
                case 9:
                    // Codes 1 and 9 share one path. The text depends on whether Device.getNetType() returns
                    // -1.
                    errorMsg = (Device.getNetType() == Device.NET_NONE ? getString(R.string.refresh_tip_error) : getString(R.string.tip_openbook_fail));
                    // A failure report is sent only when no open is pending and the book path
                    // passes the check.
                    if (!isBookOpenPending && ErrorChecker.isReportable(bookPath2)) {
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("book_id", getBookIdText());
                        param.put("bookPath", bookPath2);
                        ZLError openError;
                        if (isBookType24()) {
                            openError = layoutCore.getLastError();
                            param.put("serialized_epub_mark", String.valueOf(1));
                            // The chapter id is reported 1-based: core chapter index 0 is sent as
                            // "1".
                            param.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                        } else {
                            openError = layoutCore.getOpenError();
                        }
                        if (openError != null && openError.code > 0) {
                            // Error 408 marks the book for re-download and sends no report.
                            if (openError.code == 408) {
                                APP.setReDownloadBookItem(bookManager.getBook());
                            } else {
                                param.put("scene_reason_code", String.valueOf(openError.code));
                                String errorTrace = openError.toString();
                                if (isBookType24()) {
                                    StringBuilder errorBuilder = new StringBuilder();
                                    // For this book type both errors go into one trace, e.g.
                                    // "getLastError=... ; getOpenError=". The second part is empty
                                    // when there is no open error.
                                    errorBuilder.append("getLastError=").append(errorTrace)
                                            .append(" ; ").append("getOpenError=").append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                    errorTrace = errorBuilder.toString();
                                }
                                param.put("error_msg", (message == null ? "" : message) + errorTrace);
                                // Code 1 maps to scene reason "6" and code 9 to "7".
                                param.put("scene_reason", errorCode == 1 ? "6" : "7");
                                // isOpenBook is the inverse of isBookOpenTracked. Tracked failures
                                // go to the read report manager, and the others are sent as
                                // OPEN_BOOK.
                                param.put("isOpenBook", isBookOpenTracked ? "0" : "1");
                                if (isBookOpenTracked) {
                                    ReportManager.getInstance().reportOpenError(param);
                                } else {
                                    ReportHelper.report(ReportField.OPEN_BOOK, param);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                case 3:
                    errorMsg = getString(R.string.tip_openbook_fail);
                    break;
                case 4:
                    errorMsg = getString(R.string.tip_openbook_fail_nosupport);
                    break;
                case 6:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_net_invalid);
                    break;
                case 7:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                    break;
                case 8:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_invalid);
                    break;
                case 10:
                    errorMsg = getString(R.string.tip_net_error);
                    break;
                case 20704:
                    // The message from the menu helper is kept and replaced only when it is empty.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.tip_openbook_fail_drm_expired);
                    }
                    break;
                // This code keeps the message from the menu helper as it is, even when that is
                // empty, in which case no toast is shown.
                case 20706:
                    break;
                case 20707:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    break;
                default:
                    if (isBookType24() && isBookOpenTracked) {
                        errorMsg = getString(R.string.chapter_accept_fail);
                    } else {
                        errorMsg = getString(R.string.tip_openbook_fail);
                    }
            }
            //上报开书失败
            ArrayMap<String, String> param = new ArrayMap<>();
            // The open_error event is sent for every nonzero code, whether or not a toast follows.
            param.put("reason", String.valueOf(errorCode));
            param.put("bookid", bookId);
            param.put("bookname", bookPath2);
            BEvent.event("open_error", param);
            if (!TextUtils.isEmpty(errorMsg)) {
                APP.showToast(errorMsg);
            }
        }
    }

    public static void openClubDetailFor(BookBrowserFragment fragment, BookBrowserAudioBean bean) {
        fragment.openClubDetail(bean);
    }

    public static void invokePostRefreshMessage(BookBrowserFragment fragment) {
        fragment.postRefreshMessage();
    }

    /**
     * These static accessors return the value they just stored, so a caller can use the assignment
     * as an expression.
     */
    public static SelectionPopup setLayoutHelper(BookBrowserFragment fragment, SelectionPopup helper) {
        fragment.bookPayHelper = helper;
        return fragment.bookPayHelper;
    }

    public static FragmentPresenter getFragmentPresenter4(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setFirstOpen(BookBrowserFragment fragment, boolean newValue) {
        fragment.firstOpen = newValue;
        return fragment.firstOpen;
    }

    public static CatalogWindow getPageHelper(BookBrowserFragment fragment) {
        return fragment.catalogWindow;
    }

    private void initDictPlugin() {
        dictHelper = (DictQueryHelper) PluginFactory.createPlugin("plugin_dict2");
        if (isDictQueryEnabled()) {
            dictHelper.init();
        } else {
            dictPlugin = (e9.DictPlugin) PluginFactory.createPlugin("plugin_dict");
            // The plugin directory is joined to the file name with no separator added.
            if (isDictPluginInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    /**
     * 圈子书每12小时更新一次推荐数,推荐词
     */
    private void fetchCircleUpdate() {
        String key = "circle_update_time" + bookManager.getBook().mBookID;
        long mApplyTime = SPHelper.getInstance().getLong(key, 0);
        final long now = System.currentTimeMillis();
        // The 12-hour window is 12 * 3600 * 1000 = 43,200,000 ms. This fits in int arithmetic.
        if (now - mApplyTime > 12 * 3600 * 1000) {
            HttpChannel ch = new HttpChannel();
            ch.setHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                    // The timestamp is saved only on event type 5 with data, so other outcomes
                    // leave it unchanged and the next call retries.
                    if (eventType == com.torbedor.net.HttpEvent.EVENT_STRING) {
                        if (data != null) {
                            String key = "circle_update_time" + bookManager.getBook().mBookID;
                            // The stored time is the moment of the request, not of the response.
                            // It is written before parsing, so a malformed body still holds off
                            // the next fetch for 12 hours.
                            SPHelper.getInstance().setLong(key, now);
                            String res = (String) data;
                            try {
                                JSONObject jsonData = new JSONObject(res);
                                int recentCount = jsonData.optInt("recentCount");
                                String key2 = "circle_recent_count" + bookManager.getBook().mBookID;
                                SPHelper.getInstance().setInt(key2, recentCount);
                                // Only circle books keep the chapter-end text. It comes from the
                                // first discussion entry and is cleared to null when the list is
                                // empty or missing.
                                if (null != bookManager && bookManager instanceof m9.CircleBookController) {
                                    String address = "circle_read_chap_end_text";
                                    JSONArray array = jsonData.optJSONArray("chapterDiscussion");

                                    if (null != array && array.length() > 0) {
                                        JSONObject object = (JSONObject) array.get(0);
                                        if (object != null) {
                                            String text = object.optString("text");
                                            SPHelper.getInstance().setString(address, text);
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    } else {
                                        SPHelper.getInstance().setString(address, null);
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            });
            ch.requestGet(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookManager.getBook().mBookID));
        }
    }

    private final void toggleTtsPlayback(boolean replayAudio) {
        if (Util.inQuickClick()) return;
        // The playing state is read before the stop below, because the stop would change it.
        final boolean wasInactive = !mTTSControl.isStatus(TTSStatus.Play);
        mTTSControl.stopPlay(BID.TTSStopBy.reachEnd, true);
        if (bookManager.isLocked()) return;
        releaseTts();
        releasePopup();
        // 距上次触发不足一秒时不再处理
        boolean isDoubleTap = System.currentTimeMillis() - INVALID_TIME > 0L
                && System.currentTimeMillis() - INVALID_TIME < 1000L;
        // The read-end plugin opens only when TTS was not playing. Only an accepted trigger moves
        // the timestamp.
        if (wasInactive && !isDoubleTap) {
            openReadEndPlugin(!replayAudio);
            BookBrowserFragment.INVALID_TIME = System.currentTimeMillis();
        }
    }

    /**
     * 重新加载章节相关的费用信息
     */
    private void resumeChapterFee() {
        if (isBookType24()) {
            // For this book type the fee data is reloaded by a first open when the open is not yet
            // tracked, or else by reopening the current chapter with a token after flushing the
            // log.
            if (!isBookOpenTracked) {
                onBookOpened(currentChapter);
            } else {
                ReportManager.getInstance().flush();
                ReportManager.getInstance().log("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + currentChapter);
                openChapterWithToken(getBookId2(), currentChapter, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    public static boolean isBusyFlag(BookBrowserFragment fragment) {
        return fragment.autoPaging;
    }

    public static IAdView getTopAdView(BookBrowserFragment fragment) {
        return fragment.chapterAdView;
    }

    public static FragmentPresenter getPresenterForFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isDrmChapter(BookBrowserFragment fragment) {
        return fragment.isBookOpenTracked;
    }

    public static CatalogWindow setPageHelper(BookBrowserFragment fragment, CatalogWindow pageHelper) {
        fragment.catalogWindow = pageHelper;
        return fragment.catalogWindow;
    }

    /**
     * 停止计时并清零累计时长
     *
     * @return 累计时长（秒）
     */
    private long consumeReadSeconds() {
        if (readTimer != null) readTimer.setActive(false);
        // Integer division drops the remainder: 2,999 ms gives 2 seconds, and the dropped 999 ms
        // is lost when the counter is zeroed.
        long result = lastChapterTime / 1000L;
        lastChapterTime = 0L;
        return result;
    }

    private void updateFullscreenBg() {
        // Landscape, or a portrait height/width of at least 1.89, forces the background to contain
        // the layout. 2280/1080 ≈ 2.11 forces it, while 1920/1080 ≈ 1.78 does not.
        if (!activity.isScreenPortrait() || displayHeight * 1.0f / displayWidth >= 1.89f) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private void loadReadPageAd() {
        // The read-end ad is shown on every call. The page ad is loaded only when the type
        // matches, the view exists and there is no overlay.
        showReadEndAd();
        if (DEFAULT_PAGE_TYPE != defaultAdId || readEndAdView == null || getOverlayFlag()) {
            return;
        }
        Bundle agrs = buildAdBundle();
        AdUtil.isLoadReadPageAd(readEndAdView, agrs);
        readEndAdView.loadAd();
    }

    private final void handleChapterLoaded(boolean isFromCache) {
        onSwitchFinished();
        // Reading timers start only when audio playback is not active.
        if (mTTSControl == null || !mTTSControl.isActive()) {
            if (ttsController != null) {
                ttsController.start();
            }
            if (autoPlayController != null) {
                autoPlayController.start();
            }
        }
        checkVipExpired();
        // The flag is sticky: once a chapter comes from the cache it stays true.
        fromNewShelf |= isFromCache;
        if (navigationCallback != null) {
            navigationCallback.onNavigationSuccess();
        }
        if (mTTSControl.isStatus(TTSStatus.Pause)) mTTSControl.resumePlay();
        if (galleryManager != null) {
            galleryManager.refreshGallery();
        }
        if (bookManager instanceof m9.EditableReadingBook) {
            ((m9.EditableReadingBook) bookManager).onChapterChanged();
        }
        // currentChapterIndex is 1-based (core index + 1). Stats are flushed before it moves to
        // the new chapter.
        if (currentChapterIndex != layoutCore.getChapIndexCur() + 1) {
            countAndFlushStats();
            currentChapterIndex = layoutCore.getChapIndexCur() + 1;
            // For this book type, when not serialized, chapter 1 is not loaded here. Every other
            // chapter is.
            if (isBookType24() && !bookManager.isSerialized()) {
                if (currentChapterIndex > 1) {
                    chapterLoader.loadChapter(currentChapterIndex, chapterInfo);
                }
            } else {
                chapterLoader.loadChapter(currentChapterIndex, chapterInfo);
            }
            bookOpenCount++;
            reportReadEvent();
        }
        int loadedIndex = bookManager.getChapterIndex();
        // 新加载的章节与记录的上一章不同
        if (lastLoadedChapterIndex != loadedIndex) {
            // curPageIndex holds a 1-based chapter and is dropped to -1 when it points anywhere
            // but the loaded chapter.
            if (curPageIndex > -1 && curPageIndex != loadedIndex + 1) {
                curPageIndex = -1;
            }
            lastLoadedChapterIndex = loadedIndex;
            adEnabled = true;
            LOG.I("GZGZ_FEE", "onJNIEventDownChapByCache" + lastLoadedChapterIndex);
            setCurrentIndex(lastLoadedChapterIndex);
        }
        // Page binding goes to the listening timer while audio is active, and to the read timer
        // otherwise.
        if (mTTSControl != null && mTTSControl.isActive()) {
            ttsTimer.bindPage(String.valueOf(getCurrentChapterId()));
        } else {
            readTimer.bindPage(String.valueOf(getCurrentChapterId()));
        }
        // A show event is logged only when the current page is an HTML fee page.
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", String.valueOf(bookManager.getBook().mName));
            params.put("page_key", String.valueOf(bookManager.getBook().mBookID));
            params.put("cli_res_type", "show");
            params.put("block_type", "inset_page");
            params.put("block_name", "章节插页");
            BEvent.showEvent(params, true, null);
        }
    }

    public static FragmentPresenter getPresenterFromFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setBusyFlag(BookBrowserFragment fragment, boolean newValue) {
        fragment.autoPaging = newValue;
        return fragment.autoPaging;
    }

    public static BookKeyHandler setTtsPlayer(BookBrowserFragment fragment, BookKeyHandler player) {
        fragment.bookKeyHandler = player;
        return fragment.bookKeyHandler;
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void invokeSendAudioStop(BookBrowserFragment fragment) {
        fragment.sendAudioStop();
    }

    public static boolean invokeIsRecommendDue(BookBrowserFragment fragment) {
        return fragment.isRecommendDue();
    }

    private void scheduleDelayedMessage() {
        if (isPaused) {
            return;
        }
        // Clearing first leaves at most one message 454 pending. It is re-posted for 600,000 ms
        // (10 minutes) only while TTS is not idle. A paused fragment leaves any pending one in
        // place.
        getHandler().removeMessages(454);
        if (!mTTSControl.isStatus(TTSStatus.Pause)) {
            getHandler().sendEmptyMessageDelayed(454, 600000L);
        }
    }

    private void updateReadPosition() {
        // lastChapterStartPage and this.chapterIndex keep the previous pair of these values.
        int chapterStartPage = bookManager.getChapterStartPage(layoutCore.getChapIndexCur());
        int currentPage = layoutCore.getPageIndexCur();
        if (lastChapterStartPage != chapterStartPage || this.chapterIndex != currentPage) {
            boolean isForward;
            // Within the same chapter start, direction comes from the page numbers. Otherwise it
            // comes from the chapter start pages, and only that case sends the single-ad notice.
            if (lastChapterStartPage == chapterStartPage) {
                isForward = currentPage > this.chapterIndex;
            } else {
                isForward = chapterStartPage > lastChapterStartPage;
                noticeAdPageChanged(chapterStartPage, currentPage, isForward);
            }
            noticeAdsPageChanged(isForward, chapterStartPage, currentPage, lastChapterStartPage, this.chapterIndex, -100);
            lastChapterStartPage = chapterStartPage;
            this.chapterIndex = currentPage;
        }
    }

    private final void showMessageAt(JNIMessageStrs msg, Rect bounds) {
        // A null message shows nothing.
        if (msg == null) return;
        showTaggingView(msg.str1, bounds, null);
    }

    public ValueAnimator animator;

    public boolean isAutoPageEnabled = false;

    public String stateText = "";

    public boolean hasResumed = false;

    /**
     * Returns the value just stored, so a caller can use the assignment inside an expression. The
     * same holds for the other static setters.
     */
    public static boolean setPageFlag(BookBrowserFragment fragment, boolean flag) {
        fragment.mIsIdeaShown = flag;
        return flag;
    }

    public static int setPendingTargetPage(BookBrowserFragment fragment, int index) {
        fragment.lastPageIndex = index;
        return index;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callOpenChapterWithToken(BookBrowserFragment fragment, int chapter, int page, boolean fromStart) {
        fragment.openChapterWithToken(chapter, page, fromStart);
    }

    public static void callStartSyncTask(BookBrowserFragment fragment) {
        fragment.startSyncTask();
    }

    /**
     * Wires the read-type panel inside the font window: closing it hides the navigation bar, and
     * clicks change the page effect, tools and display options.
     */
    private void bindReadMenu(WindowReadFont readFont) {
        final WindowReadType readType = readFont.getWindowReadType();
        readType.isImmersive = isImmersiveMode();
        readType.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int type) {

            }

            @Override
            public void onClosed(int type) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        readType.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The page-effect buttons carry an Integer tag.
                final int where = ((Integer) v.getTag());


                //判断是否是两页模式------ 两页模式不支持滚屏切换
                boolean isTwoPageMode = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean isLandscape = getResources().getConfiguration() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                // In landscape with two-page mode on, every effect except 1 is refused with a
                // toast. The mode check must stay ahead of any config change.
                if (where != 1 && isLandscape && isTwoPageMode) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    // Every early return still calls trackViewOnClick, so the instrumented click
                    // is reported on all paths.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Effect 3 switches to scroll. It is refused, in this order, for vertical layout,
                // a paid preview page, a book that cannot scroll, or a failed state check.
                if (where == 3) {
                    ReadStatHelper.trackScrollClick(bookManager.getBookItem().mName, getBookId3(BookBrowserFragment.this),
                            setFooterShown(BookBrowserFragment.this, false), v.isSelected());
                    if (bookManager.isVerticalLayout()) {
                        APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    //摘要试读页不支持切换成滚屏
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (bookManager.isScrollUnsupported()) {
                        APP.showToast(APP.getString(R.string.book_not_scroll_page));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // When the state check fails, the menu is closed without animation instead of
                    // showing a toast.
                    if (!checkStateByIndex(BookBrowserFragment.this, -1)) {
                        readFont.closeWithoutAnimation();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                }

                readType.setPageItemSelector(v);
                final ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", String.valueOf(where));
                BEvent.event("mu050804", map);
                // The page effect is applied first, then the read mode, then a refresh. Effect 3
                // maps to Scroll mode and any other value to Read.
                configChanger.turnBookEffectTo(where, bookManager.isScrollUnsupported());

                if (where == 3) {
                    configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                } else {
                    configChanger.readModeTo(Config_Read.ReadMode.Read);
                }

                refreshByFlag(BookBrowserFragment.this, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        readType.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                final String tag = (String) v.getTag();
                // The tool buttons carry String tags, and each tag selects one branch. An
                // unmatched tag only records the click.
                if ("TTS".equals(tag)) {
                    startTtsPlay(BookBrowserFragment.this);
                } else if ("AUTO".equals(tag)) {
                    ReadStatHelper.trackAutoReadClick(bookManager.getBookItem().mName, getBookId3(BookBrowserFragment.this),
                            AutoReadConfig.getInstance().isEnabled(false));
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The menu is closed before the two-page and vertical-layout checks, so those
                    // toasts appear over the page. The preview-page check runs earlier and leaves
                    // the menu open.
                    readFont.closeWithoutAnimation();
                    if (layoutCore.isTwoPage()) {
                        APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (bookManager.isVerticalLayout()) {
                        APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (!checkStateByIndex(BookBrowserFragment.this, -1)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Feature task 11 is registered before auto scroll is prepared and asked to
                    // start.
                    TaskMgr.getInstance().addFeatureTask(11);
                    prepareAutoScroll();
                    layoutCore.onTryStartAutoScroll();
                } else if ("SCREEN".equals(tag)) {
                    readFont.closeWithoutAnimation();
                    hideDictPanel(BookBrowserFragment.this);
                } else if ("PROTECT_EYES".equals(tag)) {//"护眼模式"
                    final ArrayMap<String, String> map = new ArrayMap<>();
                    // "tg" records the state being switched to: "1" when eye protection was off,
                    // "0" when it was on.
                    map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", map);
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    // The icon and content description read the config again after the change
                    // call, so they follow whatever state the config holds afterwards.
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                        readType.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(v, "eye_protect/on");
                    } else {
                        readType.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(v, "eye_protect/off");
                    }
                } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                    // The new state is computed once. The icon, the description and the event all
                    // use it before configChanger applies it.
                    boolean newEnable = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (newEnable) {
                        readType.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(v, "full_screen_paging/on");
                    } else {
                        readType.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(v, "full_screen_paging/off");
                    }
                    final ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", newEnable ? "1" : "0");
                    BEvent.event("mu050813", map);

                    configChanger.enableFullScreenNextPage(newEnable);
                } else if ("SETTING".equals(tag)) {// 设置
                    BEvent.event("moreSetup");
                    readFont.close();
                    callQa(BookBrowserFragment.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        readType.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String tag = (String) v.getTag();
                // Only the eye-protection item consumes a long press. For any other tag it returns
                // false, so the event is left for normal handling.
                if ("PROTECT_EYES".equals(tag)) {//"护眼模式"
                    getDismissControl(BookBrowserFragment.this).dissmiss(readFont.getId());
                    //长按护眼
                    BEvent.event("mu050801");
                    Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                    getActivity().startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 底栏按钮状态
     */
    private void updateIdeaEntrance(ReadMenu_Bar readMenuBar) {

        // 底层不支持写笔记 ,则强制隐藏
        boolean supportWriteIdea = layoutCore.isCurtPageSupportWriteIdea();
        // INVISIBLE rather than GONE keeps the entrance's space in the bar, so the other buttons
        // do not shift.
        readMenuBar.setIdeaEntranceVisibility(supportWriteIdea);

        //只有普通阅读页支持笔记才弹，其他页面不支持
        if (!supportWriteIdea) {
            return;
        }

        // The guide is attempted only for a book with a positive mBookID.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0) {
            // Posted so it runs after the current layout pass. The page may have changed by then,
            // so write-idea support is checked again inside.
            frameLayout.post(new Runnable(){
                @Override
                public void run() {
                    if (!layoutCore.isCurtPageSupportWriteIdea()) {
                        return;
                    }
                    if (!ConsentChecker.shouldShow("guide_idea_menu_bottom", 1001)) {
                        return;
                    }
                    // The guide helper is created lazily on first use and reused afterwards.
                    if (getFeePresenter(BookBrowserFragment.this) == null) {
                        setFeePresenter(BookBrowserFragment.this, new GuideHelper());
                    }
                    getFeePresenter(BookBrowserFragment.this).showGuide(getActivity(),
                            getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
                }
            });
        }
    }

    public long feeStartTime;

    private void postDelayedLoad() {
        // Queues message 200004 on the fragment handler to be delivered after 200 ms.
        getHandler().sendEmptyMessageDelayed(200004, 200L);
    }

    /**
     * Takes the ad id from str1. An empty id skips both storing it on an editable book and the
     * report.
     */
    private final void handleAdMessage(JNIMessageStrs Msgs, int what, int pagePostion) {
        String adID = Msgs.str1;

        if (bookManager instanceof EditableReadingBook && !TextUtils.isEmpty(adID)) {
            ((EditableReadingBook) bookManager).setAdId(adID);
        }

        if (!TextUtils.isEmpty(adID)) {
            ArrayMap<String, String> params = new ArrayMap<>(); params.putAll(DeviceInfor.getBaseParams(getActivity()));
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(2));
            params.put("adid", adID);
            // posid joins the book id and the current position, so book 123 at position 5 gives
            // "123_pos_5".
            params.put("posid", bookManager.getBookItem().mBookID + "_pos_" + bookManager.getPosition());
            AdReporter.getInstance().report(getActivity(), 0, params);
        }

        if (bookManager != null && bookManager.getBookItem() != null) {
            String bookName = bookManager.getBookItem().mName;
            String bookId = String.valueOf(bookManager.getBookItem().mBookID);
        }


    }

    private Bundle buildAdBundle() {
        // Passes -100 for all five position, type and state values, so the chapter config lookup
        // in buildReadPageAdBundle is made for -99 (pos + 1).
        return buildReadPageAdBundle(-100, -100, -100, -100, -100);
    }

    private Bundle buildReadPageAdBundle(int pos, int adPos, int type, int adType, int adState) {

        boolean isInVoiceMode = isVoicePlaying();
        Bundle b = AdUtil.getReadPageAdBundle(isBookReady(), isTipShown(), getOverlayFlag(), getBookKey(), getBookName()
                , pos, adPos
                , type, adType, adState
                , layoutCore.mIsAutoScrolling, ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey, isInVoiceMode
                , readTimer.getReadTime(), AdConfig.getInstance().getChapterConfig(pos + 1)
                , adEnabled);
        return b;
    }

    /**
     * 用户阅读的一些场景 曝光/点击上报神策
     */
    private void reportReadEvent() {
        // Any exception while building the JSON or sending the event is swallowed, so reporting
        // never interrupts reading.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookKey());
            jsonObject.put("item_type", "book");
            jsonObject.put("chapters_id", getCurrentChapterId());
            // The flag is inverted: it is true when the idea marks are hidden.
            jsonObject.put("is_hide_think", !isThinkShown());//是否隐藏划线笔记
            jsonObject.put("page_display_form", getProgressLabel());//进度条显示形式
            jsonObject.put("read_progress", getReadProgress());//目录定位百分比
            // Counts as added when the flag is set or when no import backup is needed.
            jsonObject.put("added_to_bookstore", addedToBookstore || !needImportBackup());//是否加入书城
            SensorsTracker.trackEvent("read_novel", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows the exit recommendation dialog only when there is a non-empty list, the server flag
     * allows it and reading time is under 30 minutes.
     */
    private void showRecommendDialog() {
        if (mRecommendBook != null && !Util.isEmpty(mRecommendBook.recommendList)) {
            if (mRecommendBook.isRecommend) {
                // feeStartTime is compared in milliseconds: 1000 * 30 * 60 = 1,800,000, which is
                // 30 minutes. Past that the recommendation is skipped. Every branch that does not
                // build the dialog falls back to showExitConfirmDialog, so the user always gets an
                // exit prompt.
                if (feeStartTime > 1000 * 30 * 60) {//30分钟
                    reportEvent("这本书本次打开累计阅读超过30分钟了，不显示推荐弹窗");
                    showExitConfirmDialog();
                } else {
                    //书籍弹窗
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()
                            , R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
                    //自定义弹窗widget
                    NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.exit_recommend_book_dialog_layout, null);
                    // Corner radius is 10 dp converted to pixels.
                    view.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.Id_horizontal_layout);
                    QuitHorizontalLayout horizontalLayout = new QuitHorizontalLayout(getActivity());
                    frameLayout.addView(horizontalLayout);
                    TextView leftButton = (TextView) view.findViewById(R.id.Id_left_btn);
                    TextView rightButton = (TextView) view.findViewById(R.id.Id_right_btn);
                    builder.setView(view);

                    // The dialog is created before the listeners are attached, because the item
                    // and button handlers dismiss or check this same instance.
                    AlertDialog dialog = builder.create();
                    horizontalLayout.setData(mRecommendBook.recommendList);
                    horizontalLayout.setOnItemClickListener(new HorizontalLayout.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Repeated taps within the quick-click window are dropped before the
                            // dialog is dismissed or any navigation starts.
                            if (Util.inQuickClick()) return;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The list is read again at click time, and the position is
                            // bounds-checked against its current size before get(), so a stale
                            // position is ignored.
                            if (position < getRecommendBook(BookBrowserFragment.this).recommendList.size()) {
                                RecommendBookInfo recommendBookInfo = getRecommendBook(BookBrowserFragment.this).recommendList.get(position);
                                SensorsTracker.trackExposure("reading_exposure_click", getBookIdText(), recommendBookInfo.getId());
                                router.PluginRouter.open(recommendBookInfo.getUrl(), null);
                            }
                        }
                    });
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Only the left button goes on to handleMenuAction, and only when
                            // checkDialogShown returns true. The right button just runs the same
                            // check.
                            if (checkDialogShown(BookBrowserFragment.this, dialog)) {
                                handleMenuAction(BookBrowserFragment.this);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            checkDialogShown(BookBrowserFragment.this, dialog);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Touches outside do not cancel the dialog; it is closed only through its
                    // buttons, an item tap or back.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every dismissal, whatever the button, records the current server or
                            // phone time under this key. It also closes the navigation bar and
                            // clears the global dialog flag.
                            SPHelperTemp.getInstance().setLong("show_exit_read_dialog_date", Util.getServerTimeOrPhoneTime());
                            SystemBarUtil.closeNavigationBar(getActivity());
                            GlobalFieldRely.isShowingGlobalDialog = false;
                        }
                    });
                    dialog.show();
                    SensorsTracker.trackExposure("reading_exposure_show", getBookIdText(), null);
                    // The window attributes are changed after show(), which docks the dialog to
                    // the bottom at full width with wrapped height.
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    window.setWindowAnimations(R.style.animation_default_dialog_buttom);
                    // Set only after show(); the dismiss listener clears it again, so the flag is
                    // true only while this dialog is up.
                    GlobalFieldRely.isShowingGlobalDialog = true;
                }
            } else {
                reportEvent("服务端判断不用显示推荐书籍弹窗");
                showExitConfirmDialog();
            }
        } else {
            reportEvent("推荐书籍数据为空，不显示");
            showExitConfirmDialog();
        }
    }

    public static HighLighter getHighLighter(BookBrowserFragment fragment) {
        return fragment.highLighter;
    }

    public static int setCurPageIndex(BookBrowserFragment fragment, int index) {
        fragment.curPageIndex = index;
        return index;
    }

    public static String setChapterId(BookBrowserFragment fragment, String id) {
        fragment.chapterId = id;
        return id;
    }

    public static BookBrowserTiming getTtsController(BookBrowserFragment fragment) {
        return fragment.ttsController;
    }

    private void hideInvalidGoldProgress(int state) {
        GoldTasknd goldTask = mGoldTask;
        // The progress ring is hidden only when there is a task, state is 0, the task is no longer
        // valid and the layout exists.
        if (goldTask != null && state == 0 && !goldTask.isValid() && progressLayout != null) {
            LOG.I("Gold2_Chap", "章节金币圈圈消失");
            progressLayout.setVisibility(View.GONE);
        }
    }

    public BookBrowserTiming readTiming;

    public boolean isRealRead;

    public PageDialog pageDialog;

    public boolean isVertical;

    public IdeaManager ideaManager;

    public SourceInfo sourceInfo;

    public boolean hasRedEnvelope;

    public AdRequestParam adRequestParam;

    public boolean isInitialized = false;

    public String lastUrl;

    public int mBottomMargin;

    private void setupTimingCallback(){
        readTiming = BookBrowserTiming.create("1");
        ttsController = readTiming;
        readTiming.setProgressCallback(new TimingCallback() {
            @Override
            public void onGoldNumChanged(int countChanged) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setCurTipCount(countChanged);
                    getProgressLayout(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChange(int progress) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setProgress(progress);
                }
            }

            @Override
            public void onStartTiming() {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleteSingleTiming(String award) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setAnimTipStr(award);
                    // The Lottie view is optional. The tip animation runs whether or not it is
                    // present.
                    if (getLottieView(BookBrowserFragment.this) != null){
                        getLottieView(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                        getLottieView(BookBrowserFragment.this).playAnimation();
                    }
                    getProgressLayout(BookBrowserFragment.this).startTipAnimation();
                }
            }

            @Override
            public void onCompleteAllTiming() {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    // The layout is checked again inside the delayed runnable because it may be
                    // gone by the time the hide delay ends.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressLayout(BookBrowserFragment.this) != null){
                                getProgressLayout(BookBrowserFragment.this).setVisibility(View.GONE);
                            }
                        }
                    }, getProgressLayout(BookBrowserFragment.this).getHideDelay());
                }
            }
        });
    }

    private void handleVolumeKey(int keyCode) {
        // On a patch page a volume key only turns to the next page. Elsewhere it opens the read
        // menu and logs "bkmu".
        if (isPatchPageCurrent()) {
            layoutCore.onNextPage(0, 0);
        } else {
            openReadMenu();
            BEvent.event("bkmu");
        }
    }

    private void trackQuitReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookKey());
            jsonObject.put("item_type", "book");
            jsonObject.put("chapters_id", getCurrentChapterId());
            jsonObject.put("is_hide_think", !isHideThinkEnabled());
            jsonObject.put("read_progress", getReadProgress());
            jsonObject.put("read_chapters", bookOpenCount);
            // The counter is cleared as soon as it is read, so each quit event reports only the
            // chapters opened since the previous one.
            bookOpenCount = 0;
            jsonObject.put("is_real_read", isRealRead);
            jsonObject.put("read_time", consumeReadSeconds());
            jsonObject.put("is_last_chapter", isLastChapter());
            jsonObject.put("is_first_read", firstOpen);
            // Counted as added when the flag is set, or when no backup import is needed.
            jsonObject.put("added_to_bookstore", addedToBookstore || (!needImportBackup()));
            // Any exception while building the payload is swallowed, and then no event is sent.
            SensorsTracker.trackEvent("quit_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    private void showErrorDialog() {
        Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(0, APP.getString(R.string.book_error_font));
        map.put(1, APP.getString(R.string.book_error_content));
        map.put(2, APP.getString(R.string.book_error_chapSort));
        map.put(3, APP.getString(R.string.book_error_ad));
        map.put(4, APP.getString(R.string.book_error_contentTitle));
        map.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), map);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen row is marked, then reported by its position: 0 font, 1 content, 2
                // chapter order, 3 ad, 4 content title, 5 other.
                getListDialogHelper(BookBrowserFragment.this).updateView(position);
                // The summary of the current highlight is reported when there is one; otherwise
                // the core's highlight content is sent.
                if (getCurrentHighlight(BookBrowserFragment.this) != null) {
                    reportBookError(BookBrowserFragment.this, position, getCurrentHighlight(BookBrowserFragment.this).summary);
                } else {
                    reportBookError(BookBrowserFragment.this, position, layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p_dialog) {
                // Closing the dialog resumes timing and hides the navigation bar again.
                tickTiming(BookBrowserFragment.this);
                hideNavigationBarIfNeeded();
            }
        }).show();

    }

    /**
     * These static helpers give the anonymous callbacks and other classes access to this
     * fragment's members.
     */
    public static void callUpdateList(BookBrowserFragment fragment, ArrayList list) {
        fragment.updateList(list);
    }

    /**
     * Returns the value it assigned, so it can be used as an expression.
     */
    public static PageDialog setPageDialog(BookBrowserFragment fragment, PageDialog dialog) {
        fragment.pageDialog = dialog;
        return dialog;
    }

    public static void callSelectIndex(BookBrowserFragment fragment, int index) {
        fragment.selectIndex(index);
    }

    public static ReadPageDetailView getReadPageDetailView(BookBrowserFragment fragment) {
        return fragment.readPageDetailView;
    }

    public static void callHandleJump(BookBrowserFragment fragment, int first, int second, boolean flag) {
        fragment.handleJump(first, second, flag);
    }

    public static PushBookTiming getAutoPlayControllerOf(BookBrowserFragment fragment) {
        return fragment.autoPlayController;
    }

    private void updateAdPageLock(IAdView view, int itemId) {
        // Does nothing before the layout core exists.
        if (layoutCore == null) {
            return;
        }
        // The lock is evaluated only on a patch page. On other pages the page-turn setting is left
        // unchanged.
        if (isPatchPageCurrent()) {
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", itemId);
            // Page turning is disabled for as long as AdUtil reports that this ad item locks the
            // page.
            setPageTurnEnabled(!AdUtil.isLockPage(view, bundle));
        }
    }

    /**
     * Full paths are written only in the before-rename entry. The after-rename entry carries just
     * the flags for both paths.
     */
    private String buildRenameLog(String oldPath, String newPath, boolean beforeRename) {
        StringBuilder builder = new StringBuilder();
        builder.append(beforeRename ? "Rename Before, " : "Rename After, ");
        File oldFile = new File(oldPath);
        builder.append("fileZero=");
        if (beforeRename) {
            builder.append(oldPath);
        }
        builder.append(", isHidden=");
        builder.append(oldFile.isHidden());
        builder.append(", exists=");
        builder.append(oldFile.exists());
        builder.append(", canRead=");
        builder.append(oldFile.canRead());
        builder.append(", canWrite=");
        builder.append(oldFile.canWrite());
        File newFile = new File(newPath);
        // A full-width semicolon separates the old-file section from the new-file section.
        builder.append(" \uff1b fileNew=");
        if (beforeRename) {
            builder.append(newPath);
        }
        return builder.append(", isHidden=").append(newFile.isHidden()).append(", exists=").append(newFile.exists())
                .append(", canRead=").append(newFile.canRead()).append(", canWrite=").append(newFile.canWrite()).toString();
    }

    /**
     * An existing highlighter is reused, but every setting is applied again, so calling this twice
     * is harmless. It needs layoutCore and bookManager to be non-null.
     */
    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isVertical);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setCore(layoutCore);
        // The highlighter becomes the core's draw callback, so it replaces any callback set
        // earlier.
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookManager.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private void trackStartReadNovel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookKey());
            jsonObject.put("item_type", "book");
            jsonObject.put("chapters_id", getCurrentChapterId());
            jsonObject.put("is_hide_think", !isHideThinkEnabled());
            jsonObject.put("page_display_form", getProgressLabel());
            jsonObject.put("read_progress", getReadProgress());
            jsonObject.put("is_first_read", firstOpen);
            jsonObject.put("read_source", lastTitle);
            jsonObject.put("forward_billboard", mPendingTitle);
            jsonObject.put("added_to_bookstore", addedToBookstore || (!needImportBackup()));
            // Failures are swallowed as in trackQuitReading, so a bad field drops the whole event.
            SensorsTracker.trackEvent("start_read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    // 搜索
    private void showQuickSearch() {
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowId) {

            }

            @Override
            public void onClosed(int windowId) {
                // Only the close of this quick window clears the search highlight and redraws the
                // page.
                if (quickWindow.getId() == windowId) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null view closes the window.
                if (v == null) {
                    quickWindow.close();
                } else {
                    int id = v.getId();
                    if (R.id.search_quick == id) {
                        quickWindow.close();
                        clickSearch(BookBrowserFragment.this);
                    } else if (R.id.search_next == id) {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).gotoNextPage();
                        }
                    } else if (R.id.search_prev == id) {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).gotoPrevPage();
                        }
                    }

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mControl.show(900000002, quickWindow);
        // Posted so the navigation bar is hidden after the window has been shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    public static void callApplySourceInfo(BookBrowserFragment fragment, SourceInfo info) {
        fragment.applySourceInfo(info);
    }

    public static void callHandlePendingAction(BookBrowserFragment fragment) {
        fragment.handlePendingAction();
    }

    /**
     * Returns the value just assigned, so the call can be used as an expression.
     */
    public static boolean setFinishing(BookBrowserFragment fragment, boolean value) {
        fragment.finishing = value;
        return value;
    }

    public static void callPostAdHide(BookBrowserFragment fragment, Integer key) {
        fragment.postAdHide(key);
    }

    public static PageHelper getPageHelperOf(BookBrowserFragment fragment) {
        return fragment.pageHelper;
    }

    private void checkBookBuyable() {
        // Without a book id there is nothing to check. A failed check is ignored and no result is
        // delivered.
        if (!hasBookId()) {
            return;
        }
        BookInfoChecker bookInfoChecker = new BookInfoChecker();
        bookInfoChecker.check(getBookIdText(), new BookInfoChecker.Callback() {
            @Override
            public void onResult(boolean result) {
                onBuyableChecked(BookBrowserFragment.this, result);
            }

            @Override
            public void onFailed() {

            }
        });

    }

    private boolean isAutoScrollIdle() {
        // True only when a book is open, auto scroll is off and the current page is not an HTML
        // fee page.
        return layoutCore != null && layoutCore.isBookOpened() && !layoutCore.mIsAutoScrolling && !layoutCore.isHtmlFeePageCur();
    }

    private boolean isPageTurnAllowed() {
        core bookCore = layoutCore;
        // Turning is allowed only with a book open, no guide showing and auto scroll off, while
        // mBookEffectMode is not 3 and mScreenDirection is 0.
        return bookCore != null && bookCore.isBookOpened()
                && (guideHelper == null || !guideHelper.isShowing()) && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }

    private void initBookControl() {
        if (bookManager == null) {
            return;
        }
        bookManager.setLayoutCore(layoutCore);
        // A book that is not ready is opened here. Touch and key handling are set up only when the
        // book is already ready.
        if (!bookManager.isBookReady()) {
            bookManager.openBook();
        } else {
            initTouchHandling();
            initKeyListener();
        }

    }

    private void fillAdExtras(IAdView adView) {
        // A null ad view is skipped.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        String bookId = getBookKey();
        bundle.putString("book_id", bookId);
        String bookName = getBookName();
        bundle.putString("book_name", bookName);
        bundle.putBoolean("is_freebook", isFreeBook());
        bundle.putInt("book_view_id", R.id.fl_insert_ad_container);
        bundle.putInt("param_book_read_end_id", R.id.ad_read_end);
        bundle.putInt("param_show_view_tag_id", R.id.id_tag_ad_page_show);
        bundle.putInt("param_read_page_full_id", R.id.ad_chapter_start);
        bundle.putInt("param_read_page_root_layout_id", R.id.brower_txt_id);
        adView.setExtras(bundle);
    }

    public void showSearchWindow() {
        if (searcher == null) {
            return;
        }
        final WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        searchWindow.isImmersive = isImmersiveMode();
        // Portrait is reported only when the activity is set and APP says the screen is portrait.
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(final int windowId) {
                // The download task and both timers pause while the search window is open and
                // resume in onClosed.
                getDownloadTask(BookBrowserFragment.this).pause();
                if (getReadTiming(BookBrowserFragment.this) != null) {
                    getReadTiming(BookBrowserFragment.this).pauseTiming();
                }
                getAutoPlayControllerOf(BookBrowserFragment.this).pauseTiming();
            }

            @Override
            public void onClosed(final int windowId) {
                // The searcher is exited only when the closing window is this search window. The
                // navigation bar and timers below are restored on every close.
                if (windowId == searchWindow.getId()) {
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).exit();
                        }
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                startReadTimer();
                if (getReadTiming(BookBrowserFragment.this) != null) {
                    getReadTiming(BookBrowserFragment.this).resumeTiming();
                }
                getAutoPlayControllerOf(BookBrowserFragment.this).resumeTiming();
            }
        });
        mControl.show(800000000, searchWindow);

        // In immersive mode the content is padded by the navigation bar height; otherwise there is
        // no padding.
        searchWindow.setContentPadding(searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()):0);
        searchWindow.loadSearchRecord();
        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The input is hidden, the searcher exited and the window dismissed before the
                // jump, so the page is redrawn with no search UI over it.
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getSearcher(BookBrowserFragment.this) != null) {
                    getSearcher(BookBrowserFragment.this).exit();
                }
                getReadWindowControl(BookBrowserFragment.this).dissmiss(searchWindow.getId());
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter
                        .getItem(position);
                if (item != null) {
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    // The keyword highlight is entered before the jump so the target page draws
                    // with the matches marked.
                    layoutCore.enterSearchHighlight(getSearcher(BookBrowserFragment.this).getSearchKeywords());
                    bookManager.jumpToPosition(item.mSearchPositionS);
                    refreshAfterJump(BookBrowserFragment.this);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    public static void callPostWhenReady(BookBrowserFragment fragment, Runnable runnable) {
        fragment.postWhenReady(runnable);
    }

    public static void callHandleDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmResult(info);
    }

    public static PlayerHelper getBookPushController(BookBrowserFragment fragment) {
        return fragment.bookPushController;
    }

    /**
     * Returns the value it assigned, like an assignment expression.
     */
    public static boolean setDownloading(BookBrowserFragment fragment, boolean value) {
        fragment.isDownloading = value;
        return value;
    }

    public static WindowControl getWindowControlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    private void initKeyListener() {
        keyListener = new VolumeKeyListener();
    }

    private void saveIdea(String ideaText, String originText, boolean checked) {

        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = bookManager.getBookItem().mID;
        idea.percent = layoutCore.getPageMaxPercentInChapter();
        // The core's chapter index is 0-based and the idea stores it 1-based, so index 0 is saved
        // as chapter 1.
        idea.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        idea.positionS = layoutCore.getPageMinPosition();
        idea.positionE = layoutCore.getPageMaxPosition();
        idea.style = System.currentTimeMillis();
        // With no chapter name, the label is built from the 1-based index, so index 2 reads as
        // chapter 3.
        idea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(
                APP.getString(R.string.idea_from_chapter),
                layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
        idea.remark = ideaText;
        // Checked ideas are stored as note type 1 and unchecked ones as type 2.
        idea.noteType = (checked) ? 1 : 2;
        // The percent prefix keeps the page position in the key, and the UUID keeps two ideas at
        // the same percent distinct.
        idea.unique = idea.percent + "_" + UUID.randomUUID().toString();
        idea.summary = originText;

        // 添加任务key
        int taskId = TaskManager.getInstance().getTaskId();
        // A task id of 0 means no task, and the idea's task id is then left at its default.
        if (taskId != 0) {
            idea.taskId = taskId;
        }

        // The save is asynchronous. The steps below add the idea to the cache and manager and
        // refresh the info bar at once, without waiting for onSuccess.
        ideaManager.saveIdea(idea, false, new IdeaCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                BookBrowserFragment.this.onIdeaSaved();
            }
        });

        IdeaCache.getInstance().add(idea);
        ideaManager.addIdea(idea);
        layoutCore.onRefreshInfobar();
        onIdeaAdded(checked);
    }

    private void sendAudioMessage(JNIMessageStrs key, int type, int status) {
        mTTSControl.reloadContent(key, type, status);
    }

    private void updateAdRequestParams() {
        if (adRequestParam == null) {
            adRequestParam = new AdRequestParam();
        }
        String bookName = getBookName();
        // An empty chapter name sends the book name alone instead of "name/chapter".
        String fullName = !TextUtils.isEmpty(getCurrentChapterName()) ? bookName + "/" + getCurrentChapterName() : bookName;
        String bookId = getBookIdText();
        // A chapter id of -1 leaves the bare book id; otherwise the chapter is appended, so book
        // "123" in chapter 4 becomes "123/4".
        String fullId = getCurrentChapterId() != -1 ? bookId + "/" + getCurrentChapterId() : bookId;
        adRequestParam.setBookName(fullName);
        adRequestParam.setBookId(fullId);
        SourceInfo info = sourceInfo;
        if (info != null) {
            adRequestParam.setSourceName(info.getSourceName());
            adRequestParam.setSourceId(sourceInfo.getSourceId());
            adRequestParam.setSourceType(sourceInfo.getSourceType());
        }
        StringBuilder shelfIds = new StringBuilder();
        StringBuilder shelfNames = new StringBuilder();
        CopyOnWriteArrayList<BookInfo> books = ShelfDataManager.getInstance().getBookList();
        // only the first five shelf books are passed on
        int count = Math.min(5, books.size());
        for (int i = 0; i < count; i++) {
            BookInfo book = books.get(i);
            shelfIds.append(book.id);
            shelfNames.append(book.name);
            if (i < count - 1) {
                shelfIds.append("/");
                shelfNames.append("/");
            }
        }
        adRequestParam.setShelfBookIds(shelfIds.toString());
        adRequestParam.setShelfBookNames(shelfNames.toString());
        // Both ad views get the same param object, so later changes to it are seen by both.
        AdUtil.setBDRequestParam(adView, adRequestParam);
        AdUtil.setBDRequestParam(readEndAdView, adRequestParam);
    }

    private void updateChapterTag(String chapTag, String pUrl, boolean isTextUrl) {
        lastUrl = pUrl;
        chapterTag = chapTag;
        // The book counts as displayed only when the chapter tag is empty.
        isBookDisplayed = TextUtils.isEmpty(chapTag);
    }

    public static boolean hasOpenError(BookBrowserFragment fragment) {
        return fragment.hasOpenError;
    }

    public VideoAgainHelper dialogHelper = new VideoAgainHelper();

    public boolean isFinishedFlag;

    public boolean stateFlag;

    public boolean feeEnabled = true;

    public ReadAssistant readAssistant;

    /**
     * These static helpers let code outside the class call private members and set fields. The
     * setters return the value they stored.
     */
    public static String callGetDisplayText(BookBrowserFragment fragment, int index) {
        return fragment.getDisplayText(index);
    }

    public static void callOnReadMessage(BookBrowserFragment fragment, int type, String msg) {
        fragment.onReadMessage(type, msg);
    }

    public static ReadAssistant setReadAssistant(BookBrowserFragment fragment, ReadAssistant assistant) {
        fragment.readAssistant = assistant;
        return assistant;
    }

    public static void callResetReadState(BookBrowserFragment fragment) {
        fragment.resetReadState();
    }

    public static void callUpdatePageState(BookBrowserFragment fragment, int state) {
        fragment.updatePageState(state);
    }

    public static boolean setPaused(BookBrowserFragment fragment, boolean paused) {
        fragment.isPaused = paused;
        return paused;
    }

    public static void callSetReadFlag(BookBrowserFragment fragment, boolean flag) {
        fragment.setReadFlag(flag);
    }

    public static boolean callHandleUrl(BookBrowserFragment fragment, String url, String param) {
        return fragment.handleUrl(url, param);
    }

    public static boolean setFlipping(BookBrowserFragment fragment, boolean flipping) {
        fragment.isFlipping = flipping;
        return flipping;
    }

    public static void callRefreshReadView(BookBrowserFragment fragment) {
        fragment.refreshReadView();
    }

    /**
     * This, controlOf and getControl all return the same mControl.
     */
    public static WindowControl windowControlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void callShowPendingWindow(BookBrowserFragment fragment) {
        fragment.showPendingWindow();
    }

    public static boolean setHasCatalogData(BookBrowserFragment fragment, boolean hasData) {
        fragment.hasCatalogData = hasData;
        return hasData;
    }

    public static WindowControl controlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static BaseAnimProgressLayout getProgressLayout(BookBrowserFragment fragment) {
        return fragment.progressLayout;
    }

    /**
     * Both listeners return false, so they never consume touch or key events, and the view still
     * handles them as usual.
     */
    private void setupTouchListener() {
        if (bookView != null) {
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            };
        }
    }

    private void initTimingProgress() {
        // Built once. Later calls keep the existing controller and its listener.
        if (autoPlayController == null) {
            autoPlayController = new PushBookTiming();
            autoPlayController.setTimingProgress(new ITimingProgress() {
                @Override
                public void onCompleteSingleTiming(String recontent) {
                    // The recommendation toast appears only when the timing returns non-empty
                    // content.
                    if (!TextUtils.isEmpty(recontent)) {
                        APP.showToast(APP.getString(R.string.gold_recommend_book_tips));
                    }
                }

                @Override
                public void onCompleteAllTiming() {
                    // All timings have finished. The page is refreshed right away, but the
                    // progress bar stays for another 2000 ms before it is hidden.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.getProgressBar(BookBrowserFragment.this) != null) {
                                BookBrowserFragment.getProgressBar(BookBrowserFragment.this).setVisibility(View.GONE);
                            }
                        }
                    }, 2000L);

                    BookBrowserFragment.refreshPage(BookBrowserFragment.this);
                }

                @Override
                public void onProgressChange(int percent) {
                    if (BookBrowserFragment.getProgressBar(BookBrowserFragment.this) != null) {
                        // The timing reports progress on a 0–500 scale, and the bar takes a
                        // fraction. For example, 250 becomes 0.5f and 500 becomes 1.0f.
                        BookBrowserFragment.getProgressBar(BookBrowserFragment.this).setProgress(percent * 1.0f / 500);
                    }

                }

                @Override
                public void onStartTiming() {
                    if (BookBrowserFragment.getProgressBar(BookBrowserFragment.this) != null) {
                        BookBrowserFragment.getProgressBar(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                    }

                }
            });
        }

    }

    private void noticeAdPageChanged(int curChapIndex, int curPageIndex, boolean isNextPage) {
        // The page-change notice goes out only in portrait, with auto scroll off, effect mode
        // other than 3, and TTS not playing. Every other case is only logged, as the log text
        // explains.
        if (!isLandscape() && !layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && (mTTSControl == null || !mTTSControl.isStatus(TTSStatus.Play))) {
            AdUtil.noticeAdPageChangedWithAssetStatus(pageAdView, isNextPage, curChapIndex, curPageIndex, lastChapterStartPage, chapterIndex, getOverlayFlag());
        } else {
            LOG.E("reader_goldCoin_ad", "滑动翻页模式、自动翻页、tts语音朗读或者是横屏不显示金币弹窗");
        }
    }

    private void sendClickEvent(String resName) {
        // The event is sent only when both the book and its item exist. The page name and key come
        // from that item.
        if (bookManager != null && bookManager.getBookItem() != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", bookManager.getBookItem().mName);
            params.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
            params.put("cli_res_type", resName);
            BEvent.clickEvent(params, true, null);
        }
    }

    // 休息提醒：按设置的分钟数延时发送提醒消息
    private void scheduleRestReminder() {
        // Once the fragment is flagged finished, no reminder is queued.
        if (isFinishedFlag) {
            return;
        }
        // Any pending reminder is dropped first, so at most one message 451 is ever queued, and
        // rescheduling restarts the countdown.
        getHandler().removeMessages(451);
        long restMinutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // Reminders are scheduled only for a positive minute setting and only while TTS is not
        // running. The delay is in milliseconds: 30 minutes gives 30 × 60000 = 1,800,000 ms.
        if (restMinutes > 0L && !mTTSControl.isActive()) {
            getHandler().sendEmptyMessageDelayed(451, restMinutes * 60000L);
        }
    }

    /**
     * Always reports the asynchronous chapter load as finished with true, whatever the arguments.
     */
    private void notifyChapterLoaded(int topPageIndex, int innerPageIndex, boolean visible) {
        // 通知异步加载结束
        layoutCore.notifyDownLoadChapFinish(true);
    }

    public void toggleNightMode() {
        // Runs only after the bitmap overlay has faded out. The stored night flag is flipped first,
        // because the highlighter and the config changer both read the new value.
        fadeOutBitmapOverlay(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.setNightModeOn(BookBrowserFragment.this, !ConfigMgr.getInstance().getReadConfig().isNightMode());
                if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getHighLighter(BookBrowserFragment.this).setNightMode(BookBrowserFragment.isNightModeOn(BookBrowserFragment.this));
                }
                configChanger.enableNightMode(BookBrowserFragment.isNightModeOn(BookBrowserFragment.this), bookManager.getNightFlag());

                if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshWhenNightChanged();
                }

                // The navigation bar is recolored only when the config hides the system bars.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                }

                // Night state is read back from the config after it has been applied, so tracking
                // records the resulting mode.
                boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", night ? "夜间" : "日间");
                StatTracker.trackDayNight(getBookIdText(), night ? "night" : "day");
                refreshChapterFee(-2);
                showMessageByType(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
            }
        });
    }

    private void showTtsOnlineTips() {
        ActivityBase baseActivity = (ActivityBase) getActivity();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.getAlertDialogController().showDialog(baseActivity, APP.getString(R.string.tts_online_tips),
                    APP.getString(R.string.ask_tital), "", "", APP.getString(R.string.dialog_i_know), true, false);
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    // 显示：背景主题
    private void showBackgroundTheme() {
        if (GuideHelper.isShowing("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }

        WindowCustomBackgroundTheme window = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        window.setIsAssetBook(getOverlayFlag());
        this.backgroundTheme = window;
        backgroundTheme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public void onViewClick(View view, int position, ThemeItem item, boolean isSetBG) {
                // Custom background. A pending guide runnable is removed before it is posted
                // again, so only one run happens, 200 ms after the last click.
                if (position == 3) {
                    BEvent.event("bkmu_bkg");
                    //自定义背景
                    getHandler().removeCallbacks(BookBrowserFragment.getIdeaGuideRunnable(BookBrowserFragment.this));
                    getHandler().postDelayed(BookBrowserFragment.getIdeaGuideRunnable(BookBrowserFragment.this), 200);
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "reading";
                    mapData.page_name = "书籍阅读页";
                    mapData.page_key = getBookIdText();
                    mapData.cli_res_type = "image";
                    mapData.block_type = "background";
                    mapData.block_name = "自定义背景";
                    Util.clickEvent(mapData);
                } else if (position == 4) {
                    configChanger.themeTo(item.name, isBookReady());
                    if (item.name.startsWith("theme_bg_yejian")) {
                        ConfigMgr.getInstance().getReadConfig().changeReadNight(item.name);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                    } else {
                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                    }
                    refreshChapterFee(-2);

                    UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();

                    // Colors come from UserStoreConfig after themeTo, so the stored background and
                    // font color override what the theme set.
                    if (config.useBgImage) {
                        configChanger.useBgImg(true);
                        configChanger.bgImgTo(config.bgImagePath, config.bgImageName, isBookReady());
                    } else {
                        configChanger.bgColorTo(config.bgColor);
                    }

                    configChanger.fontColorTo(config.fontColor);
                    showMessageByType(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                    // The font window may not be open. Its selection is updated only when it
                    // exists.
                    WindowReadFont searchWindow = (WindowReadFont) BookBrowserFragment.getWindowControlRef(BookBrowserFragment.this).getWindow(900000001);
                    if (searchWindow != null) {
                        searchWindow.changeThemeSelected(item);
                    }
                    APP.showToast("设置成功");

                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "reading";
                    mapData.page_name = "书籍阅读页";
                    mapData.page_key = getBookIdText();
                    mapData.cli_res_type = "recovery";
                    mapData.block_type = "background";
                    mapData.block_name = "自定义背景";
                    Util.clickEvent(mapData);
                }
            }

            @Override
            public boolean onItemClick(View view, int position, ThemeItem item, boolean isSetBG) {
                // When a background is being set and the state check at -1 fails, both windows
                // close and false is returned. Nothing is applied.
                if (isSetBG && !BookBrowserFragment.checkStateByIndex(BookBrowserFragment.this, -1)) {
                    BookBrowserFragment.getWindowControlForMenu(BookBrowserFragment.this).dismissWithoutAnimation(900000001);
                    BookBrowserFragment.getMenuControl(BookBrowserFragment.this).dissmiss(900000002);
                    return false;
                }
                WindowReadFont window = (WindowReadFont) BookBrowserFragment.getToolbarControl(BookBrowserFragment.this).getWindow(900000001);
                if (window != null) {
                    window.changeThemeSelected(item);
                }
                configChanger.themeTo(item.name, isBookReady());
                if (position == 1) {
                    // Position 1 expects the view tag to be an Integer color. A null tag fails on
                    // unboxing.
                    int fontColor = (int) view.getTag();
                    configChanger.fontColorTo(fontColor);

                    ArrayMap<String, String> extend = new ArrayMap<>();
                    extend.put("ztys", String.valueOf(fontColor));
                    BEvent.event("bkmu060301", extend);
                } else if (position == 2) {
                    if (ConfigMgr.getInstance().getReadConfig().mRead_Theme != null) {
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.setCustomBg(isSetBG);
                    }
                    if (item.name.startsWith("theme_bg_yejian")) {
                        ConfigMgr.getInstance().getReadConfig().changeReadNight(item.name);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                    } else {
                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                    }

                    // The tag is either an Integer color or a ThemeBg; any other type fails the
                    // cast. For a ThemeBg, its color is stored before the image is switched on and
                    // applied.
                    Object objColor = view.getTag();
                    if (objColor instanceof Integer) {
                        int bgColor = (Integer) objColor;
                        configChanger.bgColorTo(bgColor);
                    } else {
                        ThemeBg bg = (ThemeBg) view.getTag();
                        configChanger.getRenderConfig().setBgColor(bg.bgColor);
                        configChanger.useBgImg(true);
                        configChanger.bgImgTo(bg.bgImagePath, bg.bgImageName, isBookReady());
                    }
                    showMessageByType(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                }
                return true;
            }
        });
        // The window gets screen and layout info before it is shown.
        backgroundTheme.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), displayWidth, currentPageIndex);
        mControl.show(900000002, window);
    }

    private String getThemeTag(int color, boolean isPic, String path) {
        // Night mode always yields "night". Otherwise a picture background is tagged by its path
        // and a color by its hex text. For example, 0xFF000000 gives "ff000000": negative ints
        // print as eight digits with no sign.
        return PluginRely.getEnableNight() ? "night" : (isPic ? path : Integer.toHexString(color));
    }

    // 弹出排版引擎消息浮层
    private final void showMessagePopup(JNIMessageStrs strs, Rect rect) {
        // Other popups are hidden first. On dismiss the field is cleared, so bookKeyHandler refers
        // only to a popup that has not yet been dismissed.
        hidePopups();
        bookKeyHandler = new BookKeyHandler(getActivity(), bookManager, frameLayout, rect);
        bookKeyHandler.setPopupListener(new PopupListener() {
            @Override
            public void onDismiss() {
                BookBrowserFragment.setBookKeyHandler(BookBrowserFragment.this, null);
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onClick() {
            }
        });
        // Only str1 of the message strings is displayed.
        bookKeyHandler.show(strs.str1);
    }

    // 显示：翻页动效、横/竖屏
    private void setupScreenWindow(WindowReadType window) {
        // The label text is chosen from the current orientation, and the icon from
        // canShowAd(false).
        boolean isPortrait = activity.isScreenPortrait();
        window.setAdjustScreenStatus(isPortrait, canShowAd(false) ? R.drawable.menu_screen_icon_h_vip : R.drawable.menu_screen_icon_h, APP.getString(isPortrait ? R.string.dialog_menu_read_screen_H : R.string.dialog_menu_read_screen_V));
        window.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    /**
     * Counts calls and checks the VIP state on every tenth one. Calls 1–9 only increment. The
     * tenth resets the count to 0 before checking, so the next check comes ten calls later.
     */
    private void checkVipExpired(){
        //计数为10的时候，校验vip,计数清零
        flipCount ++;
        if (flipCount>=10) {
            LOG.D("reader_vip_expired","翻页十次，校验vip，清空pagecount");
            flipCount = 0;
            // The expiry path runs only when canShowAd(false) is false and scroll mode is on. Auto
            // scroll and TTS are stopped before any dialog is shown.
            if(!canShowAd(false)){
                LOG.D("reader_vip_expired","翻页十次，校验vip----vip到期");
                if (isScrollMode()) {
                    LOG.D("reader_vip_expired","翻页十次，校验vip----正在使用vip功能");
                    stopAutoScrollAndTts();
                    // Returns without a second dialog while one is still showing, so repeated
                    // checks never stack dialogs.
                    if(alertDialog != null && alertDialog.isShowing()){
                        LOG.D("reader_vip_expired","翻页十次，校验vip----已经有弹窗，直接return");
                        return;
                    }
                    showVipExpiredDialog();
                    LOG.D("reader_vip_expired","翻页十次，校验vip----showDialog");
                }
            }
        }

    }

    /**
     * Posts the book, the current chapter and the text of the current page as sorted parameters.
     * The type is always "1".
     */
    private void reportBook() {
        String name = getBookName();
        String chapterName = getCurrentChapterName();
        String content = layoutCore.getPageContent();
        Map<String, String> map = new HashMap<>();
        map.put("bid", getBookIdText());
        map.put("bname", name);
        map.put("btype", "1");
        map.put("cid", String.valueOf(getCurrentChapterId()));
        map.put("cname", chapterName);
        map.put("content", content);


        Bundle bundle = new Bundle();
        String path = URL.appendURLParam(URL.URL_BOOK_REPORT);
        bundle.putString("url", path);
        bundle.putString("postData", Util.getSortedParamStr(map));
        bundle.putBoolean("newActivity", true);

        // The click event is logged before the report page opens.
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = getBookName();
        mapData.page_key = getBookIdText();
        mapData.cli_res_type = "report";
        mapData.cli_res_name = "举报";
        mapData.block_id = "window";
        mapData.block_pos = "查看更多弹窗";
        Util.clickEvent(mapData);


        // The page opens in a new activity, and the bundle carries the URL with its parameters
        // appended.
        PluginManager2.openPage(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private void setKeyTouchEnabled(boolean enabled) {
        // Does nothing until layoutCore exists.
        if (layoutCore == null) {
            return;
        }
        layoutCore.setConfigEnableKeyTouchEvent(enabled);
    }

    /**
     * Always returns true, whatever the reply. The reply is dispatched under pluginPath when it is
     * non-empty, and under pos otherwise.
     */
    private boolean requestBookFeature(final String pos, final String pluginPath) {
        dialogHelper.requestFeature(pos, pluginPath, this.getActivity(), getBookIdText(), new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                dispatchEvent(BookBrowserFragment.this, TextUtils.isEmpty(pluginPath) ? pos : pluginPath, bundle);
            }
        }, 3);

        return true;
    }

    public BookController mBookController;

    public LayerTiming layerTiming;

    public String mPendingTag;

    public LayoutCore mLayerCore;

    public boolean videoDownloadEnabled;

    public LinearLayout mTaskLayout;

    public ReaderExtension readerExtension;

    public boolean hasPendingRefresh;

    public ReaderPanel readerPanel;

    public LottieAnimationView goldAnimView;

    public ViewHighLight currView;

    public NotesPanel mNotesPanel;

    public int state;

    public boolean visibleToUser;

    public boolean dataLoaded = false;

    public CallBack downloadCallback;

    public static WindowBase setCurrentWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow = window;
        return window;
    }

    public static void callBookEvent(BookBrowserFragment fragment, String first, String second) {
        fragment.onBookEvent(first, second);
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
                activity.setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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

    public static WindowControl accessControl(BookBrowserFragment fragment) {
        return fragment.mControl;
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
            public void onSearchComplete(boolean end, boolean result) {
                WindowReadSearch w = getSearchWindow();
                if (w != null) {
                    // At the end (or start) of the book, the result is passed to onSearchEnd.
                    // Otherwise onSearchOK is called and the result is not used.
                    if (end) {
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
        mTTSControl.setCallback(new TtsCallback() {

            @Override
            public void onStop() {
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
            public void onInitComplete() {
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
            public void onModeChange(int mode) {
                configChanger.ttsModeTo(mode);
                // The TTS window text is updated only when that window is showing and is a
                // WindowReadTTS.
                if (getWindowControl(BookBrowserFragment.this).isShowing(900000004)) {
                    AbsWindow view = getControlForDialog(BookBrowserFragment.this).getWindow(900000004);
                    if (view != null && view instanceof WindowReadTTS) {
                        ((WindowReadTTS) view).setTTSCheckText(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                    }
                }
            }

            @Override
            public void onShowGuide() {
                // The reader has no listening guide: it counts as read, and listening starts.
                mTTSControl.saveGuideRead(true);
                mTTSControl.installPlugin(true);
            }

            @Override
            public void onPause() {
                // The Pause status below pauses the timers.
            }

            @Override
            public void onUpdateUi(int... what) {
                // The listening windows read the player's state when they open.
            }

            @Override
            public void onRemainMinutesChange(int minute) {
                if (getControlForMenu(BookBrowserFragment.this).isShowing(900000004)) {
                    AbsWindow view = getControlForToolbar(BookBrowserFragment.this).getWindow(900000004);
                    if (view != null && view instanceof WindowReadTTS) {
                        ((WindowReadTTS) view).setTTSTimeout(minute);
                    }
                }
            }

            @Override
            public void onStatusChange(TTSStatus ttsStatus) {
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
        // Reading timers restart only on a real page change and only with ads enabled. The listening
        // timer and the sync task also need TTS to be playing.
        if (!(pageIndex == curentPageIndex)) {
            if (adEnabled) {
                if (readTimer != null) {
                    readTimer.start(false);
                }

                if (mTTSControl != null && mTTSControl.isStatus(TTSStatus.Play)) {
                    if (ttsTimer != null) {
                        ttsTimer.start(false);
                    }

                    startSyncTask();
                }
            }
        }
        // This runs on every call, even when the page is unchanged, unless TTS is active.
        if (mTTSControl == null || !mTTSControl.isActive()) {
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

    public ReadingSession mSession = new ListenerProgress(this);

    public float brightnessValue;

    public boolean flagC;

    public boolean flagP;

    public boolean canResumeTts = true;

    public VideoRewardHelper chapterLoaderTask;

    public int chapDownloadRetryCount;

    public DictPluginHelper bookmarkPanel;

    public ReadStateHelper readStateHelper;

    public boolean hasShownGuide;

    public boolean isRestoring;

    public boolean isOpening;

    public int checkIntervalMillis;

    /**
     * Static bridges take the fragment explicitly, so helper classes can read or drive its state
     * without holding private access.
     */
    public static AlertDialog getVipExpiredDialog(BookBrowserFragment fragment) {
        return fragment.alertDialog;
    }

    /**
     * Writes canResumeTts and returns the value written.
     */
    public static boolean setAutoRefresh(BookBrowserFragment fragment, boolean autoRefresh) {
        fragment.canResumeTts = autoRefresh;
        return autoRefresh;
    }

    public static boolean setFromPayDialog(BookBrowserFragment fragment, boolean fromPayDialog) {
        fragment.isFromPayDialog = fromPayDialog;
        return fromPayDialog;
    }

    public static RecommendBookBean setRecommendBook(BookBrowserFragment fragment, RecommendBookBean bean) {
        fragment.mRecommendBook = bean;
        return bean;
    }

    public static void callOpenBbs(BookBrowserFragment fragment) {
        fragment.openBbs();
    }

    public static int callGetCurrentChapterIndex(BookBrowserFragment fragment) {
        return fragment.getCurrentChapterIndex();
    }

    public static void callHideIdeaGuides(BookBrowserFragment fragment) {
        fragment.hideIdeaGuides();
    }

    public static void callHandleCommand(BookBrowserFragment fragment, String command) {
        fragment.handleCommand(command);
    }

    public static void callUpdateReadState(BookBrowserFragment fragment) {
        fragment.updateReadState();
    }

    public static boolean callIsOpenDone(BookBrowserFragment fragment) {
        return fragment.isOpenDone();
    }

    public static boolean getPausedFlag(BookBrowserFragment fragment) {
        return fragment.isPaused;
    }

    public static void callAddHighlight(BookBrowserFragment fragment) {
        fragment.addHighlight();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static boolean callCloseDialog(BookBrowserFragment fragment, AlertDialog dialog) {
        return fragment.closeDialog(dialog);
    }

    public static void callRefreshMenuState(BookBrowserFragment fragment) {
        fragment.refreshMenuState();
    }

    /**
     * Returns null for a null or empty array. Each entry is trimmed before parsing, and an
     * unparsable entry becomes -1: {" 3", "x", "12"} gives {3, -1, 12}. A literal "-1" cannot be
     * told apart from a bad entry, and only NumberFormatException is caught.
     */
    public static int[] parseIntArray(String[] values) {
        if (values == null || values.length == 0) {
            return null;
        } else {
            int[] result = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                try {
                    result[i] = Integer.parseInt(values[i].trim());
                } catch (NumberFormatException e) {
                    result[i] = -1;
                }
            }
            return result;
        }
    }

    private void showVipExpiredDialog() {
        String videoAgainText="";
        // The video-again button gets text and becomes visible only when that option is enabled
        // and the tip is shown. With empty text it keeps the visibility set in the layout.
        if(VideoAgainHelper.isAgainEnabled("VIDEOFREE","VIDEOVIPEXPIRE") && isTipShown()) {
            videoAgainText = dialogHelper.getAgainText("VIDEOFREE","VIDEOVIPEXPIRE");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),com.vellelor.iReaderFree.R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View dialogView = View.inflate(getActivity(),com.vellelor.iReaderFree.R.layout.vip_expride_dialog,null);
        View openBtn = dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_open);
        TextView againBtn = (TextView) dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_video);
        TextView endBtn = (TextView) dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_exit);
        if(!TextUtils.isEmpty(videoAgainText)){
            againBtn.setText(videoAgainText);
            againBtn.setVisibility(View.VISIBLE);
        }
        builder.setView(dialogView);
        alertDialog = builder.create();
        View.OnClickListener onCLickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(againBtn == v){
                    sendClickEvent(BookBrowserFragment.this,"VIDEOFREE","VIDEOVIPEXPIRE");
                    TDHelper.onEvent("privilege_end_reward_video_btn_click");
                }else if(endBtn == v){
                    // The progress dialog is shown and hidden within this one click, so it covers
                    // only work that updateBookStatus does synchronously.
                    APP.showProgressDialog("");
                    updateBookStatus(BookBrowserFragment.this);
                    getVipExpiredDialog(BookBrowserFragment.this).dismiss();
                    APP.hideProgressDialog();
                    TDHelper.onEvent("privilege_end_cancel_btn_click");
                } else if (openBtn == v) {
                    // Without a handler the click is still tracked before returning. The privilege
                    // opening is posted rather than run inline, and the dialog stays open on this
                    // path.
                    if (getHandler() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            PrivilegeManager.getInstance().openPrivilege(0, false, -1);
                            TDHelper.onEvent("privilege_end_privilege_btn_click");
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        openBtn.setOnClickListener(onCLickListener);
        againBtn.setOnClickListener(onCLickListener);
        endBtn.setOnClickListener(onCLickListener);

        // The dialog cannot be cancelled by back or by touching outside, so only its buttons close
        // it. Only the exit button dismisses it here.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        TDHelper.onEvent("privilege_end_dialog_expose");
        // The global-dialog flag is raised after show() and cleared only by the dismiss listener,
        // so it stays true for as long as the dialog is up.
        GlobalFieldRely.isShowingGlobalDialog = true;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Outside portrait the dialog width is set to 45% of the display width, so a 2000 px wide
        // display gives 900 px. This is applied after show().
        if(activity!=null&&activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //横屏就动态修改dialog
            Window window = alertDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (DeviceInfor.DisplayWidth()*0.45);
                window.setAttributes(params);
            }
        }
    }

    private void requestVideoAd(FeeUnitInfo fee){
        // The video is requested only when the ad proxy can be created. fee must not be null,
        // since its feeUnit is read directly.
        final Proxy adProxy = (AdProxy)ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_video");
            bundle.putString("reward_video_position","VIDEOFREE");
            bundle.putString("param_video_bookid",bookId);
            bundle.putInt("param_fee_unit", fee.feeUnit);
            adProxy.transact(bundle, null);
        }
    }

    /**
     * A null result counts as no reward, no repeat and an empty setting id. The reward helper is
     * created lazily on the first reward.
     */
    private void handleRewardResult(String position, Bundle result){
        boolean hasReward = false;
        if(result != null){
            hasReward = result.getBoolean("reward_video_result");
        }
        boolean isRewardAgain = false;
        if(result != null){
            isRewardAgain = result.getBoolean("param_reward_again");
        }
        String settingId = "";
        if(result != null){
            settingId = result.getString("param_video_setting_id");
        }
        LOG.I("GZGZ_VIDEO", "收到isRewardAgain：" + isRewardAgain);
        if(hasReward) {
            if(chapterLoaderTask == null){
                chapterLoaderTask = new VideoRewardHelper();
            }
            chapterLoaderTask.onVideoRewarded(settingId,position,isRewardAgain,null);
        }
        // The download position only needs the reward itself. Every other position also needs a
        // live fragment with a book controller before the page is refreshed.
        if("VIDEODOWNLOAD".equals(position)) {
            if(hasReward){
                isNeedRefresh = true;
                startChapterDownload();
                createSerializedFlag();
            }
        }else{
            if(!isFinishing() && getActivity()!=null && bookManager != null) {
                if(result != null && hasReward) {
                    refreshAfterLoad(position);
                    // The TTS position additionally starts the TTS plugin after the refresh.
                    if("VIDEOTTS".equals(position)){
                        startTtsPlugin();
                    }
                }
            }
        }
    }

    /**
     * The same bundle, built with -100 in two slots, is shared by all four ad views.
     */
    private void noticeAdsPageChanged(boolean isNext,int curChapIndex,int curPageIndex,int oldChapIndex,int oldPageIndex,int pageCount){
        Bundle bundle = buildReadPageAdBundle(curChapIndex, curPageIndex, pageCount, -100, AdUtil.booleanToInt(isNext));
        AdUtil.noticeAdPageChanged(adView, isNext, curChapIndex, curPageIndex, oldChapIndex, oldPageIndex, pageCount, bundle);
        AdUtil.noticeAdPageChanged(adViewBottom, isNext, curChapIndex, curPageIndex, oldChapIndex, oldPageIndex, pageCount, bundle);
        AdUtil.noticeAdPageChanged(bottomAdView, isNext, curChapIndex, curPageIndex, oldChapIndex, oldPageIndex, pageCount, bundle);
        AdUtil.noticeAdPageChanged(readEndAdView, isNext, curChapIndex, curPageIndex, oldChapIndex, oldPageIndex, pageCount, bundle);
        buildReadPageAdBundle(curChapIndex, curPageIndex, pageCount, -100, AdUtil.booleanToInt(isNext));
    }

    /**
     * The hide notice carries the JNI ad item id on top of the common page bundle.
     */
    private void notifyAdPageHide(IAdView adView,int item,int chapter,int start,int end){
        Bundle bundle = buildReadPageAdBundle(chapter, start, end, -100, -100);
        bundle.putInt("param_jni_ad_item_id",item);
        AdUtil.onPageHide(adView, bundle);
    }

    private void onOpenFail(int failCode, String failMsg) {
        finishWithResult(failCode, failMsg, "");
    }

    private void finishWithResult(int failCode,String failMsg,String remindMsg) {
        // The result code is 0 when flagP is set and 4 otherwise. The fail code and message are
        // kept on the menu helper, and flagC is set before the error is shown.
        int openCode = flagP ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", failCode);
        intent.putExtra("OpenFailMessage", failMsg);
        setResult(openCode, intent);
        mMenuHelper.errorCode = failCode;
        mMenuHelper.errorMessage = failMsg;
        flagC = true;
        showOpenBookError(remindMsg);
    }

    private void startChapterDownload() {
        final BookItem bookItem = bookManager.getBookItem();
        final int bookID = bookItem.mBookID;

        boolean isRunning = false;
        // Type 24 books can be fetched through two download keys, the chapter pack and the whole
        // book. Either one running counts as busy, so a second job is not queued.
        if (bookItem.mType == 24) {
            isRunning = DownloadManager.getInstance().isRunning(DownloadKeys.chapPackKey("" + bookID));
            if (!isRunning) {
                isRunning = DownloadManager.getInstance().isRunning(DownloadKeys.wholeBookKey("" + bookID));
            }
        } else {
            isRunning = RecentBookChecker.getInstance().isDownloading(bookItem.mFile);
        }

        if (isRunning) {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_ing);
            return;
        } else {
            APP.showToast("开始下载");
        }

        // The casts in the loop below need one of these two controller types. For any other
        // controller nothing is downloaded, though the start toast has already been shown.
        if (bookManager instanceof ChapterBookController == false && bookManager instanceof SerialEpubController == false) {
            return;
        }

        // Scanning starts at the current chapter only when isTipShown() holds, otherwise at
        // chapter 0. It stops at the first chapter the controller reports as absent or missing. If
        // none is missing, index ends equal to getChapterCount().
        final int startIndex = isTipShown() ? bookManager.getChapIndex() : 0;
        int index = startIndex;
        for (; index < bookManager.getChapterCount(); index++) {
            if (bookItem.mType == 24) {
                if (((SerialEpubController) bookManager).isChapterAbsent(index)) {
                    break;
                }
            } else {
                if (((ChapterBookController) bookManager).isChapterMissing(index)) {
                    break;
                }
            }
        }
        // The index handed to the downloader is one past the first gap. With 10 chapters and
        // chapter 4 the first missing one, 5 is sent. If nothing is missing it becomes
        // getChapterCount() + 1.
        index++;

        if (bookItem.mType == 24) {
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookID;
            info.bookName = bookItem.mName;
            info.startIndex = index;
            String url = URL.URL_EBK3_KEY_DOWNLOAD + bookID;
            url = URL.appendURLParam(url);
            ChapPackDownloader.getInstance().download(1, url, info, getDownloadReferer(), getDownloadProgressListener());

        } else {
            RecentBookChecker.getInstance().setProgressListener(new BookDownloadListener() {
                @Override
                public void onEventProgress(BookDownloadEvent msg, boolean success) {
                    showDownloadResult(success);
                }
            });
            RecentBookChecker.getInstance().startDownload(bookID, index, bookItem.mFile, bookManager.getChapterCount());
        }
    }

    /**
     * An empty "DCBY" file is written into the book's serialized epub folder only while that book
     * is not yet ready. hasDownloadMark records whether the file was created.
     */
    private void createSerializedFlag() {
        if (!isSerializedEpubReady()) {
            hasDownloadMark = FILE.createEmptyFile(PATH.getSerializedEpubBookDir(getBookId2()) + "DCBY");
        }
    }

    private void openBbs() {
        // The forum opens 250 ms later. The event reports a one-based chapter index, while the URL
        // carries the chapter id from getCurrentChapterId().
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                params.put("bid", String.valueOf(bookManager.getBookItem().mBookID));
                params.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", params);

                int cid = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + bookManager.getBookItem().mBookID + "&cid=" + cid + "&pk=client_readMenu";
                BrowserLauncher.openUrl(getActivity(), url, false, false);
            }
        }, 250L);
    }

    /**
     * A logged-in account with a valid token opens the dialog at once. Otherwise the refresh for
     * that chapter runs from the login callback.
     */
    private void openVideoAfterLogin(int chapIndex) {
        if (Account.getInstance().isLoggedIn() && Account.getInstance().isTokenValid()) {
            showChapterEditDialog(chapIndex);
        } else {
            LoginHelper.checkLogin(getActivity(), new Runnable() {
                @Override
                public void run() {
                    refreshByIndex(BookBrowserFragment.this, chapIndex);
                }
            });
        }
    }

    private void initBottomBar(){
        bottomBarWindow = new BookmarkManager(getContext());
        // A match-parent frame with bottom gravity keeps the bar's content at the bottom of the
        // container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        bottomBarWindow.attach(contentContainer,params);
        bottomBarWindow.setOnRatingListener(ratingListener);
    }

    private void logReadMenuClick(String type) {
        // Nothing is logged until a book item exists. The nested map is sent as its toString()
        // text under "ext".
        if (bookManager == null || bookManager.getBookItem() == null) {
            return;
        }
        ArrayMap<String, String> moduleMap = new ArrayMap<String, String>();
        moduleMap.put("page_type", "reading");
        moduleMap.put("page_name", bookManager.getBookItem().mName);
        moduleMap.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
        moduleMap.put("cli_res_type", "gold");
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("button_type", type);
        moduleMap.put("ext", map.toString());
        BEvent.clickEvent(moduleMap, false, null);
    }

    private void initReadMenu(final ReadMenu_Bar readMenu) {
        final boolean byPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        // The last argument is the page step: 2 in two-page layout, 1 otherwise.
        readMenu.initWindowReadProgress(layoutCore, byPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        // The position is captured once, when the menu is set up. Every later seek, jump or
        // chapter click stores this same value as the undo position, so "Reset" returns to where
        // the menu was opened.
        final String position = layoutCore.getPosition();
        readMenu.setListenerChangeSeek(new listener.SeekChangeListener() {
            @Override
            public void onSeekChange(View v, int index) {
                if (readMenu != null) {
                    readMenu.setSlideTipViewVisibility(View.GONE);
                }
                bookManager.setUndoPosition(position);
                if (byPage) {
                    bookManager.gotoPage((int) index);
                } else {
                    // In percent mode the seek value is scaled by 10000, so 2500 becomes 0.25 for
                    // gotoPercent.
                    float i = index / 10000.0f;
                    bookManager.gotoPercent(i);
                }
                refreshReadPage(BookBrowserFragment.this);

                BEvent.event("bkmu1002");
                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "拖动章节");
            }
        });
        readMenu.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int progress, int step, boolean disableNext, boolean disablePre) {
                bookManager.setUndoPosition(position);
                // Type 10 books check disableNext before disablePre and move with nextChapter() at
                // the end. Other types check disablePre first and use jumpNext. When both flags
                // are set, type 10 goes forward and every other type goes back.
                if (bookManager.getBookItem().mType != 10) {
                    if (disablePre) {
                        bookManager.jumpPrev(0, 0);
                    } else if (disableNext) {
                        bookManager.jumpNext(0, 0);
                    } else {
                        if (byPage) {
                            // In page mode the target is the current progress plus the step. A
                            // step of -1 from page 12 lands on page 11.
                            bookManager.gotoPage(progress + step);
                        } else {
                            if (step > 0) {
                                bookManager.jumpNext(0, 0);
                            } else if (step < 0) {
                                bookManager.jumpPrev(0, 0);
                            }
                        }
                    }
                } else {
                    if (disableNext) {
                        bookManager.nextChapter();
                    } else if (disablePre) {
                        bookManager.jumpPrev(0, 0);
                    } else {
                        if (byPage) {
                            bookManager.gotoPage(progress + step);
                        } else {
                            if (step > 0) {
                                bookManager.jumpNext(0, 0);
                            } else if (step < 0) {
                                bookManager.jumpPrev(0, 0);
                            }
                        }
                    }
                }
            }
        });
        readMenu.setPreNextClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onSwitchFinished();
                String action = (String) v.getTag();
                if (readMenu != null) {
                    readMenu.setSlideTipViewVisibility(View.GONE);
                }
                // The action comes from the view tag and is matched ignoring case.
                if (action.equalsIgnoreCase("Reset")) {
                    String book = bookManager.getUndoPosition();
                    if (book != null) {
                        bookManager.gotoPosition(book);
                        refreshReadPage(BookBrowserFragment.this);
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                } else if (action.equalsIgnoreCase("Pre")) {
                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "上一章");
                    ReadMenuTracker.trackMenuAction(getBookIdText(), "previous_chapter");
                    bookManager.setUndoPosition(position);
                    // The undo position is stored even when there is no previous chapter and only
                    // the toast is shown.
                    if (bookManager.hasPrevChapter() == false) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookManager.prevChapter();
                        refreshReadPage(BookBrowserFragment.this);
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                } else if (action.equalsIgnoreCase("Next")) {
                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "下一章");
                    ReadMenuTracker.trackMenuAction(getBookIdText(), "next_chapter");
                    bookManager.setUndoPosition(position);
                    ClickStatistics.getInstance().recordClick("CLI_bkmu1001", "ReadMenu");
                    if (bookManager.hasNextChapter() == false) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
                    } else {
                        bookManager.nextChapter();
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The divide-page callback exists only in page mode; percent mode leaves it null. Both a
        // finished divide and a successful navigation report status 99 to the menu.
        if (byPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int status) {
                    readMenu.onChangeDivideStatus(status);
                }

                @Override
                public void onEnd() {
                    readMenu.onChangeDivideStatus(99);
                    onDividePageEnd(BookBrowserFragment.this);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu.onChangeDivideStatus(99);
            }
        };
    }

    public BookBrowserTiming bookBrowserTiming;

    public boolean bookLoaded;

    public String chapJumpSource;

    public boolean chapPackEnabled;

    public boolean syncPromptReady;

    public boolean syncPromptChecked;

    public boolean chapFeePayed;

    public boolean mAutoOpenFlag;

    public NightController mNightController;

    public boolean curStatusIsShown;

    public BookmarkManager bookmarkBar;

    /**
     * -1 until a chapter download records its target chapter.
     */
    public int pendingChapterIndex = -1;

    public boolean isLoadAdFailed;

    /**
     * Runs when the core turns past chapter chapIndex of a serialized epub. If the next chapter's
     * file is already on disk it opens at once. Otherwise the chapter is downloaded behind a
     * cancellable progress dialog, and the book is then reloaded or the chapter opened.
     */
    private void onSerializedEpubJNITurnChap(int epubBookId, int chapIndex) {
        LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapId=" + epubBookId + "chapId=" + chapIndex);
        // The target is always the chapter after the one just finished. With chapIndex 4, the file
        // checked and fetched is chapter 5.
        int nextChapter = chapIndex + 1;
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(epubBookId, nextChapter))) {
            // If the book was never loaded, the whole book is reloaded instead of opening just one
            // chapter.
            if (!bookLoaded) {
                reloadBook();
            } else {
                chapJumpSource = "onSerializedEpubJNITurnChap.isExist";
                openChapter(epubBookId, nextChapter, false);
                refreshChapterFee(nextChapter);
            }
        } else {
            ReportManager.getInstance().begin();
            ReportManager.getInstance().record("chapFee,onSerializedEpubJNITurnChap,bookId=" + epubBookId + ",chapter=" + nextChapter);
            // Remembers which chapter is being fetched, before the download starts.
            pendingChapterIndex = nextChapter;
            LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapFee=false");
            ChapFeeManager.getInstance().downloadChapter(epubBookId, nextChapter, new ChapterFeeCallback() {
                @Override
                public void onTaskFinish(ChapterFeeResult task, boolean success, Object data) {
                    BookBrowserFragment.setPendingTargetPage(BookBrowserFragment.this, -1);
                    APP.hideProgressDialog();
                    boolean exist;
                    if (success) {
                        // A successful task is not enough. The chapter file must also exist on
                        // disk before anything is opened.
                        exist = FILE.isExist(PATH.getSerializedEpubChapPathName(epubBookId, chapIndex + 1));
                        if (exist) {
                            // A non-DRM chapter reloads the whole book. A DRM chapter is opened
                            // directly at chapIndex + 1.
                            if (!BookBrowserFragment.isDrmChapter(BookBrowserFragment.this)) {
                                BookBrowserFragment.callReloadBook(BookBrowserFragment.this);
                            } else {
                                BookBrowserFragment.setChapJumpSource(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
                                BookBrowserFragment.callOpenChapter(BookBrowserFragment.this, epubBookId, chapIndex + 1, false);
                                BookBrowserFragment.this.refreshChapterFee(chapIndex + 1);
                            }
                        }
                    } else {
                        // success is false here, so exist is false and the failure branch below
                        // always runs.
                        exist = success;
                    }
                    if (!exist) {
                        if (!BookBrowserFragment.isDrmChapter(BookBrowserFragment.this)) {
                            // A cancel from the progress dialog sets this flag, so a cancelled
                            // download shows no error. The fragment is still closed.
                            if (!BookBrowserFragment.isChapFeeCanceled(BookBrowserFragment.this)) {
                                String message = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
                                String detail = !success
                                        ? message + ", data=" + (data == null ? "null" : data.toString()) : message;
                                BookBrowserFragment.showBookError(BookBrowserFragment.this, 9, null, detail + "::");
                            }
                            // A failed non-DRM chapter ends the reader.
                            BookBrowserFragment.this.finish();
                        } else {
                            // A failed DRM chapter keeps the reader open. Auto-scroll is stopped
                            // and the core is told the chapter download failed.
                            APP.showToast(BookBrowserFragment.this.getResources()
                                    .getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                        }
                        if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
                                && BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
                            BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
                        }
                    }
                }
            }, false);
            // The dialog is shown after the download is queued. On cancel, the canceled flag is
            // set first so the later failure callback skips the error dialog.
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapFeeManager.ProgressCancelListener() {
                @Override
                public void onCancel(Object data) {
                    BookBrowserFragment.setChapFeeCanceled(BookBrowserFragment.this, true);
                    super.onCancel(data);
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    BookBrowserFragment.setPendingTargetPage(BookBrowserFragment.this, -1);
                }
            }, null);
        }
    }

    public static long getReadStartTime(BookBrowserFragment fragment) {
        return fragment.readStartTime;
    }

    public static void callStartTTS(BookBrowserFragment fragment) {
        fragment.startTTS();
    }

    public static WindowWebView getWebView(BookBrowserFragment fragment) {
        return fragment.webView;
    }

    public static void callCheckBookState(BookBrowserFragment fragment) {
        fragment.checkBookState();
    }

    /**
     * Returns false and leaves the dialog open on a quick repeated click. Otherwise it returns
     * true, even when dialog is null.
     */
    private boolean tryDismissDialog(AlertDialog dialog) {
        if (Util.inQuickClick()) {
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * Offers to jump to the reading position synced from the cloud when it is ahead of the current one.
     */
    private void showSyncProgressDialog() {
        if (layoutCore != null && bookPushController != null) {
            if (syncPromptChecked) {
                return;
            }
            if (isBookType24() && !syncPromptReady) {
                return;
            }
            if (ChapterRecBookManager.getInstance().isBookIdByOpen(getBookKey())) {
                return;
            }
            // Every return above leaves the check open, so a later call can still prompt. From
            // here on, any return uses up the prompt for this cloud position. loadCloudProgress
            // clears the flag again when a new position arrives.
            syncPromptChecked = true;
            if (layoutCore.isTempChapterPosition(bookPushController.position)) {
                return;
            }
            if (!StringUtil.isEmpty(bookPushController.position) && !StringUtil.isEmpty(layoutCore.getPosition())) {
                if (layoutCore.isPositionInCurPage(bookPushController.position)) {
                    return;
                }
                // The prompt appears only when the cloud position is strictly ahead of the current
                // one. An equal or earlier cloud position is ignored.
                if (core.comparePosition(layoutCore.getPosition(), bookPushController.position) >= 0) {
                    return;
                }
                if (GlobalFieldRely.isShowingGlobalDialog) {
                    return;
                }
                TtsManager tts = mTTSControl;
                // This reads as (tts playing) || isFinishing(). The prompt is skipped during TTS
                // playback or while the activity is finishing.
                if (tts != null && tts.getStatus() == TTSStatus.Play || isFinishing()) {
                    return;
                }
                View parent = (View) frameLayout.getParent();
                View decorView = getActivity().getWindow().getDecorView();
                if (decorView != null && decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).getChildCount();
                }
                // The prompt shows only when frameLayout's parent holds at most one child. A
                // parent that is null or not a ViewGroup counts as one child.
                if ((parent != null && parent instanceof ViewGroup ? ((ViewGroup) parent).getChildCount() : 1) <= 1) {
                    WindowControl control = this.mControl;
                    if ((control == null || !control.hasShowWindow()) && bookPushController != null) {
                        String format = getString(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                                ? com.vellelor.iReaderFree.R.string.cloud_load_book_sys_night
                                : com.vellelor.iReaderFree.R.string.cloud_load_book_sys);
                        String date = Util.compareToday(bookPushController.time, System.currentTimeMillis())
                                ? getString(com.vellelor.iReaderFree.R.string.today) : Util.getyyyy_MM_dd(bookPushController.time);
                        if (StringUtil.isEmpty(bookPushController.position)) {
                            return;
                        }
                        String chapterNameByPosition = layoutCore.getChapterNameByPosition(bookPushController.position);
                        LOG.I("LOG", "rsp.mReadpostion:" + bookPushController.position + " chapName:" + chapterNameByPosition);
                        String chapName = StringUtil.isEmpty(chapterNameByPosition)
                                ? APP.getString(com.vellelor.iReaderFree.R.string.chap_name_none) : chapterNameByPosition;
                        // The format arguments go in this order: date ("today" or yyyy_MM_dd),
                        // time, device name, chapter name. An empty device or chapter name is
                        // replaced by a placeholder string.
                        Spanned spanned = Html.fromHtml(String.format(format, date, Util.getHH_mm(bookPushController.time),
                                StringUtil.isEmpty(bookPushController.deviceName)
                                        ? getString(com.vellelor.iReaderFree.R.string.device_none)
                                        : bookPushController.deviceName, chapName));
                        activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object data) {
                                // which == 1 returns early. The cloud position and dialog state
                                // are kept.
                                if (which == 1) {
                                    return;
                                }
                                // which == 11 jumps to the cloud position. A patch page showing at
                                // the current spot is removed first.
                                if (which == 11) {
                                    BookBrowserFragment fragment = BookBrowserFragment.this;
                                    if (fragment.layoutCore != null && BookBrowserFragment.getBookPushController(fragment) != null) {
                                        if (BookBrowserFragment.this.layoutCore.isPatchPageCur()) {
                                            BookBrowserFragment.this.layoutCore.removeCurtPatchPage();
                                        }
                                        BookBrowserFragment target = BookBrowserFragment.this;
                                        target.layoutCore.onGotoPosition(BookBrowserFragment.getBookPushController(target).position);
                                    }
                                }
                                // Every outcome except which == 1 clears the dialog and drops the
                                // cloud position. The prompt cannot return until a new position is
                                // fetched.
                                BookBrowserFragment.clearSyncDialog(BookBrowserFragment.this);
                                if (BookBrowserFragment.getCurrentWindowControl(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.getWindowController(BookBrowserFragment.this).dissmiss(900000003);
                                }
                                BookBrowserFragment.setBookPushController(BookBrowserFragment.this, null);
                            }
                        });
                        ViewGroup defaultContent = DefaultView.getDefaultContent("",
                                new SpannableStringBuilder(spanned));
                        activity.getAlertDialogController()
                                .showDialog(getActivity(), defaultContent,
                                APP.getString(com.vellelor.iReaderFree.R.string.syc_read_progress), false, false);
                        // Set after showing, so this method's own check near the top blocks a
                        // second prompt while one is shown.
                        GlobalFieldRely.isShowingGlobalDialog = true;
                    }
                }
            }
        }
    }

    private boolean handleVideoAdText(JNIMessageStrs strs) {
        if (strs != null) {
            String str1 = strs.str1;
            if (str1 != null) {
                // Only messages whose str1 starts with one of these two prefixes are handled. Any
                // other message returns false and is left for other handlers.
                if (!str1.startsWith("iReaderAdInsertText://") && !strs.str1.startsWith("iReaderAdChapterEndVideo://")) {
                    return false;
                }
                Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                boolean showVideo;
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("transact_command", "get_video_data");
                    bundle.putString("reward_video_position", "VIDEOFREE");
                    bundle.putString("param_video", "param_show_is_video_text");
                    // Asks the ad proxy whether the video text should be shown. Without a proxy
                    // the answer is false.
                    showVideo = (Boolean) proxy.transact(bundle, null).get("param_show_is_video_text");
                } else {
                    showVideo = false;
                }
                if (!showVideo) {
                    TDHelper.onEvent("event_A93");
                    AutoReadConfig.getInstance().showVideoTip(0, false, -1);
                } else {
                    TDHelper.onEvent("event_A91");
                    if (proxy != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "show_video");
                        bundle.putString("reward_video_position", "VIDEOFREE");
                        bundle.putString("param_video_bookid", bookId);
                        proxy.transact(bundle, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... args) {
                                BookBrowserFragment.dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
                            }
                        });
                    }
                }
                // Once the prefix matches, the message counts as handled whether or not a video
                // was offered.
                return true;
            }
        }
        return false;
    }

    private void openReaderSetting() {
        SensorsTracker.trackClick(getBookIdText(), "book", "\u9605\u8bfb\u8bbe\u7f6e", "\u66f4\u591a\u9605\u8bfb\u8bbe\u7f6e");
        ReadEventTracker.onClick(getBookIdText(), "more");
        bookView.requestRender();
        // The settings screen opens 300 ms after the click is tracked and a render is requested.
        // The menu is closed inside the delayed task, right before launch.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.closeMenu();
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                intent.putExtra("bookId", BookBrowserFragment.this.getBookIdText());
                BookController controller = BookBrowserFragment.this.bookManager;
                if (controller != null) {
                    // The conversion flag is only sent when a book controller exists.
                    intent.putExtra("ableFanjianConversion", controller.canFanjianConvert());
                }
                // Request code 17. Result handling must match this code.
                BookBrowserFragment.this.startActivityForResult(intent, 17);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                        com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
            }
        }, 300L);
    }

    /**
     * Returns true only when a video dialog was shown. With checkFreeBook, the dialog is
     * considered only while isTipShown() is true. Without it, only needShow decides.
     */
    private boolean checkTtsVideo(String position, String subPosition, boolean checkFreeBook) {
        LOG.I("GZGZ_VIDEO", "\u67e5tts:isCheckFreeBook=" + checkFreeBook);
        if (checkFreeBook) {
            LOG.I("GZGZ_VIDEO", "\u67e5tts:isFreeBook=" + isTipShown());
            if (isTipShown()) {
                boolean needShow = ChapterFeeHelper.needShow(position, subPosition);
                LOG.I("GZGZ_VIDEO", "\u67e5tts:needShow=" + needShow);
                if (needShow) {
                    dialogHelper.showVideoDialog(position, subPosition, getActivity(), getBookIdText(), new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... args) {
                            // The event is keyed by subPosition when it is non-empty, otherwise by
                            // position.
                            BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                                    TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                        }
                    });
                    return needShow;
                }
            }
        } else {
            boolean needShow = ChapterFeeHelper.needShow(position, subPosition);
            if (needShow) {
                dialogHelper.showVideoDialog(position, subPosition, getActivity(), getBookIdText(), new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... args) {
                        BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                                TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                    }
                });
                return needShow;
            }
        }
        return false;
    }

    /**
     * Starts TTS, or asks to install / update the TTS plugin first.
     */
    private void startTTS() {
        // TTS is refused on a fee page or for books with TTS disabled, each with its own toast.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_tts);
            return;
        }
        BookController controller = bookManager;
        if (controller != null && !controller.isTtsEnabled()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_tts);
            return;
        }
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
        float savedVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginInstaller installer = new TtsPluginInstaller("plugin_tts");
        // An installed plugin older than 2.0 gets the "version too low" path and never reaches the
        // update or play step.
        if (installer.isInstall(0.0, false) && installer.getCurrVersion() < 2.0) {
            mTTSControl.showForceUpdateDialog();
            return;
        }
        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // The update prompt needs three things: a download task for the plugin path, a saved
        // version below the newest, and the installer reporting an update.
        if (task != null && savedVersion < pluginNewestVersion && installer.hasUpdate(pluginNewestVersion)) {
            // The newest version is stored before prompting, so the prompt shows once per newest
            // version. With saved 0.0 (the default) and newest 2.5, it prompts and stores 2.5. The
            // next call plays.
            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) pluginNewestVersion);
            mTTSControl.showHasUpdateDialog();
        } else {
            mTTSControl.installPlugin(false);
        }
    }

    /**
     * Returns the time just stored.
     */
    public static long setReadStartTime(BookBrowserFragment fragment, long time) {
        fragment.readStartTime = time;
        return time;
    }

    public static String callGetBookKey(BookBrowserFragment fragment) {
        return fragment.getBookKey();
    }

    public static void callUpdatePageState(BookBrowserFragment fragment) {
        fragment.updatePageState();
    }

    public static String callGetThemeTag(BookBrowserFragment fragment, int type, boolean flag, String tag) {
        return fragment.getThemeTag(type, flag, tag);
    }

    public static void callUpdateFont(BookBrowserFragment fragment, String font) {
        fragment.updateFont(font);
    }

    private void loadCloudProgress() {
        IdeaManager.getInstance().fetchReadProgress(layoutCore, bookManager.getBook().mID, new BookmarkCallback() {
            @Override
            public void onFinish(ArrayList list) {
                // The bookmark refresh is posted to the fragment handler and runs whether or not
                // any progress came back.
                BookBrowserFragment.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            if (fragment.bookManager != null) {
                                BookBrowserFragment.getHighLighter(fragment).setBookMarks(BookBrowserFragment.this.bookManager.getBookmarks());
                                BookBrowserFragment.this.layoutCore.onRefreshPage(false);
                            }
                        }
                    }
                });
                // A null list counts as empty. Only the first entry is used as the cloud position.
                int count = list == null ? 0 : list.size();
                BookBrowserFragment fragment = BookBrowserFragment.this;
                if (fragment.layoutCore != null && fragment.bookManager != null && count > 0) {
                    BookBrowserFragment.setBookPushController(fragment, (PlayerHelper) list.get(0));
                    // Clearing the flag lets showSyncProgressDialog prompt again for the newly
                    // fetched position.
                    BookBrowserFragment.setSyncPromptChecked(BookBrowserFragment.this, false);
                    if (BookBrowserFragment.this.getHandler() != null) {
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(2006);
                    }
                }
            }

            @Override
            public void onError(int code) {}
        });
    }

    private void downloadChapPack() {
        if (isBookType24() && chapPackEnabled && bookManager != null) {
            String fullKey = BookKeyUtil.getFullDownloadKey(getBookIdText());
            // No pack is requested while a full-book or chapter-pack task for this book is already
            // queued.
            if (ChapPackDownloader.getInstance().getTask(fullKey) != null) {
                return;
            }
            String packKey = BookKeyUtil.getChapPackKey(getBookIdText());
            if (ChapPackDownloader.getInstance().getTask(packKey) != null) {
                return;
            }
            int index;
            // Scans forward from the current chapter and stops at the first chapter where
            // isChapterPaid is true, or at getChapterCount(). bookManager must be a
            // PagingController here, or the cast throws.
            for (index = bookManager.getCurChapterIndex(); index < bookManager.getChapterCount()
                    && !((PagingController) bookManager).isChapterPaid(index); index++) {}
            // The pack starts one past the stop point. With current chapter 3 and chapter 5 the
            // first paid one, startIndex is 6. If none is paid and the count is 10, startIndex is
            // 11.
            index++;
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = getBookIdInt();
            info.bookName = getBookName();
            info.startIndex = index;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdText());
            ChapFeeManager.getInstance().downloadChapPack(1, url, info, getChapPackFeeListener(), getChapPackPayListener());
        }
    }

    private void insertAdItem() {
        // Inserts exactly one freshly built ad item into the current page.
        JNIAdItem[] items = {buildAdItem()};
        layoutCore.insertAdItemInCurtPage(items);
    }

    private void destroyAdItem(IAdView view, int itemId) {
        Bundle bundle = buildAdBundle();
        // The item id is added to the common ad bundle before the destroy call.
        bundle.putInt("param_jni_ad_item_id", itemId);
        AdUtil.jNIAdItemDestroy(view, bundle);
    }

    private void refreshAfterFontSwitch(String font) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the fragment is no longer attached by the time the post runs.
                if (BookBrowserFragment.this.getActivity() != null) {
                    // Steps run in order: font, menu, page, background. An exception stops the
                    // remaining steps and is only logged.
                    try {
                        BookBrowserFragment.refreshReadFont(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadMenu(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadPage(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadBackground(BookBrowserFragment.this);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        });
    }

    /**
     * Same rule as checkTtsVideo with checkFreeBook true, but no activity is passed and nothing is
     * returned.
     */
    private void checkVideoDialog(String position, String subPosition) {
        if (isTipShown() && ChapterFeeHelper.needShow(position, subPosition)) {
            dialogHelper.showVideo(position, subPosition, getBookIdText(), new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... args) {
                    BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                            TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                }
            });
        }
    }

    public void startReadTimer() {
        if (readTimer != null) {
            // Counts as a recent start only when the last start was strictly between 0 and 2000 ms
            // ago (2 * 1000). A clock that moved backwards gives a negative gap, so it never
            // counts as recent. The restart is skipped only when both this holds and the timer is
            // already running.
            boolean stopLessThanOneMinite = System.currentTimeMillis() - lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime < 2 * 1000 ? true : false;
            boolean state = readTimer.isRunning();
            if (state && stopLessThanOneMinite) {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            readTimer.setBookId(getBookIdText()).setSource(bookSourceTag).setChapterId(String.valueOf(getCurrentChapterId())).setBookSrc(bookManager.getBookItem().mBookSrc);

            readTimer.start();
            // Removing any pending 210001 before posting a new one keeps at most one in the queue.
            // Each start pushes the next tick to a full 60000 ms (one minute) after the latest
            // start.
            APP.removeMessage(210001);
            Message msg = Message.obtain();
            msg.what = 210001;
            APP.sendMessageDelay(msg, 60000L);
        }
    }

    public static long getLastChapterTime(BookBrowserFragment fragment) {
        return fragment.lastChapterTime;
    }

    public static boolean callCheckShowVideo(BookBrowserFragment fragment, String position, String subPosition) {
        return fragment.checkShowVideo(position, subPosition);
    }

    public static void callOnChapterEvent(BookBrowserFragment fragment, ChapterEvent event) {
        fragment.onChapterEvent(event);
    }

    public static void callUpdateAdState(BookBrowserFragment fragment) {
        fragment.updateAdState();
    }

    public static void callUpdateToolbar(BookBrowserFragment fragment) {
        fragment.updateToolbar();
    }

    public boolean needRefresh;

    public boolean flagZ2;

    public boolean isMenuOpenFlag2;

    public Rect adPadding;

    public ProgressTask adHideRunnable;

    private void clearHighlight() {
        // The highlight is dropped before exiting highlight mode.
        bookHighLight = null;
        exitHighlightMode(true);
    }

    /**
     * Only book type 24 with a ChapPackFeeInfo payload is handled; any other message is ignored.
     */
    private void handleChapterBuyResult(Message msg) {
        if (isBookType24() && msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo tag = (ChapPackFeeInfo) msg.obj;
            // A start index beyond the end index counts as a failed purchase: show the failure
            // toast and, if the catalog reaches the start chapter, close window 900000008 and open
            // the fee screen.
            if (tag.startIndex > tag.endIndex) {
                String defaultMsg = APP.getResources().getString(com.vellelor.iReaderFree.R.string.chap_download_buy_fail);
                APP.showToast(defaultMsg);

                int count = layoutCore.getCatalogCount();
                if (count > 0 && tag.startIndex <= count) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeActivity(0, true);
                }
                return;
            }

            boolean openFee = false;
            if (!StringUtil.isEmpty(tag.assetInfo)) {
                try {
                    // assetInfo 为 "起始章-结束章" 以逗号分隔的列表
                    boolean needBuy = false;
                    // Each range is "start-end" in 1-based chapter numbers; entries that do not
                    // split into exactly two parts are skipped.
                    String[] assetRanges = tag.assetInfo.split(",");
                    for (String range : assetRanges) {
                        String[] bounds = range.split("-");
                        if (bounds.length == 2) {
                            int end = Integer.parseInt(bounds[1].trim());
                            // Ranges that end before the requested start are skipped. For example,
                            // with "3-5,8-10" and startIndex 4, chapters 4..5 and 8..10 are
                            // checked, i.e. indices 3, 4, 7, 8 and 9.
                            if (end >= tag.startIndex) {
                                int start = Integer.parseInt(bounds[0].trim());
                                if (start <= end) {
                                    int beginIndex = Math.max(start, tag.startIndex);
                                    for (int i = beginIndex; i <= end; i++) {
                                        // Chapter numbers are 1-based here, so i - 1 is the index
                                        // passed to isChapterNeedBuy.
                                        if (((ChapterBookController) bookManager).isChapterNeedBuy(i - 1)) {
                                            needBuy = true;
                                            break;
                                        }
                                    }
                                }
                                if (needBuy) {
                                    break;
                                }
                            }
                        }
                    }
                    // The fee screen opens only when no chapter in the listed ranges still needs
                    // buying; otherwise the pack fee dialog is shown.
                    openFee = !needBuy;
                } catch (Exception ignored) {
                    // A bad number or a controller that is not a ChapterBookController ends up
                    // here and falls back to the pack fee dialog.
                    openFee = false;
                }
            }

            // An empty assetInfo leaves openFee false, so the pack fee dialog is shown.
            if (openFee) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                startFeeActivity(0, true);
                return;
            }
            app.epub.ChapterFeeManager.getInstance().showChapterPackFee(1, "", tag, getFragmentPresenter(), getChapPackPayListener());
        }
    }

    private final void setVisibleRect(int left, int top, int right, int bottom) {
        // The rect is allocated on first use and reused after that.
        if (visibleRect == null) visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    private void showReadPageAd(IAdView view, int id) {
        Bundle params = buildAdBundle();
        params.putInt("param_jni_ad_item_id", id);
        AdUtil.showReadPageAd(view, params);
    }

    private void releasePopup() {
        if (bookPayHelper != null) bookPayHelper.release();
        bookPayHelper = null;
    }

    private void releaseTts() {
        // The panel is dismissed only while it is showing, but the reference is always cleared.
        if (bookKeyHandler != null && bookKeyHandler.isShowing()) {
            bookKeyHandler.dismiss();
        }
        bookKeyHandler = null;
    }

    private void closeBookInfo() {
        BookItem item = null;
        if (bookManager != null) item = bookManager.getBookItem();
        // Read state is saved even when there is no book item; the caches are cleared only for a
        // known book id.
        BookController.saveReadState(item, true);
        if (item != null) {
            chapdownload.ChapterCacheManager.getInstance().reset();
            yb.BookBrowserPresenter.readOrderCache.clear();
        }
        exitReader();
    }

    private boolean checkChapterAndRetry(final int _adType) {
        boolean result = false;

        // The retry is posted only when canShowAd(false) is false; the return value also becomes
        // true when the overlay flag is set.
        boolean isAutoOrder = canShowAd(false);
        if (!isAutoOrder) {
            // The page ad is shown again after 300 ms, with the ad type captured in the final
            // parameter.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AutoReadConfig.getInstance().showPageAd(0, false, _adType);
                }
            }, 300L);
        }
        if (isAutoOrder || getOverlayFlag()) {
            result = true;
        }
        return result;
    }

    private boolean needsDownChap() {
        // While the tip is shown the answer comes from Util; otherwise a serialized epub that is
        // not ready always counts as needing download.
        if (isTipShown()) {
            return Util.hasNeedDownChap(bookManager);
        } else if (!isSerializedEpubReady()) {
            return true;
        }
        return false;
    }

    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            // The pending off-screen runnable is removed so it cannot switch the screen off after
            // it has just been forced on.
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
        hideAudioLayout();
    }

    private void openReadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            APP.showToast("书籍打开失败");
            return;
        }

        // Only gotoRead links are opened in the reader; any other URL, or one that fails to parse,
        // goes to the plugin URL opener.
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(url);
                String bookIdCode = uri.getQueryParameter("bookId");
                final String encStr = uri.getQueryParameter("encStr");
                final String previousPage = uri.getQueryParameter("previous_page");

                // When the reader cannot be opened, the book's online detail page is opened
                // instead, keeping previous_page when present.
                if (!PluginRely.canOpenBookBroswer()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(URL.URL_BOOK_ONLINE_DETAIL1);
                    sb.append(bookIdCode);
                    if (!TextUtils.isEmpty(previousPage)) {
                        sb.append("&previous_page=").append(previousPage);
                    }
                    PluginManager2.openUrl(getActivity(), sb.toString(), null, -1, true);
                } else {
                    final String bookId = bookIdCode;
                    autoOpenFlag = false;

                    // This reader is finished first, and the new book opens 100 ms later on the
                    // application handler rather than on this finishing fragment.
                    finish();
                    Util.overridePendingTransition(APP.getCurrActivity(), com.vellelor.iReaderFree.R.anim.anim_none,
                            com.vellelor.iReaderFree.R.anim.anim_exit_read_fade);

                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            router.PluginRouter.openBook(bookId, encStr, previousPage);
                        }
                    }, 100L);
                }
            } catch (Exception e) {
                PluginManager2.openUrl(getActivity(), url, null, -1, true);
            }
        } else {
            PluginManager2.openUrl(getActivity(), url, null, -1, true);
        }
    }

    private void showEndAd() {
        // defaultAdId acts as a once-flag: after the end ad is shown it equals DEFAULT_PAGE_TYPE
        // and later calls return here, until resetBottomLayout hides it.
        if (defaultAdId == DEFAULT_PAGE_TYPE) return;

        if (contentContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            if (params != null)
                params.bottomMargin = (int) getResources().getDimension(com.vellelor.iReaderFree.R.dimen.read_end_ad_height);
            contentContainer.setLayoutParams(params);
        }
        readEndAdContainer.setVisibility(View.VISIBLE);
        defaultAdId = DEFAULT_PAGE_TYPE;
        bottomAdState = BOTTOM_DEFAULT;
    }

    private void syncBookmarks(ArrayList<BookMark> bookmarks) {

        // Books of type 3 and 4 are not synced.
        if (bookManager.getBookItem().mType == 3 ||
                bookManager.getBookItem().mType == 4) {
            return;
        }
        String bookId = BookIdUtil.getBookKey(bookManager.getBookItem());

        if (StringUtil.isBlank(bookId)) return;
        ArrayList<String> positionList = new ArrayList<>();
        // A null bookmark list submits an empty position list for the book.
        int count = bookmarks == null ? 0 : bookmarks.size();
        for (int i = 0; i < count; i++) {
            positionList.add(BookIdUtil.buildPositionKey(bookId, bookmarks.get(i).mPositon));
        }
        IdeaManager.getInstance().submitPositions(1, bookId, positionList);
    }

    private boolean isAutoScrolling() {
        return autoScroller != null && autoScroller.isAutoScrolling();
    }

    private final void showSelectionPopup(JNIMessageStrs info, Rect rect) {
        bookPayHelper = new SelectionPopup(getActivity(), frameLayout, bookManager);
        bookPayHelper.setOnDismissListener(new SelectionPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the field is reset to null, so releasePopup finds no popup left to
                // release.
                BookBrowserFragment.setBookPayHelper(BookBrowserFragment.this, null);
            }

            @Override
            public void onShow() {

            }
        });
        bookPayHelper.show(info.str1);
    }

    private void handleDrmError(final DrmResultInfo info) {
        APP.hideProgressDialog();
        // Chapter-fee books do not show the DRM dialog; they request the chapter fee and retry
        // once it is paid.
        if (isBookType24() && !books.BookStatus.isFreeBook(info.bookId)) {
            FeeCallback cb = new FeeCallback() {
                @Override
                public void onResult(FeeRequest msgStrs, boolean success, Object tag2) {
                    APP.hideProgressDialog();
                    if (success) {
                        // After payment, a known book item reapplies the read state at the failed
                        // chapter and returns; otherwise the chapter is loaded directly.
                        boolean needsLoad = isDrmChapter(BookBrowserFragment.this);
                        if (needsLoad) {
                            BookController tmp = bookManager;
                            if (tmp != null && tmp.getBookItem() != null) {
                                applyReadState(BookBrowserFragment.this, bookManager.getBookItem().mBookID, info.chapterId, true);
                                return;
                            }
                            setChapterId(BookBrowserFragment.this, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            loadDrmChapter(BookBrowserFragment.this, info.bookId, info.chapterId, false);
                            BookBrowserFragment.this.refreshChapterFee(info.chapterId);
                        } else {
                            invokeDrmRetry(BookBrowserFragment.this);
                        }
                    } else {
                        // On a failed payment, auto scroll is stopped and the layout core is told
                        // the chapter download failed, so it does not keep waiting.
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };


            ReportManager.getInstance().record("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + info.bookId + ",chapter=" + info.chapterId);
            app.epub.ChapterFeeManager.getInstance().requestChapterFee(info.bookId, info.chapterId, cb, false);
        } else {
            String msg = info.msg;
            if (StringUtil.isEmpty(msg)) {
                msg = getString(com.vellelor.iReaderFree.R.string.tip_openbook_fail_drm_usr_invalid);
            }

            ActivityBase abase = (ActivityBase) getActivity();
            abase.getAlertDialogController().setListenerResult(new DrmErrorListener(this, info));
            String canelStr = getString(com.vellelor.iReaderFree.R.string.btn_cancel);
            String otherStr = "";
            String okStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_positive);
            // Reset first so that only status 3, the single-button dialog, leaves this flag set.
            flagZ2 = false;
            // 状态为 3 时只显示一个确定按钮
            if (1 == info.mStatus) {
                otherStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_neutral);
            } else if (3 == info.mStatus) {
                canelStr = "";
                okStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_single_btn);
                flagZ2 = true;
            } else {
                if (!isBookOpenTracked) {
                    bookManager.getBookItem().isMagazine();
                }
            }

            Map<String, String> attach = new ArrayMap<>();
            attach.put("page_type", "reading");
            attach.put("page_key", getBookIdText());
            attach.put("page_name", getBookName());
            attach.put("cli_res_type", "expose");
            attach.put("cli_res_id", String.valueOf(info.msgType));
            attach.put("cli_res_name", "drm弹窗");
            // The exposure event is sent before the dialog is shown, using msgType as the resource
            // id.
            BEvent.showEvent(attach, true, null);

            // 显示错误alert
            abase.getAlertDialogController().showDialog(abase, msg, getString(com.vellelor.iReaderFree.R.string.ask_tital),
                    canelStr, otherStr, okStr, true, false);
            // Set after showDialog so the global flag matches a dialog that is actually on screen.
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    private void postAdHide(Integer aType) {
        autoOpenFlag = false;
        // The shared runnable gets the book id just before it is posted for 50 ms later.
        adHideRunnable.setData(aType);
        IreaderApplication.getInstance().getHandler().postDelayed(adHideRunnable, 50L);
    }

    private void showInsertAd(IAdView view, int id, boolean isSamePage) {
        Bundle params = buildAdBundle();
        params.putInt("param_jni_ad_item_id", id);
        // Unlike showReadPageAd, this also tells the ad whether it goes into the current page.
        params.putBoolean("is_insert_ad_item_in_curt_page", isSamePage);
        AdUtil.showReadPageAd(view, params);
    }

    private void quitAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(com.vellelor.iReaderFree.R.string.auto_read_quit);

        mControl.dissmiss(900000001);

        activity.offScreenOn();
        try {
            ArrayMap<String, String> mTagArgMap = new ArrayMap<>();
            mTagArgMap.put("tg", String.valueOf(0));
            // The speed is reported inverted: a speed of 30 is sent as 71.
            mTagArgMap.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", mTagArgMap);
        } catch (Exception e) {
        }

        // The navigation bar is closed 300 ms later on the fragment handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
        updateChapterState(true);
    }

    private void openGiftPage() {
        Bundle args = new Bundle();
        // Arguments are filled only when a book is loaded; the gift page is still opened with an
        // empty bundle otherwise.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem() != null) {
            args.putString("id", String.valueOf(bookManager.getBookItem().mBookID));
            args.putInt("chapterId", bookManager.getCurrentChapterId());
            args.putInt("fromType", 2);
            args.putString("name", bookManager.getBookItem().mName);
            eventlog.BookEventLog.logGiftPage(String.valueOf(bookManager.getBookItem().mBookID), bookManager.getBookItem().mName);
        }
        if (getActivity() != null) {
            PluginManager2.startPluginFragment(true, getActivity(),
                    PluginManager2.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", args, 8457, true);
        }
    }

    private boolean hasNoAdInCurtPage() {
        int index = 0;
        JNIAdItem[] adList = this.layoutCore.getCurtPageAdList();
        // Returns false as soon as an ad with id 1011 is on the current page; an empty or missing
        // list returns true.
        if (!Util.isEmpty(adList)) {
            while (index < adList.length) {
                if (adList[index].adId == 1011) {
                    return false;
                }

                ++index;
            }
        }

        return true;
    }

    private void applyReadModeConfig() {
        if (this.layoutCore != null) {
            // Auto scroll is stopped before the orientation or page effect changes.
            this.layoutCore.onStopAutoScroll();
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            // In multi-window mode the method returns here, so the page effect below is also left
            // unchanged.
            if (APP.isInMultiWindowMode) {
                return;
            }

            if (!bookManager.isFixedLayout()) {
                // The current orientation is handed to the config changer before the activity is
                // forced to orientation 0, which is landscape; fixed-layout books keep their
                // orientation.
                this.configChanger.screenDirectionTo(this.activity.getRequestedOrientation());
                this.activity.setRequestedOrientation(0);
            }

            this.updateChapterState(true);
        }

        // 滚动翻页时改为仿真翻页模式
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == Integer.parseInt(APP.getString(com.vellelor.iReaderFree.R.string.pageturn_effect_scroll_value))) {
            this.configChanger.readModeTo(Config_Read.ReadMode.Read);
            this.configChanger.turnBookEffectTo(Integer.parseInt(APP.getString(com.vellelor.iReaderFree.R.string.pageturn_effect_page_value)), bookManager.isFixedLayout());
            this.updateChapterState(false);
        }
    }

    private void exitReader() {
        beforeExitReader();
        APP.clearBookStatus();
        try {
            ArrayMap<String, String> tag = new ArrayMap<String, String>();
            String mBIDs = String.valueOf(bookManager.getBookItem().mBookID);
            // For resource type 1 the resource id is reported as bid and the book id as cid;
            // otherwise cid is the chapter index of the current position.
            if (bookManager.getBookItem().mResourceType == 1) {
                tag.put("bid", String.valueOf(bookManager.getBookItem().mResourceId));
                tag.put("cid", mBIDs);
            } else {
                tag.put("bid", mBIDs);
                // The position must be read here, before layoutCore.close() runs further down.
                tag.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", tag);

            if (ExperienceOpenBookManager.getInstance().isExperienceMode()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), bookManager.getBookItem(), fromNewShelf);
            }

            finishing = false;
            autoOpenFlag = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (bookManager != null) {
                bookManager.setReadPercent(0.0F, 0.0F);
                this.layoutCore.cancelOpen();
                // Notes are flushed before they are released so pending edits are written first.
                if (bookManager instanceof EditableReadingBook) {
                    ((EditableReadingBook) bookManager).flushNotes();
                    ((EditableReadingBook) bookManager).releaseNotes();
                }
            }
            if (this.highLighter != null) {
                this.highLighter.recycle();
            }

            if (this.layoutCore != null) {
                this.layoutCore.close();
            }
            // The result code 4 with isOverStatus is set only when neither flagP nor flagC is set.
            if (!flagP && !flagC) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookInvalid());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                flagP = false;
            }
            BookItem bookItem = bookManager.getBookItem();

            IdeaManager.getInstance().closeBook(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            RecentBookChecker.getInstance().onBookClosed(bookItem.mFile);
            if (this.adHelper != null) {
                adHelper.release();
            }

            if (APP.mBookShelfHandler != null) {
                ShelfDecorationHolder handlerInfo = new ShelfDecorationHolder();
                handlerInfo.resourceType = bookItem.mResourceType;
                handlerInfo.filePath = bookItem.mFile;
                handlerInfo.coverPath = bookItem.mCoverPath;
                handlerInfo.type = bookItem.mType;
                handlerInfo.name = bookItem.mName;
                handlerInfo.bookId = bookItem.mBookID;
                handlerInfo.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = handlerInfo;
                APP.mBookShelfHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        yc.ReadSession.end();

        n7.BookCloseNotifier.onClose(getBookIdInt());
        app.epub.ReadFeeState.clear();
        getActivity().finish();
        Util.overridePendingTransition(getActivity(), 0, com.vellelor.iReaderFree.R.anim.anim_book_read_out);
    }

    /**
     * These static helpers expose private members and methods; several return the same mControl,
     * and the setters return the value they assign.
     */
    public static void invokeCloseBookInfo(BookBrowserFragment object) {
        object.closeBookInfo();
    }

    public static void invokeFetchPageContent(BookBrowserFragment object) {
        object.fetchPageContent();
    }

    public static WindowControl getControlForCatalog(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowBase setBaseWindow(BookBrowserFragment object, WindowBase window) {
        object.mBaseWindow = window;
        return window;
    }

    public static void invokeHideTutorialTips(BookBrowserFragment object) {
        object.hideTutorialTips();
    }

    public static boolean setNeedRefresh(BookBrowserFragment object, boolean flag) {
        object.needRefresh = flag;
        return flag;
    }

    public static boolean getSyncFlag(BookBrowserFragment object) {
        return object.hasDownloadMark;
    }

    public static WindowControl obtainWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static void invokeOpenGiftPage(BookBrowserFragment object) {
        object.openGiftPage();
    }

    public static WindowControl fetchWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static void invokeApplyHighlightColor(BookBrowserFragment object, int color, boolean addToNote) {
        object.applyHighlightColor(color, addToNote);
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment object) {
        return object.actionReceiver;
    }

    public static boolean setSyncing(BookBrowserFragment obj, boolean flag) {
        obj.hasDownloadMark = flag;
        return flag;
    }

    public static WindowControl currentWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowBase setBrightnessWindow(BookBrowserFragment object, WindowBase window) {
        object.brightnessWindow = window;
        return window;
    }

    public static BookHighLight getBookHighLight(BookBrowserFragment object) {
        return object.bookHighLight;
    }

    public static boolean setMenuOpenFlag2(BookBrowserFragment obj, boolean flag) {
        obj.isMenuOpenFlag2 = flag;
        return flag;
    }

    public static void invokeExitReader(BookBrowserFragment object) {
        object.exitReader();
    }

    public static WindowControl getMControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public WindowBase bottomWindow;

    public RecommendBookBean recommendBook;

    public boolean isFromFocusRead;

    public int bookIndex = -1;

    public int bottomAdState = BookBrowserFragment.BOTTOM_DEFAULT;

    public boolean showingChapFee;

    public boolean isDcbyBook;

    public boolean autoDownloadFlag;

    public CPTCommentLayout.OnChapterCommentClickListener commentClickListener;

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

        adjustStyle.setListenerStyleItem(new com.torbedor.iReader.ui.extension.view.listener.StyleItemListener() {
            @Override
            public void onStyleChanged(com.torbedor.iReader.read.Config.ReadStyleItem styleItem, int itemId) {
                if (styleItem == null) {
                    return;
                }
                // Only item id 2 with a style other than "theme_user" switches both the style and
                // its matching layout. Other non-null items are still reported as handled.
                if (itemId == 2 && !styleItem.themeKey.equalsIgnoreCase("theme_user")) {
                    configChanger.styleTo(styleItem.themeKey);
                    com.torbedor.iReader.read.Config.ReadStyleItem layoutItem = adjustStyle.getStyle2Layout(styleItem.themeKey);
                    configChanger.layoutTo(layoutItem.themeKey, 0, isBookReady());

                    ArrayMap<String, String> m = new ArrayMap<>();
                    m.put("val", styleItem.themeKey);
                    BEvent.event("bkmu0604", m);
                }
                return;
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
        defaultAdId = DEFAULT_CHAPTER_INDEX;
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

    public BookController mBookManager;

    public ReadGoldTask mReadGoldTask;

    public boolean mTaskTipShown;

    public GuideHelper mGuideHelper;

    public ReadRewardTask mReadRewardTask;

    // 图片查看
    public GalleryManager mGalleryManager;

    public boolean mIsExiting;

    public boolean mBookOpenEventSent;

    public IAdView mPageAdView;

    public boolean mOpenPending;

    public boolean mOpenRetry;

    public HighLighter m_highlighter;

    public int mGotoChapterPosition;

    public IAdView mChapterEndAdView;

    public boolean mShowAdPage;

    public ReadMenu_Bar readMenu;

    public boolean mMenuShowing;

    public TTSController mTtsController;

    public int mScreenOrientation;

    public MagazineHelper mMagazineHelper;

    public IdeaManager mIdeaManager;

    /** Reward-guide state of the top menu's "more" popup (MenuBarListener cases 4 and 41). */
    public com.torbedor.iReader.read.ui.manager.GiftRewardsManager giftRewardsManager = new com.torbedor.iReader.read.ui.manager.GiftRewardsManager();

    public ChapterEndPanel mChapterEndPanel;

    public boolean mIsNightMode;

    public ReadDecorator mReadDecorator;

    public boolean mHasMagazineRecord;

    public CountDownTimer mCountDownTimer;

    public int mPendingChapIndex;

    public BaseAnimProgressLayout mGoldProgressLayout;

    public AutoScroller mAutoScroller;

    public DictQueryHelper mDictQueryHelper;

    public boolean mIsReading;

    public boolean mRecBookAdInserted;

    public boolean mIsResumed;

    public IdeaBubble mIdeaBubble;

    public AbsWindow mBookmarkWindow;

    public ChapterEditDialog mChapterEditDialog;

    public WindowBase mFontWindow;

    public AbsWindow mColorsWindow;

    public WindowBase mBottomOverflowWindow;

    public AbsWindow mAutobuyWindow;

    public WindowCustomBackgroundTheme mThemeWindow;

    public WindowBase mSettingWindow;

    public BookBrowserTiming mReadTiming;

    public BookDownloader mBookDownloader;

    public BookBrowserTiming mTtsTiming;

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
            layoutCore.setCatalogStatus(mBookManager.isCompleted());
            if (mBookManager.getBookItem() != null) {
                mBookManager.getBookItem().mBookOverStatus = mBookManager.isCompleted() ? 1 : 0;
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
        mIdeaManager.loadChapter(chapterId, chapterInfo);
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
        galleryManager = mGalleryManager;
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
        refreshReadLayout(this);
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

    public boolean deleteDialogShown;

    /**
     * 显示删除内容对话框
     */
    public void showDeleteContentDialog() {
        if (deleteDialogShown)
            return;

        // The dialog shows only while this per-book flag is set. Confirming, or cancelling with
        // the box checked, removes it.
        if (!SettingsStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(),
                false)) {
            return;
        }

        // The dialog controller comes from ActivityBase, so any other host activity is skipped.
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }

        // The flag is set before showing, so later calls return early. Only unfinished serialized
        // books get the dialog.
        if (bookManager instanceof SerializedEpubController && !bookManager.isCompleted()) {
            deleteDialogShown = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup contentView = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(contentView);
            TextView textView = contentView.findViewById(R.id.delete_content_show);
            textView.setText(R.string.read_chap_error_delete_content);
            final CheckBox checkBox = contentView.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so checked here means it
                    // was just checked.
                    if (checkBox.isChecked()) {
                        reportDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            contentView.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Here the state is read before toggling, so unchecked means it is about to
                    // become checked. Both paths report "unshow" only on the change to checked.
                    if (!checkBox.isChecked()) {
                        reportDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object msg) {
                    // Value 1 returns without clearing the flag or reporting. Value 11 is the
                    // confirm path, and any other value is handled as cancel.
                    if (which == 1) {
                        return;
                    }
                    if (which == 11) {
                        finish();

                        File file = new File(PATH.getSerializedEpubBookDir(getBookId2()));
                        if (file.isDirectory()) {
                            File[] zycpList = file.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    // Only files ending in ".zycp" are deleted. Other files in the
                                    // book directory stay.
                                    if (!TextUtils.isEmpty(name) && name.endsWith(".zycp")) {
                                        return true;
                                    }
                                    return false;
                                }
                            });


                            for (File file2 : zycpList) {
                                file2.delete();

                                if (file.isFile() && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        // On confirm the flag is always cleared, whatever the checkbox state.
                        SettingsStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());

                        reportDeleteDialogEvent(BookBrowserFragment.this, "confirm");
                    } else {
                        if (checkBox.isChecked()) {
                            SettingsStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                        }
                        reportDeleteDialogEvent(BookBrowserFragment.this, "cancel");
                    }
                }
            });
            alertDialogController.showDialogSingle(getActivity(), contentView,
                    APP.getString(R.string.ask_tital),
                    APP.getString(R.string.btn_cancel),
                    "",
                    APP.getString(R.string.btn_ok),
                    false, true);
            // This is set only after the dialog is requested, and only on this path.
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    /**
     * 获取真实章节ID
     */
    public int getRealChapterId() {
        if (bookManager != null) {
            // Returns 0 when there is no controller or no current chapter.
            return bookManager.getCurrentChapter() != null ? bookManager.getCurrentChapter().mRealChapId : 0;
        }
        return 0;
    }

    /**
     * 获取下载进度监听器
     */
    public ChapDownloadData.DownloadProgressListener getChapDownloadData() {
        // The catalog window's listener takes precedence. The fragment's own is used only when
        // there is no catalog window.
        if (catalogWindow != null) {
            return catalogWindow.getDownloadProgressListener();
        }

        return getDownloadProgressListener();
    }

    public void showUpdateTtsDialog() {
        APP.showDialog_custom(getString(R.string.ask_tital), getString(R.string.dict_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object msg) {
                        // Value 1 does nothing, 11 opens the dictionary plugin, and other values
                        // fall through with no action.
                        if (which == 1) {
                            return;
                        }
                        if (which == 11) {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true, null);
    }

    /**
     * 获取章节信息
     */
    public ChapterInfo getChapterInfo() {
        if (catalogWindow != null) {
            return catalogWindow.getChapterInfo();
        }
        return null;
    }

    /**
     * 检查是否要显示阅读页广告
     */
    public boolean shouldShowReadPageAd() {
        // 先按广告视图和广告参数判断，再将结果交给外层判断
        return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(chapterEndAdView, buildAdBundle()));
    }

    public void checkAutoScrollTip() {
        int appVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int num = SPHelperTemp.getInstance().getInt("AutoScrollNum", appVersion);
        // The stored count defaults to the app version, so the tip shows on three calls per
        // version. With version 700, counts 700, 701 and 702 show it and 703 stops it. A count
        // left from an older version is below the range and never shows. A non-numeric version
        // string throws here.
        if (num >= appVersion && num < appVersion + 3) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", num + 1);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 获取书籍ID字符串用于显示
     */
    public String getBookIdForDisplay() {
        String idText = getBookIdText();
        // A "0" id text falls back to the bookId field.
        return "0".equals(idText) ? bookId : idText;
    }

    public boolean mIsStopped;

    public String mBookPath;

    public String mBookName;

    public SystemBarTintManager systemBarTintManager;

    public String mChapterName;

    public boolean mIsFirstShow;

    public boolean mIsGuideShowing;

    public boolean mIsMenuShowing;

    public boolean mIsScreenOn;

    public boolean mIsTtsRunning;

    public IAdView mBottomAdView;

    public boolean mIsAutoScroll;

    public boolean mIsLoaded;

    public IAdView mInsertAdView;

    public String mBookKey;

    public ReadViewHelper mReadViewHelper;

    public ChapterHelper mChapterHelper;

    public boolean mIsFromShelf;

    public AdHelper mAdHelper;

    public PageHelper mPageHelper;

    public ViewHighLight viewHighLight;

    public long mOpenTime;

    public long mReadStartTime;

    public boolean mIsOnline;

    public String mFromPage;

    public String mSourceType;

    public boolean mIsEnterAnimEnd;

    public WindowBase mMenuWindow;

    public WindowBase mPopupWindow;

    public WindowCustomBackgroundTheme customBackgroundThemeWindow;

    public long mLastReadTime;

    public int mChapterIndex = -1;

    public int mPageIndex = -1;

    public boolean mIsRefreshing = false;

    public boolean mIsFirstResume = true;

    public boolean mIsTouching = false;

    public boolean mIsShowGuide = true;

    public boolean mIsClosing = false;

    public String mPageKey = "";

    public ArrayMap<String, String> mExtraParams = new ArrayMap<>();

    public boolean mIsAudioShown = false;

    public int mTurnMode = 1;

    public int mLastChapterId = -1;

    public void openReadMenu() {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        if (guideHelper != null && guideHelper.isShowing()) {
            return;
        }

        //评论等引导
        frameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide needs a book id other than 0 and a current page that accepts ideas.
                if (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID == 0)
                    return;
                //判断当前有没有修改权限
                if (!layoutCore.isCurtPageSupportWriteIdea())
                    return;

                // The guide is shown only if ConsentChecker allows this key.
                if (!ConsentChecker.check("guide_idea_menu_bottom", 1001)) {
                    return;
                }
                // The guide helper is created on first use and shared with the gift guide below.
                if (getGuidePresenter(BookBrowserFragment.this) == null)
                    setGuidePresenter(BookBrowserFragment.this, new GuideHelper());
                getGuidePresenter(BookBrowserFragment.this).show(getActivity(), getRootLayout(BookBrowserFragment.this),
                        "guide_idea_menu_bottom");
            }
        }, 200L);
        // TTS is released on every call, before the open-or-close decision, so closing the menu
        // also goes through it.
        releaseTts();
        // This method toggles: calling it while the menu is open closes it. The id here is the one
        // the bar is shown under near the end of the method.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(WindowControl.MENU_ID);
            return;
        }
        // Another popup (900000004) is closed so the menu can open in its place
        if (!mControl.canOpenMenu()) {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }
        // Captured before posting so the runnable uses the mode at call time. It also sets the
        // delay below: 100 ms when immersive, 0 ms otherwise.
        final boolean immersive = isImmersiveMode();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The open and close checks are repeated here because window state can change
                // during the delay. If a menu opened in the meantime, this call closes it instead
                // of stacking a second one.
                if (getWindowControl(BookBrowserFragment.this).canCloseMenu()) {
                    getCloseMenuControl(BookBrowserFragment.this).dissmiss(WindowControl.MENU_ID);
                    return;
                }
                if (!getControlForBookmark(BookBrowserFragment.this).canOpenMenu()) {
                    if (!getPageControl(BookBrowserFragment.this).isShowing(900000004)) {
                        return;
                    }
                    getWindowControl(BookBrowserFragment.this).dissmiss(900000004);
                }
                SystemBarUtil.openNavigationBar(getActivity());
                boolean hideAudioTip = bookManager instanceof EditableReadingBook
                        && ((EditableReadingBook) bookManager).isEditable();
                int maxValue = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mMaxValue : 0;
                int minValue = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mMinValue : 0;
                int progress = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mCurProgress : 0;
                // When isMarkedFinishing is true, both flags are decided by it alone: the download
                // flag is true and the task flag is false. Otherwise the task flag comes from
                // Util.hasTask.
                boolean hasBookNeedDownChap = isMarkedFinishing(BookBrowserFragment.this) || isBookReady(BookBrowserFragment.this);
                boolean hasBookDoTask = isMarkedFinishing(BookBrowserFragment.this) ? false : Util.hasTask(bookManager);
                // A new bar is built on every open. The idea entry is enabled only when the page
                // accepts ideas and is not a patch page. Editable books hide the audio tip.
                setReadMenuBar(BookBrowserFragment.this, new ReadMenu_Bar(getActivity(), bookManager.getBookInfo().mBookID,
                        layoutCore.isCurtPageSupportWriteIdea() && !isPatchPageCurrent(), hideAudioTip));
                getReadMenuBar(BookBrowserFragment.this).setHasTask(hasBookDoTask);
                getReadMenuBar(BookBrowserFragment.this).setHasNeedDownChap(hasBookNeedDownChap);
                getReadMenuBar(BookBrowserFragment.this).setBookVip(getOverlayFlag());
                getReadMenuBar(BookBrowserFragment.this).setProgress(maxValue, minValue, progress);
                getReadMenuBar(BookBrowserFragment.this).isImmersive = immersive;
                // The add-to-shelf button shows only when isPageTurning is false, canTurnPage is
                // false and isLoadingChapter is true. Item 18 sets the page-turning flag to true,
                // so every bar built after that hides the button and shows the added status.
                getReadMenuBar(BookBrowserFragment.this).setAddBkVisible(!isPageTurning(BookBrowserFragment.this)
                        && !canTurnPage(BookBrowserFragment.this) && isLoadingChapter(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setHasAddBkStatus(isPageTurning(BookBrowserFragment.this)
                        || !isLoadingChapter(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setShowSlideTipView(isMarkedFinishing(BookBrowserFragment.this)
                        && isPatchPageCurrent());

                // Swipe paging on the bar is wired only on a patch page with the finishing flag
                // set. Left goes to the next page and right to the previous one. layoutCore is
                // checked again because a swipe can arrive after it is cleared.
                if (isMarkedFinishing(BookBrowserFragment.this) && isPatchPageCurrent()) {
                    getReadMenuBar(BookBrowserFragment.this).setFlyListener(new Listener_Flying() {
                        @Override
                        public void onFlyingLeft() {
                            if (null != layoutCore) {
                                layoutCore.onNextPage(0, 0);
                            }
                        }

                        @Override
                        public void onFlyingRight() {
                            if (null != layoutCore) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    });
                }
                getReadMenuBar(BookBrowserFragment.this).setRelationTingVisible(isSelectionPending(BookBrowserFragment.this));
                // Night mode is the stored read config's flag, which item 14 and the night theme set.
                setNightModeOn(BookBrowserFragment.this, ConfigMgr.getInstance().getReadConfig().isNightMode());
                getReadMenuBar(BookBrowserFragment.this).setNightCheck(isNightModeOn(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int windowId) {
                        // Opening a sub-window clears the menu-guide flag so it does not show
                        // again.
                        if (isMenuGuideShown(BookBrowserFragment.this)) {
                            setMenuGuideShown(BookBrowserFragment.this, false);
                        }
                        ReadLogger.logClick("19-202-300-401-501-e", getBookIdText(), "reading_set");
                    }

                    @Override
                    public void menuClose(int windowId) {

                    }
                });

                setCurrentWindow(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // When the system bar is hidden while reading, opening the menu shows it. onClosed
                // hides it again under the same config check, so the two branches must stay
                // paired.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), true);
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                    getTxtActivity(BookBrowserFragment.this).showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        // The top padding is the fixed menu head height. In multi-window mode it
                        // is the actual status bar height instead.
                        getReadMenuBar(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        getReadMenuBar(BookBrowserFragment.this).setBarPadding(getStatusBarHeight(getActivity()));
                    }
                }
                getReadMenuBar(BookBrowserFragment.this).setMenus(IMenu.initReadMenu());
                // The page text is taken once, when the menu is built. The idea dialog therefore
                // quotes the page that was showing then, even if the page changes before the
                // button is tapped.
                final String pageContent = layoutCore.getPageContent();
                getReadMenuBar(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeated quick taps are ignored so only one dialog opens.
                        if (Util.inQuickClick()) {
                            return;
                        }
                        // On a fee page only a toast is shown and no idea dialog opens.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(R.string.book_pre_read_idea);
                            return;
                        }
                        // The dialog is built only after login succeeds. If the user is not logged
                        // in, LoginHelper handles that first.
                        LoginHelper.runAfterLogin(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                String selectText = pageContent;
                                String hint = APP.getString(R.string.idea_dialog_edit_hint);

                                boolean onlyForself = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

                                // The fifth flag is true only for a book id greater than 0. Ids of
                                // 0 or less, or a missing book, pass false.
                                final Bundle bundle = ReadDialogFactory.createIdeaBundle(selectText, hint, "", onlyForself,
                                        (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID <= 0) ? false : true, true);

                                restoreState(BookBrowserFragment.this, bundle);
                                setIdeaDialog(BookBrowserFragment.this, new ReadDialogFactory(getActivity(), new ReadDialogFactory.OnIdeaSubmitListener() {
                                    @Override
                                    public void onIdeaSubmit(String idea, String quote, boolean onlyForself) {
                                        // Dialog window 900000002 is closed and the idea is sent
                                        // even when it is empty. The follow-up open and the sync
                                        // refresh run only for non-empty text.
                                        getWindowControl(BookBrowserFragment.this).dissmiss(900000002);
                                        sendIdea(BookBrowserFragment.this, idea, quote, onlyForself);
                                        if (TextUtils.isEmpty(idea)) {
                                            return;
                                        }
                                        openBookByKey(BookBrowserFragment.this, idea, quote, onlyForself);
                                        IdeaSyncManager.getInstance().refresh();
                                    }
                                }, bundle));
                                getIdeaDialog(BookBrowserFragment.this).show();

                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("way", "0");
                                BEvent.event("bkmu_idea", map);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "想法按钮");

                                // The menu is closed after the dialog is shown, and only if it is
                                // still open.
                                if (getWindowControl(BookBrowserFragment.this).canCloseMenu()) {
                                    getWindowControl(BookBrowserFragment.this).dissmiss(WindowControl.MENU_ID);
                                }
                            }
                        });
                    }
                });
                getReadMenuBar(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int id) {

                    }

                    @Override
                    public void onClosed(int id) {
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), false);
                            getTxtActivity(BookBrowserFragment.this).hideSystemStatusBar();
                        }

                        // The navigation bar closes only when window 900000001 is not showing and
                        // the activity is still alive.
                        if (!getWindowControl(BookBrowserFragment.this).isShowing(900000001)
                                && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {
                    @Override
                    public void onMenuBar(int windowId, int itemId, int x, int y) {
                        switch (itemId) {
                            case 1:
                                BEvent.event("bkmu01");
                                getControl(BookBrowserFragment.this).dissmiss(windowId);
                                // The menu is dismissed first. 100 ms later the fragment either
                                // opens the recorded book or finishes.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                                            Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
                                            ChapterRecBookManager.getInstance().setOpenBookId(recordBookId);
                                            openRecordBook(BookBrowserFragment.this, recordBookId);
                                        } else {
                                            finish();
                                        }
                                    }
                                }, 100L);
                                break;
                            case 2:
                                BEvent.event("bkmu02");
                                ensureCheck(BookBrowserFragment.this);
                                break;
                            case 3:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(R.string.book_pre_read_book_mark);
                                    return;
                                }

                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                // Reaching the bookmark limit and a failed add show the same toast.
                                if (bookManager.getBookMarks().size() >= com.torbedor.iReader.read.Book.BookModel.MAX_BOOKMARKS) {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                } else if (bookManager.addBookMarkAt(null, 0.0F, 0.0F)) {
                                    if (getHighLighter(BookBrowserFragment.this) != null) {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookManager.getBookMarks());
                                    }
                                    // The page is repainted to show the mark, except in effect
                                    // mode 3 with a single page.
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                } else {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 4: {
                                ReadLogger.logClick("19-202-300-401-502-e", getBookIdText(), "reading_interact");
                                // The popup is placed using the tap's y position and an offset of
                                // 136 dp.
                                int dipToPixel = Util.dipToPixel(APP.getAppContext(), 136);
                                ReadPopupMenu popupMenu = new ReadPopupMenu(bookManager);
                                FragmentActivity activity = getActivity();
                                WindowControl control = getPopupControl(BookBrowserFragment.this);
                                // The first flag requires a non-local book with mBookOverStatus 0
                                // and a book id other than 0.
                                popupMenu.show(activity, control, this,
                                        bookManager != null && !bookManager.isLocalBook()
                                                && bookManager.getBookInfo().mBookOverStatus == 0
                                                && bookManager.getBookInfo().mBookID != 0,
                                        hasPayPermission(BookBrowserFragment.this), true, true, y, dipToPixel,
                                        getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(), true);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "...菜单");
                                break;
                            }
                            case 6:
                                getWindowControl(BookBrowserFragment.this).dissmiss(windowId);
                                ((BookBrowserPresenter) getMenuPresenter(BookBrowserFragment.this)).onMenuItemCancelled();
                                break;
                            case 8:
                                if (bookManager != null && bookManager.getBookInfo() != null && bookManager.getBookInfo().mBookID > 0) {
                                    // The per-book recent circle count is reset to 0 before
                                    // opening, only for a positive book id. For example, id 42
                                    // resets "circle_recent_count42".
                                    SPHelper.getInstance().setInt("circle_recent_count" + bookManager.getBookInfo().mBookID, 0);
                                }
                                openCircle(BookBrowserFragment.this);
                                break;
                            case 9: {
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "听书");
                                // The menu is dismissed if the player opens; otherwise the bar
                                // closes without animation.
                                if (openTtsPlayer(BookBrowserFragment.this, false)) {
                                    getTtsMenuControl(BookBrowserFragment.this).dissmiss(windowId);
                                } else {
                                    getReadMenuBar(BookBrowserFragment.this).closeWithoutAnimation();
                                }
                                // When TTS is allowed, it starts if the user has the right, or a
                                // reward video is offered instead. If TTS is not allowed, a toast
                                // is shown and nothing else happens.
                                if (bookManager != null && bookManager.isTtsEnabled()) {
                                    boolean hasRight = hasTtsRight(BookBrowserFragment.this);
                                    if (hasRight) {
                                        startTts(BookBrowserFragment.this);
                                    } else {
                                        showRewardVideo(BookBrowserFragment.this, "VIDEOFREE", "VIDEOTTS");
                                    }
                                    // A logging failure must not interrupt starting TTS.
                                    try {
                                        ReadLogger.logSwitch(getBookIdText(), "tts", hasRight);
                                    } catch (Throwable e) {
                                        // statistics failures are ignored
                                    }
                                    break;
                                }
                                APP.showToast(R.string.book_forbiden_tts);
                                return;
                            }
                            case 10:
                                BEvent.event("check_issues");
                                openFeedback(BookBrowserFragment.this, windowId);
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                                map.put("bid", String.valueOf(bookManager.getBookInfo().mBookID));
                                // The chapter number sent is 1-based: chapter index 0 is sent as
                                // "1".
                                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                map.put("type", "book");
                                BEvent.event("bkReward", map);

                                // The book id is appended directly to the base URL. For example,
                                // id 123 gives base + "123&pk=client_reReward&type=book".
                                String url = URL.URL_BOOK_REWARD + bookManager.getBookInfo().mBookID + "&pk=client_reReward&type=book";
                                BrowserLauncher.openUrl(getActivity(), url, false, false);
                                break;
                            }
                            case 14:
                                //隐藏
                                SPHelper.getInstance().setIdeaSwitch(false);
                                // Only the idea switch is turned off here; showing ideas again
                                // (case 15) also refreshes the bottom bar.
                                scheduleHideAd();
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "隐藏想法");
                                ReadLogger.logAction(getBookIdText(), "hide_idea");
                                break;
                            case 15:
                                //显示
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // The bottom bar receives getBookIndex plus one.
                                getBottomBar(BookBrowserFragment.this).update(getBookIndex(BookBrowserFragment.this) + 1,
                                        getConfigListener(BookBrowserFragment.this));
                                scheduleHideAd();
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "显示想法");
                                ReadLogger.logAction(getBookIdText(), "show_idea");
                                break;
                            case 16: {
                                BEvent.event("bkmu03");

                                TaskMgr.getInstance().addFeatureTask(7);

                                ArrayList<BookMark> list = new ArrayList<>();
                                // Matching marks are first copied into a separate list. Removing
                                // them from the highlighter's list during this loop would change
                                // the collection being iterated.
                                for (BookMark bookMark : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
                                    if (layoutCore.isPositionInCurPage(bookMark.mPositon))
                                        list.add(bookMark);
                                }

                                if (list.size() > 0) {
                                    // If storage removal succeeds, the highlighter drops the same
                                    // marks. If it fails, the highlighter reloads the stored marks
                                    // so it matches storage either way. A page with no marks
                                    // changes nothing and only closes the navigation bar.
                                    if (bookManager.removeBookMarks(list)) {
                                        getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(list);
                                        notifyBookMarksRemoved(BookBrowserFragment.this, list);
                                    } else {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookManager.getBookMarks());
                                    }
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            }
                            case 17: {
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "书籍详情");
                                Bundle bundle = new Bundle();
                                bundle.putString("bookid", getBookIdText());
                                bundle.putString("previous_page", "阅读页菜单");
                                // The book detail page opens with request code -1.
                                PluginManager2.openPlugin(APP.getCurrActivity(),
                                        "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                                break;
                            }
                            case 18:
                                getDialogWindowControl(BookBrowserFragment.this).dissmiss(windowId);
                                // The success toast is shown before the flag check. The flag is
                                // set to true in both branches, but tracking runs only in the
                                // first one.
                                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                                if (!isPageTurning(BookBrowserFragment.this) && isLoadingChapter(BookBrowserFragment.this)) {
                                    setPageTurning(BookBrowserFragment.this, true);

                                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "加入书架");
                                    SensorsTracker.trackJoinBookshelf(getBookKey(BookBrowserFragment.this), true, "阅读页菜单");

                                    GdtActionHelper.logAddToWishlist();

                                    ReadLogger.logAction(getBookIdText(), "add_bookcase");

                                } else {
                                    setPageTurning(BookBrowserFragment.this, true);
                                    return;
                                }
                                break;
                            case 21:
                                // Users who are not logged in go to login and the request is not
                                // sent.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }
                                // VIP users and users with pay permission get the update request;
                                // everyone else sees the push permission dialog.
                                if (VipHelper.isVip() || hasPayPermission(BookBrowserFragment.this)) {
                                    requestUpdateNotify();
                                } else {
                                    showPushPermissionDialog();
                                }
                                break;
                            case 22:
                                openShareWindow(BookBrowserFragment.this);
                                break;
                            case 23:
                                getControlForAlert(BookBrowserFragment.this).dissmiss(windowId);
                                ((BookBrowserPresenter) getAlertPresenter(BookBrowserFragment.this)).onAlertMenuClick();
                                break;
                            case 24:
                                getControlForChapter(BookBrowserFragment.this).dissmiss(windowId);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "下载");
                                startDownload(BookBrowserFragment.this);
                                break;
                            case 38:
                                getWindowControl(BookBrowserFragment.this).dissmiss(windowId);
                                openTtsTimer(BookBrowserFragment.this);
                                break;
                            case 39:
                                getWindowControl(BookBrowserFragment.this).dissmiss(windowId);
                                // The club detail opens only when audio data exists; the window is
                                // dismissed in either case.
                                if (getAudioBean(BookBrowserFragment.this) != null) {
                                    openClubDetailFor(BookBrowserFragment.this, getAudioBean(BookBrowserFragment.this));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });


                getReadMenuBar(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onClickItem(MenuItem item, View v) {
                        if (null == item) return;
                        switch (item.mId) {
                            case 1:// 设置
                                ReadLogger.logAction(getBookIdText(), "setting");
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "阅读设置");
                                showReadMenu();
                                break;
                            case 3:
                                if (bookManager != null && bookManager.getBookInfo() != null)
                                    ReadStatHelper.logStat("reading", bookManager.getBookInfo().mName, getBookId3(BookBrowserFragment.this),
                                            "light", "亮度", "button_bar", "底部按钮栏", null);
                                refreshSpeech(BookBrowserFragment.this);
                                break;
                            case 5:// 目录
                                SystemBarUtil.closeNavigationBar(getActivity());
                                // Logging and the catalog are delayed 200 ms, after the navigation
                                // bar close is issued.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReadLogger.logAction(getBookIdText(), "directory");
                                        SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "目录");
                                        showCatalog(false);
                                    }
                                }, 200L);
                                break;
                            case 6:
                                showReadProgress();
                                break;
                            case 7:
                                showMoreWindow(BookBrowserFragment.this);
                                break;
                            case 9:
                                showTtsWindow(BookBrowserFragment.this);
                                break;
                            case 14:
                                toggleNightMode();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                    @Override
                    public void onViewShow(int id, View view) {
                        switch (id) {
                            case 4:
                                // The red dot on item 4 shows only when at least one new popup
                                // item exists.
                                int count = ReadPopupMenu.countNewItems(getBookId2());
                                if (count > 0) {
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                                break;
                            case 9:
                                // 听书
                                // 判断听书插件的文件是否已经下载完毕，但是没有安装。
                                String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload infoTts = FileDownloadManager.getInstance().getTask(path);
                                float mlocalVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
                                PluginUpdater updaterTts = new PluginUpdaterImpl("plugin_tts");
                                double netVersionTts = PluginUtil.getPluginNewestVersion("plugin_tts");

                                // The TTS red dot needs a download task, a local version below the
                                // network version, and an update reported by the updater. The
                                // stored version defaults to 0.0 when absent, so any positive
                                // network version counts as newer.
                                if (infoTts != null && mlocalVersion < netVersionTts && updaterTts.hasUpdate(netVersionTts)) {
                                    // 插件下载完毕，未安装。
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.AudioShowListener() {
                    @Override
                    public void onShow() {
                        // The expose event is sent only while the shown flag is false, and the
                        // flag is set right after.
                        if (!getReadEndShown(BookBrowserFragment.this)) {
                            Map<String, String> params = new ArrayMap<>();
                            params.put("page_type", "reading");
                            params.put("page_key", getBookIdText());
                            params.put("cli_res_type", "expose");
                            params.put("block_type", "fn_play");

                            BEvent.showEvent(params, true, null);
                            setReadEndShown(BookBrowserFragment.this, true);
                        }
                    }

                    @Override
                    public void onClick() {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getBookIdText());
                        params.put("cli_res_type", "fn_play");

                        BEvent.clickEvent(params, true, null);
                    }
                });
                // The bar is shown under id 900000000, the id that the close paths above dismiss.
                getWindowController(BookBrowserFragment.this).show(WindowControl.MENU_ID, getReadMenuBar(BookBrowserFragment.this));
                setPaused(BookBrowserFragment.this, false);
                // Resource type 1 marks the bar as a magazine; book types 10 and 24 show the
                // pack-order entry.
                getReadMenuBar(BookBrowserFragment.this).isMagazine(bookManager.getBookInfo().mResourceType == 1);
                if (bookManager.getBookInfo().mType == 10 || bookManager.getBookInfo().mType == 24) {
                    getReadMenuBar(BookBrowserFragment.this).VISIBLEPackOrder();
                }

                // The cache entry is hidden unless isSpecialBookType is true.
                if (!isSpecialBookType()) {
                    getReadMenuBar(BookBrowserFragment.this).setCacheGone();
                }

                //弹出送礼物的气泡引导
                getRootLayout(BookBrowserFragment.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The gift guide needs a book id other than 0, the "guide_send_gift" flag
                        // still false, an editable book, and a gift shown on the bar. A null bar
                        // does not block it.
                        if (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID == 0)
                            return;
                        // 引导显示过了
                        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false))
                            return;
                        if (!(bookManager instanceof EditableReadingBook && ((EditableReadingBook) bookManager).isEditable()))
                            return;
                        if (getReadMenuBar(BookBrowserFragment.this) != null
                                && !getReadMenuBar(BookBrowserFragment.this).isGiftShown()) {
                            return;
                        }

                        if (getGuidePresenter(BookBrowserFragment.this) == null)
                            setGuidePresenter(BookBrowserFragment.this, new GuideHelper());
                        getGuidePresenter(BookBrowserFragment.this).show(getActivity(), getRootLayout(BookBrowserFragment.this),
                                "guide_send_gift");
                    }
                }, 200L);
            }
        }, immersive ? 100L : 0L);
    }

    public DownloadTask mDownloadTask;

    //阅读业务
    public ViewHighLight mHighLight;

    public HighLighter mHighLighter;

    public DictQueryHelper mBookMarkManager;

    public LinearLayout toolBarBottom;

    public boolean ideaGuideCircle;

    public BookView mBookView;

    public LayoutCore mLayoutCore;

    public AdBundleProvider mReadTimer;

    /**
     * 手势处理
     */
    public GestureDetector mGesture;

    public float mBrightness;

    public MotionEvent mLastMotionEvent = null;

    public float mBrightnessValue;

    /**
     * 按序号缓存已获取的红包任务
     */
    public SparseArray<RedEnvelopesTask> mRedEnvelopeTasks;

    /**
     * 金币图标
     */
    public BaseAnimProgressLayout mAnimProgressLayout;

    public HorizontalProgressBar mProgressLayout;

    public int getCurrentChapterId() {
        if (mLayoutCore == null)
            return -1;
        Object object = mLayoutCore.getCatalogItemCur();
        if (object != null && object instanceof ChapterItem) {
            // The chapter number is one-based: an item id of 0 returns 1. The result is -1 when
            // there is no layout core or the current catalog item is not a ChapterItem.
            return ((ChapterItem) object).getId() + 1;
        }
        return -1;
    }

    public String getCurrentChapterName() {
        if (mLayoutCore == null)
            return "";
        Object object = mLayoutCore.getCatalogItemCur();
        if (object != null && object instanceof ChapterItem) {
            return ((ChapterItem) object).getName();
        }
        return "";
    }

    public boolean isNormalPage() {
        // With no layout core, the page counts as normal.
        return mLayoutCore != null ? !mLayoutCore.isPatchPageCur() : true;
    }

    public int getCurrentPageIndex() {
        // Returns 0 when there is no bookManager.
        return bookManager != null ? bookManager.getCurChapterIndex() : 0;
    }

    public void resetPageAdCount() {
        AdUtil.resetChangePageCount(adView, "PAGES");
    }

    public DownloadTask getReadInfo() {
        return mDownloadTask;
    }

    public void showStatusBarIfNeeded() {
        // This applies only on API level 18 exactly, and only when the system bar is disabled in
        // the read config.
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    public long getPageProgress() {
        if (mReadTimer != null) {
            return mReadTimer.getReadProgress();
        }
        return 0L;
    }

    public boolean isSpecialBookType() {
        boolean isSpecial = false;
        // A book counts as special only when it has a positive mBookID and one of the listed
        // types.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0) {
            int bookType = bookManager.getBookItem().mType;
            if (bookType == 5 || bookType == 24 || bookType == 9
                    || bookType == 10) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

    /**
     *  全文订阅， 然后提示
     */
    public void requestUpdateNotify() {
        // With no bookId, no request is sent and no toast is shown.
        if (StringUtil.isEmpty(bookId)) {
            return;
        }

        String urlStr = URL.URL_CHANGE_UPDATE_NOTIFY;
        urlStr = urlStr + "&bookId=" + bookId;
        // The set parameter is 0 while isDownloading is true and 1 otherwise.
        urlStr = urlStr + "&set=" + (isDownloading ? 0 : 1);
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                // String.valueOf turns a null obj into the text "null". That text fails to parse,
                // so it ends in the failure toast.
                final String responseStr = String.valueOf(obj);
                switch (tag) {
                    default:
                        break;
                    case com.torbedor.net.HttpEvent.EVENT_STRING:
                        if (responseStr != null) {
                            try {
                                JSONObject jSon = new JSONObject(responseStr);
                                int errorCode = jSon.optInt("code");
                                // A code other than 0 shows the failure toast. A success without a
                                // body still shows the on/off toast, based on whatever isNotifyOn
                                // returns.
                                if (errorCode == 0) {
                                    JSONObject root = jSon.optJSONObject("body");
                                    if (root != null) {
                                        boolean notify = root.optBoolean("state");
                                        BookBrowserFragment.setPendingNight(BookBrowserFragment.this, notify);
                                        NotifyHelper.setNotify(BookBrowserFragment.getBookId3(BookBrowserFragment.this),
                                                BookBrowserFragment.isNotifyOn(BookBrowserFragment.this));

                                        if (bookManager != null && bookManager.getBookItem() != null) {
                                            BookBrowserFragment.reportUpdateNoticeClick(BookBrowserFragment.getBookId3(BookBrowserFragment.this),
                                                    bookManager.getBookItem().mName,
                                                    BookBrowserFragment.isNotifyOn(BookBrowserFragment.this));
                                        }
                                    }

                                    // The toast text is chosen when the posted runnable runs, not
                                    // when the response arrives.
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(BookBrowserFragment.isNotifyOn(BookBrowserFragment.this) ? R.string.toast_update_notify_on
                                                    : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 更新订阅状态失败
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    // Tag 0 shows the open_book_drm_no_net toast. Any tag other than 5 or 0 is
                    // ignored.
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(urlStr), httpListener, null);
    }

    public void showReadEndAd() {
        // Both bookManager and readTimer are dereferenced without null checks, so they must be
        // set first. The free-chapter check takes a one-based number: chapter index 0 is checked
        // as 1.
        if (isAssetBook() || AdConfig.getInstance().isFreeChapter(bookManager.getCurChapterIndex() + 1)) {
            LOG.I("Chap_AD", "是资产或免章节广告readend");
            resetBottomLayout();
            return;
        }

        // Whether the end ad shows depends on the chapter index and the count of pages read.
        boolean isShowAd = AdUtil.isShowPageAd(adProxy, "READEND", getCurrentChapterIndex(), readTimer.getPageCount());
        LOG.I("Chap_AD", "底部 banner是否显示isShowAd=" + isShowAd);
        if (isShowAd) {
            showEndAd();
        } else {
            resetBottomLayout();
        }
    }

    /**
     * Returns null when mAdView is null or provides no view.
     */
    public View obtainAdView(IAdView mAdView, int mAdItemId) {
        View adView = null;
        if (mAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", mAdItemId);
            adView = mAdView.getAdView(bundle);
        }

        // Android refuses to add a view that already has a parent. The ad view is detached from
        // its old parent so the caller can attach it again.
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        return adView;
    }

    public void refreshLayout() {
        showIdeaPostBubble(false, -1, -1);
    }

    public void showChapterAd() {
        // 章节广告
        showReadEndAd();

        // 插页
        boolean  isCanDraw = AdUtil.isShowAd(adProxy, "PAGES");
        LOG.I("Chap_AD", "插页是否显示isShowAd=" + isCanDraw);
        // This only hides the inline page ad when it is not allowed. It never shows it.
        if (!isCanDraw) {
            hideReadPageAd();
        }
    }

    public void resetScroll() {
        if (bookManager != null)
            bookManager.setScrollOffset(0f ,0f);
    }

    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String content = getString(R.string.warn_push_permission);
        String negative = getString(R.string.op_no);
        String positive = getString(R.string.op_go_to_settings);
        String msg = "";
        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object obj) {
                // Event 12 is logged as a cancel and returns before the activity check. Only 11
                // opens settings. Any other value does nothing.
                if (what == 12) {
                    if (bookManager != null && bookManager.getBookItem() != null) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("page_type", "reading");
                        arrayMap.put("page_name", bookManager.getBookItem().mName);
                        arrayMap.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                        arrayMap.put("cli_res_type", "cancel");
                        arrayMap.put("block_type", "window");
                        arrayMap.put("block_name", "禁用提示弹窗");
                        arrayMap.put("block_id", "");
                        arrayMap.put("block_pos", "");
                        PluginRely.clickEvent(arrayMap, true, null);
                    }
                    return;
                }

                if (getActivity() == null) return;
                boolean isOK = what == 11;
                if (isOK) {
                    Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                    // The settings screen is started from the activity with request code 36866, so
                    // the result goes to the activity.
                    getActivity().startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    if (bookManager != null && bookManager.getBookItem() != null) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("page_type", "reading");
                        arrayMap.put("page_name", bookManager.getBookItem().mName);
                        arrayMap.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                        arrayMap.put("cli_res_type", "set");
                        arrayMap.put("block_type", "window");
                        arrayMap.put("block_name", "禁用提示弹窗");
                        arrayMap.put("block_id", "");
                        arrayMap.put("block_pos", "");
                        PluginRely.clickEvent(arrayMap, true, null);
                    }
                }
            }
        };
        alertDialogController.setListenerResult(listener);
        alertDialogController.showDialog(getActivity(), content, msg, negative, positive, true, true);
        // The exposure event is sent after showDialog, and only when book info is available.
        if (bookManager != null && bookManager.getBookItem() != null) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", "reading");
            arrayMap.put("page_name", bookManager.getBookItem().mName);
            arrayMap.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
            arrayMap.put("cli_res_type", "expose");
            arrayMap.put("block_type", "window");
            arrayMap.put("block_name", "禁用提示弹窗");
            arrayMap.put("block_id", "");
            arrayMap.put("block_pos", "");
            PluginRely.showEvent(arrayMap, true, null);
        }
    }

    public void requestUpdateState() {
        // With net type -1, the local loadSerialNotify path replaces the request.
        if (Device.getNetType() == Device.NET_NONE) {
            loadSerialNotify();
            return;
        }
        String urlStr = URL.URL_GET_UPDATE_NOTIFY;
        urlStr = urlStr + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                final String responseStr = String.valueOf(obj);
                // Only tag 5 is handled. Errors and failed parses update nothing and show no
                // toast.
                if (tag == com.torbedor.net.HttpEvent.EVENT_STRING && responseStr != null) {
                    try {
                        JSONObject jSon = new JSONObject(responseStr);
                        int errorCode = jSon.optInt("code");
                        if (errorCode == 0) {
                            JSONObject root = jSon.optJSONObject("body");
                            if (root != null) {
                                boolean notify = root.optBoolean("state");
                                BookBrowserFragment.setPendingNight(BookBrowserFragment.this, notify);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(urlStr), httpListener, null);

    }

    public void initGoldView() {
        // initGoldView casts rootView to ViewGroup, so rootView must be set and be a ViewGroup
        // before this runs.
        mTaskLayout = toolBarBottom = new LinearLayout(getActivity());
        toolBarBottom.setOrientation(LinearLayout.HORIZONTAL);

        //添加两个布局
        toolBarBottom.setGravity(Gravity.CENTER_VERTICAL);

        updateTopInfoBarLayout();

        //进度条部分
        mProgressLayout = new HorizontalProgressBar(getActivity());
        // The progress bar is fixed at 45 x 16 dp.
        LinearLayout.LayoutParams pPar = new LinearLayout.LayoutParams(Util.dipToPixel2(45), Util.dipToPixel2(16));
        mProgressLayout.setLayoutParams(pPar);
        mProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are ignored, and the dialog needs a style helper.
                if (!Util.inQuickClick() && BookBrowserFragment.getStyleHelper(BookBrowserFragment.this) != null) {

                    ActivityBase activity = (ActivityBase) getActivity();
                    // The dialog is skipped when the activity is missing or finishing.
                    if (activity != null && !activity.isFinishing()) {
                        activity.getAlertDialogController().showDialog(activity, String.format(APP.getString(R.string.push_book_gold_tips), BookBrowserFragment.getStyleHelper(BookBrowserFragment.this).getTotalProgress()),
                                APP.getString(R.string.ask_tital), "", "",
                                APP.getString(R.string.dialog_i_know), true, false);
                        // The global dialog flag is set only after showDialog is called.
                        GlobalFieldRely.isShowingGlobalDialog = true;
                    }
                }
            }
        });
        toolBarBottom.addView(mProgressLayout);

        if (CoinAnimConfig.isCumulative()) {
            mAnimProgressLayout = new CoinCumulativeAnimProgressLayout(getActivity());
        } else {
            mAnimProgressLayout = new AnimProgressLayout(getActivity());
        }
        progressLayout = mGoldProgressLayout = mAnimProgressLayout; // the ring the read timing drives
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        par.leftMargin = Util.dipToPixel2(10);
        mAnimProgressLayout.setLayoutParams(par);
        boolean loginSuccess = PluginRely.isLoginSuccess();
        mAnimProgressLayout.updateLoginState(loginSuccess);
        mAnimProgressLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the catalog is active, tapping the coin sends message 90049 instead of
                // opening the gold page or login.
                if (BookBrowserFragment.getCatalog(BookBrowserFragment.this) != null && BookBrowserFragment.getCatalog(BookBrowserFragment.this).isActive()) {
                    getHandler().sendEmptyMessage(90049);

                } else {
                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读页面操作", "金币按钮");

                    if (PluginRely.isLoginSuccess()) {

                        // 跳金币
                        GoldHelper.getInstance().pushTask(null);
                        GoldHelper.getInstance().pullCfgAndSave();
                        MineRely.jumpGoldH5(getActivity());

                        // 已登录
                        BookBrowserFragment.handleBookState(BookBrowserFragment.this, "2");

                    } else {
                        // 登录
                        LoginHelper.startLogin(getActivity());

                        BookBrowserFragment.handleBookState(BookBrowserFragment.this, "1");

                    }
                }
            }
        });

        toolBarBottom.addView(mAnimProgressLayout);
        ((ViewGroup) rootView).addView(toolBarBottom);

        //先默认隐藏;
        mAnimProgressLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * BookBrowser里面所有的dispatchKeyEvent事件都在这里处理了
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // Back is handled here only on key down, only in immersive mode, and only while control
        // 900000000 shows. The event is consumed, and the follow-up runs 100 ms after the dismiss
        // call returns.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(WindowControl.MENU_ID) && isImmersiveMode() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(WindowControl.MENU_ID);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pending record book is opened in place of closing the reader. Only when
                    // there is none does the fragment finish.
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
                        ChapterRecBookManager.getInstance().setOpenBookId(recordBookId);
                        BookBrowserFragment.openRecordBook(BookBrowserFragment.this, recordBookId);
                    } else {
                        finish();
                    }
                }
            }, 100);

            return true;
        }


        // Back is swallowed while either idea guide view shows. Other keys fall through to the
        // checks below.
        if ((ideaGuideView != null && ideaGuideView.isShowing()) ||
                (ideaGuideBottom != null && ideaGuideBottom.isShowing())) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                LOG.E("lyy_guide_idea", "KEYCODE_BACK 不处理");
                return true;
            }
        }

        // While the guide is showing, back dismisses it and every other key is consumed too. The
        // volume-key branch reads mTTSControl, so that field must be set whenever the guide can
        // show.
        if (mGuideHelper != null && mGuideHelper.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mGuideHelper.dismiss();
                return true;
            } else if (mTTSControl.isStatus(TTSStatus.Play) && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                return true;
            } else if (mGuideHelper != null && mGuideHelper.isShowing()) {
                return true;
            }
        }

        // mControl gets the key before the base class. Returning true stops the default handling.
        if (mControl.dispathKey(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch down, like any key down above, renews the screen-on state. The Y coordinate of
        // the down event is kept in mBrightnessValue.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mBrightnessValue = ev.getY();
            activity.restScreenOn();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // On touch up, checkShowAudio runs only when no menu is shown or mControl is absent.
            if (null == mControl || !mControl.hasShowMenu()) {
                checkShowAudio();
            }
        }

        // A touch up while message 8000 is still queued cancels it and clears the highlight.
        if (ev.getAction() == MotionEvent.ACTION_UP && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighlight();
        }
        // While highlighting, the event goes to mHighLight and is still passed on to the base
        // class.
        if (mHighLight != null && mHighLight.isHighlighting()) {
            mHighLight.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取章尾红包任务，已获取过的按序号复用
     *
     * @param index 红包序号
     * @return 可展示的红包任务，不展示时为null
     */
    public RedEnvelopesTask getRedEnvelopeTask(int index) {
        // mRedEnvelopeTasks must be initialized before this is called. A cached task is returned
        // as is, without re-running the experiment and busy checks below.
        RedEnvelopesTask r = mRedEnvelopeTasks.get(index);
        if (r != null) {
            recordStat("RedEnvelopesTask", "当前章尾红包金币任务：-------复用之前获取到的红包-------");
            return r;
        }
        // A freshly fetched task is not put into mRedEnvelopeTasks here, so later calls reuse a
        // task only if it was cached elsewhere.
        RedEnvelopesTask redEnvelopesTask = (RedEnvelopesTask) PluginRely.getTask(31);
        recordStat("RedEnvelopesTask", "当前章尾红包金币任务：" + (redEnvelopesTask == null ? "没有可执行的任务" : redEnvelopesTask.toString()));
        if (redEnvelopesTask == null) {
            recordStat("RedEnvelopesTask", "当前章尾红包金币任务：没有可执行的任务");
            return null;
        }
        // The completed flag is cleared before the checks below, so it is reset even when the
        // method then returns null.
        redEnvelopesTask.isCompleted = false;

        //激励视频能不能展示
        if (!ExperimentUtil.isEnabled("VIDEOFREE", "VIDEO_RED_PKG", 100)) {
            recordStat("RedEnvelopesTask", "VIDEO_RED_PKG--" + "激励视频不能展示--不展示红包");
            return null;
        }

        // While reading is busy, the red envelope is hidden even though a task exists.
        if (isReadingBusy()) {
            recordStat("RedEnvelopesTask", "横屏，不支持/：自动翻页，不支持/:滑动翻页，不支持/:TTS，不支持 --不展示红包");
            return null;
        }

        return redEnvelopesTask;
    }

    public HighLighter mHLK2;

    public boolean mIsDrmBook = false;

    public long mRenewStartTime;

    public boolean mFinishing;

    public View mView;

    public LottieAnimationView mLoadingAnimation;

    public boolean mIsBookAddBookshelf;

    @Override
    public void finish() {
        try {
            if (mTTSControl != null) {
                mBookManager.mListenedAtExit = mTTSControl.isActive();
                mTTSControl.stopPlay(BID.TTSStopBy.notRecord, true);
            }
            // While a layout core exists, finish does nothing unless the book is open or is a DRM
            // book. The TTS player has already been released by this point, even on this early
            // return.
            if (mLayoutCore != null && !mLayoutCore.isBookOpened()
                    && !mIsDrmBook) {
                return;
            }
            // A true result means a cache-clearing prompt has taken over the exit, so the reader
            // stays open for now.
            if (promptClearCache()) {
                return;
            }

            AppStatusManager.getInstance().onFinish();

            if (autoOpenFlag && mBookManager != null && mBookManager.hasBook() && !mFinishing) {
                BookItem old = null;
                if (mBookManager != null) {
                    old = mBookManager.getBookItem();
                }
                // With no book item, the fragment's hash code stands in as the path, so the
                // recent-book lookup still gets a non-null key.
                String oldBookPath = old == null ? String.valueOf(hashCode()) : old.mFile;
                boolean isRecent = RecentBookChecker.getInstance().isRecentBook(oldBookPath);
                // The skip flag is used only once. It is cleared here and the exit goes ahead with
                // no dialog.
                if (ReadSettings.getInstance().isSkipExitDialog()) {
                    ReadSettings.getInstance().setSkipExitDialog(false);
                } else if (!isRecent) {
                    BookItem book = null;
                    if (old != null) {
                        book = DBAdapter.getInstance().queryBookIDWithoutPath(old.mBookID, old.mFile);
                    }
                    // A stored record with the same book ID but another file path is deleted, and
                    // then the normal exit runs.
                    if (book != null) {
                        DBAdapter.getInstance().deleteBook(book.mID);
                    } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !mIsBookAddBookshelf && !getOverlayFlag()) {

                        if (readTimer != null) {
                            readTimer.setActive(false);
                        }
                        LOG.E("onTimeSlotFinish", "onFinish：" + feeStartTime);
                        // Up to 10 s of reading in this open closes the book info and skips every
                        // exit dialog.
                        if (feeStartTime <= 10 * 1000) {
                            closeBookInfo();
                            return;
                        }
                        long showTime = SPHelperTemp.getInstance().getLong("show_exit_read_dialog_date", 0L);
                        // In landscape, or when the stored show date falls on today's server or
                        // phone date, the plain exit confirmation is shown instead of the
                        // recommendation dialog.
                        if (isLandscape() || DATE.isSameDayOfMillis(showTime, Util.getServerTimeOrPhoneTime())) {
                            reportEvent("横屏模式，或者当天已经显示过推荐书籍拦截弹窗，不再显示");
                            showExitConfirmDialog();
                        }else {
                            showRecommendDialog();
                        }
                        return;
                    }
                }
            }

            // The static cache is shared across instances, so it is emptied on every path that
            // reaches the real exit.
            if (BookBrowserPresenter.cachedEntries != null) {
                BookBrowserPresenter.cachedEntries.clear();
            }

            if (mBookManager != null && mBookManager.hasBook()) {
                // The reading session is ended only when a book was loaded. A bookshelf-join event
                // with false is tracked if the book was never added.
                readtime.ReadingSession.endSession();
                if (!mIsBookAddBookshelf) {
                    analytics.SensorsTracker.trackJoinBookshelf(getBookKey(), false, null);
                }
            }

            exitReader();
        } catch (Exception e) {
            // If any step throws, the book status is cleared and the activity is closed directly,
            // bypassing exitReader.
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    public int getStatusBarHeight(Context context) {
        // Returns 0 when the platform defines no status_bar_height dimension.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public String getFragmentScreenName() {
        return APP.getString(R.string.bookbrowser_read_title);
    }

    @Override
    public String getFragmentTitle() {
        return getBookKey();
    }

    @Override
    public IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast",
                "dj.action.topic.book.comment.publish", "dj.action.comment.like",
                "dj.action.topic.chap.comment.publish", "dj.action.topic.chap.comment.del",
                "dj.action.topic.paragraph.idea.publish", "dj.action.topic.paragraph.idea.del",
                "dj.action.topic.PERCENT.idea.publish", "dj.action.topic.PERCENT.idea.del");
    }

    /**
     * 显示加载的动画
     */
    public void showLoadingAnimation() {
        LottieAnimationView lottieAnimationView = new LottieAnimationView(getActivity());
        lottieAnimationView.setId(R.id.loading_progressBar);
        lottieAnimationView.setAnimation(R.raw.speed_coin);
        // The view is a 100 dp square anchored to the right edge of the fragment root, which must
        // be a ViewGroup.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(100), Util.dipToPixel2(100));
        params.gravity = Gravity.RIGHT;
        ViewGroup v = (ViewGroup)mView;
        v.addView(lottieAnimationView, params);
        // The view is added hidden and the animation starts anyway. The listener hides the view
        // again when the animation ends or is cancelled.
        lottieAnimationView.setVisibility(View.GONE);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (getLottieView(BookBrowserFragment.this) != null) {
                    getLottieView(BookBrowserFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (getLottieView(BookBrowserFragment.this) != null) {
                    getLottieView(BookBrowserFragment.this).setVisibility(View.GONE);
                }
            }
        });
        lottieAnimationView.playAnimation();
        mLoadingAnimation = lottieAnimationView;
    }

    /**
     * 横屏、自动滚动、翻页效果为 3 或正在播放时返回 true
     */
    public boolean isReadingBusy() {
        // mLayoutCore must be non-null here, since it is read whenever the screen is not
        // landscape.
        return isLandscape()
                || mLayoutCore.mIsAutoScrolling
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                || (mTTSControl != null && mTTSControl.isStatus(TTSStatus.Play));
    }

    public String openFrom;

    public String bookDownloadDir;

    public boolean needRestore;

    public boolean isCatalogRefreshing;

    public boolean isDocReady;

    /**
     * Set while a fee task runs in the background. It suppresses the loading dialog of 920003 and
     * the chapter-ready notice of 920001, which also clears it.
     */
    public boolean isBackgroundFeeTask;

    public boolean isRemoteControlOn;

    public boolean isAutoScroll;

    public boolean isFirstLayout;

    public boolean isBookUpdated;

    public boolean isLongPress;

    public boolean isFirstOpen = true;

    public ReadMenuHelper menuHelper = new ReadMenuHelper();

    /**
     * Filled by message 90062, with str1 as key and str2 as value.
     */
    public ArrayMap<String, String> jniStrMap = new ArrayMap<>();

    /**
     * The chapter id whose package download shows progress in case 121. Only ids above 0 count.
     */
    public int openingChapterId = -1;

    /** Cancels the pending chapter download when the loading dialog is dismissed. */
    public class ChapterLoadCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object param) {
            // The parameter is cast to String and names the download to cancel. Auto scroll is
            // stopped before the engine is told the chapter failed.
            ChapterDownloader.getInstance().cancel((String) param);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Dispatches one message by its code. Fee, download and open failures close the reader while
     * the book is not yet open, and only fail the current chapter load once it is.
     */
    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        boolean result = false;
        int consumed;
        switch (what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_page_load_error));
                // While a fee result is awaited, a page load error ends the wait and closes the
                // reader, unless a type 24 book is already open.
                if (isAwaitingFeeResult) {
                    isAwaitingFeeResult = false;
                    currentChapter = -1;
                    if (!isBookType24() || !isBookOpenTracked) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // obj must be an Integer. The catalog status is set only when it equals 1.
                bookManager.getBook().mBookOverStatus = (Integer) message.obj;
                layoutCore.setCatalogStatus(((Integer) message.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isBookType24()) {
                        String chapFile = (String) message.obj;
                        if (!StringUtil.isEmpty(chapFile) && FILE.isExist(chapFile)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!isBookOpenTracked) {
                            finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        int chapIDByChapPathName = PATH.getChapIDByChapPathName((String) message.obj);
                        // Only the chapter awaited since case 362 is appended. Completions for
                        // other chapters leave the switch at once, so the fee refresh and dialog
                        // hiding below are skipped.
                        if (chapIDByChapPathName != pageIndex) {
                            break;
                        }
                        // Cleared before appending, so a repeated completion for the same chapter
                        // no longer matches.
                        pageIndex = -1;
                        String chapPathName = PATH.getChapPathName(bookManager.getBook().mBookID, chapIDByChapPathName);
                        LOG.E("LOG", "append chap:" + chapPathName);
                        ZLError error = new ZLError();
                        boolean appendChap = layoutCore.appendChap(chapPathName, bookManager.getBook().mType, error);
                        layoutCore.notifyDownLoadChapFinish(appendChap);
                        // Only books selected by ErrorChecker are reported, and error code 205 is
                        // never reported.
                        if (ErrorChecker.shouldReport(bookPath2) && !appendChap && error.code != 205) {
                            ArrayMap map = new ArrayMap<>();
                            map.put("book_id", getBookIdText());
                            map.put("bookPath", bookPath2);
                            map.put("chapPath",
                                    FILE.isExist(chapPathName + ".error") ? chapPathName + ".error" : chapPathName);
                            map.put("scene_reason_code", String.valueOf(error.code));
                            map.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            map.put("scene_reason", String.valueOf(4));
                            ReportHelper.report(ReportField.OPEN_BOOK, map);
                        }
                    }
                    refreshChapterFee(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112:
                // A failure for the awaited chapter ends the wait with a toast. A failure of any
                // other chapter only posts 118. The engine is told the download failed in both
                // cases.
                if (PATH.getChapIDByChapPathName((String) message.obj) == pageIndex) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                    pageIndex = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.refresh_tip_error));
                break;
            // These codes are consumed without action, so they never reach super.handleMessage.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 90039:
            case 90040:
            case 90059:
            case 90060:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                break;
            case 121:
                {
                    DOWNLOAD_INFO downloadInfo = (DOWNLOAD_INFO) message.getData().getSerializable("downloadInfo");
                    // Progress is tracked only while a chapter with an id above 0 is being opened.
                    if (openingChapterId > 0) {
                        String chapSuffix = bookDownloadDir + "/c-" + openingChapterId + ".zycp";
                        // show progress only for large chapter packages of the chapter being opened
                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.filePathName)
                                && downloadInfo.filePathName.endsWith(chapSuffix) && downloadInfo.fileTotalSize > 150000) {
                            // Only download statuses 1 and 4 show progress.
                            int downloadStatus = downloadInfo.downloadStatus;
                            if (downloadStatus == 1 || downloadStatus == 4) {
                                // The guard above keeps fileTotalSize above 150000, so the divisor
                                // fileTotalSize / 100 is at least 1500 and never zero. For 300000
                                // total and 150000 current bytes the dialog shows 50%.
                                APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                        + downloadInfo.fileCurrSize / (downloadInfo.fileTotalSize / 100) + "% ");
                            }
                        }
                    }
                    AdHelper helper = adHelper;
                    if (helper != null && downloadInfo != null) {
                        helper.onDownloadProgress(downloadInfo.filePathName);
                    }
                    break;
                }
            case 122:
                {
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        helper.onDownloadComplete();
                    }
                    break;
                }
            case 123:
                {
                    Bundle data = message.getData();
                    if (data != null) {
                        String bookFileName = data.getString("book_file_name");
                        Integer recBookId = message.arg1;
                        // Chapter recommendation books get no toast. Without a book file name, the
                        // toast uses the name of book_file_path without its extension.
                        if (!AdUtil.isChapterRecBook(adView, recBookId)) {
                            if (TextUtils.isEmpty(bookFileName)) {
                                APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                        + getResources().getString(com.vellelor.iReaderFree.R.string.download_complete));
                                break;
                            }
                            APP.showToast(bookFileName
                                    + getResources().getString(com.vellelor.iReaderFree.R.string.download_complete));
                        }
                    }
                    break;
                }
            case 124:
                {
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        helper.onDownloadProgress((String) message.obj);
                    }
                    break;
                }
            case 141:
                if (canUpdateCatalog()) {
                    updateCatalogPage();
                    Object obj = message.obj;
                    // The catalog is marked updated only when obj is Boolean true.
                    if (obj != null && obj instanceof Boolean && (Boolean) obj) {
                        layoutCore.setCatalogUpdated();
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                pageIndex = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                {
                    HighLighter lighter = highLighter;
                    if (lighter != null) {
                        BookController controller = bookManager;
                        if (controller != null) {
                            lighter.setBookMarks(controller.getBookMarks());
                        }
                    }
                    break;
                }
            case 361:
                {
                    ChapterDownloader.getInstance().download(message.arg1, message.arg2, 1);
                    break;
                }
            case 362:
                {
                    // Without a network (net type -1) this only shows a toast and returns. No
                    // download starts and no loading dialog appears.
                    if (Device.getNetType() == Device.NET_NONE) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.chapter_accept_fail);
                        return true;
                    }
                    int mBookID = bookManager.getBook().mBookID;
                    int chapId = (Integer) message.obj;
                    PATH.getChapPathName(mBookID, chapId);
                    // Marks this chapter as awaited so that cases 111, 112 and 250 can match it.
                    // Queued downloads of the book and any running download of this chapter are
                    // cancelled before the new download starts.
                    pageIndex = chapId;
                    ChapterDownloader.getInstance().cancelAll(mBookID, 1);
                    ChapterDownloader.getInstance().cancel(PATH.getChapPathName(mBookID, chapId));
                    String loadingPath = ChapterDownloader.getInstance().download(mBookID, chapId, 0);
                    showProgressDialog(APP.getString(com.vellelor.iReaderFree.R.string.tip_book_chap_loading),
                            new ChapterLoadCancelListener(), loadingPath);
                    break;
                }
            case 405:
                hideProgressDialog();
                // Same rule as case -119: an open type 24 book stays, and everything else closes.
                if (isBookType24() && isBookOpenTracked) {
                    break;
                }
                finish();
                break;
            case 406:
                hideProgressDialog();
                if (isBookType24() && isBookOpenTracked) {
                    break;
                }
                finish();
                break;
            case 410:
                bookManager.updateBookInfo();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                break;
            case 413:
                {
                    if (isFinishing()) {
                        return true;
                    }
                    BookController controller = bookManager;
                    if (controller != null && controller.getBook() != null) {
                        // Both flags are set before the chapter check below, so they stay set even
                        // when that check returns early.
                        isAwaitingFeeResult = true;
                        isChapFeePending = true;
                        int mBookID = bookManager.getBook().mBookID;
                        if (isBookType24()) {
                            // Type 24 books need a chapter of at least 1 to request a token.
                            // Otherwise the message is consumed without further action.
                            if (currentChapter < 1) {
                                return true;
                            }
                            APP.showProgressDialog(APP.getString(com.vellelor.iReaderFree.R.string.loading_order),
                                    new EpubManager.CancelListener() {
                                @Override
                                public void onCancel(Object param) {
                                    super.onCancel(param);
                                    // Cancelling the order dialog closes the reader only while the
                                    // book has not been opened.
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.this.finish();
                                    }
                                }
                            }, null);
                            ReportManager.getInstance()
                                    .log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + mBookID + ",chapter=" + currentChapter);
                            // When the token request ends, whether it succeeded or not, a book
                            // that is not open yet is opened again.
                            EpubManager.getInstance().requestToken(mBookID, currentChapter, new TaskCallback() {
                                @Override
                                public void onTaskFinish(TaskResult taskResult, boolean success, Object data) {
                                    APP.hideProgressDialog();
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    }
                                }
                            }, false);
                            break;
                        }
                        // Other book types hand the purchase to the iReaderEpub URL instead of a
                        // token request.
                        String url = "iReaderEpub://book?bookid=" + mBookID;
                        actionHandler.openUrl(getActivity(), bookManager, url);
                        break;
                    }
                    return true;
                }
            case 451:
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Activity_RestMinder.class);
                    BookController controller = bookManager;
                    if (controller != null && controller.getBook() != null) {
                        intent.putExtra("bname", bookManager.getBook().mName);
                        intent.putExtra("bid", bookManager.getBook().mBookID);
                    }
                    startActivity(intent);
                    // Any pending reminder is dropped before rescheduling, so at most one stays
                    // queued. A setting of 30 gives 30 * 60000 = 1,800,000 ms. A value of 0 or
                    // less stops the cycle. The long multiplication keeps large minute values from
                    // overflowing int.
                    getHandler().removeMessages(451);
                    long restMindMinutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                    if (restMindMinutes > 0L) {
                        getHandler().sendEmptyMessageDelayed(451, restMindMinutes * 60000L);
                    }
                    break;
                }
            case 454:
                ReadTimer.restart();
                onRestRemindConsumed();
                break;
            case 600:
                // bookAdConfig is registered on every fee request, whichever branch follows.
                AdConfigManager.getInstance().register(bookAdConfig);
                // The fee page opens while TTS plays, or while the fragment is running with an
                // enabled book view. Otherwise the fee is cancelled.
                if (!mTTSControl.isStatus(TTSStatus.Play) && (isStoped() || !bookView.isEnabled())) {
                    ReadFeeManager.getInstance().onFeeCanceled();
                } else {
                    if (mTTSControl.isStatus(TTSStatus.Play)) {
                        // The queued text is dropped without a UI refresh; the player loads it again.
                        mTTSControl.setInternalFlag(true);
                        mTTSControl.cancelPlay(true);
                        mTTSControl.setInternalFlag(false);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    intent.putExtra("FullScreen", false);
                    startActivityForResult(intent, 4096);
                    // The book view, and the ad helper's tip view if present, stay disabled while
                    // the fee activity for request 4096 is shown.
                    bookView.setEnabled(false);
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        TextView tipView = helper.tipView;
                        if (tipView != null) {
                            tipView.setEnabled(false);
                        }
                    }
                    Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607:
                if (message.arg1 == getBookIdValue()) {
                    isBookUpdated = true;
                }
                break;
            case 627:
                // Without a book path or a network this returns early and leaves any progress
                // dialog as it is.
                if (TextUtils.isEmpty(bookPath)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", bookPath);
                    // Request code 4097 keeps this result apart from the fee page of case 600.
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
                } else {
                    ReadFeeManager.getInstance().onFeeCanceled();
                }
                APP.hideProgressDialog();
                break;
            case 1141:
                {
                    if (isBookOpenTracked) {
                        hideProgressDialog();
                    }
                    if (isFinishing()) {
                        return true;
                    }
                    // A catalog refresh reloads the whole book. Otherwise an open book applies
                    // catalog changes in place and shows the sync dialog.
                    if (isCatalogRefreshing) {
                        hideProgressDialog();
                        reloadBook();
                    } else if (isBookOpenTracked) {
                        if (isCatalogChanged()) {
                            updateCatalogPage();
                            // This assumes bookManager is a CatalogBookController whenever the
                            // catalog has changed. Any other controller throws ClassCastException
                            // here.
                            int overStatus = ((CatalogBookController) bookManager).isBookOver() ? 1 : 0;
                            if (bookManager.getBook() != null) {
                                bookManager.getBook().mBookOverStatus = overStatus;
                            }
                            layoutCore.setCatalogStatus(overStatus != 0);
                            layoutCore.setCatalogUpdated();
                        }
                        showSyncProgressDialog();
                    }
                    CatalogWindow window = catalogWindow;
                    if (window != null) {
                        WindowControl control = this.mControl;
                        BookController controller = bookManager;
                        LayoutCore layout = layoutCore;
                        RenderConfig renderConfig = configChanger.getRenderConfig();
                        View root = rootView;
                        // A missing root view gives the catalog window a width and height of 0.
                        int width = root != null ? root.getWidth() : 0;
                        View rootForHeight = rootView;
                        window.setup(control, controller, layout, renderConfig, width,
                                rootForHeight != null ? rootForHeight.getHeight() : 0, 0, getTopInset());
                    }
                    break;
                }
            case 2000:
                {
                    Object obj = message.obj;
                    if (obj == null) {
                        return true;
                    }
                    showHighlightMenu((TwoPointF) obj, false, false);
                    break;
                }
            case 2001:
                // Only a line selection adds a highlight. The popup menu is dismissed for every
                // mode.
                if (message.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    // Uses the stored "HighlightColor", or -36352 when none is stored.
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    // A failure while adding the highlight is only printed. The event and the
                    // feature task below still run.
                    try {
                        if (bookManager instanceof HighlightBookController) {
                            ((HighlightBookController) bookManager).addHighlightWithStyle(null, color, true, false);
                        } else {
                            bookManager.addHighlight(null, color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                disPopmenu();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                {
                    if (isFinishing()) {
                        return true;
                    }
                    core engine = layoutCore;
                    if (engine == null) {
                        return true;
                    }
                    engine.clearHighlightItems();
                    bookManager.clearHighlights();
                    // Highlight mode is left only when a window control exists and the book is
                    // open.
                    if (this.mControl != null && layoutCore.isBookOpened()) {
                        exitHighlightMode(true);
                    }
                    IdeaManager loader = chapterLoader;
                    if (loader != null) {
                        loader.clear();
                    }
                    showSyncProgressDialog();
                    break;
                }
            case 7007:
                {
                    ViewHighLight highLight = highLightView;
                    if (highLight != null) {
                        Object obj = message.obj;
                        if (obj != null && obj instanceof TwoPointF) {
                            highLight.setPoints((TwoPointF) obj, message.arg1);
                        }
                    }
                    break;
                }
            case 7008:
                {
                    View highLight = highLightView;
                    if (highLight != null) {
                        highLight.invalidate();
                    }
                    break;
                }
            case 7009:
                logVisibility(message.arg1 == 1);
                break;
            case 8000:
                createHighLightView();
                break;
            case 8001:
                onSelectEnd();
                break;
            case 10101:
                openLink((String) message.obj, false, true);
                break;
            case 10102:
                openLink((String) message.obj, true, false);
                break;
            case 90001:
                onBookOpening();
                break;
            case 90002:
                onBookOpened();
                break;
            case 90003:
                onBookOpenFailed(false);
                break;
            case 90004:
                try {
                    // Any Throwable from reloadBook is printed, and the message still counts as
                    // consumed.
                    reloadBook();
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            case 90005:
                onBookOpenFailed(true);
                break;
            case 90006:
                onBookClosed();
                break;
            case 90007:
                onPageLoaded(false);
                break;
            case 90008:
                onPageLoaded(true);
                break;
            case 90009:
                // A book that never opened gives up once the retry count exceeds 2.
                if (!isBookOpenTracked && chapDownloadRetryCount > 2) {
                    finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                onDownloadChapByTurn(message.arg1, message.arg2);
                break;
            case 90010:
                onChapterLoadFailed(message.arg1, message.arg2);
                break;
            case 90012:
            case 90013:
                handleChapterRefresh(message.arg1);
                break;
            case 90014:
                refreshBookmarkState();
                break;
            case 90016:
                if (!isBookType24()) {
                    onChapterDownloadRequest(message.arg1);
                }
                break;
            case 90017:
                onAutoScrollStart();
                break;
            case 90018:
                onAutoScrollEnd();
                break;
            case 90019:
                turnPage(-1);
                break;
            case 90020:
                turnPage(1);
                break;
            case 90022:
                resetChapter();
                break;
            case 90023:
                onChapterChanged(message.arg1);
                break;
            case 90024:
                {
                    Object obj = message.obj;
                    // The chapter comes from the message ints when given, or else from the current
                    // chapter. It is shifted by one, so engine index 0 becomes 1.
                    int chapIndex = (obj != null ? ((JNIMessageInts) obj).x : layoutCore.getChapIndexCur()) + 1;
                    showRemarkMenu(message.arg1, message.arg2, chapIndex, visibleRect);
                    break;
                }
            case 90025:
                showLinkPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90026:
                onLinkClicked((JNIMessageStrs) message.obj);
                break;
            case 90028:
                showSelectionPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90029:
                showImagePopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90030:
                showNotePopup((JNIMessageStrs) message.obj, message.arg1, visibleRect, false);
                break;
            case 90031:
                showNotePopup((JNIMessageStrs) message.obj, message.arg1, visibleRect, true);
                break;
            case 90032:
                showFootnote((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90034:
                onDictQuery(message.arg1);
                break;
            case 90035:
                onDictHide();
                break;
            case 90036:
                {
                    // JNIMessageInts is used as a Point, and its x and y are passed on as the last
                    // two arguments.
                    JNIMessageInts point = (JNIMessageInts) message.obj;
                    onImageClicked(message.arg1, message.arg2, point.x, point.y);
                    break;
                }
            case 90037:
                LOG.I("GZGZ_FEE", "MSG_JNI_NAVIGACION_SUCCESS");
                // Any Throwable in this block is printed, and the message still counts as
                // consumed.
                try {
                    releaseTts();
                    if (!canUseScrollTurn()) {
                        hideAudioLayout();
                    }
                    handleChapterLoaded(message.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        // The reset button is enabled only when the current position differs from
                        // the saved one.
                        readMenuBar.setResetButtonStatus(!bookManager.getCurrentPosition().equals(bookManager.getSavedPosition()));
                    }
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            case 90038:
                onSelectCancel();
                break;
            case 90041:
                mTTSControl.stopPlay(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    this.mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                mTTSControl.stopPlay(BID.TTSStopBy.back, true);
                break;
            case 90043:
                mTTSControl.playNextSentence();
                break;
            case 90044:
                mTTSControl.playPreviousSentence();
                break;
            case 90045:
                mTTSControl.setInternalFlag(true);
                mTTSControl.reloadContent((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                mTTSControl.setInternalFlag(false);
                break;
            case 90046:
                mTTSControl.resumePlay();
                break;
            case 90047:
                mTTSControl.pausePlay();
                break;
            case 90048:
                handleAdSwitch((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90049:
                {
                    GuideHelper guide = guideHelper;
                    if (guide != null && guide.isShowing()) {
                        guideHelper.dismiss();
                    }
                    if (this.mControl.isShowing(900000004)) {
                        this.mControl.dissmiss(900000004);
                        break;
                    }
                    showTtsWindow(0);
                    break;
                }
            case 90050:
                onChapterPurchased(message.arg1, message.arg2);
                break;
            case 90052:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 2, message.arg2, message.arg1, true);
                    }
                    break;
                }
            case 90053:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 1, message.arg2, message.arg1, false);
                    }
                    break;
                }
            case 90054:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 2, message.arg2, message.arg1, false);
                    }
                    break;
                }
            case 90055:
                onAudioInfo((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90056:
                ReportManager.getInstance().reset();
                // For type 24 books the chapter is arg2 + 1, so 0 becomes 1. Other books pass
                // -9527 in place of a chapter, both to the log and to the request.
                ReportManager.getInstance()
                        .log(new StringBuilder().append("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=")
                        .append(message.arg1).append(",chapter=").append(isBookType24() ? message.arg2 + 1 : -9527).toString());
                requestDrmToken(message.arg1, isBookType24() ? message.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                onDrmTokenFinish();
                break;
            case 90058:
                ReportManager.getInstance().reset();
                // The chapter is derived as in case 90056: arg2 + 1 for type 24 books, otherwise
                // -9527.
                ReportManager.getInstance()
                        .log(new StringBuilder().append("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=").append(message.arg1)
                        .append(",chapter=").append(isBookType24() ? message.arg2 + 1 : -9527).toString());
                updateTiming(message.arg1, isBookType24() ? message.arg2 + 1 : -9527);
                break;
            case 90062:
                {
                    JNIMessageStrs strs = (JNIMessageStrs) message.obj;
                    if (strs != null) {
                        jniStrMap.put(strs.str1, strs.str2);
                    }
                    break;
                }
            case 90064:
                showIdeaPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90065:
                onParagraphComment((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90066:
                showChapFeeLayer(false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            case 90067:
                {
                    int bookId = message.arg1;
                    int arg2 = message.arg2;
                    String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                    String resPath = PATH.getSerializedEpubResPathName(bookId, 0);
                    ResDownloadTask task = new ResDownloadTask(bookId, url, resPath);
                    // download the public resource package, then move it to its versioned path
                    EpubResManager.getInstance().download(task, new TaskCallback() {
                        @Override
                        public void onTaskFinish(TaskResult taskResult, boolean success, Object data) {
                            APP.hideProgressDialog();
                            String fileState = "";
                            boolean rename;
                            String serializedEpubResPathName;
                            if (success) {
                                // If a successful download leaves no file at resPath, a book that
                                // is not yet open and has public resources simply retries opening.
                                if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this) && !FILE.isExist(resPath)
                                        && SerialEpubChecker.hasPublicRes(bookId)) {
                                    BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    return;
                                }
                                // The version read from the downloaded file decides the final
                                // path. The file state is captured before the rename so that a
                                // failure report can show it beside the state after.
                                int serialEpubPubResVersion = core.getSerialEpubPubResVersion(resPath);
                                serializedEpubResPathName = PATH.getSerializedEpubResPathName(bookId,
                                        serialEpubPubResVersion);
                                fileState = "" + BookBrowserFragment.checkFileState(BookBrowserFragment.this, resPath,
                                        serializedEpubResPathName, true);
                                // A failed rename still counts as success when the versioned file
                                // already exists.
                                rename = FILE.rename(resPath, serializedEpubResPathName);
                                if (!rename) {
                                    rename = FILE.isExist(serializedEpubResPathName);
                                }
                                if (rename) {
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    } else {
                                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                // On download failure rename is false, so the failure branch below
                                // runs.
                                serializedEpubResPathName = "";
                                rename = success;
                            }
                            // Before the book is open, a failure closes the reader with a reason
                            // that holds the download data or the file states. After it is open,
                            // only the current chapter load is failed.
                            if (!rename) {
                                if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                    builder.append(success);
                                    if (!success) {
                                        builder.append(" ; data=");
                                        builder.append(data == null ? "null" : data.toString());
                                    } else {
                                        builder.append(" \uff1b ");
                                        builder.append(Util.testWriteFile());
                                        builder.append(" \uff1b ");
                                        builder.append(fileState);
                                        builder.append(" \uff1b ");
                                        builder.append(BookBrowserFragment.checkFileState(BookBrowserFragment.this, resPath,
                                                serializedEpubResPathName, false));
                                    }
                                    StringBuilder reason = builder.append("::");
                                    BookBrowserFragment.this.finishWithResult(9, null, reason.toString());
                                    BookBrowserFragment.this.finish();
                                } else {
                                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                    break;
                }
            case 90069:
                {
                    TtsManager player = mTTSControl;
                    if (player != null) {
                        player.stopPlay(BID.TTSStopBy.notRecord, true);
                        int currentChapIndex = bookManager.getCurrentChapterIndex();
                        int arg1 = message.arg1;
                        // TTS jumps only when it stopped in a chapter other than the current one.
                        if (currentChapIndex != arg1) {
                            layoutCore.onGotoChap(arg1);
                        }
                    }
                    break;
                }
            case 90070:
                resetChapter();
                if (bookManager.getCurrentChapterIndex() != message.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (message.obj != null) {
                    BookController controller = bookManager;
                    if (controller != null && !controller.isClosed()) {
                        ReadOrder readOrder = (ReadOrder) message.obj;
                        if (readOrder != null) {
                            DownloadInfo downloadInfo = readOrder.downloadInfo;
                            // Orders for another book, or orders without download info, are
                            // ignored.
                            if (downloadInfo == null || downloadInfo.bookId != bookManager.getBook().mBookID) {
                                break;
                            }
                            AdConfig adConfig = AdConfig.getInstance();
                            int showAd = readOrder.chargingInfo.showAd;
                            DownloadInfo orderDownloadInfo = readOrder.downloadInfo;
                            adConfig.updateChapterAd(showAd, orderDownloadInfo.bookId, orderDownloadInfo.chapterId);
                            refreshChapterAd();
                            // The cache key is the book id followed by the chapter id as text;
                            // book 12 and chapter 3 give "123". Case 90072 builds the same key
                            // from arg1 and arg2.
                            String key = String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId;
                            ReadOrder cachedOrder = BookBrowserPresenter.readOrderCache.get(key);
                            // carry over the preview text and auto-buy switch of an earlier order
                            if (cachedOrder != null) {
                                BookBrowserPresenter.readOrderCache.remove(cachedOrder);
                                // The "fee_preview_load_error" marker written by case 90072 is not
                                // carried over. The new order then has empty preview text and
                                // loads its preview again below.
                                if (!TextUtils.isEmpty(cachedOrder.mPreReadValue)
                                        && !"fee_preview_load_error".equals(cachedOrder.mPreReadValue)) {
                                    readOrder.mPreReadValue = cachedOrder.mPreReadValue;
                                }
                                FeePreInfo mFeePreInfo = readOrder.mFeePreInfo;
                                if (mFeePreInfo != null) {
                                    FeePreInfo cachedFeePreInfo = cachedOrder.mFeePreInfo;
                                    if (cachedFeePreInfo != null) {
                                        mFeePreInfo.mAutoBuySwitch = cachedFeePreInfo.mAutoBuySwitch;
                                    }
                                }
                            }
                            BookBrowserPresenter.readOrderCache.put(
                                    String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);
                            if (readOrder.downloadInfo != null) {
                                ChargingInfo chargingInfo = readOrder.chargingInfo;
                                // Preview and fee handling apply only to chapters priced above 0.
                                if (chargingInfo != null && chargingInfo.price > 0.0F) {
                                    // This must be read before feeUnit is overwritten on the next
                                    // line. It records whether the presenter had no fee unit
                                    // before this priced order.
                                    int noFeeUnitYet = ((BookBrowserPresenter) mPresenter).feeUnit == 0 ? 1 : 0;
                                    ((BookBrowserPresenter) mPresenter).feeUnit = readOrder.downloadInfo.feeUnit;
                                    // An order without preview text loads one when a preview URL
                                    // exists. hasPreRead tells whether a preview exists or is
                                    // being loaded.
                                    if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                        if (TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                            ((BookBrowserPresenter) mPresenter).hasPreRead = false;
                                        } else {
                                            ((BookBrowserPresenter) mPresenter).hasPreRead = true;
                                            LOG.I("GZGZ_FEE", "loadChapPreRead:" + readOrder.downloadInfo.chapterId);
                                            mPresenter.loadChapPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                        }
                                    } else {
                                        ((BookBrowserPresenter) mPresenter).hasPreRead = true;
                                    }
                                    // The first priced order refreshes the fee layer with -2
                                    // instead of a chapter id. Later orders refresh the chapter
                                    // they belong to.
                                    if (noFeeUnitYet != 0) {
                                        refreshChapterFee(-2);
                                        break;
                                    }
                                    refreshChapterFee(readOrder.downloadInfo.chapterId);
                                }
                            }
                        }
                    }
                }
                break;
            case 90072:
                {
                    BookController controller = bookManager;
                    if (controller != null && !controller.isClosed()) {
                        int arg1 = message.arg1;
                        // Failures reported for another book are ignored, though the menu bar
                        // below is still refreshed.
                        if (arg1 != bookManager.getBook().mBookID) {
                            break;
                        }
                        int arg2 = message.arg2;
                        String key = String.valueOf(arg1) + arg2;
                        ReadOrder order = BookBrowserPresenter.readOrderCache.get(key);
                        // A failed preview load is recorded with the "fee_preview_load_error"
                        // marker, and a placeholder order is created when none is cached. The fee
                        // layer is then refreshed for that chapter. An order that already has
                        // preview text is left unchanged.
                        if (order == null) {
                            ReadOrder errorOrder = new ReadOrder();
                            errorOrder.mPreReadValue = "fee_preview_load_error";
                            BookBrowserPresenter.readOrderCache.put(key, errorOrder);
                            refreshChapterFee(arg2);
                        } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                            order.mPreReadValue = "fee_preview_load_error";
                            refreshChapterFee(arg2);
                        }
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 90073:
                try {
                    // A non-Integer obj throws ClassCastException, which is caught and ignored.
                    if (message.obj != null && bookManager != null && !bookManager.isClosed()) {
                        refreshChapterFee((Integer) message.obj);
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 90100:
                updateAdLayout(true);
                break;
            case 200003:
                {
                    TtsManager player = mTTSControl;
                    if (player != null) {
                        player.refreshNotification();
                    }
                    break;
                }
            case 200004:
                // There is no break here. After onVoiceExit this falls through into 200005, so the
                // read view is refreshed as well.
                onVoiceExit();
            case 200005:
                refreshReadView();
                break;
            case 200201:
                isRemoteControlOn = false;
                break;
            case 200202:
                isRemoteControlOn = true;
                break;
            case 200301:
                {
                    core engine = layoutCore;
                    if (engine != null) {
                        engine.onNextPage(0, 0);
                        refreshReadView();
                    }
                    break;
                }
            case 200302:
                {
                    core engine = layoutCore;
                    if (engine != null) {
                        engine.onPrevPage(0, 0);
                        refreshReadView();
                    }
                    break;
                }
            case 210001:
                {
                    SessionTimer timer = readTimer;
                    if (timer != null) {
                        timer.pause();
                    }
                    break;
                }
            case 910034:
                {
                    // The flag is stored even when no guide of type 19 is showing.
                    SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                    GuideHelper guide = guideHelper;
                    if (guide != null && guide.getType() == 19) {
                        guideHelper.dismiss();
                    }
                    break;
                }
            case 910045:
                setFullScreen(true);
                break;
            case 910046:
                setFullScreen(false);
                break;
            case 910047:
                onMenuShow();
                break;
            case 910048:
                onMenuHide();
                break;
            case 910049:
                onMenuDismiss();
                break;
            case 910050:
                refreshChapterAd();
                break;
            case 910051:
                showGuide();
                break;
            case 910052:
                hideGuide();
                break;
            case 910053:
                {
                    int page = message.arg1;
                    // The single shared runnable gets the new page before it is posted, so
                    // delayedPageRunnable must be set before this message arrives.
                    delayedPageRunnable.setPage(page);
                    getHandler().post(delayedPageRunnable);
                    break;
                }
            case 910054:
                {
                    Object obj = message.obj;
                    if (obj != null) {
                        handleCommand(String.valueOf(obj));
                    }
                    break;
                }
            case 920001:
                // Only a foreground fee task with arg1 equal to 1 tells the engine the chapter is
                // ready. The background flag is cleared after the fee refresh, ready for the next
                // task.
                if (!isBackgroundFeeTask && message.arg1 == 1) {
                    layoutCore.notifyDownLoadChapFinish(true);
                }
                refreshChapterFee(-1);
                isBackgroundFeeTask = false;
                break;
            case 920002:
                // A failed refresh closes the reader only during a catalog refresh.
                if (isCatalogRefreshing) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                if (!isBackgroundFeeTask) {
                    // There is no break here. After the optional loading dialog this falls through
                    // into 920004, which closes a book that is not open yet or refreshes the menu
                    // bar's chapter UI.
                    APP.showProgressDialog(ProgressStrings.loadingText, new EpubManager.CancelListener());
                }
            case 920004:
                {
                    if (!isBookOpenTracked) {
                        finish();
                        break;
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 920005:
                {
                    // A book that is not open yet closes with the failure text capped at 3000
                    // characters, so a 5000-character text keeps its first 3000. An open book only
                    // fails the current chapter load.
                    if (!isBookOpenTracked) {
                        Object obj = message.obj;
                        String failInfo;
                        if (obj == null) {
                            failInfo = "";
                        } else {
                            failInfo = String.valueOf(obj);
                        }
                        finishWithResult(9, null,
                                "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                                + (failInfo.length() > 3000 ? failInfo.substring(0, 3000) : failInfo));
                        finish();
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 920008:
                // The global dialog flag is cleared before onGlobalDialogClosed runs.
                GlobalFieldRely.isShowingGlobalDialog = false;
                onGlobalDialogClosed();
                break;
            case 920017:
                checkBookUpdate();
                break;
            case 920018:
                handleExtraMessage(message);
                break;
            case 920035:
                {
                    startVideoReward("VIDEOFREE", "VIDEOTTS");
                    break;
                }
            case 920036:
                onGlobalDialogClosed();
                break;
            default:
                // Only codes without a case reach the base fragment's handler. Cases that return
                // early skip it too.
                consumed = 0;
                return consumed == 1 || super.handleMessage(message) ? true : result;
        }
        // Every case that breaks out of the switch is counted as consumed, so the method returns
        // true and super.handleMessage is never reached; result is never set to true in this
        // method.
        consumed = 1;
        return consumed == 1 || super.handleMessage(message) ? true : result;
    }

    public String pageKey;

    public boolean isDataReady;

    public boolean isExiting2;

    public WebWindowListener webWindowHandler;

    @Override
    public void handlerReceive(Context context, Intent intent) {
        // Returning early on a null intent or an empty action keeps the string switch below from
        // ever running on a null value, which would throw NullPointerException.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case "com.torbedor.iReader.dj.privilegeBroadCast": {
                // The privilege broadcast is ignored unless the presenter is attached and
                // canShowAd(false) is true.
                if (mPresenter != null && mPresenter.isViewAttached() && canShowAd(false)) {
                    applyReadConfig();
                    updateSystemBar();
                    hideNavigationBarIfNeeded();
                    reloadChapterPatch();
                }
                break;
            }
            case "dj.action.topic.book.comment.publish": {
                mPresenter.refreshComments(true);
                stopSpeech();
                break;
            }
            case "dj.action.topic.chap.comment.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                String json = intent.getStringExtra("param_json");
                // Broadcasts for any other book are dropped. TextUtils.equals treats two nulls as
                // equal, so a missing id matches only when getBookIdText() is also null.
                if (TextUtils.equals(bookId, getBookIdText())) {
                    ((EditableReadingBook) bookManager).addTalnoRia(chapId, TalnoRia.parse(json));
                    // Only the comment layout already showing the same chapter is refreshed. A
                    // missing chapter extra reads as -1.
                    if (commentLayout != null && commentLayout.getChapId() == chapId) {
                        ((EditableReadingBook) bookManager).refreshTalnoRia(chapId, commentLayout);
                    }
                }
                break;
            }
            case "dj.action.topic.chap.comment.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                String topicId = intent.getStringExtra("param_comment_topic_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    ((EditableReadingBook) bookManager).removeTalnoRia(chapId, topicId);
                    if (commentLayout != null && commentLayout.getChapId() == chapId) {
                        ((EditableReadingBook) bookManager).refreshTalnoRia(chapId, commentLayout);
                    }
                }
                break;
            }
            case "dj.action.topic.paragraph.idea.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                    int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
                    String content = intent.getStringExtra("param_comment_content");
                    String unique = intent.getStringExtra("param_comment_idea_unique");
                    String ideaPosStart = intent.getStringExtra("ideaPosStart");
                    String ideaPosEnd = intent.getStringExtra("ideaPosEnd");
                    String chapName = intent.getStringExtra("chapterName");
                    String summary = intent.getStringExtra("summary");
                    int offset = intent.getIntExtra("paragraphOffset", 0);
                    // When the sender omits them, the paragraph offset defaults to 0 and the note
                    // type to 2.
                    int noteType = intent.getIntExtra("noteType", 2);

                    BookHighLight idea = new BookHighLight();
                    // Set before insertHighLight, so the stored row is written with needUpload
                    // false.
                    idea.needUpload = false;
                    idea.bookId = this.bookManager.getCurrentBook().mID;
                    idea.positionS = ideaPosStart;
                    idea.positionE = ideaPosEnd;
                    idea.summary = summary;
                    idea.remark = content;
                    idea.color = MineRely.getHighLightColor();
                    idea.unique = unique;
                    // The database id doubles as the bean's notesId. An id of -1 is treated as a
                    // failed insert below.
                    idea.id = DBAdapter.getInstance().insertHighLight(idea);

                    ParagraphIdeaBean bean = new ParagraphIdeaBean();
                    idea.mIdea = bean;
                    bean.chapterId = chapId;
                    bean.paragraphId = paragraphId;
                    bean.paragraphOffset = offset;
                    bean.notesId = idea.id;
                    bean.chapterName = chapName;
                    bean.noteType = noteType;

                    // Private ideas are added to chapterLoader but never passed to saveIdea.
                    if (this.chapterLoader != null && idea.id != -1) {
                        this.chapterLoader.addIdea(idea);
                        if (!idea.isPrivate()) {
                            this.chapterLoader.saveIdea(idea, true);
                        }
                        scheduleHideAd();
                    }
                    // HighLightManager needs a positive id, so an id of 0 reaches chapterLoader
                    // but not HighLightManager.
                    if (idea.id > 0) {
                        HighLightManager.getInstance().addIdea(idea.mIdea);
                    }
                }
                break;
            }
            case "dj.action.topic.paragraph.idea.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique = intent.getStringExtra("param_comment_idea_unique");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    // The lookup is by unique within the current book. When nothing is found, the
                    // selection check and scheduleHideAd below still run.
                    BookHighLight idea = DBAdapter.getInstance().queryHighLightByUnique(getBookId2(), unique);
                    if (idea != null) {
                        idea.needUpload = false;
                        bookManager.removeIdea(idea);
                        if (!idea.isPrivate()) {
                            chapterLoader.saveIdea(idea, false);
                        }
                    }
                    // If the deleted idea is the current selection, the highlight is cleared so
                    // the view stops showing it.
                    LocalIdeaBean selectedIdea = bookHighLight;
                    if (selectedIdea != null && TextUtils.equals(unique, selectedIdea.unique)) {
                        clearHighlight();
                    }
                    scheduleHideAd();
                }
                break;
            }
            case "dj.action.topic.PERCENT.idea.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                    // percent defaults to 0 when the extra is absent.
                    float percent = intent.getFloatExtra("param_percent", 0);
                    PercentIdeaBean idea = new PercentIdeaBean();
                    idea.needUpload = false;
                    idea.bookId = getBookId2();
                    idea.percent = percent;
                    idea.chapterId = chapterId;
                    idea.positionS = intent.getStringExtra("ideaPosStart");
                    idea.positionE = intent.getStringExtra("ideaPosEnd");
                    idea.style = PluginRely.getServerTimeOrPhoneTime();
                    idea.chapterName = intent.getStringExtra("chapterName");
                    idea.remark = intent.getStringExtra("param_comment_content");
                    idea.unique = intent.getStringExtra("param_comment_idea_unique");
                    idea.noteType = intent.getIntExtra("noteType", 2);
                    idea.summary = intent.getStringExtra("summary");
                    // saveIdea runs before the idea is added to chapterLoader and
                    // PercentIdeaManager. Private ideas skip saveIdea but are still added to both.
                    if (!idea.isPrivate()) {
                        chapterLoader.saveIdea(idea, true);
                    }
                    chapterLoader.addPercentIdea(idea);
                    PercentIdeaManager.getInstance().addIdea(idea);
                    // Redraws the info bar after the percent-idea list has changed.
                    layoutCore.onRefreshInfobar();
                }
                break;
            }
            case "dj.action.topic.PERCENT.idea.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique = intent.getStringExtra("param_comment_idea_unique");

                if (TextUtils.equals(bookId, getBookIdText())) {
                    PercentIdeaBean idea = PercentIdeaManager.getInstance().findPercentIdea(unique);
                    if (idea == null) break;
                    idea.needUpload = false;
                    bookManager.removeIdea(idea);
                    if (!idea.isPrivate()) {
                        chapterLoader.saveIdea(idea, false);
                    }
                    layoutCore.onRefreshInfobar();
                }
                break;
            }

            default:
                break;
        }
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<>();
        WindowBase menuBar = readMenuBar;
        // The top view is added only when the menu bar exists and has one, so the returned list
        // may be empty.
        if (menuBar != null && menuBar.getTopView() != null) {
            views.add(readMenuBar.getTopView());
        }

        return views;
    }

    /**
     * 打开付费页
     */
    public void openFeeActivity(int way) {
        startFeeActivity(way, false);
    }

    public void setMargins(int[] margin) {
        this.mPadding = margin;
    }

    public void hideNavigationBarIfNeeded() {
        // The navigation bar is closed only when none of these four windows is showing.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(WindowControl.MENU_ID) && !mControl.isShowing(800000000) && !mControl.isShowing(900000004)) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    public String getVideoPayType() {
        if (VideoAdSwitch.isFree()) {
            return "VIDEOFREE";
        } else {
            return "VIDEOFEE";
        }
    }

    public void startFeeActivity(int way, boolean isDownChap) {
        // A net type of -1 shows the network-error tip and opens nothing.
        if (Device.getNetType() == -1) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("FullScreen", false);
        int bookId = layoutCore.getBookProperty().getBookId();
        String url;
        if (!isBookType24()) {
            // For books that are not type 24, the search starts at the chapter after the current
            // one. It advances past every chapter that is not reported missing or already has a
            // file on disk.
            int chapterIndex = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
            String path = PATH.getChapDir();
            // If the chapter directory does not exist, the method shows a toast and stops without
            // opening the fee page.
            if (!new File(path).exists()) {
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                return;
            }
            while (bookManager.getChapterCount() > chapterIndex) {
                String path1 = PATH.getChapPathName(bookId, chapterIndex);
                LOG.I("LOG", "bookID:" + bookId + " chapID:" + chapterIndex);
                if (layoutCore.isMissingChap(chapterIndex) && !new File(path1).exists()) {
                    break;
                }
                chapterIndex++;
            }
            // cid is sent one-based. Example: reading chapter index 4 gives a start of 5; if 5 and
            // 6 are present and 7 is missing with no file, cid is 8. If no chapter is missing, the
            // index stops at getChapterCount() and cid becomes count + 1.
            url = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + (chapterIndex + 1) + "&pk=client_bkOrder&pca=ReadMenu" + "&vBuy=" + way;
        } else {
            int chapterIndex = bookManager.getCurrentChapterIndex() + 1;
            if (layoutCore.isHtmlFeePageCur()) {
                chapterIndex = bookManager.getCurrentChapterIndex() + 1;
            }
            // Advances while the chapter at index - 1 is paid, and stops at the chapter count.
            // Example: current index 2 gives a start of 3; if chapters 2 and 3 are paid and 4 is
            // not, the loop ends at 5 and cid is 5.
            while (bookManager.getChapterCount() > chapterIndex && !((OnlineBook) bookManager).isChapterPaid(chapterIndex - 1)) {
                chapterIndex++;
            }
            // Set only on the type-24 path.
            chapFinishNotified = true;
            String packKey = "client_bkOrder";
            // pk marks a chapter-download purchase apart from an ordinary order.
            if (isDownChap) {
                packKey = "client_downchapter";
            }
            url = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + chapterIndex + "&pk=" + packKey + "&pca=ReadMenu" + "&vBuy=" + way;
        }
        WebWindowManager.getInstance().register(bookAdConfig);

        intent.putExtra("feeUrl", url);
        // 4096 is the request code handled by the fee-page case in onActivityResult.
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
        Map<String, String> params;
        params = new ArrayMap<>();

        params.put("page_type", "reading");
        params.put("page_key", pageKey);
        params.put("cli_res_type", "buy");
        BEvent.clickEvent(params, true, null);
    }

    public void updateProgressOnUiThread(boolean isFree, final int textRes, final int errorResId) {
        IreaderApplication.getInstance().runOnUiThread(new VipBuyDialogTask(this, textRes, errorResId, isFree));
    }

    @Override
    public byte[] loadToken(int pos, int len) {
        // The token bytes are returned to the caller at once. The id written into faceId is
        // applied later on the UI thread, so it is not yet set when this method returns.
        final StringBuilder faceId = new StringBuilder();
        byte[] data = TokenHelper.loadToken(pos, len, faceId);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.setChapterId(BookBrowserFragment.this, faceId.toString());
            }
        });
        return data;
    }

    public ChapDownloadData.DownloadListener getDownloadProgressListener() {
        // Created on the first call and reused on every call after that.
        if (chapterListener == null) {
            chapterListener = new ChapDownloadData.DownloadListener() {
                @Override
                public void onEventProgress(final ChapDownloadData.DownloadEvent downloadEvent, final boolean isSuccess) {
                    // showDownloadResult runs on the thread that delivers the callback. Only the
                    // menu-bar update is posted to the UI thread.
                    BookBrowserFragment.this.showDownloadResult(isSuccess);
                    BookBrowserFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getReadMenuBar(BookBrowserFragment.this) != null)
                                getReadMenuBar(BookBrowserFragment.this).invalidateChapDownloadProgress(downloadEvent, isSuccess);
                        }
                    });
                }
            };
        }
        return chapterListener;
    }

    //下载视频章节
    public void downloadVideoChapter() {
        if (needsDownChap()) {
            showBookDialog(getVideoPayType(), "VIDEODOWNLOAD", false);
        } else {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_buy_fail);
        }
    }

    //展示Web窗口
    public void showWebWindow(String url) {
        // Each call creates a new CommonWindow and replaces webView. The window is added hidden
        // (GONE) and attached under id 4, the same id the close callback reports.
        commonWindow = new CommonWindow(getActivity());
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(animationListener);
        commonWindow.setIClickCloseIconListener(new CloseIconListener() {
            @Override
            public void onCloseClick() {
                WebWindowManager.getInstance().callback(4, BookBrowserFragment.getCommonWindow(BookBrowserFragment.this));
            }
        });
        webView = commonWindow.getWebView();
        webView.setmIWbViewProgListener(mDownloadHelper);
        WindowWebView view = webView;
        view.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(view, url);
        WebWindowManager.getInstance().addListener(webWindowHandler);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, params);
        WebWindowManager.getInstance().attach(4, commonWindow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reapplies the read config and touch handling and forces a re-render. The font
            // window's theme selection is synced only when that window is currently returned by
            // mControl.
            case 9: {
                applyReadConfig();
                setupTouchListener();
                needsRefresh = true;
                bookView.requestRender();
                if (backgroundTheme != null) {
                    backgroundTheme.resetCurrentTheme();
                    WindowReadFont windowFont = (WindowReadFont) mControl.getWindow(900000001);
                    if (windowFont != null) {
                        windowFont.changeThemeSelected(backgroundTheme.getCustomSummary());
                    }
                }
                refreshAfterConfigChange();
            }
            break;
            // 付费页返回
            case 4096: {
                OrderManager.getInstance().onFeeResult(resultCode == -1);
                if (resultCode == 0) {
                    layoutCore.onStopAutoScroll();
                    // isFirstLoad is cleared right after, so message 627 goes out only once.
                    if (isFirstLoad && canResumeTts) {
                        getHandler().sendEmptyMessage(627);
                        isFirstLoad = false;
                    }
                    mTTSControl.stopPlay(BID.TTSStopBy.fee, true);
                    if (mControl.isShowing(900000004))
                        mControl.dissmiss(900000004);
                    // Cancelling while awaiting a fee result ends the reader, unless the book is
                    // type 24 and its open was tracked. The early return skips resetting
                    // canResumeTts, the 8449 check and updateSystemBar.
                    if (isAwaitingFeeResult) {
                        isAwaitingFeeResult = false;
                        currentChapter = -1;
                        if (!isBookType24() || !isBookOpenTracked) {
                            finish();
                        }
                        return;
                    }
                    if (!isBookOpenTracked) {
                        finish();
                    }
                } else if (resultCode == -1) {
                    if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                        requestChapPackFee();
                    }
                    if (isAwaitingFeeResult && !isBookType24())
                        PluginRely.mRefreshBookDetail = true;

                    // Reads isAwaitingFeeResult and currentChapter before they are reset below, so
                    // this call must stay ahead of the reset.
                    checkChapterFeeOrder(isAwaitingFeeResult, currentChapter);
                    if (data != null && data.getBooleanExtra("from_login", false)) {
                        openFeeActivity(0);
                    }
                    if (catalogWindow != null) {
                        // Download state is saved only while a catalog window exists.
                        ChapDownloadManager.getInstance().saveState(getBookIdText(), getChapterDownloadListener());
                    }
                }
                // Both result branches reset these, so a later fee result never sees a stale
                // chapter.
                isAwaitingFeeResult = false;
                currentChapter = -1;
                canResumeTts = true;
            }
            break;
            case 8451: {
                layoutCore.onStopAutoScroll();
                // This code is handled only while a fee result is awaited. Both outcomes return
                // early, which skips the 8449 check and updateSystemBar.
                if (isAwaitingFeeResult) {
                    if (-1 == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        isAwaitingFeeResult = false;
                        currentChapter = -1;
                        if (!isBookType24() || !isBookOpenTracked) {
                            finish();
                        }
                    }
                    return;
                }
            }
            break;
            case 8455:
                // The page-ad count is reset before the reload so the reloaded page starts
                // counting from zero.
                resetPageAdCount();
                reloadPage();
                break;
            case 8457:
                // opt* reads give 0 or an empty string for missing keys. Malformed JSON skips
                // handleMenuEvent without any message.
                if (-1 == resultCode && data != null && data.getStringExtra("gift") != null) {
                    try {
                        String giftJson = data.getStringExtra("gift");
                        JSONObject object = new JSONObject(giftJson);
                        GiftPanel.GiftInfo gift = new GiftPanel.GiftInfo();
                        gift.giftId = object.optInt("gift_id");
                        gift.image = object.optString("image");
                        gift.userName = object.optString("user_name");
                        gift.userNick = object.optString("user_nick");
                        gift.commentStyle = object.optInt("comment_style");
                        gift.defaultComment = object.optString("default_comment");
                        gift.giftName = object.optString("gift_name");
                        gift.arc = object.optInt("arc");
                        handleMenuEvent(gift);
                    } catch (Exception e) {
                    }
                }
                break;
            case 8465:
                isExiting2 = false;
                finish();
                break;
            case 8467: {
                String type = "VIDEOFREE";
                String from = "";
                if (requestCode == 8466) {
                    from = "VIDEODOWNLOAD";
                } else if (requestCode == 8467) {
                    from = "VIDEOTTS";
                } else {
                    type = "";
                }
                if (resultCode == 0) {
                    showFreeBookVideo(type, from, false);
                }
            }
            break;
            case 8470:
                // The free-video dialog is shown only when requested and canShowAd(false) is
                // false.
                if (data != null && data.getBooleanExtra("is_show_ad_video_dialog", false) && !canShowAd(false)) {
                    showFreeBookVideo("VIDEOFREE", "", false);
                }
                break;
            case 28672:
                if (resultCode == -1) {
                    // The dialog is closed only if it is showing and flagged needsClose.
                    if (bookCache != null && bookCache.isShowing() && bookCache.needsClose) {
                        bookCache.closeDialog();
                    }
                }
                break;
            case 36866:
                if (-1 == resultCode) {
                    requestUpdateNotify();
                }
                break;
            case 17:
            case 18: {
                applyReadConfig();
                if (bookManager != null && bookManager.isLanguageSwitchable()) {
                    // Language is pushed as 1 or 0 only for switchable books, before
                    // applyConfigChange so the change includes it.
                    layoutCore.setConfigLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage ? 1 : 0);
                }
                layoutCore.applyConfigChange();
                hideNavigationBarIfNeeded();
                setupTouchListener();
                needsRefresh = true;
                bookView.requestRender();
                bookView.requestLayout();
                refreshAfterConfigChange();
            }
            break;
            default:
                break;
        }
        // Checked after the switch for any request code. Example: book 123 in chapter 5 gives the
        // posid "123_pos_5".
        if (resultCode == 8449) {
            ArrayMap<String, String> map = new ArrayMap<>(); map.putAll(DeviceInfor.getBaseParams(getActivity()));
            map.put("p1", Account.getInstance().getP1Param());
            map.put("user", Account.getInstance().getUserName());
            map.put("type", String.valueOf(1));
            map.put("adid", adId);
            map.put("posid", bookManager.getCurrentBook().mBookID + "_pos_" + bookManager.getCurrentChapterIndex());
            AdManager.getInstance().showAd(getActivity(), 4, map);
        }
        // Runs for every result except the branches that return early.
        updateSystemBar();
    }

    @Override
    public boolean onBackPress() {
        // Back press is always consumed. When a recorded book should be opened, its id is stored
        // and postAdHide opens it instead of finish.
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            Integer openBookId = ChapterRecBookManager.getInstance().getRecordBookId();
            ChapterRecBookManager.getInstance().setOpenBookId(openBookId);
            postAdHide(openBookId);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window mode, TTS is stopped. Inside it, at most one popup is dismissed,
        // and the key panel is checked first.
        if (!activity.isInMultiWindow()) {
            stopTtsIfPlaying();
        } else {
            if (bookKeyHandler != null && bookKeyHandler.isShowing())
                bookKeyHandler.dismiss();
            else if (autoScroller != null && autoScroller.isShowing())
                autoScroller.dismiss();
        }
        setupTouchListener();
        // The delayed steps run in this order: message 910038 at 100 ms, the navigation bar at 300
        // ms, then the ad and page refresh at 500 ms.
        getHandler().sendEmptyMessageDelayed(910038, 100);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.refreshAd(BookBrowserFragment.this);
                BookBrowserFragment.refreshPageState(BookBrowserFragment.this);
            }
        }, 500);

        if (bookKeyHandler != null)
            bookKeyHandler.setVisibilityMode(0);

        if (highLightView != null)
            clearHighlight();

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.hideNavigationBarIfNeeded();
            }
        }, 300);

        if (APP.isInMultiWindowMode) {
            if (catalogWindow != null) {
                catalogWindow.onConfigChanged(newConfig);
            }
        }
        // The superclass is called only after the work above has been scheduled.
        super.onConfigurationChanged(newConfig);
    }

    public String openReadFrom;

    public String openReadBillboard;

    public FrameLayout insertAdContainer;

    public boolean autoPagingFlag;

    public boolean isTipShowing;

    public TtsManager mTTSControl;

    public boolean hasNewChapters;

    public int pendingAdCount;

    public NightShadowBookBrowserFrameLayout nightShadowLayout;

    public boolean layoutLoaded;

    public RedEnvelopeAdItem redEnvelopeItem;

    public boolean isSpeaking;

    public WindowCustomBackgroundTheme backgroundThemeWindow;

    public ReadAssist readAssist;

    public SessionTimer ttsTimer;

    public Time readTime = new Time();

    public boolean isSwitching = false;

    public PageView.AdPageVideoBitmapCallback videoBitmapCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the host is Activity_BookBrowser_TXT; any other host makes this cast throw
        // before the view is built.
        activity = (Activity_BookBrowser_TXT) getActivity();
        if (mPresenter == null) {
            setPresenter(new BookBrowserPresenter(this));
        }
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
            mIsBookAddBookshelf = bookManager != null && !bookManager.getBookItem().mShelfHide;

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
                // progress is not kept and the static jump flag is set. It opens at the read
                // position given with it; without one, chapter 0 opens at offset 1 and any other
                // chapter at offset 0, e.g. chapIndex 3 gives (3, 0) and chapIndex 0 gives (0, 1).
                if (!keepProgress && Activity_BookBrowser_TXT.sJumpChapterEnabled) {
                    String readPos = bundle.getString(Activity_BookBrowser_TXT.KEY_READ_POSITION);
                    String worthReadPos = !TextUtils.isEmpty(readPos) ? readPos : core.createPosition(chapIndex,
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
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // upright; a chosen landscape comes with the read mode (applyReadModeConfig)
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

        mTTSControl = new TtsManager(APP.getAppContext(), layoutCore, bookManager);
        mTTSControl.setUiHandler(getHandler());
        linkMergedFields();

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
        linkMergedFields();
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
        // callback once the core is closed. A book that never loaded has no key.
        if (bookManager != null) {
            CallbackRegistry.remove(getBookKey());
            ChapterRecBookManager.getInstance().onDestroyInOpenBook(getBookKey());
        }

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
            mTTSControl.stopPlay(BID.TTSStopBy.notRecord, true);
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
            mTTSControl.unregisterMediaReceiver();
            mTTSControl.setEngine(null);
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
                        firstPageAd = false;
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


    public View.OnKeyListener mKeyListener;

    public ChapterEditDialog chapterEditDialog;

    // region 实现系统根Fragment按钮处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 3 no key is handled here, not even by super; false goes back to the caller.
        if (ModeManager.getInstance().getMode() == 3) {
            return false;
        }

        // Handlers run in order and the first to consume the key ends the chain, so moving a block
        // changes which overlay wins.
        if (mGalleryManager != null && mGalleryManager.handleKeyDown(keyCode, event)) {
            return true;
        }
        if (autoScroller != null && autoScroller.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (bookKeyHandler != null && bookKeyHandler.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (bookPayHelper != null && bookPayHelper.isShowing() && bookPayHelper.handleKeyDown(keyCode, event)) {
            return true;
        }

        // A web view with history takes any key here, not only back, and steps back one page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (commonWindow != null && commonWindow.isShown()) {
            CommonWindowManager.getInstance().dismiss(KeyEvent.KEYCODE_BACK, commonWindow);
            return true;
        }

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (adHelper != null && adHelper.isShowing()) {
                adHelper.dismiss();
                return true;
            }
        }

        if (adViewBottom != null && ((View) adViewBottom).onKeyDown(keyCode, event)) {
            return true;
        }

        if (adView != null && ((View) adView).onKeyDown(keyCode, event)) {
            return true;
        }

        // While an idea guide is showing, volume keys are swallowed before the key listener below;
        // other keys go on.
        if ((ideaGuideView != null && ideaGuideView.isShowing()) || (ideaGuideBottom != null && ideaGuideBottom.isShowing())) {
            LOG.E("guide_idea", keyCode + " keyCode 不处理");
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        if (mKeyListener != null) {
            boolean ret = mKeyListener.onKey(null, keyCode, event);
            if (ret) {
                checkShowAudio();
                // hasRedEnvelope is true from a consumed volume key-down until 500 ms after its
                // consumed key-up; onPause also clears it.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    hasRedEnvelope = true;
                }
                return ret;
            }
        }
        // Search opens only when no window is showing, and the key still goes on to super, whose
        // result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && !mControl.hasShowWindow()) {
            openSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key-up runs a shorter chain than key-down: key handler, the two ad views, then the key
     * listener. It has no mode check.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bookKeyHandler != null && bookKeyHandler.handleKeyUp(keyCode, event)) {
            return true;
        }

        if (adViewBottom != null && ((View) adViewBottom).onKeyUp(keyCode, event)) {
            return true;
        }

        if (adView != null && ((View) adView).onKeyUp(keyCode, event)) {
            return true;
        }

        if (mKeyListener != null) {
            boolean ret = mKeyListener.onKey(null, keyCode, event);
            if (ret) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // Clearing is posted 500 ms later instead of done now, so the flag stays true
                    // briefly after release.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHasRedEnvelope(BookBrowserFragment.this, false);
                        }
                    }, 500);
                }

                return ret;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the fee page the engine draws for a chapter, or null to lay it out normally. Only a
     * type-24 book with fees on, a fee chapter of a non-free book, outside effect mode 3 and not
     * at fee unit 10 gets HTML.
     */
    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapterId) {

        LOG.I("GZGZ_FEE", "onLoadFeeHtml:" + chapterId);
        // With feeEnabled off, only the current chapter can still get a fee page.
        if (!feeEnabled && bookManager.getChapterIndex() != chapterId) {
            return null;
        }

        boolean isType24 = isBookType24();
        if (!isType24) {
            return null;
        }

        if (bookManager.isFeeDisabled()) {
            return null;
        }

        if (!((BookControllerImpl) bookManager).isFeeChapter(chapterId)) {
            return null;
        }

        if (BookStatus.isFreeBook(bookManager.getBook().mBookID)) {
            return null;
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }

        // Unit 10 is checked on both feeInfo and the presenter; either one is enough, and the log
        // marks it as whole-book purchase with a server order.
        if (feeInfo != null && feeInfo.mFeeUnit == 10) {
            LOG.I("GZGZ_FEE", "mFeeInfo.mFeeUnit=10,付费书全本购买直接弹服务端订单");
            return null;
        }

        if (mPresenter != null && mPresenter.mFeeUnit == 10) {
            LOG.I("GZGZ_FEE", "mPresenter.mFeeUnit=10,付费书全本购买直接弹服务端订单");
            return null;
        }

        return mPresenter.loadFeeHtml(String.valueOf(bookManager.getBook().mBookID), chapterId);
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapterId, float percent, int nCPI, float chapPercent) {
        int count = 0;
        try {
            // For a chapter other than nCPI the whole chapter is counted (fraction 1); for the
            // current chapter only up to chapPercent. The chapter is passed as chapterId + 1, the
            // same shift used for mRealChapId, so index 0 becomes 1.
            float se = chapterId != nCPI ? 1f : chapPercent;
            count = chapterLoader.getIdeaCount(chapterId + 1, percent, se);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count + "";
    }

    /**
     * Only a page-end slot on page 0 of catalog index -1 gets an item, with adId 1; every other
     * request gets null.
     */
    @Override
    public JNIAdItem onLoadPageAdItem(int adItemType, int nCPI, int curpage, int pageCount, RectF rcItem, RectF scaleParam, int adItem, boolean fristPage) {
        JNIAdItem item = null;
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == adItem) {
            if (nCPI == -1 && curpage == 0) {
                item = new JNIAdItemLifeCycle();
                item.adId = 1;
                item.adType = adItem;
            }
        }
        return item;
    }

    /**
     * Builds the ad items the engine inserts between pages. Null means none, and any exception
     * also gives null.
     */
    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int bookType, int nCPI, int curPage, int pageCount, boolean isChapFistPage, boolean isChapLastPage) {
        try {
            boolean isShown = isAdPageShown();
            if (isReadingBusy()) {
                return null;
            }
            JNIAdItem[] result = null;
            Bundle bundle = buildReadPageAdBundle(nCPI, curPage, pageCount, AdUtil.booleanToInt(isChapFistPage), AdUtil.booleanToInt(isChapLastPage));

            // The read-page ad is preloaded only while an ad page is shown.
            if (AdUtil.isLoadReadPageAd(adView, bundle)) {
                if (isShown) {
                    AdUtil.loadReadPageAd(adView);
                }
            }

            // Chapter parameters, with the catalog count and chapter nCPI + 1, are added only for
            // a page that is both first and last of its chapter and not page 0.
            if (isChapFistPage && isChapLastPage && curPage != 0) {
                bundle = ChapterAdParams.getInstance().appendChapterParams(bundle, getBookIdText(), layoutCore.getCatalogCount(), nCPI + 1);
            }
            // The bundle is replaced by the one isShowReadPageAd returns, and the one-argument
            // form then reads the show decision from that bundle.
            bundle = AdUtil.isShowReadPageAd(adView, bundle);
            if (AdUtil.isShowReadPageAd(bundle)) {
                JNIAdItem adItem = null;
                int[] adIds = AdUtil.getJNIAdItemIdArray(bundle);
                // One between-page item per returned id, in the order given.
                if (adIds != null) {
                    result = new JNIAdItem[adIds.length];
                    for (int i = 0; i < adIds.length; i++) {
                        int adId = adIds[i];
                        adItem = new JNIAdItemLifeCycle();
                        adItem.adId = adId;
                        adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        result[i] = adItem;
                        // Id 1011 also tells AdUtil whether this page ends the chapter.
                        if (adId == 1011) {
                            AdUtil.setChapterEndAddChapterRecBook(isChapLastPage);
                        }
                    }
                }
            }
            if (layoutCore != null) {
                // On catalog index 0 of a book with an id, a first page that is not also the
                // chapter's last page gets one extra life-cycle item after any ads, so 2 items
                // become 3, or null becomes 1.
                if (nCPI == 0 && hasBookId()) {
                    boolean isCatalogFirstPage = layoutCore.isCatalogFirstThreadSafety(nCPI, bookType);
                    if (isCatalogFirstPage && curPage == 0 && !isChapLastPage) {
                        if (result == null) {
                            result = new JNIAdItem[1];
                        } else {
                            result = Arrays.copyOf(result, result.length + 1);
                        }
                        result[result.length - 1] = createAdLifeCycle();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Key and auto-scroll panels are closed on a window-mode change; the cache and chapter dialogs
     * stay open and get the new mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (bookKeyHandler != null && bookKeyHandler.isShowing()) {
            bookKeyHandler.dismiss();
        }
        if (autoScroller != null && autoScroller.isShowing()) {
            autoScroller.dismiss();
        }
        onMultiWindowChanged();
        if (bookCache != null && bookCache.isShowing()) {
            bookCache.onMultiWindowModeChanged(isInMultiWindowMode);
        }

        if (null != chapterEditDialog && chapterEditDialog.isShowing()) {
            chapterEditDialog.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Progress and gold display update on every event before the show/hide branch. An exception is
     * printed and ends the rest of this event.
     */
    @Override
    public void onPageEventChange(int pageEventCode, int bookType, int nCPI, int curPage, int pageCount) {
        try {
            updateChapterProgress(curPage, pageCount);
            hideGoldProgress(curPage);
            updateGoldProgress();
            if (pageEventCode == EventType.EventTypeShow.value) {

                // The stored chapter id is 1-based: nCPI 4 stores 5.
                bookManager.getBook().mRealChapId = nCPI + 1;
                notifyPageChanged(nCPI, curPage, pageCount);
                loadReadPageAd();
                onPageChanged(nCPI, curPage, pageCount);
                // Ads on the shown page are routed by adId: the listed ids to adView, 1006 to
                // chapterAdView, 1017 to chapterEndAdView; 1008, 1012 and 1016 only report or show
                // their own parts.
                JNIAdItem[] simpleCurtAdList = layoutCore.getCurtPageAdList();

                String ad_id = "";
                if (!Util.isEmpty(simpleCurtAdList)) {
                    for (JNIAdItem adItem : simpleCurtAdList) {
                        ad_id += (",adId:" + adItem.adId);
                        int adId = adItem.adId;
                        if (adId == 1000 || adId == 1001 || adId == 1010 || adId == 1011 || adId == 1013 || adId == 1014 || adId == 1015) {
                            bindAdView(adView, adItem.adId);
                            registerAdView(adView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1006) {
                            bindAdView(chapterAdView, adItem.adId);
                            registerAdView(chapterAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1008) {
                            if (adStatHelper != null) {
                                adStatHelper.onShow(getFragmentScreenName(), getBookId2(), getCurrentChapterId());
                            }
                        } else if (adId == 1017) {
                            registerAdView(chapterEndAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1012) {
                            try {
                                JSONObject ext = new JSONObject();
                                ext.put("item_id", getBookIdText());
                                ext.put("item_type", "book");
                                ext.put("chapters_id", nCPI + 1);
                                // A failure building or sending this event is swallowed, so the
                                // loop goes on to the next ad.
                                SensorsTracker.trackEvent("reading_Red_envelopes_show", ext);
                            } catch (Exception e) {

                            }
                        } else if (adId == 1016) {
                            if (mNightController != null) {
                                mNightController.show(getFragmentScreenName(), getBookId2(), getCurrentChapterId());
                                if (redEnvelopeTasks != null) {
                                    // keep the task per chapter so paging back and forth finds it again
                                    redEnvelopeTasks.put(nCPI, mNightController.getCurrentTask());
                                    recordStat("RedEnvelopesTask", "记录当前显示的task: 对应章节是 --" + nCPI);
                                }
                            }
                            recordStat("RedEnvelopesTask", "章尾金币红包显示出来--" + nCPI);
                        }
                    }
                    // Logged only when the page has ads.
                    LOG.I("ad_new_onPageEventChange", "2-eventTypeOrdinal:" + pageEventCode + ",chapterIndex:" + bookType + ",catalogIndex:" + nCPI + ",pageIndex:" + curPage + ",pageCount:" + pageCount + ad_id);
                }
            } else if (pageEventCode == EventType.EventTypeHide.value) {
                // Hiding a page turns key and touch input back on.
                setKeyTouchEnabled(true);
                JNIAdItem[] simpleCurtAdList = layoutCore.getCurtPageAdList();
                if (!Util.isEmpty(simpleCurtAdList)) {
                    for (JNIAdItem adItem : simpleCurtAdList) {
                        int adId = adItem.adId;
                        if (adId == 1000 || adId == 1001 || adId == 1010 || adId == 1011 || adId == 1013 || adId == 1014 || adId == 1015) {

                            notifyAdPageHide(adView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1006) {

                            notifyAdPageHide(chapterAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1016) {
                            recordStat("RedEnvelopesTask", "章尾金币红包翻过去了");
                            // Paging past the 1016 page clears every stored task, not only this
                            // chapter's, before the red-envelope time is updated.
                            if (redEnvelopeTasks != null) {
                                redEnvelopeTasks.clear();
                            }
                            updateRedEnvelopeTime();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reading is paused only when the fragment is not finishing.
        if (!isFinishing()) {
            pauseReading();
        }

        isPaused = true;

        hasRedEnvelope = false;
        long currentTimeMillis = SystemClock.uptimeMillis();
        // Time since startTime is added to readStartTime: started at 10,000 ms, paused at 70,000
        // ms adds 60,000. uptimeMillis does not advance in deep sleep.
        readStartTime += (currentTimeMillis - startTime);

        AdUtil.setPageResume(adView, false);
        AdUtil.setPageResume(readEndAdView, false);

        releaseTts();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }

        if (mControl != null) {
            mControl.dissmiss(900000003);
        }

        if (bookManager != null) {
            bookManager.setPosition(0.0F, 0.0F);
        }

        unregisterNetReceiver();
        resetReadingView();

        if (ExperienceOpenBookManager.getInstance().isOpened()) {
            ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), bookManager.getBook(), fromNewShelf);
        }

        if (mTTSControl != null && mTTSControl.isStatus(TTSStatus.Play)) {
            BEvent.event("bkmu1304");
        }

        readTimer.pause();

        // Tick timers stay running while the audio player is active; only without an active player
        // are both cancelled.
        if (mTTSControl == null || !mTTSControl.isActive()) {
            if (ttsController != null) {
                ttsController.cancelTick();
            }
            autoPlayController.cancelTick();
        }

        if (bookCache != null && bookCache.isShowing()) {
            bookCache.onPause();
        }

        if (null != chapterEditDialog && chapterEditDialog.isShowing()) {
            chapterEditDialog.onPause();
        }

        // 更新页面暂停状态
        if (null != readEndAdView) {
            AdUtil.setLifecycle(readEndAdView, "lifecycle_on_pause");
        }
        if (null != adView) {
            AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        }
        if (null != bottomAdView) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_pause");
        }
        if (null != chapterEndAdView) {
            AdUtil.setLifecycle(chapterEndAdView, "lifecycle_on_pause");
        }
        if (null != pageAdView) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_pause");
        }
        if (null != adViewBottom) {
            AdUtil.setLifecycle(adViewBottom, "lifecycle_on_pause");
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        readTimer.setActive(false);
    }

    public boolean getOverlayFlag() {
        // Without fee info, the flag falls back to configRepaired.
        return null == feeInfo ? configRepaired : feeInfo.overlayEnabled;
    }

    /**
     * Each gesture is offered to the layout core first. The platform default runs only when the
     * core does not handle it, and null events are ignored.
     */
    public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY)) {
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e1) {
            if (e1 == null) {
                return;
            }
            // Long presses are ignored during auto scroll, so text selection cannot start while
            // the page moves.
            if (isAutoScrolling(BookBrowserFragment.this)) {
                return;
            }
            if (!layoutCore.onLongPress((int) e1.getX(), (int) e1.getY())) {
                super.onLongPress(e1);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY)) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }

    }

    /**
     * 手势分发
     */
    public class ReaderGestureDetector extends GestureDetector {
        public ReaderGestureDetector(GestureDetector.OnGestureListener onGestureListener) {
            super(getActivity(), onGestureListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            int x, y;
            // While the fee presenter is showing, a touch only dismisses it. The event is consumed
            // so it never reaches the layout core or the gesture detector.
            if (null != getFeePresenter(BookBrowserFragment.this) && getFeePresenter(BookBrowserFragment.this).isShowing()) {
                getFeePresenter(BookBrowserFragment.this).dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(ev);
            x = (int) ev.getX();
            y = (int) ev.getY();
            float offsetX = 0;
            float offsetY = 0;
            // View offsets are read only on API 14 and up. Below that, both coordinate pairs
            // passed on are the raw event coordinates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                offsetX = getViewOffset(BookBrowserFragment.this, bookView, true);
                offsetY = getViewOffset(BookBrowserFragment.this, bookView, false);
            }
            // The layout core sees every event before gesture detection, and it can claim the
            // event outright.
            if (layoutCore.onTouchEventBeforeGST(x, y, (int) (x + offsetX), (int) (y + offsetY), action)) {
                return true;
            }

            boolean result = false;
            try {
                // Exceptions from the platform detector are swallowed and treated as "not
                // handled", so the event still falls through to onTouchEventAfterGST.
                result = super.onTouchEvent(ev);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (result) {
                return true;
            }

            // This runs only when neither the layout core nor the detector consumed the event. The
            // method then returns false.
            layoutCore.onTouchEventAfterGST(x, y, (int) (x + offsetX), (int) (y + offsetY), action);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing else runs once the host is finishing, including the ad resume calls and the read
        // timer.
        if (isFinishing()) {
            return;
        }
        if (mIsIdeaShown) {
            // 还原单次使用保护色的状态
            Util.forceChangeProtectEyesMIUILocal();
            if (null != currentWindow && currentWindow instanceof WindowReadMenuSetting) {
                ((WindowReadMenuSetting) currentWindow).updateEyeStatus();
            }
            mIsIdeaShown = false;
        }

        // Protect-eyes mode is switched off, and the settings window refreshed, when overlay
        // permission is missing.
        if (null != currentWindow && currentWindow instanceof WindowReadMenuSetting) {
            if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission()) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
                ((WindowReadMenuSetting) currentWindow).updateEyeStatus();
            } else if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                // Granted on the permission page: the tint goes on now.
                Util.changeProtectEyesMIUILocal(true);
            }
        }

        AdUtil.setPageResume(adView, true);
        AdUtil.setPageResume(readEndAdView, true);
        AdUtil.setPageResume(pageAdView, true);
        AdUtil.setPageResume(adViewBottom, true);
        AdUtil.setPageResume(chapterAdView, true);
        //计时器从新回到前台，重新开始计时
        if (isPaused && isBookOpenTracked) {
            resumeReadTiming();
        }
        isPaused = false;
        registerTimeReceiver();
        // Set on every resume, so elapsed time is measured from the latest return to the
        // foreground.
        startTime = SystemClock.uptimeMillis();
        if (canShowAd(false)) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        syncAutoOrder();
        initDictPlugin();
        if (checkSdcardBook()) {
            return;
        }

        // A pending status that is not valid closes the reader: the book item is released, then
        // finish() is called, and only then is the status reset.
        if (AppStatusManager.getInstance().isPending()) {
            autoOpenFlag = false;
            if (!AppStatusManager.getInstance().isValid()) {
                BookController.release(bookManager.getBookItem());
                finish();
                AppStatusManager.getInstance().reset();
                return;
            }
        }
        if (AutoOrderManager.getInstance().isRefreshPending()) {
            AutoOrderManager.getInstance().setRefreshPending(false);
        }
        //后台自动订阅处理
        if (AutoOrderManager.getInstance().isOrderSucceeded()) {
            finishing = true;
            if (AutoOrderManager.getInstance().isAutoOrder() && bookManager.getBookItem() != null) {
                bookManager.getBookItem().mAutoOrder = 1;
            }
            boolean isFree = AutoOrderManager.getInstance().isDownloadReady();
            String path = AutoOrderManager.getInstance().getFilePath();

            // With a chapter fee pending, the order state is cleared and the report is flushed
            // before the pages are refreshed, so the log entry is written after the flush.
            if (isChapFeePending) {
                AutoOrderManager.getInstance().clear();
                ReportManager.getInstance().flush();
                ReportManager.getInstance().log("chapFee,onResume,bookId=" + bookManager.getBookItem().mBookID + ",chapter=-9527");
                refreshPages(bookManager.getBookItem().mBookID, -9527);
            } else {
                // The item is marked as download status 3 with the order's URL only when the
                // download is ready and either the resource type is not 1 or the item's file
                // matches the order's path.
                if (isFree && (bookManager.getBookItem().mResourceType != 1 || bookManager.getBookItem().mFile.equals(path))) {
                    bookManager.getBookItem().mDownStatus = 3;
                    bookManager.getBookItem().mDownUrl = AutoOrderManager.getInstance().getDownloadUrl();
                }
                AutoOrderManager.getInstance().finishOrder();
            }
            // A type-1 book whose file differs from the order path stays open and only refreshes
            // the ad helper. Any other ready download finishes the reader, unless a chapter fee
            // was pending.
            if (isFree) {
                if (bookManager.getBookItem().mResourceType == 1 && !bookManager.getBookItem().mFile.equals(path)) {
                    if (adHelper != null) {
                        adHelper.refresh();
                    }
                } else {
                    if (!isChapFeePending) {
                        finish();
                        return;
                    }
                }
            }
            isChapFeePending = false;
        } else if (AutoSubscribeManager.getInstance().isSubscribed()) {
            autoOpenFlag = false;
            AutoSubscribeManager.getInstance().setSubscribed(false);
            finish();
            return;
        }
        if (BookStoreRefresher.getInstance().isRefreshPending()) {
            finishing = true;
            BookStoreRefresher.getInstance().setRefreshPending(false);
        }
        refreshEyeProtect();
        updateSystemBar();
        refreshReadSettings();
        restoreScreenTimeout();
        bookView.setEnabled(true);
        ExperienceOpenBookManager.getInstance().openBook(bookManager.getBookItem());
        hideNavigationBarIfNeeded();
        activity.setBrightnessToConfig();

        if (adHelper != null) {
            adHelper.refresh();
        }
        if (adHelper != null && adHelper.actionButton != null) {
            adHelper.actionButton.setEnabled(true);
        }

        // Auto scroll resumes only while the window with id 900000001 is not showing and
        // canShowAd(false) holds.
        if (layoutCore != null && mControl != null && null != mControl && !mControl.isShowing(900000001) && canShowAd(false)) {
            layoutCore.onResumeAutoScroll();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Restore runs only when the view is still translated and no 910038 message is already
            // queued to do it.
            if (bookDownloader != null && !getHandler().hasMessages(910038) && null != bookView && bookView.getTranslationY() != 0) {
                bookDownloader.restore(1);
            }
        }
        // The read timer and progress refresh run only when mTTSControl is absent or inactive.
        // Otherwise the timer keeps its current state.
        if (null == mTTSControl || !mTTSControl.isActive()) {
            startReadTimer();

            // 重新进入阅读页面，如果有语音在播放，需要更新语音进度状态
            if (ttsController != null) {
                ttsController.refreshProgress();
            }
            autoPlayController.refreshProgress();
        }

        // A pending auto flip is consumed once, and currentChapter goes back to its -1 default.
        if (isAutoFlipping) {
            resumeChapterFee();
            isAutoFlipping = false;
            currentChapter = -1;
        }
        loadSerialNotify();
        if (bookCache != null && bookCache.isShowing()) {
            bookCache.refreshOnResume();
        }
        if (chapterEditDialog != null && chapterEditDialog.isShowing()) {
            chapterEditDialog.refreshOnResume();
        }

        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }

        if (readEndAdView != null) {
            AdUtil.setLifecycle(readEndAdView, "lifecycle_on_resume");
        }
        if (pageAdView != null) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_resume");
        }
        if (adViewBottom != null) {
            AdUtil.setLifecycle(adViewBottom, "lifecycle_on_resume");
        }
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        if (chapterAdView != null) {
            // The chapter ad gets the accumulated read time in its bundle when a read timer
            // exists. Otherwise it gets the plain lifecycle call.
            if (readTimer != null) {
                Bundle b = new Bundle();
                b.putLong("read_time", readTimer.getReadTime());
                AdUtil.setLifecycle(chapterAdView, b, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(chapterAdView, "lifecycle_on_resume");
            }
        }
        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_resume");
        }
        if (chapterEndAdView != null) {
            AdUtil.setLifecycle(chapterEndAdView, "lifecycle_on_resume");
        }
        showChapterAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable while building the book view or read state closes the activity instead of
        // leaving a half-initialised reader.
        try {
            linkMergedFields();
            initBookView();
            initReadState();
        } catch (Throwable e) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 底部节点修正
     */
    public void adjustBottomView(View view) {
        if (view == null || view.findViewById(android.R.id.content) == null) {
            return;
        }
        if (activeWindow == null || activeWindow.getBottomView() == null) {
            return;
        }
        if (!isAutoReading) {
            return;
        }

        // The gap is measured once, on the first call, and reused after that. A measured gap of 0
        // looks unset, so it is measured again on every call.
        if (bottomOffset == 0) {
            bottomOffset = activeWindow.getBottom() - activeWindow.getBottomView().getBottom();
        }

        int bottomViewBottom = activeWindow.getBottomView().getBottom();
        int expectBottom = activeWindow.getBottom() - bottomOffset;

        // Shifts the bottom view so its bottom sits bottomOffset above the window bottom. For
        // example, a first measure of window 1920 and view 1800 gives an offset of 120. If the
        // window bottom later reads 2000 with the view still at 1800, the target is 1880 and the
        // view moves down by 80.
        activeWindow.getBottomView().offsetTopAndBottom(expectBottom - bottomViewBottom);
    }

    /**
     * 隐藏广告
     */
    public void hideReadPageAd() {
        AdUtil.hideReadPageAd(adView, null);
    }

    private void handleMenuEvent(MenuEvents.MenuEvent mMenuEvent) {
    }

    @Override
    public void setPageRect(RectF pageRect) {
        // A copy is stored, so later changes to the caller's rect do not reach this field. An
        // equal rect keeps the existing instance.
        if (pageRect != null && !pageRect.equals(this.pageRect)) {
            this.pageRect = new RectF(pageRect);
        }
    }

    public void bindAudioBean(final BookBrowserAudioBean bean, boolean hasMoreChapters) {
        if (!ideaGuideShown) {
            ideaGuideShown = true;
        }
        // 如果bean中的值不对，就直接不显示了
        if (bean == null || TextUtils.isEmpty(bean.bookId) || Integer.valueOf(bean.bookId) <= 0
                || StringUtil.isEmpty(bean.bookName)) {
            hideAudioLayout();
            chapterListShown = false;
        } else {
            // With no audio layout, a valid bean is neither stored nor shown, and chapterListShown
            // is left unchanged.
            if (audioLayout != null) {
                chapterListShown = true;
                audioBean = bean;

                audioLayout.setData(bean);
                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openClubDetailFor(BookBrowserFragment.this, bean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (bean.isPlaying()) {
                            getAudioLayout(BookBrowserFragment.this).pauseAudio();
                        } else {
                            // A net type of -1 shows the network error toast and stops there. The
                            // click is still tracked before returning.
                            if (Device.NET_NONE == Device.getNetType()) {
                                APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }

                            // Resuming existing playback is tried first. Playback restarts from
                            // the bean only when the resume reports nothing playing.
                            boolean playing = getAudioLayout(BookBrowserFragment.this)
                                    .resumeAudio((BookBrowserPresenter) getPresenter(BookBrowserFragment.this));
                            if (!playing) {
                                ((BookBrowserPresenter) getPresenter(BookBrowserFragment.this)).playAudio(bean, true);
                            }

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });
                audioLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAudioLayout() {
    }

    public void refreshOnVisible(boolean visible) {
        if (visible && isPatchPageCurrent()) {
            hideNavigationBarIfNeeded();
        }
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int bookID, int chapID, boolean isUC, boolean canLoadWebView) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int bookID, int chapID, RectF rectScreen, RectF outRectPic, int adType, boolean canCall) {
        return null;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    public void onSwitchFinished() {

    }

    @Override
    public void onNightChanged() {
    }

    private final void applyMessageStrs(JNIMessageStrs msgs, Rect margin) {
    }

    @Override
    public void startActivity(Intent intent) {
        // The disable_exit_anim extra is true only in landscape. It is set on every launch from
        // this fragment.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // The read timer is marked inactive after any launch for a result, which assumes readTimer
        // is set.
        readTimer.setActive(false);
    }

    public boolean hasBookId() {
        // Only a positive mBookID counts as a book id, so an id of 0 or a negative id returns
        // false.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0)
            return true;
        else
            return false;
    }

    public void stopSpeech() {
        // Hiding is posted to the UI thread and happens only when the bar is showing. resumeSpeech
        // shows the bar with no such check.
        if (bottomBarWindow != null && bottomBarWindow.isShowing()) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomBarWindow.hide();
                }
            });
        }
    }

    public void resumeSpeech() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomBarWindow.show();
            }
        });

    }

    private void onSpeechState(boolean isSpeeching) {

    }

    private boolean isSpeechAllowed() {
        return false;
    }

    private void updateChapterState(boolean updateSelect) {
    }

    private void clearPendingState() {
    }

    private void showTip(String msg, boolean isError, boolean resetMenuState) {
    }

    private void resetReadState() {
    }

    private void refreshFooter() {
    }

    private void setMenuLocked(boolean locked) {
    }

    private void onChapterMessage(String title, String msg) {
    }

    private void onBookMessage(String msg) {
    }

    /**
     * Modes 0 to 3 have names. Any other mode returns null.
     */
    private String getPageTurnModeName(int mode) {
        switch (mode) {
            case 0:
                return "\u65e0\u7ffb\u9875\u6548\u679c";
            case 1:
                return "\u4eff\u771f\u7ffb\u9875";
            case 2:
                return "\u8986\u76d6\u7ffb\u9875";
            case 3:
                return "\u6ed1\u52a8\u7ffb\u9875";
            default:
                return null;
        }
    }

    public static class ButtonBrightnessHelper {
        /**
         * Holds a reference to the {@link WindowManager$LayoutParams#buttonBrightness} field.
         */
        public static Field buttonBrightnessField;

        /**
         * The field is looked up once and cached in a static. A failed lookup leaves it null, so
         * setButtonBrightness then does nothing, and the next call tries the lookup again.
         */
        public static boolean loadButtonBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                buttonBrightnessField = Class.forName("android.view.WindowManager$LayoutParams").getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        public static void setButtonBrightness(WindowManager.LayoutParams layoutParams, float brightness) {
            // This does nothing until loadButtonBrightnessField has succeeded.
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(layoutParams, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static abstract class FragmentRunnable implements Runnable {
        public WeakReference<BookBrowserFragment> fragmentWeakReference;

        /**
         * A weak reference keeps a queued runnable from holding the fragment alive. getFragment
         * returns null once the fragment has been collected.
         */
        public FragmentRunnable(BookBrowserFragment f) {
            this.fragmentWeakReference = new WeakReference<BookBrowserFragment>(f);
        }

        public BookBrowserFragment getFragment() {
            return fragmentWeakReference.get();
        }
    }

    public class CloseOnCancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object arg) {
            // The speak index is set before the activity finishes.
            setSpeakIndex(BookBrowserFragment.this, 2);
            getActivity().finish();
        }
    }

    public class ExtraKeys {
        public static final String callbackKey = "callback";
        public static final String dataKey = "data";
        public static final String beforeCloseKey = "before_close";
        public static final String locationKey = "location";
    }

    public class VolumeKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While any window is shown, volume keys return false so the system handles them and
            // the page does not turn.
            if (getWindowControl(BookBrowserFragment.this).hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            // Only the ACTION_DOWN of a volume key goes through the footer, speech and video
            // check. The key-up and all other keys go straight to the layout core.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!setFooterShown(BookBrowserFragment.this, false)) {
                    stopSpeech();
                    if (!isNightEnabled(BookBrowserFragment.this)) {
                        if (checkAndUpdate(BookBrowserFragment.this, "VIDEOFREE", "VIDEOVOLUMEKEY", false)) {
                            return true;
                        }
                    }
                }

            }
            int mKeyCode = Util.getJNIKeyEventCode(event);
            int mkeyAction = Util.getJNIKeyEventAction(event);
            // Key codes and actions are converted to the core's own values before they are
            // forwarded.
            return layoutCore.onKey(mKeyCode, mkeyAction);
        }
    }

    // Adds elapsed time to both of the fragment's time counters; holds the fragment weakly.
    public static class ListenerProgress implements ReadingSession {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ListenerProgress(BookBrowserFragment fragment) {
            // The weak reference lets the fragment be collected while a session still holds this
            // listener.
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void addReadTime(long readTime) {
            BookBrowserFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, the elapsed time is simply dropped.
            if (fragment == null) {
                return;
            }
            setFeeStartTime(fragment, getFeeStartTime(fragment) + readTime);
            // Read time is set from the last chapter time plus this increment, not from its own
            // previous value.
            setReadTime(fragment, getLastChapterTime(fragment) + readTime);
        }
    }

    /**
     * Footer handler for the DRM error dialog of one DrmResultInfo. Button 13 reloads when status is
     * not 1 or 3, otherwise opens the VIP page. Button 11 orders the chapter unless refreshing. Button
     * 11 while refreshing and every other button only log, then may close the reader.
     */
    public static class DrmErrorListener
            implements IDefaultFooterListener {
        public final BookBrowserFragment fragment;
        public final DrmResultInfo drmInfo;

        public DrmErrorListener(BookBrowserFragment fragment, DrmResultInfo info) {
            this.fragment = fragment;
            this.drmInfo = info;
        }

        @Override
        public void onEvent(int what, Object obj) {
            // Every branch sends a click event with the same page fields; only cli_res_type differs.
            if ((what == 13) && (1 != this.drmInfo.mStatus) && (3 != this.drmInfo.mStatus)) {
                Map<String, String> maps = new ArrayMap<>();
                maps.put("page_type", "reading");
                maps.put("page_key", this.fragment.getBookIdText());
                maps.put("page_name", this.fragment.getBookName());
                maps.put("cli_res_type", "read");
                maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                maps.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(maps, true, null);
                // With the menu visible, the book reloads from a position made by
                // core.createPosition(0, 0, false). A null position keeps the stored one but still
                // reloads. Without the menu, only book state 5 reopens from bookPath2.
                if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                    String str = core.createPosition(0, 0, false);
                    if (str != null) {
                        this.fragment.bookManager.setReadPosition(str);
                    }
                    BookBrowserFragment.reloadBook(this.fragment);
                } else if (this.fragment.bookManager.getState() == 5) {
                    BookBrowserFragment.getTxtActivity(this.fragment)
                            .openBook(this.fragment.bookManager.getBook().mBookID, this.fragment.bookPath2);
                }
                return;
            }
            if (what == 13) {
                Map<String, String> maps = new ArrayMap<>();
                maps.put("page_type", "reading");
                maps.put("page_key", this.fragment.getBookIdText());
                maps.put("page_name", this.fragment.getBookName());
                maps.put("cli_res_type", "buy_vip");
                maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                maps.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(maps, true, null);
                // Scrolling is locked before leaving for the VIP page. With the menu visible, the
                // chapter is kept as pending.
                BookBrowserFragment.setScrollLocked(this.fragment, true);
                if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                    BookBrowserFragment.setPendingChapter(this.fragment, this.drmInfo.chapterId);
                }
                // The VIP URL is built without a signature and gets fixed pk and pca params.
                String str = URL.appendURLParamNoSign(ReadUrls.vip);
                str = Util.pinUrlParam(str, "pk=CLI_my_vip&pca=reading");
                BrowserLauncher.open(this.fragment.getActivity(), str, false, false);
                return;
            }
            if ((what == 11) && (!BookBrowserFragment.isRefreshing(this.fragment))) {
                Map<String, String> maps = new ArrayMap<>();
                maps.put("page_type", "reading");
                maps.put("page_key", this.fragment.getBookIdText());
                maps.put("page_name", this.fragment.getBookName());
                maps.put("cli_res_type", "buy");
                maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                maps.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(maps, true, null);
                // With no network, no order is attempted. The speak index is set to 10, and the reader
                // closes unless the menu is visible on a DRM chapter.
                if (Device.getNetworkType() == -1) {
                    BookBrowserFragment.setSpeakIndex(this.fragment, 10);
                    if ((!BookBrowserFragment.isMenuVisible(this.fragment)) ||
                            (!BookBrowserFragment.isDrmChapter(this.fragment))) {
                        this.fragment.finish();
                    }
                    return;
                }
                BookBrowserFragment.setPaused2(this.fragment, true);
                // With the menu visible, the chapter is marked pending and ordered behind a
                // cancellable progress dialog, which DrmBuyCallback hides. The order call passes
                // false.
                if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                    BookBrowserFragment.setPendingChapter(this.fragment, this.drmInfo.chapterId);
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new DrmErrorListener.DrmCancelListener(this),
                            null);

                    ReportManager.getInstance()

                            .log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + this.drmInfo.bookId + ",chapter=" + this.drmInfo
                                    .chapterId);
                    OrderManager.getInstance()
                            .orderChapter(this.drmInfo.bookId, this.drmInfo.chapterId,
                                    new DrmErrorListener.DrmBuyCallback(this), false);
                } else {
                    // Without the menu, the purchase goes to the page turner as an iReaderEpub book
                    // URL. If the book manager or book is null, only the cancelled flag is set.
                    BookBrowserFragment.setCancelled(this.fragment, true);
                    if ((this.fragment.bookManager != null) && (this.fragment.bookManager.getBook() != null)) {
                        String url = "iReaderEpub://book?bookid=" + this.fragment.bookManager.getBook().mBookID;
                        BookBrowserFragment.getPageTurner(this.fragment).handleUrl(this.fragment.getActivity(), this.fragment.bookManager, url);
                    }
                }
            } else {
                if ((what == 11) && (BookBrowserFragment.isRefreshing(this.fragment))) {
                    Map<String, String> maps = new ArrayMap<>();
                    maps.put("page_type", "reading");
                    maps.put("page_key", this.fragment.getBookIdText());
                    maps.put("page_name", this.fragment.getBookName());
                    maps.put("cli_res_type", "know");
                    maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                    maps.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(maps, true, null);
                } else {
                    Map<String, String> maps = new ArrayMap<>();
                    maps.put("page_type", "reading");
                    maps.put("page_key", this.fragment.getBookIdText());
                    maps.put("page_name", this.fragment.getBookName());
                    maps.put("cli_res_type", "cancel");
                    maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                    maps.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(maps, true, null);
                }
                // Closes the reader unless the menu is visible on a DRM chapter. The catalog and menu
                // bar steps below run in either case.
                if ((!BookBrowserFragment.isMenuVisible(this.fragment)) ||
                        (!BookBrowserFragment.isDrmChapter(this.fragment))) {
                    this.fragment.finish();
                }
                if (BookBrowserFragment.getCatalog(this.fragment) != null) {
                    // Playback is stopped with TTSStopBy.fee as the reason.
                    BookBrowserFragment.getCatalog(this.fragment).stopPlay(BID.TTSStopBy.fee, true);
                }
                // The menu bar's chapter UI refreshes only while the bar is shown.
                if ((BookBrowserFragment.getReadMenuBar(this.fragment) != null) &&
                        (BookBrowserFragment.getReadMenuBar(this.fragment).isShown())) {
                    BookBrowserFragment.getReadMenuBar(this.fragment)
                            .refreshChapUI();
                }
            }
        }

        /**
         * Result of ordering from the DRM dialog. The progress dialog is hidden first, on both outcomes.
         */
        public static class DrmBuyCallback
                implements DrmCallback {
            public final DrmErrorListener drmErrorListener;

            public DrmBuyCallback(DrmErrorListener listener) {
                this.drmErrorListener = listener;
            }

            @Override
            public void onResult(DrmTask task, boolean success, Object obj) {
                APP.hideProgressDialog();
                if (success) {
                    // If not on a DRM chapter, the whole book reloads. On a DRM chapter with a loaded
                    // book, read state is applied for the bought chapter.
                    if (!BookBrowserFragment.isDrmChapter(this.drmErrorListener.fragment)) {
                        BookBrowserFragment.reloadBook(this.drmErrorListener.fragment);
                    } else if ((this.drmErrorListener.fragment.bookManager != null) && (this.drmErrorListener.fragment.bookManager.getBook() != null)) {
                        BookBrowserFragment.applyReadState(this.drmErrorListener.fragment, this.drmErrorListener.fragment.bookManager.getBook().mBookID, this.drmErrorListener.drmInfo.chapterId, true);
                    } else {
                        // Without a book manager or book, a fixed marker string is set as chapter id. Buy
                        // state and the fee refresh then use the ids from drmInfo.
                        BookBrowserFragment.setChapterId(this.drmErrorListener.fragment, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                        BookBrowserFragment.applyBuyState(this.drmErrorListener.fragment, this.drmErrorListener.drmInfo.bookId, this.drmErrorListener.drmInfo.chapterId, false);
                        this.drmErrorListener.fragment.refreshChapterFee(this.drmErrorListener.drmInfo.chapterId);
                    }
                } else {
                    // Failure stops auto scroll and reports the chapter download as failed.
                    this.drmErrorListener.fragment.layoutCore.onStopAutoScroll();
                    this.drmErrorListener.fragment.layoutCore.notifyDownLoadChapFinish(false);
                }
            }
        }

        /**
         * Cancel handler for the order progress dialog. After the default cancel handling, the reader
         * closes unless the current chapter is a DRM chapter.
         */
        public static class DrmCancelListener
                extends OrderManager.OrderListener {
            public final DrmErrorListener drmErrorListener;

            public DrmCancelListener(DrmErrorListener listener) {
                this.drmErrorListener = listener;
            }

            @Override
            public void onCancel(Object param) {
                super.onCancel(param);
                if (!BookBrowserFragment.isDrmChapter(this.drmErrorListener.fragment)) {
                    this.drmErrorListener.fragment.finish();
                }
            }
        }
    }

    /**
     * Handles the response to an order request for one chapter. Every path that ends the flow here
     * hides the progress dialog. Code 0 leaves it up for the buy callback to hide.
     */
    public static class OrderHttpListener
            implements HttpEventListener {
        public final int chapterIndex;
        public final BookBrowserFragment fragment;

        public OrderHttpListener(BookBrowserFragment fragment, int chapterIndex) {
            this.fragment = fragment;
            this.chapterIndex = chapterIndex;
        }

        @Override
        public void onHttpEvent(HttpEvent httpEvent, int type, Object obj) {
            switch (type) {
                case 5:
                    // A null or non-String payload ends the flow without parsing.
                    if (obj == null || !(obj instanceof String)) {
                        APP.hideProgressDialog();
                        return;
                    }
                    try {
                        int code = new JSONObject((String) obj).optInt("code");
                        // On code 0, ordering continues on the application handler.
                        if (code == 0) {
                            IreaderApplication.getInstance()
                                    .getHandler()
                                    .post(new OrderHttpListener.OrderCheckTask(this));
                        } else if (code != 50000) {
                            APP.hideProgressDialog();
                        } else {
                            // Code 50000 starts login on the activity's UI thread. Any other non-zero
                            // code, or a parse error, only hides the dialog.
                            fragment.getActivity().runOnUiThread(new OrderHttpListener.LoginTask(this));
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        APP.hideProgressDialog();
                    }
                    break;
                // Type 0 only hides the dialog. Types other than 0 and 5 are ignored.
                case 0:
                    APP.hideProgressDialog();
                    break;
            }
        }

        /**
         * Starts login from the fragment's activity. It is posted to the UI thread, so getActivity() is
         * read when it runs.
         */
        public static class LoginTask
                implements Runnable {
            public final OrderHttpListener this$1;

            public LoginTask(OrderHttpListener listener) {
                this.this$1 = listener;
            }

            @Override
            public void run() {
                LoginHelper.login(this.this$1.fragment.getActivity(), null);
            }
        }

        /**
         * Runs on the application handler after a code-0 order response. Looks up the pending order for
         * this book and chapter.
         */
        public static class OrderCheckTask
                implements Runnable {
            public final OrderHttpListener this$1;

            public OrderCheckTask(OrderHttpListener
                                                                         listener) {
                this.this$1 = listener;
            }

            @Override
            public void run() {
                ReadOrder readOrder = BookBrowserPresenter.readOrders.get(
                        BookBrowserFragment.getBookId3(this.this$1.fragment) + this.this$1.chapterIndex);
                // If the order carries the auto-buy switch, auto-buy is set in memory, persisted and
                // flagged on the book, all before the chapter is ordered.
                if ((readOrder != null) && (readOrder.mFeePreInfo != null) && (readOrder.mFeePreInfo.mAutoBuySwitch)) {
                    OrderHelper.getInstance().setAutoBuy(this.this$1.fragment.bookManager.getBook().mBookID, true);
                    OrderHelper.saveAutoBuy(this.this$1.fragment.bookManager.getBook().mBookID, true);
                    this.this$1.fragment.bookManager.getBook().mAutoOrder = 1;
                }
                // Passes true, whereas the DRM dialog flow passes false.
                OrderManager.getInstance()
                        .orderChapter(this.this$1.fragment.bookManager.getBook().mBookID, this.this$1.chapterIndex, new OrderHttpListener.OrderCheckTask.OrderBuyCallback(this), true);
            }

            /**
             * Ends the order flow. The dialog is hidden on both outcomes.
             */
            public static class OrderBuyCallback
                    implements DrmCallback {
                public final OrderHttpListener.OrderCheckTask this$2;

                public OrderBuyCallback(OrderHttpListener.OrderCheckTask task) {
                    this.this$2 = task;
                }

                @Override
                public void onResult(DrmTask task, boolean success, Object data) {
                    APP.hideProgressDialog();
                    // On success the fragment is marked finishing and 90073 is sent with the chapter index. On
                    // failure 90072 is sent with book id and chapter index.
                    if (success) {
                        this.this$2.this$1.fragment.finishing = true;
                        APP.sendMessage(90073, Integer.valueOf(this.this$2.this$1.chapterIndex));
                    } else {
                        APP.sendMessage(90072, this.this$2.this$1.fragment.bookManager.getBook().mBookID, this.this$2.this$1
                                        .chapterIndex
                        );
                    }
                }
            }
        }
    }

    /**
     * Shows the VIP or super-VIP purchase dialog and logs an expose event. getActivity() must be an
     * ActivityBase, or the cast throws ClassCastException.
     */
    public static class VipBuyDialogTask
            implements Runnable {
        public final BookBrowserFragment fragment;
        /**
         * feeMask and vipMask are combined only with bitwise AND, when buy is pressed. For example,
         * 0b0110 & 0b0011 passes 0b0010.
         */
        public final int feeMask;
        public final int vipMask;
        public final boolean superVip;

        public VipBuyDialogTask(BookBrowserFragment fragment,
                                             int feeMask,
                                             int vipMask,
                                             boolean superVip) {
            this.fragment = fragment;
            this.feeMask = feeMask;
            this.vipMask = vipMask;
            this.superVip = superVip;
        }

        @Override
        public void run() {
            AlertDialogController dialogController = ((ActivityBase) this.fragment.getActivity()).getAlertDialogController();
            // Inflated without a parent, so the root layout params from XML are not applied here.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
            Util.applyAlertDialogCenterMargin(contentView);
            TextView tipView = (TextView) contentView.findViewById(R.id.alert_vip_buy);
            // The result listener is set before showDialog is called.
            dialogController.setListenerResult(new VipBuyDialogTask.VipBuyDialogListener(this));
            tipView.setText(this.superVip ? this.fragment.getString(R.string.super_vip_buy_tip) : this.fragment.getString(R.string.vip_buy_tip));
            // superVip picks both the title and the tip text. The buttons are cancel and confirm in
            // every case.
            dialogController.showDialog(this.fragment.getActivity(), contentView, this.superVip ? this.fragment.getString(R.string.super_vip_buy_title) : this.fragment.getString(R.string.vip_buy_title), this.fragment.getString(R.string.cancel), this.fragment.getString(R.string.vip_buy_yes), true);

            // The two branches differ only in block_name. Each gets the presenter through a different
            // accessor and casts it to BookBrowserPresenter, so the presenter must be one.
            if (!this.superVip) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenterOf(this.fragment)).getBookName();
                eventMapData.page_key =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenter4(this.fragment)).getPageKey();
                eventMapData.cli_res_type = "expose";
                eventMapData.block_type = "window";
                eventMapData.block_name = "vip购买书籍弹窗";
                Util.showEvent(eventMapData);
            }else
            {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name =
                        ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter5(this.fragment)).getBookName();
                eventMapData.page_key =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenter6(this.fragment)).getPageKey();
                eventMapData.cli_res_type = "expose";
                eventMapData.block_type = "window";
                eventMapData.block_name = "svip购买书籍弹窗";
                Util.showEvent(eventMapData);
            }
        }

        /**
         * Footer callback for the purchase dialog. Button 12 logs a cancel click only for super VIP.
         * Button 11 opens the fee page in both modes. Other buttons are ignored.
         */
        public static class VipBuyDialogListener
                implements IDefaultFooterListener {
            public final VipBuyDialogTask task;

            public VipBuyDialogListener(VipBuyDialogTask dialogTask) {
                this.task = dialogTask;
            }

            @Override
            public void onEvent(int what, Object obj) {
                if (what == 12) {
                    if (task.superVip) {
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_name =
                                ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter4(this.task.fragment)).getBookName();
                        eventMapData.page_key =
                                ((BookBrowserPresenter) BookBrowserFragment.getPresenterForFragment(this.task.fragment)).getPageKey();
                        eventMapData.cli_res_type = "cancel";
                        eventMapData.block_type = "window";
                        eventMapData.block_name = "svip购买书籍弹窗";
                        Util.clickEvent(eventMapData);
                    }
                } else if (what == 11) {
                    // The fee page gets vipMask AND feeMask. For example, vip 5 (0101) and fee 3 (0011)
                    // give 1 (0001). The page opens before the click event is logged.
                    this.task.fragment.openFeeActivity(this.task.vipMask & this.task.feeMask);
                    // Click events carry the same page fields as the expose event, with cli_res_type buy.
                    // Only block_name tells VIP from super VIP.
                    if (!task.superVip) {
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_name =
                                ((BookBrowserPresenter) BookBrowserFragment.getPresenter3(this.task.fragment)).getBookName();
                        eventMapData.page_key =
                                ((BookBrowserPresenter) BookBrowserFragment.getPresenter2(this.task.fragment)).getPageKey();
                        eventMapData.cli_res_type = "buy";
                        eventMapData.block_type = "window";
                        eventMapData.block_name = "vip购买书籍弹窗";
                        Util.clickEvent(eventMapData);
                    }else
                    {
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_name =
                                ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter3(this.task.fragment)).getBookName();
                        eventMapData.page_key =
                                ((BookBrowserPresenter) BookBrowserFragment.getPresenterField(this.task.fragment)).getPageKey();
                        eventMapData.cli_res_type = "buy";
                        eventMapData.block_type = "window";
                        eventMapData.block_name = "svip购买书籍弹窗";
                        Util.clickEvent(eventMapData);
                    }
                }
            }
        }
    }

    /**
     * Shows the note dialog for one chapter. Book, chapter, file type, price and discount are kept so
     * the callback saves the note with the same data.
     */
    public static class XiangfaDialogTask
            implements Runnable {
        public final int discountType;
        public final Bundle extras;
        public final BookBrowserFragment fragment;
        public final int fileType;
        public final String bookId;
        public final String chapterId;
        public final String chapterName;
        public final double price;

        public XiangfaDialogTask(BookBrowserFragment fragment, String bookId, String chapterId, int fileType, String chapterName,
                                              double price, int discountType, Bundle extras) {
            this.fragment = fragment;
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.fileType = fileType;
            this.chapterName = chapterName;
            this.price = price;
            this.discountType = discountType;
            this.extras = extras;
        }

        @Override
        public void run() {
            // The dialog is stored on the fragment before show(). show() is then called on the stored
            // instance, so the fragment holds the dialog that is showing.
            BookBrowserFragment
                    .setVoiceTrack(this.fragment, new ReadDialogFactory(fragment.getActivity(), new XiangfaDialogTask.XiangfaCallback(this), extras));
            BookBrowserFragment.getVoiceTrack(this.fragment).show();
        }

        /**
         * Receives the note dialog result, then saves, applies and reports it.
         */
        public static class XiangfaCallback
                implements ReadDialogFactory.ResultListener {
            public final XiangfaDialogTask task;

            public XiangfaCallback(XiangfaDialogTask dialogTask) {
                this.task = dialogTask;
            }

            @Override
            public void onResult(String key, String content, boolean isChecked) {
                // The note is saved before it is applied. Both steps get the same key, content and checked
                // flag.
                BookBrowserFragment.saveNoteFor(this.task.fragment, key, this.task.bookId, this.task.chapterId, this.task.fileType,
                        this.task.chapterName,
                        this.task.price, this.task.discountType, content, isChecked);
                BookBrowserFragment.applyXiangfa(this.task.fragment, key, content, isChecked);

                ArrayMap<String, String> values = new ArrayMap<>();
                values.put("bid", this.task.fragment.getBookIdText());
                values.put("cid", String.valueOf(this.task.fragment.getCurrentChapterId()));
                // The event type depends on the fragment's first-open state. A checked result is reported
                // as private scope, otherwise as all.
                values.put("type", BookBrowserFragment.isFirstOpen(this.task.fragment) ? "shuzhai" : "xiangfa");
                values.put("scope", isChecked ? "private" : "all");
                BEvent.event("cpl_xiangfa", values);
                // Read event state is reset after every result.
                ReadEventManager.getInstance().reset();
            }
        }
    }

    // ===== Members the merged pieces call but none of them defined =====

    /**
     * The pieces keep one object under several field names; these are pointed at the object the
     * fragment actually creates, so every piece sees the same book, core and player.
     */
    private void linkMergedFields() {
        mView = rootView;
        mBookManager = bookManager;
        mBookController = bookManager;
        mLayoutCore = layoutCore;
        mLayerCore = layoutCore;
        mBookView = bookView;
        audioPlayer = mTTSControl;
        chapterLoader = ideaManager;
        mIdeaManager = ideaManager;
        m_highlighter = highLighter;
        mHighLighter = highLighter;
        mGotoChapterPosition = gotoChapterPosition;
        bookPath2 = bookPath;
        mKeyListener = keyListener;
        mReadTiming = readTiming;
        mTtsTiming = ttsController;
        frameLayout = nightShadowLayout;
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        linkTaskFields();
    }

    /** onStart, after the book view: opens the book the first time, later only restores input. */
    private void initReadState() {
        linkMergedFields();
        initBookControl();
    }

    /** Message 90001: the controller is handing the file to the layout core. */
    private void onBookOpening() {
        isBookOpened = false;
        isBookReady = false;
        openTime = System.currentTimeMillis();
    }

    /**
     * Message 90002: the book is open at its saved position and its first page shows; the rest of
     * the open (catalog, bookmarks, highlights, timers) is handleBookOpenSuccess's.
     */
    private void onBookOpened() {
        if (bookManager == null || layoutCore == null) {
            return;
        }
        isBookOpened = true;
        isBookReady = true;
        isBookOpenTracked = true;
        if (activity != null) {
            activity.hideLoadingView();
            activity.setBookDbId(bookManager.getBookItem().mID);
        }
        bookName = bookManager.getBookItem().mName;
        initTouchHandling();
        initKeyListener();
        linkMergedFields();
        layoutCore.onRefreshPage(false);
        updateReadingChapter();
        com.torbedor.iReader.task.ReadDurationTimer.getInstance().setBookId(getBookIdText()).start();
        handleBookOpenSuccess(0);
    }

    /** Opens the book at the given chapter (index from 0) when it is not open yet. */
    private void onBookOpened(int chapter) {
        if (bookManager == null) {
            return;
        }
        if (chapter >= 0) {
            bookManager.setPosition(core.createPosition(chapter, 0, false));
        }
        initBookControl();
    }

    /** Messages 90003 (failed) and 90005 (cancelled): the reader closes. */
    private void onBookOpenFailed(boolean cancelled) {
        isBookOpened = false;
        isBookReady = false;
        if (activity != null) {
            activity.hideLoadingView();
        }
        if (!cancelled) {
            APP.showToast(R.string.tip_openbook_fail);
            reportOpenFail(3);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Message 90006: the core has closed the book; its reading state is kept. */
    private void onBookClosed() {
        isBookOpened = false;
        isBookReady = false;
        if (bookManager != null) {
            bookManager.saveState();
        }
    }

    /** Messages 90007/90008: a page (or, with true, a whole chapter) was laid out. */
    private void onPageLoaded(boolean chapterLoaded) {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }
        layoutCore.onRefreshPage(chapterLoaded);
        updateReadingChapter();
    }

    /** Tells the screen which chapter shows, once per chapter. */
    private void updateReadingChapter() {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }
        int index = layoutCore.getChapIndexCur();
        chapterName = layoutCore.getChapterNameCur();
        chapterIndex = index;
        if (index != lastChapterIndex) {
            lastChapterIndex = index;
            if (activity != null) {
                activity.updateReading(bookName, index, chapterName);
            }
        }
    }

    /** Closes the book in the core and opens it again at the current position. */
    private void reloadBook() {
        if (bookManager == null || layoutCore == null) {
            return;
        }
        String position = bookManager.getPosition();
        layoutCore.close();
        isBookOpened = false;
        isBookReady = false;
        if (!TextUtils.isEmpty(position)) {
            bookManager.setPosition(position);
        }
        bookManager.openBook();
    }

    public static void reloadBook(BookBrowserFragment fragment) {
        fragment.reloadBook();
    }

    /** Opens the book again after what it waited for (a token, a download) has arrived. */
    public static void retryOpenBook(BookBrowserFragment fragment) {
        fragment.initBookControl();
    }

    public static boolean isOpenTracked(BookBrowserFragment fragment) {
        return fragment.isBookOpenTracked;
    }

    public static boolean isBookOpened(BookBrowserFragment fragment) {
        return fragment.isBookOpened();
    }

    public boolean isBookOpened() {
        return layoutCore != null && layoutCore.isBookOpened();
    }

    public boolean isBookReady() {
        return bookManager != null && bookManager.isBookReady();
    }

    /** Reports why the book could not be opened (4: no controller, 5: no path). */
    private void reportOpenFail(int code) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bookPath", bookPath);
        map.put("scene_reason_code", String.valueOf(code));
        map.put("scene_reason", String.valueOf(code));
        ReportHelper.report(ReportField.OPEN_BOOK, map);
    }

    /** Hands the reading settings (page effect, layout) to the layout core. */
    private void applyReadConfig() {
        if (layoutCore == null) {
            return;
        }
        layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        layoutCore.applyConfigChange();
    }

    public void refreshPage() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    public static void refreshPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    /** The view size changed: the selection and popups of the old layout are dropped. */
    public static void resetState(BookBrowserFragment fragment) {
        if (fragment.layoutCore != null) {
            fragment.layoutCore.exitHighlight();
        }
        fragment.isSelecting = false;
    }

    /** The idea marks follow the page after a relayout. */
    public static void refreshIdeaView(BookBrowserFragment fragment) {
        if (fragment.layoutCore != null) {
            fragment.layoutCore.onRefreshInfobar();
        }
    }

    /** Fees of a book changed (after an order): its pages are laid out again. */
    private void refreshPages(int bookId, int chapter) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.reloadChapterPatchItem(true);
            layoutCore.onRefreshPage(true);
        }
    }

    /** Message 910047: the engine asks for the read menu (a tap in the middle of the page). */
    private void onMenuShow() {
        // While pages turn by themselves the tap asks for the auto page-turn window (speed, stop).
        if (layoutCore != null && layoutCore.mIsAutoScrolling && mControl != null && mControl.canOpenMenu()) {
            showAutoScrollWindow();
        } else if (mControl != null && !mControl.canCloseMenu()) {
            openReadMenu();
        }
    }

    /** Message 910048: the engine asks to close the read menu (the page was touched). */
    private void onMenuHide() {
        if (mControl != null && mControl.isShowing(WindowControl.MENU_ID)) {
            mControl.dissmiss(WindowControl.MENU_ID);
        }
    }

    /** Message 910049: every window over the page goes away. */
    private void onMenuDismiss() {
        if (mControl != null) {
            mControl.dissmiss(WindowControl.MENU_ID);
            mControl.dissmiss(900000004);
        }
        isMenuShowing = false;
    }

    public boolean isFinishing() {
        return finishing || getActivity() == null || getActivity().isFinishing();
    }

    /** The book's store id as text; a local book has none ("0"). */
    public String getBookIdText() {
        return String.valueOf(getBookIdInt());
    }

    public int getBookId2() {
        return getBookIdInt();
    }

    public int getBookIdInt() {
        return bookManager == null || bookManager.getBookItem() == null ? 0 : bookManager.getBookItem().mBookID;
    }

    public boolean isOnlineBook() {
        return bookManager != null && bookManager.isOnlineBook();
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static CatalogWindow getCatalogWindow(BookBrowserFragment fragment) {
        return fragment.catalogWindow;
    }

    public static void setCatalogWindow(BookBrowserFragment fragment, CatalogWindow window) {
        fragment.catalogWindow = window;
    }

    /** The listening player (its stop calls close the player when the catalog opens a chapter). */
    public static TtsManager getCatalog(BookBrowserFragment fragment) {
        return fragment.mTTSControl;
    }

    public static LottieAnimationView getLottieView(BookBrowserFragment fragment) {
        return fragment.mLoadingAnimation;
    }

    // The pieces reach the screen's window control under many accessor names; all are the same one.

    public static WindowControl getBookControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getCloseMenuControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForAlert(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForBookmark(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForChapter(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForDialog(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForMenu(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForPage(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForScroll(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlForToolbar(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControlWindow(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getDialogWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getDismissControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getMainWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getPageControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getStyleControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getStyleWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getTextControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getTtsControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getTtsMenuControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getWindowControlRef(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getWindowController(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    // ----- state the pieces read and write through accessors -----

    public boolean pageTurning;
    public boolean menuGuideShown;
    public boolean notifyOn;
    public boolean openCancelled;
    public boolean tokenCanceled;
    public int tokenChapter = -1;
    public chapter.AdChapterInfo chapterAdInfo;
    public boolean assetBook;

    /** The book's row id in the book table; the config notifier names books by it. */
    public static int getBookIndex(BookBrowserFragment fragment) {
        BookController controller = fragment.bookManager;
        return controller == null || controller.getBookItem() == null ? -1 : (int) controller.getBookItem().mID;
    }

    /** Shows the page of the given index. */
    public static void setPage(BookBrowserFragment fragment, int page) {
        if (fragment.layoutCore != null && fragment.layoutCore.isBookOpened()) {
            fragment.layoutCore.onGotoPage(page);
        }
    }

    /** Serialized EPUB books are type 24. */
    private boolean isSerializedEpub() {
        return isBookType24();
    }

    public static boolean isSerializedEpub(BookBrowserFragment fragment) {
        return fragment.isSerializedEpub();
    }

    private boolean isSerialEpub() {
        return isSerializedEpub();
    }

    private boolean isSerializedEpubBook() {
        return isSerializedEpub();
    }

    /** A store id: digits, not 0. */
    private boolean isValidBookId(String id) {
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && !"0".equals(id);
    }

    private void trackEvent(String page, String action) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", page);
        map.put("book_id", getBookIdText());
        BEvent.event(action, map);
    }

    /** Effect mode 3 is scrolling instead of page turning. */
    public boolean isScrollMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
    }

    public static void setTokenCanceled(BookBrowserFragment fragment, boolean canceled) {
        fragment.tokenCanceled = canceled;
    }

    public static boolean isTokenCanceled(BookBrowserFragment fragment) {
        return fragment.tokenCanceled;
    }

    public static void setTokenChapter(BookBrowserFragment fragment, int chapter) {
        fragment.tokenChapter = chapter;
    }

    public static void setTokenLoaded(BookBrowserFragment fragment, boolean loaded) {
        fragment.tokenLoaded = loaded;
    }

    public static void setCustomDistanceWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.customDistanceWindow = window;
    }

    /** The helper of the guide layer (also the one dismissed by a touch on the page). */
    public static GuideHelper getFeePresenter(BookBrowserFragment fragment) {
        return fragment.mGuideHelper;
    }

    public static void setFeePresenter(BookBrowserFragment fragment, GuideHelper helper) {
        fragment.mGuideHelper = helper;
    }

    public static GuideHelper getGuidePresenter(BookBrowserFragment fragment) {
        return fragment.mGuideHelper;
    }

    public static void setGuidePresenter(BookBrowserFragment fragment, GuideHelper helper) {
        fragment.mGuideHelper = helper;
    }

    public static BookHighLight getCurrentHighlight(BookBrowserFragment fragment) {
        return fragment.bookHighLight;
    }

    public static void hideMenuWindow(BookBrowserFragment fragment) {
        if (fragment.mControl != null) {
            fragment.mControl.dissmiss(WindowControl.MENU_ID);
        }
    }

    public static IAdView getBottomAdView(BookBrowserFragment fragment) {
        return fragment.bottomAdView;
    }

    public static IAdView getAdView3(BookBrowserFragment fragment) {
        return fragment.adView3;
    }

    public static IAdView getAdView4(BookBrowserFragment fragment) {
        return fragment.adView4;
    }

    public static NightController getNightController(BookBrowserFragment fragment) {
        return fragment.mNightController;
    }

    public static NightPanel getNightPanel(BookBrowserFragment fragment) {
        return fragment.nightPanel;
    }

    private boolean isPatchPageCurrent() {
        return layoutCore != null && layoutCore.isPatchPageCur();
    }

    private boolean isCurrentPagePatch() {
        return isPatchPageCurrent();
    }

    public static void setChapterAdInfo(BookBrowserFragment fragment, chapter.AdChapterInfo info) {
        fragment.chapterAdInfo = info;
    }

    public static chapter.AdChapterInfo getChapterAdInfo(BookBrowserFragment fragment) {
        return fragment.chapterAdInfo;
    }

    public static boolean isAssetBook(BookBrowserFragment fragment) {
        return fragment.assetBook;
    }

    public static void setAssetBook(BookBrowserFragment fragment, boolean asset) {
        fragment.assetBook = asset;
    }

    private boolean isAssetBook() {
        return assetBook;
    }

    public boolean isTwoPageMode() {
        return layoutCore != null && layoutCore.isTwoPage();
    }

    /** Fixed-layout books keep their own layout: the menu offers no layout change for them. */
    private boolean isRestrictedBook() {
        return bookManager != null && bookManager.isFixedLayout();
    }

    public static void setBrightnessChanged(BookBrowserFragment fragment, boolean changed) {
        fragment.isBrightnessChanged = changed;
    }

    public static Activity_BookBrowser_TXT getReaderActivity(BookBrowserFragment fragment) {
        return fragment.activity;
    }

    private String getTrackBookId() {
        return getBookIdText();
    }

    public static Time getCurrentTime(BookBrowserFragment fragment) {
        return fragment.time;
    }

    public static boolean isSwitching(BookBrowserFragment fragment) {
        return fragment.isSwitching;
    }

    public static void setSwitching(BookBrowserFragment fragment, boolean switching) {
        fragment.isSwitching = switching;
    }

    /** Touches are not handed on while no book is open. */
    public static boolean isTouchBlocked(BookBrowserFragment fragment) {
        return fragment.layoutCore == null || !fragment.layoutCore.isBookOpened();
    }

    /** Local books carry no fees. */
    private boolean isFreeBook() {
        return bookManager == null || bookManager.isFeeDisabled();
    }

    public static DownloadTask getDownloadTask(BookBrowserFragment fragment) {
        // Without a pushed task, callers pause a task of their own that nothing else holds.
        return fragment.downloadTask != null ? fragment.downloadTask : new DownloadTask();
    }

    public static BookBrowserTiming getReadTiming(BookBrowserFragment fragment) {
        return fragment.mReadTiming;
    }

    private boolean isTipShown() {
        return isTipShowing;
    }

    public static boolean isNightModeOn(BookBrowserFragment fragment) {
        return fragment.isNightMode;
    }

    public static boolean isOnlineBookOf(BookBrowserFragment fragment) {
        return fragment.isOnlineBook();
    }

    public static BookBrowserAudioBean getAudioBean(BookBrowserFragment fragment) {
        return fragment.audioBean;
    }

    public static boolean isMarkedFinishing(BookBrowserFragment fragment) {
        return fragment.finishing;
    }

    /** Set once the book was added to the shelf from the menu: the bar shows it as added. */
    public static boolean isPageTurning(BookBrowserFragment fragment) {
        return fragment.pageTurning;
    }

    public static void setPageTurning(BookBrowserFragment fragment, boolean value) {
        fragment.pageTurning = value;
    }

    public static boolean isMenuGuideShown(BookBrowserFragment fragment) {
        return fragment.menuGuideShown;
    }

    public static void setMenuGuideShown(BookBrowserFragment fragment, boolean shown) {
        fragment.menuGuideShown = shown;
    }

    public static boolean isNotifyOn(BookBrowserFragment fragment) {
        return fragment.notifyOn;
    }

    public static void setPendingNight(BookBrowserFragment fragment, boolean notify) {
        fragment.notifyOn = notify;
    }

    public static boolean isOpenCancelled(BookBrowserFragment fragment) {
        return fragment.openCancelled;
    }

    public static void setOpenCancelled(BookBrowserFragment fragment, boolean cancelled) {
        fragment.openCancelled = cancelled;
    }

    private int getBookIdValue() {
        return getBookIdInt();
    }

    private boolean isStoped() {
        return isPaused;
    }

    /** Where the book view sits on the screen (x or y), added to touch points for the core. */
    public static float getViewOffset(BookBrowserFragment fragment, BookView view, boolean horizontal) {
        if (view == null) {
            return 0f;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return horizontal ? location[0] : location[1];
    }

    /** Full screen hides the status bar. */
    private void setFullScreen(boolean full) {
        fullScreen = full;
        if (activity == null) {
            return;
        }
        if (full) {
            activity.hideSystemStatusBar();
        } else {
            activity.showSystemStatusBar();
        }
    }

    /** -1 turns back a page, anything else forward. */
    private void turnPage(int direction) {
        if (layoutCore == null) {
            return;
        }
        if (direction < 0) {
            layoutCore.onPrevPage(0, 0);
        } else {
            layoutCore.onNextPage(0, 0);
        }
    }

    private void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    /** The fees of a chapter (or, below 0, of the whole book) changed: pages are laid out again. */
    private void refreshChapterFee(int chapter) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshPage(true);
        }
    }

    private void recordStat(String tag, String message) {
        LOG.I(tag, message);
    }

    private void reportEvent(String message) {
        LOG.I("read_exit_recommend", message);
    }

    private void showProgressDialog(String message, APP.OnCancelListener listener, String tag) {
        APP.showProgressDialog(message, listener, tag);
    }

    public static void refreshReadPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    private void refreshReadView() {
        refreshPage();
    }

    private void setCurrentIndex(int chapter) {
        updateCurrentChapter(chapter);
    }

    /** The catalog opens chapter index (from 0) of the book. */
    public static void openChapter(BookBrowserFragment fragment, int chapter) {
        if (fragment.layoutCore != null && fragment.layoutCore.isBookOpened()) {
            fragment.layoutCore.onGotoChap(chapter);
        } else {
            fragment.onBookOpened(chapter);
        }
    }

    private void openChapter(int bookId, int chapter, boolean refresh) {
        openChapter(this, chapter);
    }

    private void openChapterWithToken(int chapter, int offset, boolean refresh) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onGotoPosition(core.createPosition(chapter, offset, false));
        }
    }

    public static BookBrowserPresenter getPresenter4(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getPresenter6(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getFragmentPresenter3(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getFragmentPresenter5(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getPresenterField(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getMenuPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookBrowserPresenter getAlertPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static ReadDialogFactory getIdeaDialog(BookBrowserFragment fragment) {
        return fragment.readDialogFactory;
    }

    public static void setIdeaDialog(BookBrowserFragment fragment, ReadDialogFactory dialog) {
        fragment.readDialogFactory = dialog;
    }

    public static void setBookKeyHandler(BookBrowserFragment fragment, BookKeyHandler handler) {
        fragment.bookKeyHandler = handler;
    }

    public static void setTtsWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.ttsWindow = window;
    }

    public static void setBottomWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.bottomWindow = window;
    }

    public static void setWindowBase(BookBrowserFragment fragment, WindowBase window) {
        fragment.mBaseWindow = window;
    }

    public static void currentWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow = window;
    }

    // ===== Accessors and steps the pieces call under their own names (part E) =====

    public static void logDrm(BookBrowserFragment fragment, String message) {
        ReportManager.getInstance().log("chapFee," + message);
    }

    /** The token of a serialized EPUB chapter arrived: that chapter is laid out again. */
    public static void reloadDrmChapter(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        fragment.openChapter(bookId, chapterId, refresh);
    }

    /** Code 20708: the device limit of the DRM account was reached. */
    public static void handleDrmLimit(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmError(info);
    }

    public static void showDrmError(BookBrowserFragment fragment, int code, String message) {
        APP.showToast(TextUtils.isEmpty(message) ? APP.getString(R.string.tip_openbook_fail) : message);
    }

    public static WindowControl getFontWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getResetWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    /** A reward unlocked the chapter: its pages are laid out again without the fee page. */
    private void buyChapter(String book, int chapter) {
        refreshChapterFee(chapter);
    }

    private boolean showFreeBookVideo(String position, String subPosition, boolean checkFreeBook) {
        return checkTtsVideo(position, subPosition, checkFreeBook);
    }

    private void saveBookInfo(Bundle bundle) {
        addBookInfo(bundle);
    }

    /** A serialized EPUB reached a chapter that is not on the device yet. */
    private void onSerializedChapTurn(int chapIndex, int downloadChapIndex) {
        onSerializedEpubJNITurnChap(getBookIdInt(), downloadChapIndex);
    }

    /** The highlight menu closed: the selected highlight is no longer current. */
    public static void updateBookState(BookBrowserFragment fragment) {
        fragment.bookHighLight = null;
        fragment.isSelecting = false;
    }

    public static void refreshReadState(BookBrowserFragment fragment) {
        fragment.addHighlight();
    }

    public static void updateProgressState(BookBrowserFragment fragment, int color) {
        fragment.setHighlightColor(color, true);
    }

    public static void invokeBookOpenStep(BookBrowserFragment fragment) {
        fragment.removeHighlight();
    }

    public static void refreshBookPage(BookBrowserFragment fragment) {
        fragment.showIdeaEditDialog();
    }

    public static void refreshFeeInfo(BookBrowserFragment fragment) {
        fragment.copyHighlightToClipboard();
    }

    public static void logClickEvent(BookBrowserFragment fragment, String content, String remark, int style) {
        fragment.shareNote(content, remark, style);
    }

    private void openDictPanel() {
        startDict();
    }

    /** Marks the time of the last user action on the page. */
    public static void tickTiming(BookBrowserFragment fragment) {
        fragment.lastActionTime = System.currentTimeMillis();
    }

    public static void drawUnderline(BookBrowserFragment fragment, int color, boolean isUserPick) {
        fragment.setHighlightColorInner(color, isUserPick);
    }

    public static bookmark.BookmarkManager getSettingPanel(BookBrowserFragment fragment) {
        return fragment.bookmarkManager;
    }

    private boolean isDictAvailable() {
        return isDictInstalled();
    }

    /** The popup's guide is placed only while the fragment still has its view. */
    public static boolean isDrmReady(BookBrowserFragment fragment) {
        return fragment.getView() == null || fragment.isFinishing();
    }

    private void showIdeaPostBubble(boolean isIdea, int chapterId, int startPos) {
        onIdeaPostSuccess(isIdea, chapterId, startPos);
    }

    /** Listening with no gold task shown: the read task (red pack) list is fetched again. */
    private void requestRedPackTask() {
        updateGoldProgress();
    }

    public static boolean checkFileMatch(BookBrowserFragment fragment, String timeStamp, String info) {
        return fragment.checkDrmTimeStamp(timeStamp, info);
    }

    /** A serialized EPUB opened before its tracking: listening of the last book stops. */
    private void sendAudioStop() {
        if (mTTSControl != null) {
            mTTSControl.stopPlay(BID.TTSStopBy.notRecord, true);
        }
    }

    public static ReadPageDetailView getDetailView(BookBrowserFragment fragment) {
        return fragment.readPageDetailView;
    }

    /** The theme key of the detail view: the background image when one is used, else the color. */
    public static String buildFeeMessage(BookBrowserFragment fragment, int bgColor, boolean useImage, String imagePath) {
        return useImage && !TextUtils.isEmpty(imagePath) ? imagePath : String.valueOf(bgColor);
    }

    private boolean isGoldCoinEnabled() {
        return !PluginRely.hasPrivilege(false);
    }

    private void loadWallAd() {
        initWallAd();
    }

    public static void startTtsPlay(BookBrowserFragment fragment) {
        fragment.startTTS();
    }

    public static Dialog currentDialog(BookBrowserFragment fragment) {
        return fragment.mDialog;
    }

    public static void dispatchEvent(BookBrowserFragment fragment, String position, Bundle bundle) {
        fragment.handleRewardResult(position, bundle);
    }

    private void attachAdView(IAdView view) {
        fillAdExtras(view);
    }

    private void bindAdView(IAdView view) {
        fillAdExtras(view);
    }

    private void addAdView(IAdView view) {
        fillAdExtras(view);
    }

    private void bindAdView(IAdView view, int itemId) {
        updateAdPageLock(view, itemId);
    }

    private int getBookChapterId() {
        return getCurrentChapterId();
    }

    private void onReadEvent(int type, String message) {
        onReadMessage(type, message);
    }

    /** Sends a reading event of the book (name, value) to the statistics. */
    private void sendBookEvent(String event, String value, boolean withChapter) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", getBookIdText());
        map.put("val", value);
        if (withChapter) {
            map.put("cid", String.valueOf(getCurrentChapterId()));
        }
        BEvent.event(event, map);
    }

    /** Saves the reading position of the open book. */
    private void updateReadState() {
        if (bookManager != null && isBookOpened()) {
            bookManager.saveState();
        }
    }

    /** A recommendation answer that is not code 0 is logged. */
    public static void checkError(BookBrowserFragment fragment, String response) {
        fragment.reportEvent(response);
    }

    private void openBookByKey(String bookId, String bookName, boolean reload) {
        if (!reload && TextUtils.equals(bookId, getBookIdText())) {
            return;
        }
        // A book on the device opens at once; otherwise its store page shows.
        BookItem book = isValidBookId(bookId) ? DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId)) : null;
        if (book != null && FILE.isExist(book.mFile)) {
            PluginRely.openBook(book.mFile, true);
        } else if (isValidBookId(bookId)) {
            PluginRely.openBookDetail(bookId);
        }
    }

    /** The last page was turned: the read end page opens. */
    private void onBookEnd() {
        isBookEnd = true;
        openReadEndPlugin(false);
    }

    private void updateReadMenu() {
        if (readMenu != null) {
            updateMenuBar(this, readMenu);
        }
    }

    private void showTaggingLink(String text, Rect rect) {
        showTaggingView(text, rect, null);
    }

    /** A tagged text (link or note text) shows in the selection popup. */
    private void showTaggingView(String text, Rect rect, Object extra) {
        if (bookPayHelper != null && !TextUtils.isEmpty(text)) {
            bookPayHelper.show(text);
        }
    }

    /** Auto order was turned off: the order state of the book starts over. */
    public static void resetOrderState(BookBrowserFragment fragment) {
        fragment.isChapFeePending = false;
        fragment.isAwaitingFeeResult = false;
    }

    private void reloadChapter() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.reloadChapterPatchItem(true);
        }
    }

    public static void setVertical(BookBrowserFragment fragment, boolean vertical) {
        fragment.isVertical = vertical;
    }

    public static boolean isVertical(BookBrowserFragment fragment) {
        return fragment.isVertical;
    }

    /** "Settings" from the font window opens the reader settings. */
    public static void callQa(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    public static void runWithCheck(BookBrowserFragment fragment, Runnable runnable) {
        if (!fragment.isFinishing() && runnable != null) {
            runnable.run();
        }
    }

    public static void showCustomBackground(BookBrowserFragment fragment) {
        fragment.showBackgroundTheme();
    }

    public static void handleChapterEvent(BookBrowserFragment fragment, StyleItem item) {
        fragment.showBackgroundTheme();
    }

    public static void applyUserTheme(BookBrowserFragment fragment) {
        fragment.showBackgroundTheme();
    }

    /** The page background changed: the catalog and the detail view follow it. */
    private void showMessageByType(int bgColor, boolean useImage, String imagePath) {
        if (catalogWindow != null) {
            catalogWindow.setBackground(bgColor, useImage, imagePath);
        }
        if (readPageDetailView != null) {
            readPageDetailView.updateBackground(buildFeeMessage(this, bgColor, useImage, imagePath));
        }
    }

    public static void setTopWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.fontWindow = window;
    }

    private boolean isLayoutReady() {
        return layoutCore != null && layoutCore.isBookOpened();
    }

    public View imageViewer;

    public static void setImageViewer(BookBrowserFragment fragment, View viewer) {
        fragment.imageViewer = viewer;
    }

    private void refreshAdView(IAdView view) {
        fillAdExtras(view);
    }

    private void destroyAdView(IAdView view, int itemId) {
        destroyAdItem(view, itemId);
    }

    private void updatePageState() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshInfobar();
        }
    }

    private void updatePageState(int pageState) {
        state = pageState;
        updatePageState();
    }

    /** The bottom ad hides again a moment after the page was touched. */
    private void scheduleHideAd() {
        if (hideAdRunnable != null) {
            getHandler().removeCallbacks(hideAdRunnable);
            getHandler().postDelayed(hideAdRunnable, DELAY_MILLIS);
        }
    }

    public static void invokePendingLoad(BookBrowserFragment fragment) {
        fragment.postDelayedLoad();
    }

    public static void applyChapterAd(BookBrowserFragment fragment, chapter.AdChapterInfo info) {
        fragment.chapterAdInfo = info;
        fragment.refreshChapterAd();
    }

    private void refreshChapterAd() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    public static String getAdBookKey(BookBrowserFragment fragment) {
        return fragment.getBookKey();
    }

    public static void bindPushTask(BookBrowserFragment fragment, DownloadTask task) {
        fragment.downloadTask = task;
    }

    private void onDownloadChapByTurn(int bookId, int chapterId) {
        downloadChapByTurn(bookId, chapterId);
    }

    private boolean handleVideoAdUrl(JNIMessageStrs msg) {
        return handleVideoAdText(msg);
    }

    public static void onProtectEyesChanged(BookBrowserFragment fragment, boolean changed) {
        fragment.refreshEyeProtect();
    }

    private boolean isNightTheme() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static String getChapterTitle(BookBrowserFragment fragment, int mode) {
        return fragment.getPageTurnModeName(mode);
    }

    /** Before auto scrolling, a patch page (chapter end, ad) over the page is taken away. */
    public static void refreshNight(BookBrowserFragment fragment, boolean refresh) {
        fragment.removeCurtPatchPage(refresh);
    }

    private void startAutoPage() {
        prepareAutoScroll();
    }

    /** Auto scrolling starts: the menus go away and the screen stays on. */
    private void prepareAutoScroll() {
        isAutoReading = true;
        if (mControl != null) {
            mControl.dissmiss(WindowControl.MENU_ID);
        }
        keepScreenOn();
    }

    public static void hideDictPanel(BookBrowserFragment fragment) {
        callToggleScreenDirection(fragment);
    }

    public static void showMoreSetting(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    public static GuideHelper getTiming(BookBrowserFragment fragment) {
        return fragment.mGuideHelper;
    }

    /** Battery changes update the info bar only while the book is shown. */
    public static boolean shouldUpdatePower(BookBrowserFragment fragment) {
        return fragment.isResumed() && fragment.layoutCore != null && fragment.layoutCore.isBookOpened();
    }

    private boolean isDictQueryEnabled() {
        return dictHelper != null;
    }

    private void startSyncTask() {
        loadCloudProgress();
    }

    private boolean isThinkShown() {
        return SPHelper.getInstance().isIdeaSwitchOn();
    }

    private boolean isHideThinkEnabled() {
        return isThinkShown();
    }

    /** How the progress bar shows the position: by page or by percent. */
    private String getProgressLabel() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage ? "page" : "percent";
    }

    private String getReadProgress() {
        return String.valueOf(getChapterProgress());
    }

    private void showExitConfirmDialog() {
        showAddShelfDialog();
    }

    public static boolean checkDialogShown(BookBrowserFragment fragment, AlertDialog dialog) {
        return fragment.tryDismissDialog(dialog);
    }

    public static void handleMenuAction(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static void reportBookError(BookBrowserFragment fragment, int type, String content) {
        fragment.sendFeedback(type, content);
    }

    private void updateList(ArrayList list) {
        if (catalogWindow != null && catalogWindow.getChapterInfo() != null) {
            updateCatalogPage();
        }
    }

    private void selectIndex(int index) {
        setPage(this, index);
    }

    private void handleJump(int chapter, int page, boolean fromStart) {
        openChapterWithToken(chapter, fromStart ? 0 : page, true);
    }

    private void setPageTurnEnabled(boolean enabled) {
        pageTurning = !enabled;
    }

    public static void clickSearch(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    private void handlePendingAction() {
        if (!TextUtils.isEmpty(pendingUrl)) {
            String url = pendingUrl;
            pendingUrl = null;
            openReadUrl(url);
        }
    }

    /** The store answered whether the book can be bought: the menu shows it. */
    public static void onBuyableChecked(BookBrowserFragment fragment, boolean buyable) {
        fragment.feeEnabled = buyable;
        fragment.updateReadMenu();
    }

    public static void refreshAfterJump(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    private void postWhenReady(Runnable runnable) {
        if (isBookOpened()) {
            getHandler().post(runnable);
        } else {
            getHandler().postDelayed(runnable, SHORT_DELAY_MS);
        }
    }

    private void handleDrmResult(DrmResultInfo info) {
        handleDrmError(info);
    }

    private void onIdeaSaved() {
        onIdeaChanged();
    }

    private void onIdeaAdded(boolean onlyForSelf) {
        onIdeaChanged();
    }

    private String getDisplayText(int index) {
        return getPageTurnModeName(index);
    }

    private void onReadMessage(int type, String message) {
        if (!TextUtils.isEmpty(message)) {
            APP.showToast(message);
        }
    }

    private void setReadFlag(boolean flag) {
        isRealRead = flag;
    }

    private boolean handleUrl(String url, String param) {
        return handleReaderCommand(url, TextUtils.isEmpty(param) ? 0 : parseIntOr(param, 0));
    }

    private static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void showPendingWindow() {
        if (shownWindow != null && mControl != null && !mControl.hasShowWindow()) {
            mControl.show(shownWindow.getId(), shownWindow);
        }
    }

    /** Runs the night switch after the page shows with its new colors. */
    private void fadeOutBitmapOverlay(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void setNightModeOn(BookBrowserFragment fragment, boolean night) {
        fragment.isNightMode = night;
    }

    public static Runnable getIdeaGuideRunnable(BookBrowserFragment fragment) {
        if (fragment.ideaGuideRunnable == null) {
            fragment.ideaGuideRunnable = new Runnable() {
                @Override
                public void run() {
                    fragment.showBackgroundTheme();
                }
            };
        }
        return fragment.ideaGuideRunnable;
    }

    private void hidePopups() {
        releasePopup();
    }

    private void onBookEvent(String event, String value) {
        sendBookEvent(event, value, false);
    }

    private void onWindowsChanged() {
        isWindowShowing = mControl != null && mControl.hasShowWindow();
    }

    private void scheduleRestTimer() {
        scheduleRestReminder();
    }

    private void refreshMenu() {
        updateReadMenu();
    }

    public static void closeBook(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    private int getTopOffset(FragmentActivity activity) {
        return activity == null ? 0 : Util.getStatusBarHeight();
    }

    private void refreshView() {
        refreshPage();
    }

    public static void exitWithoutShelf(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static String getReportId(BookBrowserFragment fragment) {
        return fragment.getBookIdText();
    }

    public static void setAddToShelf(BookBrowserFragment fragment, boolean added) {
        fragment.addedToBookstore = fragment.mIsBookAddBookshelf = added;
        BookItem item = fragment.getBookItem();
        if (added && item != null && item.mShelfHide) {
            item.mShelfHide = false;
            DBAdapter.getInstance().insertBook(item);
        }
    }

    public android.widget.PopupWindow popupHelper;

    public static android.widget.PopupWindow getPopupHelper(BookBrowserFragment fragment) {
        return fragment.popupHelper;
    }

    public static session.SessionTimer getReadTimer(BookBrowserFragment fragment) {
        return fragment.readTimer;
    }

    public static BookBrowserTiming getPageLayerView(BookBrowserFragment fragment) {
        return fragment.ttsController;
    }

    public static app.gold.timing.PushBookTiming getPushTiming(BookBrowserFragment fragment) {
        return fragment.autoPlayController;
    }

    /** Listening starts: the chapter downloads of the page reader wait. */
    public static void refreshAfterPay(BookBrowserFragment fragment) {
        fragment.isTtsMode = true;
    }

    public static void refreshChapterList(BookBrowserFragment fragment) {
        fragment.updateCatalogPage();
    }

    public static void triggerRefresh(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    /** Shows the listening panel. */
    public static void applyProgress(BookBrowserFragment fragment, int from) {
        fragment.toggleTtsPlayback(false);
    }

    private void finishWithOpenFail(int code, String message) {
        onOpenFail(code, message);
    }

    private void hideIdeaGuides() {
        if (ideaGuideView != null) {
            ideaGuideView.setVisibility(View.GONE);
        }
        if (secondIdeaGuideView != null) {
            secondIdeaGuideView.setVisibility(View.GONE);
        }
    }

    private void handleCommand(String command) {
        handleReaderCommand(command, 0);
    }

    private boolean isOpenDone() {
        return isBookOpened() && isBookOpenTracked;
    }

    private boolean closeDialog(AlertDialog dialog) {
        return tryDismissDialog(dialog);
    }

    private void refreshMenuState() {
        updateReadMenu();
    }

    /** The VIP expired dialog: "end" leaves the privilege ads on. */
    public static void updateBookStatus(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    private void refreshAfterLoad(String position) {
        refreshChapterFee(-1);
    }

    private void startTtsPlugin() {
        startTTS();
    }

    private String getDownloadReferer() {
        return getBookIdText();
    }

    private void showDownloadResult(boolean success) {
        APP.showToast(success ? R.string.download_complete : R.string.tip_net_error);
    }

    private boolean isSerializedEpubReady() {
        return checkDcbyBook();
    }

    public static void updateMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        if (bar != null && fragment.bookManager != null) {
            bar.setResetButtonStatus(fragment.bookManager.getUndoPosition() != null);
        }
    }

    public static void onDividePageEnd(BookBrowserFragment fragment) {
        fragment.notifyDividePageStart();
    }

    public static void callReloadBook(BookBrowserFragment fragment) {
        fragment.reloadBook();
    }

    public static void setChapJumpSource(BookBrowserFragment fragment, String source) {
        fragment.chapJumpSource = source;
    }

    public static void callOpenChapter(BookBrowserFragment fragment, int bookId, int chapter, boolean refresh) {
        fragment.openChapter(bookId, chapter, refresh);
    }

    public static boolean isChapFeeCanceled(BookBrowserFragment fragment) {
        return fragment.isCanceled;
    }

    public static void setChapFeeCanceled(BookBrowserFragment fragment, boolean canceled) {
        fragment.isCanceled = canceled;
    }

    public static void showBookError(BookBrowserFragment fragment, int code, String message, String detail) {
        fragment.openErrorInfo = detail;
        fragment.onOpenFail(code, message);
    }

    private void checkBookState() {
        checkBookBuyable();
    }

    public static void clearSyncDialog(BookBrowserFragment fragment) {
        fragment.syncPromptReady = false;
    }

    public static WindowControl getCurrentWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void setBookPushController(BookBrowserFragment fragment, PlayerHelper helper) {
        fragment.bookPushController = helper;
    }

    public static void setSyncPromptChecked(BookBrowserFragment fragment, boolean checked) {
        fragment.syncPromptChecked = checked;
    }

    private void closeMenu() {
        if (mControl != null) {
            mControl.dissmiss(WindowControl.MENU_ID);
        }
    }

    private void updateFont(String font) {
        refreshAfterFontSwitch(font);
    }

    public static void refreshReadFont(BookBrowserFragment fragment) {
        fragment.refreshInfobarAndFonts();
    }

    public static void refreshReadMenu(BookBrowserFragment fragment) {
        fragment.updateReadMenu();
    }

    public static void refreshReadBackground(BookBrowserFragment fragment) {
        RenderConfig config = fragment.configChanger.getRenderConfig();
        fragment.showMessageByType(config.getBgColor(), config.isUseBgImgPath2(), config.getBgImgPath());
    }

    private boolean checkShowVideo(String position, String subPosition) {
        return checkTtsVideo(position, subPosition, true);
    }

    private void onChapterEvent(ChapterEvent event) {
        refreshChapterFee(-1);
    }

    private void updateAdState() {
        scheduleHideAd();
    }

    private void updateToolbar() {
        updateSystemBar();
    }

    public static void setBookPayHelper(BookBrowserFragment fragment, SelectionPopup helper) {
        fragment.bookPayHelper = helper;
    }

    public static void applyReadState(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        fragment.loadDrmToken(bookId, chapterId, refresh);
    }

    public static void loadDrmChapter(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        fragment.loadDrmToken(bookId, chapterId, refresh);
    }

    public static void applyBuyState(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        fragment.loadDrmToken(bookId, chapterId, refresh);
    }

    public static void invokeDrmRetry(BookBrowserFragment fragment) {
        fragment.downloadDrmTimeStamp();
    }

    /** Before leaving: reading state, timers and listening end. */
    private void beforeExitReader() {
        updateReadState();
        stopAutoScrollAndTts();
    }

    private void fetchPageContent() {
        updateReadPosition();
    }

    private void hideTutorialTips() {
        removeTipView();
    }

    private void applyHighlightColor(int color, boolean addToNote) {
        setHighlightColor(color, addToNote);
    }

    public static void reopenBook(BookBrowserFragment fragment) {
        fragment.reloadBook();
    }

    public static void startSerializedEpubOrderTask(BookBrowserFragment fragment, int bookId, int chapter, boolean current) {
        fragment.openChapter(bookId, chapter, true);
    }

    public static void logChapFee(BookBrowserFragment fragment, String message) {
        ReportManager.getInstance().log("chapFee," + message);
    }

    public static void startSerializedEpubOrder(BookBrowserFragment fragment, int bookId, int chapter, boolean current) {
        fragment.openChapter(bookId, chapter, current);
    }

    private boolean canShowAudio() {
        return bookManager != null && bookManager.isTtsEnabled() && !isFinishing();
    }

    public static boolean isAudioEnable(BookBrowserFragment fragment) {
        return fragment.canShowAudio();
    }

    private void finishWithCode(int code) {
        setResult(code, null);
        closeReader(false);
    }

    private void loadUrlWithProgress(String url, int chapterIndex) {
        requestWithProgress(url, chapterIndex);
    }

    /** The catalog of an online book is fetched once per open. */
    private boolean shouldLoadCatalog() {
        return !hasCatalogData;
    }

    private void loadCatalog() {
        hasCatalogData = true;
        if (isSerializedEpub()) {
            addCatalogFromSerialEpub();
        } else {
            addCatalogFromEbk3();
        }
    }

    private boolean hasReadRecord(String bookKey) {
        return bookManager != null && !TextUtils.isEmpty(bookManager.getPosition());
    }

    private void initReadRecord() {
        resetReadRecorder();
    }

    private boolean isShowBetweenPageAd() {
        return canShowAd && !PluginRely.hasPrivilege(false) && !isInNoAdTime();
    }

    private boolean isShowChapterAd() {
        return isShowBetweenPageAd() && mShowChapterEnd;
    }

    private JNIAdItem createChapterAdItem() {
        return buildAdItem();
    }

    /** The chapter end ad item (id 1000) of the current page. */
    private JNIAdItem buildAdItem() {
        JNIAdItem item = new JNIAdItem();
        item.adId = 1000;
        return item;
    }

    private void insertChapterAd() {
        insertAdItem();
    }

    private void refreshToolbar(boolean show) {
        if (show) {
            showStatusBarIfNeeded();
        } else {
            updateSystemBar();
        }
    }

    private void initBookmarks() {
        if (bookmarkManager == null && bookManager != null) {
            bookmarkManager = new bookmark.BookmarkManager(getActivity());
        }
    }

    private void initHighlights() {
        initHighLighter();
    }

    private void initPageLayout() {
        applyReadModeConfig();
    }

    private void onGuideFinished() {
        isGuideShown = true;
    }

    /** A serial book still being written: its latest chapters are asked for. */
    private void requestChapterUpdate() {
        loadSerialNotify();
    }

    private void initReadTask() {
        if (readTaskHelper == null) {
            readTaskHelper = new ReadTaskHelper();
        }
    }

    private void initRecommendBook() {
        requestExitRecommendBook();
    }

    public static void runDelayedOpenTask(BookBrowserFragment fragment) {
        fragment.postCheckShowAudio();
    }

    /** The first book opened since the app started. */
    private boolean isColdStart() {
        return sLastOpenTime <= 0;
    }

    public static CPTCommentLayout getPendingComment(BookBrowserFragment fragment) {
        return fragment.commentLayout;
    }

    /** The edited chapter's comment layout is loaded again. */
    public static void setPageSize(BookBrowserFragment fragment, int chapter, int delay) {
        fragment.openChapterComment(chapter, delay);
    }

    private void refreshChapterIdea() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshInfobar();
        }
    }

    public static void clearPatchCache(BookBrowserFragment fragment) {
        fragment.removeCurtPatchPageIfNeeded();
    }

    private String buildTip(int chapterIndex, boolean free, String text) {
        return TextUtils.isEmpty(text) ? String.valueOf(chapterIndex) : text;
    }

    public static void showIdeaPanel(BookBrowserFragment fragment, boolean isIdea, int chapterId, int startPos, int from) {
        fragment.openThinkTopic(isIdea, startPos, chapterId, from);
    }

    private void dismissIdeaBubble() {
        if (mIdeaBubble != null) {
            mIdeaBubble.dismiss();
        }
    }

    public static void reportDeleteDialogEvent(BookBrowserFragment fragment, String action) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", fragment.getBookIdText());
        map.put("act", action);
        BEvent.event("read_delete_dialog", map);
    }

    /** A bookmark can be added on a normal text page only. */
    public static boolean canTurnPage(BookBrowserFragment fragment) {
        return !fragment.isNormalPage();
    }

    public static void sendIdea(BookBrowserFragment fragment, String idea, String quote, boolean onlyForSelf) {
        fragment.onIdeaAdded(onlyForSelf);
    }

    /** The idea was written: the note is saved with the selected text. */
    public static void openBookByKey(BookBrowserFragment fragment, String idea, String quote, boolean onlyForSelf) {
        if (fragment.bookManager != null && !TextUtils.isEmpty(idea)) {
            BookHighLight note = fragment.bookHighLight;
            if (note != null) {
                note.remark = idea;
                fragment.bookManager.updateHighlight(note, note.color);
            } else {
                fragment.bookManager.addNote(null, SPHelper.getInstance().getInt("HighlightColor", -36352));
            }
            fragment.clearHighlight();
        }
    }

    public static void openRecordBook(BookBrowserFragment fragment, Integer bookId) {
        if (bookId != null) {
            fragment.openBookByKey(String.valueOf(bookId), "", true);
        }
    }

    /** The read menu's search (item 2, as in MenuBarListener). */
    public static void ensureCheck(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    public static boolean hasPayPermission(BookBrowserFragment fragment) {
        return fragment.isOnlineBook() && !fragment.isFreeBook();
    }

    public static void openCircle(BookBrowserFragment fragment) {
        fragment.openBbs();
    }

    public static boolean openTtsPlayer(BookBrowserFragment fragment, boolean animate) {
        if (!fragment.canShowAudio()) {
            return false;
        }
        fragment.startTTS();
        return true;
    }

    public static boolean hasTtsRight(BookBrowserFragment fragment) {
        return !fragment.isSpeechAllowed() || PluginRely.hasPrivilege(false) || fragment.isFreeBook();
    }

    public static void startTts(BookBrowserFragment fragment) {
        fragment.startTTS();
    }

    public static void openFeedback(BookBrowserFragment fragment, int windowId) {
        fragment.sendFeedback(windowId, "");
    }

    public static IdeaManager getBottomBar(BookBrowserFragment fragment) {
        return fragment.chapterLoader;
    }

    public static ConfigChangeListener getConfigListener(BookBrowserFragment fragment) {
        return fragment.configChangeListener;
    }

    public static void notifyBookMarksRemoved(BookBrowserFragment fragment, ArrayList<BookMark> list) {
        if (fragment.bookManager != null) {
            fragment.bookManager.removeBookMarks(list);
        }
        fragment.refreshPage();
    }

    public static void openShareWindow(BookBrowserFragment fragment) {
        fragment.shareNote(fragment.getBookName(), "", -1);
    }

    public static void startDownload(BookBrowserFragment fragment) {
        fragment.downloadChapters();
    }

    public static void openTtsTimer(BookBrowserFragment fragment) {
        fragment.toggleTtsPlayback(false);
    }

    public static void setTextSelectable(BookBrowserFragment fragment, boolean selectable) {
        fragment.isSelecting = selectable;
    }

    public static void showProgressWindow(BookBrowserFragment fragment) {
        fragment.showReadMenu();
    }

    public static void showMoreWindow(BookBrowserFragment fragment) {
        fragment.showReadTypeDialog();
    }

    public static GoldTask getStyleHelper(BookBrowserFragment fragment) {
        return fragment.mTouchHandler;
    }

    private void checkShowAudio() {
        postCheckShowAudio();
    }

    private boolean promptClearCache() {
        return showClearCacheDialog();
    }

    private boolean canUpdateCatalog() {
        return catalogWindow != null;
    }

    private void updateCatalogPage() {
        if (catalogWindow != null && mControl != null && mControl.isShowing(CatalogWindow.WINDOW_ID)) {
            catalogWindow.init(mControl, bookManager, layoutCore, configChanger.getRenderConfig(),
                    rootView != null ? rootView.getWidth() : 0, rootView != null ? rootView.getHeight() : 0, 0, isBookInvalid());
        }
    }

    private void onRestRemindConsumed() {
        scheduleRestReminder();
    }

    private boolean isCatalogChanged() {
        return isChapterChanged;
    }

    private int getTopInset() {
        return getTopOffset(getActivity());
    }

    private void disPopmenu() {
        releasePopup();
    }

    private void onSelectEnd() {
        isSelecting = false;
    }

    private void openLink(String url, boolean inWindow, boolean withProgress) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (inWindow) {
            showWebWindow(url);
        } else {
            openReadUrl(url);
        }
    }

    private void onChapterLoadFailed(int chapter, int code) {
        hideProgressDialog();
        APP.showToast(R.string.tip_net_error);
    }

    private void handleChapterRefresh(int chapter) {
        refreshChapterFee(chapter);
    }

    private void refreshBookmarkState() {
        if (readMenuBar != null && highLighter != null) {
            readMenuBar.setHasAddBkStatus(highLighter.currPageIsHasBookMark());
        }
    }

    private void onChapterDownloadRequest(int chapter) {
        downloadChapterOnScroll(chapter, chapter);
    }

    private void onAutoScrollStart() {
        isAutoReading = true;
        keepScreenOn();
    }

    private void onAutoScrollEnd() {
        isAutoReading = false;
    }

    private void resetChapter() {
        currentChapterIndex = DEFAULT_CHAPTER_INDEX;
        lastChapterIndex = -1;
    }

    private void onChapterChanged(int chapter) {
        notifyChapterChanged(chapter);
        updateReadingChapter();
    }

    private void showRemarkMenu(int id, int type, int chapter, Rect rect) {
        onHighLightClick(id);
    }

    private void showLinkPopup(JNIMessageStrs msg, Rect rect) {
        showMessagePopup(msg, rect);
    }

    private void onLinkClicked(JNIMessageStrs msg) {
        if (msg != null) {
            openLink(msg.str1, false, false);
        }
    }

    private void showImagePopup(JNIMessageStrs msg, Rect rect) {
        showPinchImage(msg, 0, rect, false);
    }

    private void showNotePopup(JNIMessageStrs msg, int chapter, Rect rect, boolean body) {
        showMessageAt(msg, rect);
    }

    private void showFootnote(JNIMessageStrs msg, Rect rect) {
        highlightText(msg, rect);
    }

    private void onDictQuery(int type) {
        startDict();
    }

    private void onDictHide() {
        isDictCancel = true;
    }

    private void onImageClicked(int id, int type, int x, int y) {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    private void onSelectCancel() {
        clearHighlight();
    }

    private void handleAdSwitch(JNIMessageStrs msg, int adId, int page) {
        handleAdMessage(msg, adId, page);
    }

    private void onChapterPurchased(int bookId, int chapter) {
        refreshChapterFee(chapter);
    }

    private void onAudioInfo(JNIMessageStrs msg, int type, int status) {
        sendAudioMessage(msg, type, status);
    }

    private void requestDrmToken(int bookId, int chapterId) {
        loadDrmToken(bookId, chapterId, false);
    }

    private void onDrmTokenFinish() {
        tokenLoaded = true;
    }

    private void updateTiming(int bookId, int chapterId) {
        loadDrmToken(bookId, chapterId, true);
    }

    private void showIdeaPopup(JNIMessageStrs msg, Rect rect) {
        showMessagePopup(msg, rect);
    }

    private void onParagraphComment(JNIMessageStrs msg, int chapter, int paragraph) {
        openChapterComment(chapter, 0);
    }

    private void showChapFeeLayer(boolean free, int chapter, int page, int from) {
        showingChapFee = true;
        refreshChapterFee(chapter);
    }

    public static int checkFileState(BookBrowserFragment fragment, String path, String name, boolean create) {
        java.io.File file = new java.io.File(path, name);
        if (file.exists()) {
            return 1;
        }
        return create && file.getParentFile() != null && file.getParentFile().mkdirs() ? 0 : -1;
    }

    private void updateAdLayout(boolean visible) {
        resetBottomLayout();
    }

    private void onVoiceExit() {
        releaseTts();
    }

    private void hideGuide() {
        if (mGuideHelper != null) {
            mGuideHelper.dismiss();
        }
    }

    private void onGlobalDialogClosed() {
        showPendingWindow();
    }

    private void checkBookUpdate() {
        loadSerialNotify();
    }

    private void handleExtraMessage(Message message) {
        if (message.obj instanceof String) {
            handleCommand((String) message.obj);
        }
    }

    private void startVideoReward(String position, String subPosition) {
        checkVideoDialog(position, subPosition);
    }

    private void refreshAfterConfigChange() {
        applyReadConfig();
        refreshPage();
    }

    private void requestChapPackFee() {
        downloadChapPack();
    }

    private void checkChapterFeeOrder(boolean awaiting, int chapter) {
        if (awaiting) {
            refreshChapterFee(chapter);
        }
    }

    private ChapDownloadData.DownloadListener getChapterDownloadListener() {
        return chapterListener;
    }

    public static void refreshAd(BookBrowserFragment fragment) {
        fragment.scheduleHideAd();
    }

    private void repairBookAssets() {
        refreshChapterFee(-1);
    }

    private void setupReadingSessions() {
        setupTimingCallback();
    }

    private void updateRedEnvelopeTime() {
        recordChapterEndRedPacketTime();
    }

    private void openSearch() {
        showSearchWindow();
    }

    public static void setHasRedEnvelope(BookBrowserFragment fragment, boolean has) {
        fragment.hasRedEnvelope = has;
    }

    private boolean isAdPageShown() {
        return isPageAdShown;
    }

    private void onMultiWindowChanged() {
        updateTopInfoBarLayout();
    }

    private void hideGoldProgress(int page) {
        hideInvalidGoldProgress(page);
    }

    private void pauseReading() {
        if (readTimer != null) {
            readTimer.pause();
        }
        com.torbedor.iReader.task.ReadDurationTimer.getInstance().stopTiming(true);
    }

    private void resetReadingView() {
        cancelRefreshMessage();
        cancelTimeoutMessage();
    }

    private void resumeReadTiming() {
        if (readTimer != null) {
            readTimer.start(false);
        }
        com.torbedor.iReader.task.ReadDurationTimer.getInstance().start();
    }

    private void refreshReadSettings() {
        applyReadConfig();
    }

    public static void setScrollLocked(BookBrowserFragment fragment, boolean locked) {
        fragment.setMenuLocked(locked);
    }

    public static void setPendingChapter(BookBrowserFragment fragment, int chapter) {
        fragment.pendingChapterId = chapter;
    }

    public static boolean isRefreshing(BookBrowserFragment fragment) {
        return fragment.mRefreshPending;
    }

    public static void setPaused2(BookBrowserFragment fragment, boolean paused) {
        fragment.isPaused = paused;
    }

    public static void setCancelled(BookBrowserFragment fragment, boolean cancelled) {
        fragment.isCanceled = cancelled;
    }

    /** Saves the idea written in the Xiangfa dialog of a paid chapter. */
    public static void saveNoteFor(BookBrowserFragment fragment, String key, String bookId, String chapterId, int fileType,
            String chapterName, double price, int discountType, String content, boolean onlyForSelf) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("key", key);
        map.put("bid", bookId);
        map.put("cid", chapterId);
        map.put("type", String.valueOf(fileType));
        map.put("price", String.valueOf(price));
        BEvent.event("xiangfa_save", map);
    }

    public static void applyXiangfa(BookBrowserFragment fragment, String key, String content, boolean onlyForSelf) {
        if (!TextUtils.isEmpty(content)) {
            APP.showToast(content);
        }
    }

    // ----- other forms of the fragment's own methods that the pieces call -----

    private boolean isReadyToRead() {
        return isBookOpened() && !isFinishing();
    }

    private boolean isChapterLoaded() {
        return isChapterLoaded;
    }

    private void showTip(String msg) {
        showTip(msg, false, false);
    }

    public static void resetReadState(BookBrowserFragment fragment) {
        fragment.resetReadState();
    }

    /** An idea was inserted: the idea marks of the page are drawn again. */
    private void onPageChanged(boolean showIdea) {
        refreshChapterIdea();
        refreshPage();
    }

    public static int getCurrentPageIndex(BookBrowserFragment fragment) {
        return fragment.getCurrentPageIndex();
    }

    /** The theme is switched once the page has taken its new colors. */
    public static void applyThemeChange(BookBrowserFragment fragment, Runnable change) {
        fragment.fadeOutBitmapOverlay(change);
    }

    public static void showStyleWindow(BookBrowserFragment fragment) {
        fragment.showStyleWindow();
    }

    public static void sendClickEvent(BookBrowserFragment fragment, String position, String subPosition) {
        fragment.checkVideoDialog(position, subPosition);
    }

    private FragmentPresenter getFragmentPresenter() {
        return getFragmentPresenter(this);
    }

    public static void refreshLayout(BookBrowserFragment fragment) {
        fragment.refreshLayout();
    }

    public static void trackEvent(BookBrowserFragment fragment, String page, String action) {
        fragment.trackEvent(page, action);
    }

    public static boolean isBookReady(BookBrowserFragment fragment) {
        return fragment.isBookReady();
    }

    public static void showRewardVideo(BookBrowserFragment fragment, String position, String subPosition) {
        fragment.checkVideoDialog(position, subPosition);
    }

    public static String getBookKey(BookBrowserFragment fragment) {
        return fragment.getBookKey();
    }

    public static void showAutoScrollWindow(BookBrowserFragment fragment) {
        fragment.showAutoScrollWindow();
    }

    private void showGuide() {
        showGuide("guideNew12");
    }

    public static boolean isAutoScrolling(BookBrowserFragment fragment) {
        return fragment.isAutoScrolling();
    }

    // ----- members other classes of the reader use -----

    /** The book under the names the read/ui tasks use (set in linkMergedFields()). */
    public com.torbedor.iReader.read.Book.BookModel book;
    public BookController bookHolder;
    public boolean isSerializedEpub;
    public boolean pendingChapterLoad;
    /** The title of the screen the book was opened from (reported with the exit recommendation). */
    public String currentTitle = "";
    public boolean exitDialogShown;

    public RedEnvelopesTask getChapterEndRedEnvelopeTask(int chapterIndex) {
        return getRedEnvelopeTask(chapterIndex);
    }

    /** No chapter end red envelope while listening or auto scrolling, or once one is showing. */
    public boolean shouldHideRedEnvelope() {
        return isTtsMode || isAutoReading || isRedEnvelopeShown;
    }

    public float getAdHeight() {
        return getChapterEndAdHeight();
    }

    /** Milliseconds read in this opening of the book. */
    public long getReadTime() {
        return readTimer == null ? 0L : readTimer.getReadTime();
    }

    public String getBookPath() {
        return bookPath;
    }

    public int getCatalogChapterId() {
        return getCurrentChapterId();
    }

    /** Points the task-facing names at the book and flags of the open book. */
    private void linkTaskFields() {
        bookHolder = bookManager;
        book = bookManager instanceof com.torbedor.iReader.read.Book.BookModel ? (com.torbedor.iReader.read.Book.BookModel) bookManager : null;
        mBook = book;
        if (mGalleryManager != null) {
            galleryManager = mGalleryManager;
        }
        if (adHideRunnable == null) {
            // The step posted by postAdHide: the recorded book it carries opens.
            adHideRunnable = new ProgressTask(new ProgressTask.Action() {
                @Override
                public void run(Integer adType) {
                    openRecordBook(BookBrowserFragment.this, adType);
                }
            });
        }
        fromPage = getArguments() != null ? getArguments().getString("fromPage", "") : fromPage;
        isSerializedEpub = bookManager != null && isSerializedEpub();
        if (TextUtils.isEmpty(currentTitle) && getArguments() != null) {
            currentTitle = getArguments().getString("fromPage", "");
        }
    }

    public static int sDefaultPageMode = 1;
    public static final int BOTTOM_DEFAULT = -1;
    public ListDialogHelper mListDialogHelper;

    /** Where the book was opened from (ads and reports name it). */
    private void applySourceInfo(SourceInfo info) {
        sourceInfo = info;
    }

    public static long getFeeStartTime(BookBrowserFragment fragment) {
        return fragment.feeStartTime;
    }

    public static void setFeeStartTime(BookBrowserFragment fragment, long time) {
        fragment.feeStartTime = time;
    }

    /** Read time of the current chapter (the chapter time counter). */
    public static void setReadTime(BookBrowserFragment fragment, long time) {
        fragment.lastChapterTime = time;
    }
    // ===== Members the top-level read/ui tasks call (part H): aliases and small steps =====

    /** Set while a jump to a chapter waits for the book (the menu then offers no download). */
    public boolean gotoPending;
    public boolean addedToShelf;
    public boolean serialNotified;
    public boolean canShowRecommend;
    public boolean needRestoreSession;
    public boolean needRestoreEye;
    public boolean singleButtonDrm;
    public boolean isAdBlocked;
    public boolean hasBookEndAd;
    public int currentChapter2 = -1;
    public String drmErrorLog;
    public String fromPage;
    public com.torbedor.iReader.read.Book.BookModel mBook;
    public com.torbedor.iReader.idea.IdeaBundles dialogWindow;
    public android.widget.PopupWindow ttsDoubleClickTips;
    public SystemBarTintManager systemBarTint;
    private note.PageTask bookHelper;
    private boolean tmpInsertBook;
    private boolean ttsPageTurn = true;

    /** Hides the system bars again a moment after a window closed (immersive reading only). */
    public final Runnable mDisableSystemBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && isImmersiveMode() && (mControl == null || !mControl.hasShowMenu())) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }
    };

    public void updateStatusBarMode() {
        systemBarTint = mSystemBarTint;
        updateSystemBar();
    }

    /** Chapters after the current one are still to be downloaded (online books only). */
    public boolean hasPendingChapters() {
        return bookManager != null && bookManager.isOnlineBook()
                && getCurrentChapterIndex() + 1 < bookManager.getChapterCount();
    }

    /** A VIP or bought book may be read to its end without asking to pay. */
    public boolean canFinishReading(boolean checkVip) {
        return isAssetBook() || (checkVip && vip.VipHelper.isVip());
    }

    public void initReadMenuListeners(ReadMenu_Bar bar) {
        readMenuBar = bar;
    }

    public void putMainItemInfo(JSONObject json) {
        try {
            json.put("book_id", getBookIdText());
            json.put("book_name", getBookName());
            json.put("chapter_id", getCurrentChapterIndex() + 1);
        } catch (Exception ignored) {
        }
    }

    public boolean hasClickedAddToShelf() {
        return addedToShelf || addedToBookstore;
    }

    public boolean isBookUnavailable() {
        return bookManager == null || bookManager.isClosed();
    }

    /** Store books with chapters sold one by one (type 24, serialized epub) get the extra menu items. */
    public boolean isSpecialBook() {
        return isBookType24() || isSerializedEpub();
    }

    public int getCurrentChapterIndex2() {
        return getCurrentChapterIndex() + 1;
    }

    public void postDelayedRefresh() {
        if (getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPage();
                }
            }, 100);
        }
    }

    public void openBookCircle() {
        openCircle(this);
    }

    public void openSendGift() {
        openGiftPage();
    }

    public void showRewardDialog() {
        showRewardVideo();
    }

    public void onDownloadChapters() {
        downloadChapters();
    }

    public void reportContent() {
        reportBook();
    }

    public void toggleUpdateNotify() {
        serialNotified = !serialNotified;
        requestUpdateNotify();
    }

    public void trackClickItem(String page, String item) {
        SensorsTracker.trackClick(getBookIdText(), "book", page, item);
    }

    public void trackReturnCommentClick(String page, String item) {
        SensorsTracker.trackClick(getBookIdText(), "book", page, item);
    }

    public boolean canShowMoreGuide() {
        return !GuideHelper.isShowing("more_menu") && !isLandscape();
    }

    public void showMoreHintGuide() {
        showMoreMenuHint();
    }

    public void showMoreMenuHint() {
        // The "more" button pulses once to point at the extra settings.
        if (readMenuBar != null && readMenuBar.moreButton != null) {
            readMenuBar.moreButton.animate().scaleX(1.3f).scaleY(1.3f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    readMenuBar.moreButton.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                }
            }).start();
        }
    }

    /** Starts listening; false when TTS could not start (the caller then shows nothing more). */
    public boolean startListenBook(boolean fromMenu) {
        if (!isBookOpened()) {
            return false;
        }
        startTts(this);
        return true;
    }

    public boolean shouldTrackTts() {
        return mTTSControl != null && !mTTSControl.isStatus(TTSStatus.Play);
    }

    public void dismissControl(int windowId) {
        if (mControl != null) {
            mControl.dissmiss(windowId);
        }
    }

    public void saveBookMarks(ArrayList<BookMark> marks) {
        if (bookManager != null && marks != null && !marks.isEmpty()) {
            bookManager.removeBookMarks(marks);
            notifyBookMarksRemoved(this, marks);
        }
    }

    public void showAddShelfOrPushGuide() {
        if (!hasClickedAddToShelf()) {
            showAddShelfDialog();
        }
    }

    public void addHighLightNote(String content, String bookId, String chapterId, int offset, String title,
                                 double ratio, int type, String remark, boolean isPrivate) {
        saveNote(content, bookId, chapterId, offset, title, ratio, type, remark, isPrivate);
    }

    public static void saveNote(BookBrowserFragment fragment, String remark, String startPos, String endPos, int id,
                                String name, double paragraphIndex, int pStartOffset, String ideaStr, boolean showIdea) {
        callSaveNote(fragment, remark, startPos, endPos, id, name, paragraphIndex, pStartOffset, ideaStr, showIdea);
    }

    /** The DRM step's note goes to the DRM log. */
    public static void buildFeeMessage(BookBrowserFragment fragment, String message) {
        fragment.drmErrorLog = message;
        logDrm(fragment, message);
    }

    public void trackReadMenuShown(String menuId) {
        com.torbedor.iReader.read.util.ReadStatHelper.trackEvent("reading_menu_show", getBookIdText(), menuId == null ? "" : menuId);
    }

    /** A fee popup may show only on a live screen, for a known book, and not for free chapters unless forced. */
    public boolean canShowReadPopup(int chapterId, BookItem item, boolean force) {
        return isInteractive(this) && item != null && (force || !AdConfig.getInstance().isFreeChapter(chapterId));
    }

    public int getPageIndex() {
        return getPageIndex(this);
    }

    public static void showTtsWindow(BookBrowserFragment fragment) {
        fragment.showTtsWindow(0);
    }

    public boolean shouldShowReadPageAd(int chapterIndex) {
        return !AdConfig.getInstance().isFreeChapter(chapterIndex + 1) && shouldShowReadPageAd();
    }

    public void setChapterInfo(String content, String remark, boolean isPrivate) {
        applyRemarkAction(this, content, remark, isPrivate);
    }

    public static void applyRemarkAction(BookBrowserFragment fragment, String content, String remark, boolean isPrivate) {
        fragment.canShowRecommend = TextUtils.isEmpty(remark);
        if (fragment.bookHighLight != null) {
            fragment.bookHighLight.remark = remark;
            if (fragment.bookManager != null) {
                fragment.bookManager.updateHighlight(fragment.bookHighLight, fragment.bookHighLight.color);
            }
        }
        fragment.refreshPage();
    }

    public void setTtsPageTurn(boolean turn) {
        ttsPageTurn = turn;
    }

    public boolean checkOrderValid(int position, String way) {
        return isBookOpened() && position >= 0 && !isBookUnavailable();
    }

    public void requestChapterUnlock(int position, String orderId, int count, int flag) {
        orderChapter(position, true);
    }

    public void showVideoUnlockAd(int position, String orderId, String count, int flag, int showCount) {
        startVideoReward("UNLOCK", orderId);
    }

    public void requestUnlockDefault(int position, String orderId, int minutes) {
        orderChapter(position, true);
    }

    public void reportBuyVip(com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt order, String type) {
        SensorsTracker.trackClick(getBookIdText(), "book", "vip", type);
    }

    /** An ad page's action: its link is opened in the app. */
    public void dispatchAdPageAction(String url, String type, boolean keepReading) {
        if (!TextUtils.isEmpty(url) && getActivity() != null) {
            PluginRely.startActivityOrFragment(getActivity(), url, null);
        }
    }

    public static String getBookUrl(BookBrowserFragment fragment) {
        return URL.URL_EBK3_KEY_DOWNLOAD + fragment.getBookIdText();
    }

    public void clearPendingChapter() {
        gotoPending = false;
        setPendingChapter(this, -1);
    }

    public BookItem getBookItem() {
        return bookManager == null ? null : bookManager.getBookItem();
    }

    public boolean isFreeChapter() {
        return AdConfig.getInstance().isFreeChapter(getCurrentChapterIndex() + 1);
    }

    public static boolean isInteractive(BookBrowserFragment fragment) {
        return fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded();
    }

    public static void openOrderedChapter(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        applyBuyState(fragment, bookId, chapterId, refresh);
    }

    public static void openDrmChapter(BookBrowserFragment fragment, int bookId, int chapterId, boolean refresh) {
        loadDrmChapter(fragment, bookId, chapterId, refresh);
    }

    public void openDrmChapter(int bookId, int chapterId, boolean refresh) {
        loadDrmChapter(this, bookId, chapterId, refresh);
    }

    public void openBookWithDrm(int bookId, int chapterId, boolean refresh) {
        reloadDrmChapter(this, bookId, chapterId, refresh);
    }

    public void reloadFee(int chapterId) {
        reloadFeeHtml(chapterId);
    }

    public void refreshChapter(int chapterId) {
        refreshChapterFee(chapterId);
    }

    /** Orders chapter (0-based); the order screen answers through the order listener. */
    public void orderChapter(int chapterIndex, boolean auto) {
        startFeeActivity(auto ? 1 : 0, false);
    }

    public void setTmpInsertBook(boolean tmp) {
        tmpInsertBook = tmp;
    }

    public void closeBrowser() {
        exitReader();
    }

    /** Books opened from an ad campaign (toufang) come with a source of their own. */
    public boolean isToufangChannel() {
        return getArguments() != null && !TextUtils.isEmpty(getArguments().getString("toufang"));
    }

    public void showFeeDialog(int flags) {
        startFeeActivity(flags, false);
    }

    public static boolean isPageTurnAnimated(BookBrowserFragment fragment) {
        return fragment.canShowRecommend;
    }

    public static void setBookHelper(BookBrowserFragment fragment, note.PageTask task) {
        fragment.bookHelper = task;
    }

    public static note.PageTask getBookHelper(BookBrowserFragment fragment) {
        return fragment.bookHelper;
    }

    public void showTtsDoubleClickTips() {
        if (getActivity() == null || ttsDoubleClickTips != null && ttsDoubleClickTips.isShowing()) {
            return;
        }
        TextView tip = new TextView(getActivity());
        tip.setText("\u53cc\u51fb\u5c4f\u5e55\u53ef\u6682\u505c\u542c\u4e66");
        tip.setTextColor(0xFFFFFFFF);
        tip.setBackgroundColor(0xCC000000);
        int pad = Util.dipToPixel2(10);
        tip.setPadding(pad, pad, pad, pad);
        ttsDoubleClickTips = new android.widget.PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (rootView != null) {
            ttsDoubleClickTips.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    public void checkLoginThenDownload(int chapterId) {
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(getActivity());
            return;
        }
        downloadChapByTurn(getBookIdInt(), chapterId);
    }

    public static FragmentPresenter presenterFromFragment(BookBrowserFragment fragment) {
        return getPresenter(fragment);
    }

    public static FragmentPresenter presenterForFragment(BookBrowserFragment fragment) {
        return getPresenter(fragment);
    }

    public static FragmentPresenter presenterOfBrowserCopy(BookBrowserFragment fragment) {
        return getPresenter(fragment);
    }

    public static FragmentPresenter presenterForSvipExposeKey(BookBrowserFragment fragment) {
        return getPresenter(fragment);
    }

    public void showReadMenuSetting() {
        showReadMenu();
    }

    public void openAutoScroll() {
        showAutoScrollWindow();
    }

    public void toggleOrientation() {
        if (activity != null) {
            activity.setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void showCatalog(boolean showNote) {
        showCatalogWindow(showNote);
    }

    // ---- asked by the chapter float and the chapter-end ad loader ----

    public boolean isRewardToastMode() {
        return isTtsPlaying;
    }

    public void postAutoScroll() {
        if (getHandler() != null && isAutoScrolling()) {
            getHandler().post(getAutoScrollRunnable(this));
        }
    }

    public int getCurrentPosition() {
        return getCurrentChapterIndex() + 1;
    }

    /** Catalog index where the chapters to buy start (0 when none is sold). */
    public int getFontSizeLevel() {
        if (bookManager instanceof PagingController) {
            int count = bookManager.getChapterCount();
            for (int i = 0; i < count; i++) {
                if (!((PagingController) bookManager).isChapterPaid(i)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public boolean isAuthorRewardEnabled() {
        return isBookOpened() && bookManager != null && bookManager.isOnlineBook();
    }

    public void showGiftRewards() {
        openGiftPage();
    }

    public boolean isPageEffectActive() {
        return layoutCore != null && layoutCore.getcurrentEffectMode() != 0;
    }

    public boolean hasValidBook() {
        return bookManager != null && bookManager.getBookItem() != null && isBookOpened();
    }

    public boolean isTaskBlocked() {
        return isAssetBook();
    }

    public boolean isNotAtBookEnd() {
        return layoutCore != null && layoutCore.hasNextChap();
    }

    public int getContentHeight() {
        return rootView == null ? 0 : rootView.getHeight();
    }

    public int getTopAdHeight() {
        return Util.dipToPixel2(60);
    }

    public int getBottomAdHeight() {
        return Util.dipToPixel2(80);
    }

    public boolean shouldShowTimeChallengeEntry() {
        return PluginRely.isLoginSuccess() && !isInTtsMode();
    }

    /** Time read in this session, in ms. */
    public long getReadDuration() {
        return lastChapterTime;
    }

    public boolean isShowReadPageAd() {
        return !isAssetBook() && !isFreeChapter();
    }

    public boolean isInTtsMode() {
        return mTTSControl != null && mTTSControl.isStatus(TTSStatus.Play);
    }

    private ChapDownloadData.DownloadProgressListener getChapPackFeeListener() {
        return getChapDownloadData();
    }

    /** After a chapter pack was bought, the fee pages are loaded again. */
    private ChapDownloadData.Listener getChapPackPayListener() {
        return new ChapDownloadData.Listener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    refreshChapterFee(-1);
                }
            }
        };
    }
}
