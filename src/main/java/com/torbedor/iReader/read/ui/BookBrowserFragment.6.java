package com.torbedor.iReader.read.ui;

import detail.AdController;
import detail.ChapterHelper;
import detail.FragmentCallback;
import detail.KeyHandler;
import detail.PayHelper;
import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import readdialog.ReadDialogFactory;
import app.gold.timing.BookBrowserTiming;
import app.gold.timing.GoldTask;
import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import java.util.List;

import router.PluginManager2;

import book.BookController;

import lifecycle.LifeCycleItem;

import adconfig.AdBundleProvider;

import presenter.BookBrowserPresenter;

import guide.GuideHelper;

/**
 * 阅读界面view
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public static final int IDLE_TIMEOUT_MS = 60 * 1000;
    public static long INVALID_TIME = -1L;
    public static final int DELAY_MILLIS = 2000;
    public Time mTime = new Time();
    public boolean autoPaging = false;
    public MotionEvent lastMotionEvent = null;
    public boolean isBookDisplayed = true;
    public BookController bookManager;
    public FrameLayout contentContainer;
    public String bookId;
    public String chapterId;
    public String extraData;
    public Dialog mDialog;
    public boolean isCanceled = false;
    public int displayMode = 1;
    /**
     * -1 until a chapter index is assigned.
     */
    public int currentChapterIndex = -1;
    public FrameLayout readEndAdContainer;
    public boolean ideaGuideShown;
    public boolean chapterListShown;
    public boolean audioShown;
    public BookBrowserAudioBean audioBean;
    public int lastPageIndex2 = -1;
    public BookBrowserTiming ttsController;
    public Activity_BookBrowser_TXT activity;
    public long startTime;
    public int flushCounter;
    public KeyHandler bookKeyHandler;
    public AdBundleProvider readTimer;
    public boolean isActive;
    public boolean isPageAdShown;
    public GuideHelper guideHelper;
    public AdProxy adProxy;
    public LayoutCore layoutCore;
    public IAdView readEndAdView;
    public IAdView pageAdView;
    public IAdView chapterAdView;
    public IAdView adViewBottom;
    public IAdView chapterEndAdView;
    public boolean isFromPayDialog;
    public PayHelper bookPayHelper;
    public boolean hasCatalogData;
    public ViewHighLight highLightView;
    public AbsWindow currentWindow2;
    public ReadDialogFactory bookCache;
    public ReadMenu_Bar readMenuBar;
    public boolean isNeedRefresh;
    public AdController adHelper;
    public Rect visibleRect;
    public boolean isBookOpenTracked;
    public boolean isBookOpenPending;
    public SystemBarTintManager mSystemBarTint;
    public HighLighter highLighter;
    public LifeCycleItem lifeCycleItem;
    public BookHighLight bookHighLight;
    public ChapterHelper autoScroller;
    public ArrayMap<String, String> bookParams = new ArrayMap<>();
    public JNIAdItemCallback adItemCallback;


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
                            if (listen.ListenEntryHelper.getInstance().openListen(getRelation(BookBrowserFragment.this), 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                                getCatalog(BookBrowserFragment.this).stopBy(BID.TTSStopBy.notRecord, true);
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
                    int preRelation = storage.KeyValueStore.getInstance().getInt(relationKey, 0);
                    preRelation++;
                    storage.KeyValueStore.getInstance().setInt("bookRelation" + getBookId3(BookBrowserFragment.this), preRelation);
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
        return fragment.autoScroller;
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
        AdUtil.onThemeChangeAd(readEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeColor, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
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


    public static ChapterHelper setChapterHelper(BookBrowserFragment fragment, ChapterHelper autoScroller) {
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
        AdUtil.onThemeChangeAd(chapterEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeColor, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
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

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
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
        AdUtil.onThemeChangeAd(chapterAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeColor, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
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
        AdUtil.onThemeChangeAd(pageAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeColor, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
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

}
