package com.torbedor.iReader.read.ui;

import detail.FragmentCallback;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;

import dict.DictQueryHelper;
import dict.DictSearcher;
import java.util.Map;

import autoorder.AutoOrderManager;

import book.BookManager;

import fee.FeePresenter;

import listener.StyleItemListener;

import order.RewardOrder;

import presenter.BookBrowserPresenter;

import style.StyleItem;

import task.ReadTaskHelper;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {
    public static int sOpenState;
    public static int sReadMode = 1;
    public BookManager bookManager;
    public ReadTaskHelper readTaskHelper;
    public String filePath;
    public String bookId;
    public Dialog dialog;
    public AdProxy adProxy;
    public boolean opened;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public IAdView wallAdView;
    public HighLighter highLighter;
    public IAdView insertAdView;
    public Searcher searcher;
    public String pageTag;
    public boolean adShown;
    public CommonWindow commonWindow;
    public ReadMenu_Bar readMenuBar;
    public WindowWebView webView;
    public AbsWindow menuWindow;
    public Relation relation;
    public ReadBookState readBookState;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public JNINavigationCallback navigationCallback;
    public boolean firstOpen;
    public int curPageIndex;
    public DictQueryHelper dictQueryHelper;
    public DictSearcher dictSearcher;
    public boolean loading;
    public long startTime;
    public int turnCount;
    public Activity_BookBrowser_TXT txtActivity;
    public boolean rewardChapter;
    public View rootView;
    public boolean menuVisible;
    public AbsWindow settingWindow;
    public int retryCount;
    public WindowBase shownWindow;
    public AbsWindow catalogWindow2;
    public Time time = new Time();
    public MotionEvent motionEvent = null;
    public boolean waiting = false;
    public String bookSourceTag = "";
    public int pageMode = BookBrowserFragment.sDefaultPageMode;

    private void showBrightnessWindow() {
        WindowReadBrightNew brightness = new WindowReadBrightNew(getActivity());
        catalogWindow2 = brightness;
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
        boolean isNeightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNeightMode);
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
        channel.setHttpListener(new RewardHttpListener(this, chapterIndex));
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
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.color);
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
                BookBrowserFragment.setChapterReady(BookBrowserFragment.this, isVertical);

                if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getHighLighter(BookBrowserFragment.this)
                            .setIsVertical(BookBrowserFragment.isBookReady2(BookBrowserFragment.this));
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

    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static Dialog setDialog(BookBrowserFragment fragment, Dialog dialog) {
        fragment.dialog = dialog;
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
}
