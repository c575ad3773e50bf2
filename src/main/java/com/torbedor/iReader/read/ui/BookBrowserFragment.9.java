package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.adThird.TDHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.ReadPageScrollView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;

import autoread.AutoReadConfig;
import book.BookController;
import chapter.AdChapterInfo;
import detail.AdHelper;
import detail.AutoOrderManager;
import detail.AutoScroller;
import detail.BookDownloader;
import detail.BookKeyHandler;
import detail.BookPayHelper;
import detail.FragmentCallback;
import detail.PageTurner;
import detail.ReadPageDetailView;
import guide.GuideHelper;
import layout.ReadLayoutHelper;
import listener.ProgressChangeListener;
import listener.TtsWindowListener;
import loader.BookLoader;
import menu.ReadMenuHelper;
import page.PageAnimationListener;
import page.PageEventHandler;
import player.PlayerHelper;
import presenter.BookBrowserPresenter;
import record.RecordManager;
import task.AdBundleProvider;
import task.DownloadTask;
import app.gold.timing.GoldTask;
import tts.AudioPlayer;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public BookController bookManager;
    public GuideHelper guideHelper;
    public String extraText;
    public PlayerHelper bookPushController;
    public SystemBarTintManager mSystemBarTint;
    public String bookId;
    public boolean finishing;
    public boolean isBookReady;
    public boolean isMenuOpenFlag;
    public boolean isExiting;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public int currentChapter;
    public HighLighter highLighter;
    public AbsWindow overlayWindow;
    public boolean isDownloading;
    public RectF selectRect;
    public AudioPlayer ttsController2;
    public BookPayHelper bookPayHelper;
    public AdHelper adHelper;
    public CountDownTimer countDownTimer;
    public BookBrowserAudioLayout audioLayout;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public ReadPageDetailView adStatHelper;
    public BookKeyHandler bookKeyHandler;
    public AutoScroller autoScroller;
    public boolean isAdRequesting;
    public BookDownloader bookDownloader;
    public ViewHighLight highLightView;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public ReadLayoutHelper readLayoutHelper;
    public float lastTouchY;
    public LayoutInflater inflater;
    public Activity_BookBrowser_TXT activity;
    public boolean isAutoReading;
    public float lastTouchX;
    public AbsWindow activeWindow;
    public WindowBase menuWindow;
    public WindowBase optionWindow;
    public AbsWindow popupWindow;
    public AdBundleProvider mChapterHelper2;
    public PageTurner pageTurner;
    public AdBundleProvider readTimer;
    public Time mTime = new Time();
    public MotionEvent mDownEvent = null;
    public MotionEvent mUpEvent = null;
    public boolean isBookReady2 = false;
    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();
    public ArrayMap<String, String> eventParams = new ArrayMap<>();
    public int lastPageIndex2 = -1;
    public int lastChapterIndex = -1;
    public int infobarGap = Util.dipToPixel2(6);
    public int flipCount = 0;
    public PageAnimationListener animationListener;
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

    private void showReadProgress() {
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
    public static void dispatchAdView(BookBrowserFragment fragment, IAdView arg1) {
        fragment.refreshAdView(arg1);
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

    public static FragmentPresenter getFragmentPresenter2(BookBrowserFragment fragment) {
        return fragment.mPresenter;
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
            public void onAdLoaded(AdChapterInfo arg0) {
                BookBrowserFragment.setChapterAdInfo(BookBrowserFragment.this, arg0);
                BookBrowserFragment.getChapterAdInfo(BookBrowserFragment.this).isAsset = false;
                LOG.I("Chap_AD", "服务端返回是否是资产:" + BookBrowserFragment.isAssetBook(BookBrowserFragment.this));
                BookBrowserFragment.setAssetBook(BookBrowserFragment.this, arg0.isAsset);
                // Ad info reaches the book controller before the pending load runs and before the
                // ad view is refreshed.
                if (bookManager != null) {
                    bookManager.updateChapterAdInfo(arg0);
                }
                LOG.I("付费书资产", "服务端返回:" + BookBrowserFragment.isAssetBook(BookBrowserFragment.this));
                BookBrowserFragment.invokePendingLoad(BookBrowserFragment.this);
                BookBrowserFragment.dispatchAdView(BookBrowserFragment.this, BookBrowserFragment.getAdView(BookBrowserFragment.this));

                // Chapter ads are applied only for books not marked as assets.
                if (!BookBrowserFragment.isAssetBook(BookBrowserFragment.this)) {
                    BookBrowserFragment.applyChapterAd(BookBrowserFragment.this, arg0);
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
            public void onTimingLoaded(GoldTask arg0) {
                // A null timing task is ignored.
                if (arg0 != null) {
                    BookBrowserFragment.setSpeechController(BookBrowserFragment.this, arg0);
                    LOG.E("PushBookTiming", "beginPushBookTimingTask");
                    BookBrowserFragment.onDataChanged(BookBrowserFragment.this, arg0);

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
        if (ttsController2.isStatus(TTSStatus.Play)) {

            // The resume flag is cleared while pausing and set again afterwards, so the player
            // ends up paused and marked to resume; onClosed resumes it when this window closes.
            ttsController2.setNeedResume(false);
            ttsController2.pause();
            ttsController2.setNeedResume(true);
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // TTS mode 0 is local playback; any other value counts as online.
        final boolean isOnline = config.mTTSMode == 0 ? false : true;
        final WindowReadTTS ttsWindow = new WindowReadTTS(getActivity().getApplicationContext());
        activeWindow = ttsWindow;

        if (isMenuOpenFlag) {
            ttsWindow.showRelationTing();
        }

        ttsWindow.setListener(new TtsWindowListener() {

            @Override
            public void onClose() {
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).stop(BID.TTSStopBy.menu, true);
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
            public boolean onModeChange(int mode, String voiceOnline) {
                // Online mode is refused while the net type is -1; the config and player keep
                // their current mode and false tells the window not to switch.
                if (mode == 1 && Device.getNetType() == -1) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.tts_tip_auto_switch_local);
                    return false;
                } else {
                    configChanger.ttsModeTo(mode);
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).setMode(mode);
                    return true;
                }

            }

            @Override
            public void onVoiceChange(int mode, String voiceIdentifier, String voiceName) {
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
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).setVoice(voiceIdentifier);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", voiceName);
                BEvent.event(mode == 0 ? "bkmu13020101" : "bkmu130202", p);
            }

            @Override
            public void onRecordEnd() {
                // The chapter count passed is the highest chapter index plus one, e.g. index 4
                // gives 5; TTS is stopped only when record returns true.
                if (RecordManager.getInstance().record(BookBrowserFragment.getRelation(BookBrowserFragment.this),
                                                   1,
                                                   layoutCore.getPageMaxChapterIndex() + 1)) {
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).stop(BID.TTSStopBy.notRecord, true);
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
            public void onSpeedChange(int speedIndex) {
                configChanger.ttsSpeedTo(speedIndex);
                BookBrowserFragment.getCatalog(BookBrowserFragment.this).setSpeed(speedIndex);
            }

            @Override
            public void onTimeout() {
                WindowReadTTSTimeOut ttsTimeout = new WindowReadTTSTimeOut(getActivity());
                ttsTimeout.init(BookBrowserFragment.getCatalog(BookBrowserFragment.this).getTimeout());
                ttsTimeout.setListener(new ListenerTTSTimeout() {

                    @Override
                    public void onChangeTTSTimeout(int timeout) {
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setTimeout(timeout);
                        // The changed flag is set only around this resume call, so only this
                        // resume sees the timeout as newly changed.
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setTimeoutChanged(true);
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).resume();
                        BookBrowserFragment.getCatalog(BookBrowserFragment.this).setTimeoutChanged(false);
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
                    BookBrowserFragment.getCatalog(BookBrowserFragment.this).resume();
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
            }
        });
        // The window is initialised before it is shown; the voice check text is set only after
        // show.
        ttsWindow.init(config.mTTSSpeed, ttsController2.getTimeout(), ttsController2.getLocalVoices(), ttsController2.getOnlineVoices(),
                       ttsController2.getLocalVoiceName(), ttsController2.getOnlineVoiceName(), ttsController2.getVoiceMode());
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

    public static WindowControl getWindowControl7(BookBrowserFragment fragment) {
        return fragment.mControl;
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
    public static void updateBookInfo(BookBrowserFragment fragment, String arg2, String arg1) {
        fragment.sendCommentEvent(arg2, arg1);
    }

    /**
     * Stores the event as the pending up event and returns it unchanged; getPendingTouchEvent
     * reads the same field.
     */
    public static MotionEvent setPendingTouchEvent(BookBrowserFragment fragment, MotionEvent arg1) {
        fragment.mUpEvent = arg1;
        return arg1;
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

}
