package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.AdBundleProvider;
import adconfig.AdConfig;
import adreport.AdReporter;
import autoread.AutoReadConfig;
import book.BookController;
import book.EditableReadingBook;
import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.quitread.HorizontalLayout;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadType;
import detail.FragmentCallback;
import guide.ConsentChecker;
import guide.GuideHelper;
import org.json.JSONObject;

import reader.BookBrowserPresenter;
import stat.ReadStatHelper;
import app.gold.timing.BookBrowserTiming;
import analytics.SensorsTracker;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {
    public NightShadowBookBrowserFrameLayout frameLayout;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public BookController bookManager;
    public ConfigChanger configChanger;
    public CountDownTimer countDownTimer;
    public ValueAnimator animator;
    public IdeaGuideView ideaGuideView;
    public SystemBarTintManager mSystemBarTint;
    public BookBrowserTiming ttsController;
    public BookBrowserAudioLayout audioLayout;

    public BaseAnimProgressLayout progressLayout;
    public int bottomOffset;
    /**
     * 广告
     */
    public boolean adEnabled;
    public AdBundleProvider readTimer;

    public int pageIndex;

    public AlertDialog alertDialog;

    public boolean addedToBookstore;
    public boolean mIsIdeaShown;
    public boolean isAutoReading;
    public Time mTime = new Time();
    public View.OnKeyListener keyListener;
    public AbsWindow activeWindow;

    public boolean isBookDisplayed = true;
    public boolean isAutoPageEnabled = false;
    public String stateText = "";
    public boolean hasLoaded = false;
    public boolean hasResumed = false;


    public GoldTasknd mGoldTask;

    /**
     * Starts at -1 until a page index is stored through setPendingTargetPage.
     */
    public int lastPageIndex = -1;

    public String chapterId;

    public int curPageIndex;




    /**
     * These static helpers give other classes access to fragment fields and methods.
     */
    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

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
        readMenuBar.setIdeaEntranceVisibility(supportWriteIdea ? View.VISIBLE : View.INVISIBLE);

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

    public RecommendBookBean mRecommendBook;

    private void postDelayedLoad() {
        // Queues message 200004 on the fragment handler to be delivered after 200 ms.
        getHandler().sendEmptyMessageDelayed(200004, 200L);
    }

    /**
     * Takes the ad id from str1. An empty id skips both storing it on an editable book and the
     * report.
     */
    private final void handleAdMessage2(JNIMessageStrs Msgs, int what, int pagePostion) {
        String adID = Msgs.str1;

        if (bookManager instanceof EditableReadingBook && !TextUtils.isEmpty(adID)) {
            ((EditableReadingBook) bookManager).setAdId(adID);
        }

        if (!TextUtils.isEmpty(adID)) {
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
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
                                dispatchButtonAction(BookBrowserFragment.this, recommendBookInfo.getUrl());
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

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static int setCurPageIndex(BookBrowserFragment fragment, int index) {
        fragment.curPageIndex = index;
        return index;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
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
}
