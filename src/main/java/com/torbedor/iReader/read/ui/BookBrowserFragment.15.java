package com.torbedor.iReader.read.ui;

import detail.BookKeyHandler;
import detail.FragmentCallback;
import detail.PopupListener;
import detail.ReadPageDetailView;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadType;
import java.util.HashMap;
import java.util.Map;

import app.gold.timing.BookBrowserTiming;
import app.gold.timing.PushBookTiming;

import presenter.BookBrowserPresenter;

import guide.GuideHelper;

import analytics.SensorsTracker;

import assist.ReadAssistant;

import book.BookController;

import dialog.DialogHelper;

import pluginmanager.PluginManager2;

import stat.StatTracker;

import theme.ThemeBg;
import theme.ThemeItem;
import theme.UserStoreConfig;

import tts.AudioPlayer;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public FrameLayout contentContainer;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public BaseAnimProgressLayout progressLayout;
    public LinearLayout bottomToolbar;
    public WindowCustomBackgroundTheme backgroundTheme;

    public long readStartTime;
    public String bookId;
    public String bookAuthor;
    public int mDrmStatus;
    public LayoutCore layoutCore;
    public boolean isPaused;
    public Searcher searcher;
    public BookView bookView;

    public BookBrowserTiming ttsController;
    public BookController bookManager;
    public DialogHelper dialogHelper = new DialogHelper();
    public boolean isFinishedFlag;
    public AlertDialog alertDialog;
    public PageView pageView;
    public int adStatus;
    public int chapterIndex;

    public boolean hasCatalogData;
    public int currentPageIndex = -1;
    public int displayWidth = -1;
    public AbsWindow activeWindow;
    public CountDownTimer countDownTimer;

    public FrameLayout readEndAdContainer;
    public FrameLayout chapterStartAdContainer;
    public IAdView adView;
    public IAdView pageAdView;
    public ReadPageDetailView adStatHelper;
    public HighLighter highLighter;
    public boolean isDownloading;
    public boolean stateFlag;
    public boolean feeEnabled = true;
    public Activity_BookBrowser_TXT activity;


    public AudioPlayer ttsController2;
    public View.OnKeyListener keyListener;
    public boolean isChapRecChecking;
    public int lastPageIndex = -1;

    public boolean isFlipping;
    public int flipCount = 0;
    public GoldTasknd mGoldTask;
    public PushBookTiming autoPlayController;
    public ConfigChanger configChanger;
    public BookKeyHandler bookKeyHandler;
    public ReadAssistant readAssistant;
    public boolean isAutoFlipping;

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

    public static void callUpdateReadMenu(BookBrowserFragment fragment) {
        fragment.updateReadMenu();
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

    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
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

                    BookBrowserFragment.refreshPageView2(BookBrowserFragment.this);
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

    private void noticeAdPageChanged(int lastPageIndex, int pageIndex, boolean isNextPage) {
        // The page-change notice goes out only in portrait, with auto scroll off, effect mode
        // other than 3, and TTS not playing. Every other case is only logged, as the log text
        // explains.
        if (!isLandscape() && !layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && (ttsController2 == null || !ttsController2.isPlaying())) {
            AdUtil.noticeAdPageChangedWithAssetStatus(pageAdView, isNextPage, lastPageIndex, pageIndex, adStatus, chapterIndex, getOverlayFlag());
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
        if (restMinutes > 0L && !ttsController2.isRunning()) {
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

    private void toggleNightMode() {
        // Runs only after the bitmap overlay has faded out. The flag is flipped first, because the
        // highlighter and the config changer both read the new value.
        fadeOutBitmapOverlay(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.setNightModeOn(BookBrowserFragment.this, !BookBrowserFragment.isNightModeOn(BookBrowserFragment.this));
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

}
