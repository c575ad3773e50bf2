package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.View;

import analytics.SensorsTracker;
import audio.AudioPlayer;
import book.BookController;
import app.talnoria.TalnoRia;
import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.torbedor.iReader.voice.entity.Relation;

import dict.DictQueryHelper;
import download.DownloadHelper;
import executor.TaskExecutor;
import listener.ReadEventListener;
import presenter.BookBrowserPresenter;
import record.ReadTimeRecorder;
import report.PageEffectReporter;
import style.StyleItemListener;
import theme.StyleItem;
import app.gold.timing.BookBrowserTiming;
import track.ReadEventTracker;

import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadEventListener {

    public BookController bookManager;
    public String bookAuthor;
    public SystemBarTintManager mSystemBarTint;
    public boolean isFlipping;
    public boolean isAutoFlipping;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public AbsWindow activeWindow;
    public boolean hasCatalogData;
    public AudioPlayer ttsController;
    public int curPageIndex;
    public Relation relation;
    public BrowserExtension browserExtension;
    public CountDownTimer countDownTimer;
    public boolean isFirstEnterRead;
    public BroadcastReceiver timeReceiver;
    public int adjustAutoFlipType;
    public boolean hasRecFragmentInited;
    public boolean isDictCancel;
    public boolean isChapRecChecking;
    public boolean chapUpdating;
    public DictQueryHelper dictQueryHelper;
    public long timestamp;
    public Activity_BookBrowser_TXT activity;
    public WindowBase currentWindow;
    public TalnoRia mBookHelper;
    public Time mTime = new Time();
    public boolean isAutoReading = false;
    public String bookSourceTag = "";
    public boolean isChapFeePending = false;
    public boolean isAwaitingFeeResult = false;
    public boolean isAutoPageTurnOn = true;
    public DownloadHelper mDownloadHelper;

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
                        }, null);
                        menuWindow.updateEyeStatus();
                    }
                });

        // 换皮肤
        boolean bYeJianTheme = ConfigMgr.getInstance()
                .getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(bYeJianTheme);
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
                        getWindowControl10(BookBrowserFragment.this)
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
        menuWindow.setListenerStyleItem(new StyleItemListener() {
            @Override
            public boolean onStyleItemSelected(final StyleItem style, int id) {
                // A null style is rejected. Only id 1 applies a theme; other ids are accepted
                // without doing anything.
                if (style == null) {
                    return false;
                }
                if (id == 1) {
                    applyThemeChange(BookBrowserFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            if (style.themeKey.equalsIgnoreCase("theme_user")) {
                                applyUserTheme(BookBrowserFragment.this);
                            } else {
                                // This compares against mUseTheme before themeTo below runs, so
                                // the profile is set only when the theme actually changes.
                                if (!style.themeKey.equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
                                    SensorsTracker.setProfile("reading_color_selected", ConfigMgr.getThemeEventValue(style.themeKey));
                                }
                                SensorsTracker.trackOperationWhileReading(getTrackBookId(), "book", "阅读设置",
                                        ConfigMgr.getThemeEventValue(style.themeKey));
                                configChanger.themeTo(style.themeKey, isNightTheme());
                                if (style.themeKey.startsWith("theme_bg_yejian")) {
                                    ConfigMgr.getInstance().getReadConfig().changeReadNight(style.themeKey);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                } else {
                                    // Reads mUseTheme after themeTo has been applied, so the
                                    // record follows the newly chosen theme.
                                    ConfigMgr.getInstance()
                                            .getGeneralConfig()
                                            .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                }
                                ReadEventTracker.trackSettingValue(getTrackBookId(), "background_color", style.themeKey);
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

    /**
     * Returns the same control as getWindowControl12.
     */
    public static WindowControl getWindowControl11(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getWindowControl12(BookBrowserFragment fragment) {
        return fragment.mControl;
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
}
