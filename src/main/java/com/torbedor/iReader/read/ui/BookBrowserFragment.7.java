package com.torbedor.iReader.read.ui;
import detail.FragmentCallback;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;
import java.util.Map;
import org.json.JSONObject;

import adconfig.BookAdConfig;
import bookcore.BookController;
import network.NetworkUtil;
import presenter.BookBrowserPresenter;
import recbook.RecBookConfigHelper;
import stat.ReadStatHelper;
import app.gold.timing.BookBrowserTiming;
import app.gold.timing.GoldTask;
import app.gold.timing.PushBookTiming;
import tts.AudioPlayer;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private static final long INTERVAL_AD_RECOMMENDE_BOOK_MILSEC = 10 * 60 * 1000;      //10min

    /**
     * 电子书管理器
     */
    public BookController bookManager;

    /**
     * 计时
     */
    public BookBrowserTiming ttsController;

    public PushBookTiming autoPlayController;

    public GalleryManager galleryManager;

    private static final String UNUSED_GUARD = null;

    public long lastActionTime;
    public boolean isActive;
    public AdProxy adProxy;
    public IAdView adView;
    public boolean isAddMarking;

    /**
     * 电子书底层JNI引用
     */
    public LayoutCore layoutCore;

    public IAdView adViewBottom;

    /**
     * 阅读设置的ConfigChanger对象
     */
    public ConfigChanger configChanger;

    public int mSavedMillisPerPixel;
    public IAdView adView3;
    public boolean isBookOpenPending;
    public HighLighter highLighter;
    public int flushCounter;
    public IAdView adView4;

    /**
     * 听书控制
     */
    public AudioPlayer ttsController2;

    public Relation relation;  //语音听书的关联关系类
    public BookBrowserCallback readerCallback;
    public CountDownTimer countDownTimer;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public HorizontalProgressBar mProgressBar;
    public ViewHighLight highLightView;
    public boolean addedToBookstore;
    public IAdView adView2;
    public AbsWindow autoScrollWindow;//自动滚屏窗口
    public AbsWindow brightnessWindow;
    public AbsWindow catalogWindow2;
    public BookHighLight bookHighLight;
    public Time mTime = new Time();
    public int[] mPadding = {0, 0, 0, 0};

    /**
     * 沉浸式
     */
    public boolean isAddImmersive;

    public BookAdConfig bookAdConfig;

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
                autoScroll.setAotoScrollText(effect);
                getBookControl(BookBrowserFragment.this).dissmiss(autoScroll.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000001, autoScroll);
        autoScroll.setAotoScrollText(sharedPreferences.getInt("AutoScrollMode", 0));
    }

    public static WindowControl getReadWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static Relation getRelation(BookBrowserFragment p0) {
        return p0.relation;
    }

    public static boolean getRecommendShown(BookBrowserFragment p0) {
        return p0.isBookOpenPending;
    }

    public static WindowControl getControl(BookBrowserFragment p0) {
        return p0.mControl;
    }

    public static IAdView getExitAdView(BookBrowserFragment p0) {
        return p0.adView2;
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment p0) {
        return p0.galleryManager;
    }

    private void stopAutoScrollAndTts() {
        // Suspend only while scrolling, so an idle core is left untouched.
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            layoutCore.onSuspendAutoScroll();
        }

        //如果正在听书则暂停
        if (ttsController2 != null && ttsController2.isPlaying()) {
            // TTS is stopped with the fee reason, not paused.
            ttsController2.stop(BID.TTSStopBy.fee, true);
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
        AdUtil.onThemeChangeAd(adViewBottom, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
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

    public static void notifyBookEvent(BookBrowserFragment p0, String p1, String p2, boolean p3) {
        p0.sendBookEvent(p1, p2, p3);
    }

    public static Relation setRelation(BookBrowserFragment p0, Relation p1) {
        p0.relation = p1;
        return p1;
    }

    public static boolean setRecommendShown(BookBrowserFragment p0, boolean p1) {
        p0.isBookOpenPending = p1;
        return p1;
    }

    public static void forwardToUpdateReadState(BookBrowserFragment p0) {
        p0.updateReadState();
    }

    public static IAdView setExitAdView(BookBrowserFragment p0, IAdView p1) {
        p0.adView2 = p1;
        return p1;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment p0) {
        return p0.gestureDetector;
    }

    private void showPageTurnProgress(GoldTask paramTYTask) {
        initTimingProgress();
        if (mProgressBar != null) {
            // Tip text is the gold count with a plus sign, e.g. 20 gives "+20".
            mProgressBar.setTips(String.format("+%1$s", new Object[]{Integer.valueOf(paramTYTask.getGoldNum())}));
        }
        // The task id, total progress and gold number must be configured before timing starts.
        autoPlayController.configure(paramTYTask.getTaskId(), paramTYTask.getTotalProgress(), paramTYTask.getGoldNum());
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
        AdUtil.onThemeChangeAd(adView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b
                , ConfigMgr.getInstance().getReadConfig().buildRenderConfig()
                , ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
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

    private final void logVisibility(boolean paramBoolean) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("setVisibility:");
        localStringBuilder.append(paramBoolean);
        LOG.E("LOG", localStringBuilder.toString());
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
                    if (type != 0) {
                        // 5：收到数据
                        if (type == 5 && obj != null && obj instanceof String) {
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

}
