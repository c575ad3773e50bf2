package com.torbedor.iReader.read.ui;

import detail.AutoScroller;
import detail.FragmentCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold.view.CoinCumulativeAnimProgressLayout;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import dict.DictQueryHelper;

import util.CoinAnimConfig;
import util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

import presenter.BookBrowserPresenter;

import guide.GuideHelper;

import controller.BookController;
import ad.AdConfig;
import experiment.ExperimentUtil;
import task.DownloadTask;
import task.AdBundleProvider;
import audio.AudioPlayer;
import notify.NotifyHelper;
import analytics.SensorsTracker;
import login.LoginHelper;

/**
 * 阅读的主Fragment
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    /**
     * One minute expressed in milliseconds: 1 * 60 * 1000 = 60000.
     */
    public static final int IDLE_TIMEOUT_MS = 1 * 60 * 1000;

    public BookController bookManager;
    public DownloadTask mDownloadTask;
    public Activity_BookBrowser_TXT activity;

    //阅读业务
    public ViewHighLight mHighLight;
    public HighLighter mHighLighter;
    public AudioPlayer ttsController2;
    public AutoScroller mAutoScroller;

    public SystemBarTintManager mSystemBarTint;
    public DictQueryHelper mBookMarkManager;
    public LinearLayout toolBarBottom;
    public boolean ideaGuideCircle;
    public View rootView;
    public IdeaGuideView ideaGuideView;
    public IdeaGuideView ideaGuideBottom;
    public String bookId;
    public boolean isDownloading;

    public String bookPath;
    public AdProxy adProxy;
    public IAdView adView;
    public String adId;
    public GuideHelper mGuideHelper;
    public BookView mBookView;
    public LayoutCore mLayoutCore;
    public long mReadStartTime;
    public Time mTime = new Time();

    public AdBundleProvider mReadTimer;

    /**
     * 手势处理
     */
    public GestureDetector mGesture;

    public float mBrightness;

    public MotionEvent mLastMotionEvent = null;

    public float mBrightnessValue;

    public boolean flagP;

    /**
     * 按序号缓存已获取的红包任务
     */
    public SparseArray<RedEnvelopesTask> mRedEnvelopeTasks;

    public long readStartTime;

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
                    case 5:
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
                    case 0:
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
        // Both bookManager and mReadTimer are dereferenced without null checks, so they must be
        // set first. The free-chapter check takes a one-based number: chapter index 0 is checked
        // as 1.
        if (isAssetBook() || AdConfig.getInstance().isFreeChapter(bookManager.getCurChapterIndex() + 1)) {
            LOG.I("Chap_AD", "是资产或免章节广告readend");
            resetBottomLayout();
            return;
        }

        // Whether the end ad shows depends on the chapter index and the count of pages read.
        boolean isShowAd = AdUtil.isShowPageAd(adProxy, "READEND", getCurrentChapterIndex(), mReadTimer.getReadPageCount());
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
        if (Device.getNetType() == -1) {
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
                if (tag == 5 && responseStr != null) {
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
        toolBarBottom = new LinearLayout(getActivity());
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
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000) && isImmersiveMode() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);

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
        // volume-key branch reads ttsController2, so that field must be set whenever the guide can
        // show.
        if (mGuideHelper != null && mGuideHelper.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mGuideHelper.dismiss();
                return true;
            } else if (ttsController2.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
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

}
