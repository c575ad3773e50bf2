/*
 * Hosts channel pages in a ViewPager under a tab strip and toolbar, and ties the toolbar to the
 * visible page: the background alpha follows the page's scroll, the bar fades with pull-down, and
 * the tab colors and the choice of search box or search icon come from the page. bindTabItem moves
 * these listeners to the ILibraryTabLinkageItem found in the selected page's view tree, while
 * onPageScrolled blends the two neighbouring pages during a swipe. The fragment also shows a
 * floating pendant built by PendantShowTask, continue-reading popups and a countdown-gated
 * recommend guide. Lifecycle, back and result calls go to the current channel fragment, and
 * getHandler returns that fragment's handler.
 */
package com.torbedor.iReader.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView2;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.bookshelf.ui.view.FloatOperateView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.TtsDrawableUtil;
import com.torbedor.iReader.read.ui.EvaluationHelper;
import com.torbedor.iReader.thirdplatform.push.OppoPushAgent;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fetcher.FloatItem;
import com.torbedor.iReader.ui.fetcher.PendantFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ContinueReadPresenter;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnPullDownListener;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.OnTabColorChangeListener;
import com.torbedor.iReader.ui.window.ITransformDialogDismiss;
import com.torbedor.iReader.ui.window.TransformDialogToPendantDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import app.countdown.CountdownTimer;
import app.zalvirel.NovelZalviRel;
import app.recommend.guide.GuideRecommendGate;
import app.recommend.guide.GuideTaskManager;

import readhistory.ReadHistoryDb;

import org.json.JSONObject;

import permission.AppConfig;

public class BookLibraryFragment extends BaseFragment<ContinueReadPresenter> {

    /**
     * Length of the recommend-guide countdown, which ticks every 1000 ms. onStart restarts it,
     * onStop cancels it, and only its end sets countDownFinished.
     */
    public static final long COUNTDOWN_MILLIS = 10000;

    /**
     * Length of the tab slide. The tab color animation uses 7/10 of it: 500 * 7 / 10 = 350 ms.
     */
    private static final long ANIMATION_DURATION_MS = 500L;
    private ViewPager viewPager;
    TabStripView tabStrip;
    ImageView searchIcon;
    ViewGroup toolSearch;
    /**
     * Set only on the first binding in bindTabItem, from the first bound page's item. While it is
     * true, onPageScrolled does not blend the search box alpha.
     */
    boolean retrenchToolBar;
    private ViewGroup toolBar;
    private MainTabDrawable mainTabDrawable;
    /**
     * Last alpha, from 0 to 255, given to mainTabDrawable. Animations start from it, and at 127 or
     * above the tabs switch to the default colors instead of the page's colors.
     */
    private int toolBarAlpha;
    /**
     * Scroll distance in pixels over which the background alpha rises from 0 to 255. onViewCreated
     * sets it to 56dp, plus the status bar height when the bar is drawn under a transparent status
     * bar.
     */
    private int toolBarHeight;
    /**
     * Item whose pull, scroll and color listeners are attached. bindTabItem clears them on the old
     * item before replacing it.
     */
    private ILibraryTabLinkageItem currentTabItem;
    /**
     * These are the colors last reported by the current page, applied while the background is
     * below 127. The default pair is used when the background is 127 or above, and for a null
     * item.
     */
    private int selectedTabColor = 0xff333333;
    private int unselectedTabColor = 0x80333333;
    private int defaultSelectedColor = 0xff333333;
    private int defaultUnselectedColor = 0x80333333;
    /**
     * Pendant width plus its horizontal margins, set in addFloatView. No left margin is set, so
     * this is 100dp + 0 + 2dp in pixels.
     */
    private float floatOffsetX;

    private TextView readHistoryText;
    private ImageView readHistoryIcon;
    private LinearLayout readHistoryLayout;
    private LinearLayout toolSearchButton;
    private TextView searchWordText;
    private ColdOpenBookPopView coldOpenPop;
    private ColdOpenBookPopView2 coldOpenPop2;
    private ViewGroup coldParent;

    private EmptyUI emptyUI;
    private ViewGroup recommendGuideContainer;
    private NovelZalviRel recommendGuide;
    /**
     * True only when a tab click moved to a different page. onPageSelected reports click or slide
     * from it and then clears it.
     */
    private boolean tabClickedByUser;
    /**
     * Set while the scroll-to-top animation runs, so scrollCurrentToTop does not start a second
     * one.
     */
    private boolean scrollingToTop;
    private TransformDialogToPendantDialog transformDialog;

    /**
     * Kept in a field so onDestroyView can remove the same instance from GuideTaskManager. When
     * the task completes, it dismisses a showing guide.
     */
    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = () -> refreshRecommendGuide();
    private ChannelPagerAdapter channelAdapter;
    FrameLayout floatContainer;
    /**
     * Both callbacks stay null when initRecommendGuide returns early or skips that step.
     * onDestroyView unregisters only the non-null ones.
     */
    private PluginRely.IRecommendTaskWrapper.UserStateCallback userStateCallback = null;
    private IAccountChangeCallback accountListener = null;
    /**
     * Created in initRecommendGuide only when the gate's shouldShowGuide is false, and set back to
     * null when it finishes. This way onStart and onStop only touch a countdown that is still
     * pending.
     */
    @Nullable
    private CountdownTimer countDownTimer;
    /**
     * Set in onDestroyView. The asynchronous user-state reply in checkRecommendGuide checks it
     * before touching views.
     */
    private boolean destroyed = false;
    /**
     * True once the countdown has ended. Account and user-state changes trigger a guide check only
     * after that.
     */
    private boolean countDownFinished = false;

    /**
     * Each animator is cancelled before it is replaced, so only one of each kind moves its
     * property at a time. TabSlideAnimation writes pendingAnimator.
     */
    private ValueAnimator toolBarAlphaAnimator;
    ValueAnimator pendingAnimator;
    private ValueAnimator tabColorAnimator;

    /**
     * Inflated layout. addFloatView and PendantShowTask add and remove the pendant container here.
     */
    ViewGroup rootView;

    public BookLibraryFragment() {
        super();
        // The presenter is set before any view exists, because onViewCreated calls
        // mPresenter.loadData and passes mPresenter to the popups.
        setPresenter(new ContinueReadPresenter(this));
    }

    private void setTabColors(int unselectedColor, int selectedColor) {
        tabStrip.setTextTabColor(unselectedColor);
        tabStrip.setTextTabSelectedColor(selectedColor);
        tabStrip.setIndicatorColor(selectedColor);
        // The search icon is tinted with the unselected color through SRC_ATOP, which keeps the
        // icon's shape and replaces its color.
        searchIcon.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void setToolBarAlpha(float pullPercent) {
        // Sets the alpha of the whole toolbar view, driven by pull-down. This is separate from the
        // background drawable alpha set in applyDrawableAlpha.
        toolBar.setAlpha(pullPercent);
    }

    private void applyDrawableAlpha(int alpha) {
        mainTabDrawable.setAlpha(alpha);
        // Stored so animateToolBarAlpha can start from the current value and the scroll listener
        // can detect a crossing of 127.
        this.toolBarAlpha = alpha;
    }

    /**
     * 使浮动悬挂可见
     */
    final void showFloatWindow() {
        // floatContainer must already exist; PendantShowTask calls addFloatView before any path
        // that reaches here.
        floatContainer.setVisibility(View.VISIBLE);
        // Reported after the container becomes visible, because reportFloatExpose skips an
        // invisible pendant.
        reportFloatExpose();
    }

    private void showRecommendGuide() {
        // The checks run in this order: guide created, gate, unfinished guide task, daily limit,
        // already showing. Each failing check logs and returns.
        if (recommendGuide == null) {
            LOG.I("book_library_recommend_guide", "初始化异常");
            return;
        }
        // Returns when the gate's shouldShowGuide reports true. The same test makes onStart stop
        // the countdown.
        if (GuideRecommendGate.Companion.shouldShowGuide()) return;
        if (!GuideTaskManager.INSTANCE.isCompleted() && GuideTaskManager.INSTANCE.isStarted()) {
            LOG.I("book_library_recommend_guide", "不显示：30天引导流程未完成");
            return;
        }
        String key = AdUtil.buildUserNamePreKey("sp_key_recommend_guide_is_show");
        int todayCount = AdUtil.getTodayCount(key);
        // One show per day for this user-prefixed key: a count of 1 or more blocks the show.
        if (todayCount >= 1) {
            LOG.I("book_library_recommend_guide", "不显示：显示次数：" + todayCount);
            return;
        }
        if (isRecommendGuideShowing()) {
            LOG.I("book_library_recommend_guide", "不显示：正在显示：显示次数：" + todayCount);
            return;
        }
        LOG.I("book_library_recommend_guide", "显示：显示次数：" + todayCount);
        // The continue-reading popups are hidden first so they do not appear together with the
        // guide.
        hideColdOpenPop();
        recommendGuide.setPageInfo(new Pair<String, String>("书城", "bookmall"));
        recommendGuide.show();
        // Counted after showing, so the next call on the same day stops at the todayCount check.
        AdUtil.setTodayCount(key);
    }

    /**
     * Returns false without showing anything when the bitmap is missing or recycled, the fragment
     * is not resumed, a global dialog is up, or a transform dialog is already showing. The first
     * three cases also report a failure. PendantImageListener then shows the plain pendant
     * instead.
     */
    final boolean showTransformDialog(Bitmap bitmap, FloatItem item) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (PluginRely.isDebuggable()) LOG.D("TransformDialogToPendant", "图片加载失败了");
            reportPendantFailure(item, "图片加载失败了");
            return false;
        }
        if (!mIsOnResume) {
            if (PluginRely.isDebuggable()) LOG.D("TransformDialogToPendant", "书城页面退到后台了");
            reportPendantFailure(item, "书城页面退到后台了");
            return false;
        }
        if (GlobalFieldRely.isShowingGlobalDialog) {
            if (PluginRely.isDebuggable()) LOG.D("TransformDialogToPendant", "有全局弹窗在展示");
            reportPendantFailure(item, "有全局弹窗在展示");
            return false;
        }
        if (transformDialog != null && transformDialog.isShowing()) {
            return false;
        }
        transformDialog = new TransformDialogToPendantDialog(getActivity(), bitmap, item);
        transformDialog.setSelfDismissListener(new ITransformDialogDismiss() {
            @Override
            public void beforeDismiss(boolean needPlayAnim) {
                if (PluginRely.isDebuggable())
                    LOG.D("TransformDialogToPendant", "弹窗 即将执行 onDismiss 展示挂件,需要执行动画：" + needPlayAnim);
                // The pendant is made visible as the dialog starts to dismiss, so it is already at
                // the target location the dialog was given.
                showFloatWindow();
            }
        });
        transformDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the global flag set after the show. showTransformDialog refuses to run
                // while that flag is true.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // The target point is the container's top-left corner on screen, moved 16dp right and 8dp
        // down.
        int[] ints = new int[2];
        this.floatContainer.getLocationOnScreen(ints);
        ints[0] += Util.dipToPixel2(16);
        ints[1] += Util.dipToPixel2(8);
        transformDialog.setTargetLocation(ints);
        transformDialog.show();
        // Removing first keeps only one auto-dismiss pending. It fires after 3000 ms unless
        // onPause removes it.
        APP.getCurrHandler().removeCallbacks(dismissPendantTask);
        APP.getCurrHandler().postDelayed(dismissPendantTask, 3000);
        // Set only after a successful show, and cleared by the dismiss listener above.
        GlobalFieldRely.isShowingGlobalDialog = true;
        if (PluginRely.isDebuggable()) LOG.D("TransformDialogToPendant", "弹窗 onShow");
        return true;
    }

    /**
     * Auto-dismiss for the transform dialog, which acts only if the dialog is still showing.
     * onPause removes it, and onResume posts it again for a dialog that has not been dismissed
     * yet.
     */
    private Runnable dismissPendantTask = new Runnable() {
        @Override
        public void run() {
            if (transformDialog != null && transformDialog.isShowing()) {
                if (PluginRely.isDebuggable())
                    LOG.D("TransformDialogToPendant", "触发延迟关闭弹窗");
                transformDialog.dismissWithAnim(true);
            }
        }
    };

    final void addFloatView(View inflateView) {
        FragmentActivity activity = getActivity();
        // Any earlier pendant container is removed, so only one is attached to rootView.
        if (floatContainer != null) rootView.removeView(floatContainer);

        floatContainer = new FrameLayout(activity);
        floatContainer.addView(inflateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int floatSize = Util.dipToPixel2(100);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(floatSize, floatSize);
        lparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lparams.bottomMargin = Util.dipToPixel2(104);
        lparams.rightMargin = Util.dipToPixel2(2);
        // Inserted before the last two children of rootView, so those two draw above the pendant.
        // rootView needs at least two children for this index.
        rootView.addView(floatContainer, rootView.getChildCount() - 2, lparams);
        floatOffsetX = floatSize + lparams.leftMargin + lparams.rightMargin;
    }

    private void animateToolBarAlpha(int targetAlpha) {
        // A running animation is cancelled first, which leaves the alpha where it stopped. The
        // method then returns if that value already equals the target.
        if (toolBarAlphaAnimator != null && toolBarAlphaAnimator.isRunning())
            toolBarAlphaAnimator.cancel();
        if (targetAlpha == toolBarAlpha) return;
        toolBarAlphaAnimator = ValueAnimator.ofInt(toolBarAlpha, targetAlpha);
        // Duration scales with distance. A full 0 to 255 change takes 200 ms, and 0 to 127 takes
        // 127 * 200 / 255 = 99 ms.
        toolBarAlphaAnimator.setDuration(Math.abs(toolBarAlpha - targetAlpha) * 200 / 255);
        toolBarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                applyDrawableAlpha(alpha);
            }
        });
        toolBarAlphaAnimator.start();
    }

    /**
     * The first argument is the target unselected color and the second the target selected color.
     * Both animate over 350 ms from the tab strip's current colors, and nothing runs if the strip
     * already shows both targets.
     */
    private void animateTabColors(int startSelectedColor, int endSelectedColor) {
        if (tabColorAnimator != null && tabColorAnimator.isRunning())
            tabColorAnimator.cancel();
        int startUnselectedColor = tabStrip.getTextTabColor();
        int startSelectedTextTabColor = tabStrip.getSelectedTextTabColor();
        if (startUnselectedColor == startSelectedColor && startSelectedTextTabColor == endSelectedColor)
            return;
        tabColorAnimator = ValueAnimator.ofFloat(0, 1.f);
        tabColorAnimator.setDuration(ANIMATION_DURATION_MS * 7 / 10);
        tabColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame mixes the start and target colors by the animated value, which runs
                // from 0 to 1, through Util.getColor.
                setTabColors(Util.getColor((float) animation.getAnimatedValue(), startUnselectedColor, startSelectedColor),
                        Util.getColor((float) animation.getAnimatedValue(), startSelectedTextTabColor, endSelectedColor));
            }
        });
        tabColorAnimator.start();
    }

    private void postSearchSwitch(boolean retrenchToolBar) {
        // The slide starts 250 ms later and reads the tab strip's translation only then, so it
        // starts from wherever an earlier slide left the strip.
        rootView.postDelayed(new TabSlideAnimation(this, retrenchToolBar), 250);
    }


    /**
     * Under option value test1, the popup depends on reading history. One id shows the single-book
     * popup, and two or more bind the second popup to the user's 4 most recent records. No history
     * shows nothing. Any other option value always shows the single-book popup.
     */
    private void refreshColdOpenPop() {

        String s = "test1";
        if (s.equals(ABTestUtil.getOption15Value())) {
            List<String> list = ReadHistoryDb.getInstance().getHistoryIds();
            if (list != null && list.size() > 0) {
                if (list.size() == 1) {
                    coldOpenPop.setPresenter(mPresenter);
                    coldOpenPop.show();
                } else {
                    coldOpenPop2.setPresenter(mPresenter);
                    coldOpenPop2.bindHistory(ReadHistoryDb.getInstance().queryRecent(Account.getInstance().getUserName(), 4));
                }
            }
        } else {
            coldOpenPop.setPresenter(mPresenter);
            coldOpenPop.show();
        }
    }

    private void requestPhoneStatePermission() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        boolean hasPermission = AppConfig.hasPermission(Manifest.permission.READ_PHONE_STATE);
        // The rationale and request appear only when the permission is missing, the flag is set,
        // permission dialogs are allowed and the system is API 28 or lower. The flag is cleared
        // first, so each setting of it leads to at most one request.
        if (!hasPermission && AppConfig.isFlagSet("disagree_phone_state_time") && ActivityUtil.canShowPermissionDialog() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BehaviorCollector.reportPhoneStateRationale();
            AppConfig.clearFlag("disagree_phone_state_time");
            AppConfig.showRationale(rootView, getString(R.string.request_phone_state_tip));
            AppConfig.requestPermissions(permissions, new Runnable() {
                @Override
                public void run() {
                    AppConfig.requestPermissionsWithCallback(permissions, 0, permissionCallback);
                }
            });
        } else {
            // Otherwise, a leftover pending callback is cleared and the current permission state
            // is reported once.
            if (AppConfig.pendingCallback != null) {
                AppConfig.clearPendingCallback();
                BehaviorCollector.reportPhoneStateResult(hasPermission);
            }
        }
    }

    private AppConfig.PermissionCallback permissionCallback = new AppConfig.PermissionCallback() {
        @Override
        public void onResult(boolean success) {
            AppConfig.clearPendingCallback();
            BehaviorCollector.reportPhoneStateResult(success);
            // Telephone info is initialized only after the permission is granted.
            if (success) {
                DeviceInfor.initTelepone(APP.getAppContext());
            }
        }
    };

    /**
     * Builds the pendant view, whose id lets reportFloatExpose find it inside floatContainer.
     * Challenge items report through reportFloatClick. All other items report through a BEvent map
     * and SensorsDataHelper, with close or float_window as the click type.
     */
    final View createFloatView(FloatItem item) {
        FloatOperateView inflaterUserInfor = new FloatOperateView(getActivity());
        inflaterUserInfor.setId(R.id.id_operate_float);
        inflaterUserInfor.setItem(item);
        inflaterUserInfor.setListener(new FloatOperateView.OnFloatActionListener() {
            @Override
            public void onFloatClose(FloatOperateView view, FloatItem item) {
                // Closing hides the container and stores the item's today-event value under the
                // bookstore float key.
                floatContainer.setVisibility(View.GONE);
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", item.getTodayEventValue());
                if (item.isChallenge()) {
                    reportFloatClick("关闭");
                } else {
                    Map<String, String> contentMap = new HashMap<>();
                    contentMap.put("page_type", "float_window");
                    contentMap.put("page_key", "BookStore");
                    contentMap.put("cli_res_type", "close");
                    contentMap.put("cli_res_name", item.getResName());
                    contentMap.put("cli_res_id", String.valueOf(item.getResId()));
                    contentMap.put("block_type", "float_window");
                    contentMap.put("block_name", item.getBlockName());
                    contentMap.put("block_id", String.valueOf(item.getBlockId()));
                    BEvent.clickEvent(contentMap, true, null);
                    SensorsDataHelper.trackClickAdFloat("书城浮层", String.valueOf(item.getResId()), String.valueOf(item.getBlockId()), "关闭");
                }
            }

            @Override
            public void onFloatClick(FloatOperateView view, FloatItem item) {
                if (item.isChallenge()) {
                    reportFloatClick(item.getBlockName());
                } else {
                    Map<String, String> contentMap = new HashMap<>();
                    contentMap.put("page_type", "float_window");
                    contentMap.put("page_key", "BookStore");
                    contentMap.put("cli_res_type", "float_window");
                    contentMap.put("cli_res_name", item.getResName());
                    contentMap.put("cli_res_id", String.valueOf(item.getResId()));
                    contentMap.put("block_type", "float_window");
                    contentMap.put("block_name", item.getBlockName());
                    contentMap.put("block_id", String.valueOf(item.getBlockId()));
                    BEvent.clickEvent(contentMap, true, null);
                    SensorsDataHelper.trackClickAdFloat("书城浮层", String.valueOf(item.getResId()), String.valueOf(item.getBlockId()), "浮层");
                }
                // After reporting, the target page opens with newActivity set to true.
                final Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(getActivity(), item.getTargetPage(), bundle);
            }
        });
        return inflaterUserInfor;
    }

    /**
     * Reports an exposure only for a visible container that holds a FloatOperateView with an item.
     * It is called from showFloatWindow and on every onResume, so each resume with a visible
     * pendant reports again.
     */
    private void reportFloatExpose() {
        if (floatContainer == null) {
            return;
        }
        if (floatContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        FloatOperateView floatView = (FloatOperateView) floatContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }
        FloatItem item = floatView.getItem();
        if (item == null) {
            return;
        }
        if (item.isChallenge()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "浮窗");
                jsonObject.put("window_name", "时长挑战赛浮窗");
                SensorsDataHelper.trackEvent2("pop_window", jsonObject);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, String> contentMap = new HashMap<>();
            contentMap.put("page_type", "float_window");
            contentMap.put("page_key", "BookStore");
            contentMap.put("cli_res_type", "expose");
            contentMap.put("cli_res_name", item.getResName());
            contentMap.put("cli_res_id", String.valueOf(item.getResId()));
            contentMap.put("block_type", "float_window");
            contentMap.put("block_name", item.getBlockName());
            contentMap.put("block_id", String.valueOf(item.getBlockId()));
            BEvent.showEvent(contentMap, false, null);
            SensorsDataHelper.trackGetAdFloat("书城浮层", String.valueOf(item.getResId()), String.valueOf(item.getBlockId()));
        }
    }

    /**
     * content is the close label for a close and the block name for a click. JSON errors are
     * ignored.
     */
    private void reportFloatClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "浮窗");
            jsonObject.put("window_name", "时长挑战赛浮窗");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null when the adapter, its channel list, the channel or its fragment client is
     * missing. It also returns null when position is past the end, as with position + 1 on the
     * last page in onPageScrolled.
     */
    private BaseFragment getChannelFragment(int position) {
        ChannelPagerAdapter adapter = channelAdapter;
        BaseFragment fragment = null;
        if (adapter != null && adapter.getChannels() != null && position < adapter.getChannels().size()
                && adapter.getChannels().get(position) != null
                && adapter.getChannels().get(position).mFragmentClient != null) {
            fragment = adapter.getChannels().get(position).mFragmentClient.getFragment();
        }
        return fragment;
    }

    private ILibraryTabLinkageItem getTabLinkageItemAt(int position) {
        Fragment fragment = getChannelFragment(position);
        // Web pages are searched from their content view rather than from the fragment's root
        // view.
        if (fragment instanceof WebFragment) {
            return getCurrentTab(((WebFragment) fragment).getContentView());
        } else if (fragment != null) {
            return getCurrentTab(fragment.getView());
        }
        return null;
    }

    /**
     * Depth-first search in which the view itself wins, then its children in index order; the
     * first match found is returned. A view that is not a group ends its branch with null.
     */
    private ILibraryTabLinkageItem getCurrentTab(View target) {
        if (target instanceof ILibraryTabLinkageItem) {
            return (ILibraryTabLinkageItem) target;
        } else if (target instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                ILibraryTabLinkageItem tab = getCurrentTab(child);
                if (tab != null) return tab;
            }
        }
        return null;
    }

    /**
     * Calls the base handler directly, bypassing the override of getHandler that returns the
     * current child fragment's handler.
     */
    private Handler getSuperHandler() {
        return super.getHandler();
    }

    /**
     * Mixes the two pages' selected colors by the swipe offset: 0 gives the left page's color and
     * 1 the right page's. A null item contributes the default color.
     */
    private int blendSelectedColor(ILibraryTabLinkageItem lastTabItem, ILibraryTabLinkageItem nextTabItem, float positionOffset) {
        return Util.getColor(positionOffset, tabColorOf(lastTabItem, true), tabColorOf(nextTabItem, true));
    }

    private int tabColorOf(ILibraryTabLinkageItem item, boolean selected) {
        if (item == null)
            return selected ? defaultSelectedColor : defaultUnselectedColor;
        return selected ? item.getSelectedTabColor() : item.getUnSelectedTabColor();
    }


    private int blendUnselectedColor(ILibraryTabLinkageItem lastTabItem, ILibraryTabLinkageItem nextTabItem, float positionOffset) {
        return Util.getColor(positionOffset, tabColorOf(lastTabItem, false), tabColorOf(nextTabItem, false));
    }

    /**
     * Returns null when ApiMgr has no EmptyUI.Factory, and every use of emptyUI checks for null.
     */
    protected EmptyUI createEmptyUI() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null) return null;
        return factory.create(rootView);
    }

    private void refreshRecommendGuide() {
        if (isRecommendGuideShowing()) {
            recommendGuide.dismiss();
        }
    }

    private void applyColdPopCover() {
        // Applies only in the bt1 or bt2 component variant. It gives the popup parent 20dp side
        // margins when its params are FrameLayout params. It also sets a default cover on the
        // single-book popup when the drawable is a BitmapDrawable.
        if (!ABTestUtil.isComponentBt1OrBt2()) {
            return;
        }

        int margin = Util.dipToPixel2(20);
        ViewGroup.LayoutParams layoutParams = coldParent.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
            flp.rightMargin = margin;
            flp.leftMargin = margin;
            coldParent.setLayoutParams(flp);
        }
        Drawable d = TtsDrawableUtil.getDrawable(R.drawable.ic_read_end_default_cover_1);
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) d;
            coldOpenPop.setCover(bmp.getBitmap());
        }
    }

    public BaseFragment getCurrentFragment() {
        // Null until onViewCreated creates the adapter.
        return channelAdapter != null ? channelAdapter.getCurrentFragment() : null;
    }

    /**
     * Search box alpha during a swipe. Between two full-bar pages it stays 1, and between two
     * retrench pages it stays 0. From retrench to full it rises with the offset. In the other
     * direction it is 1 - offset, for example 0.7 at offset 0.3.
     */
    public float computeSearchAlpha(ILibraryTabLinkageItem currentItem, ILibraryTabLinkageItem nextTabItem, float offset) {
        boolean currentRetrench = isRetrenchToolBar(currentItem);
        boolean nextRetrench = isRetrenchToolBar(nextTabItem);
        if (currentRetrench) {
            return nextRetrench ? 0 : offset;
        } else {
            return nextRetrench ? 1.0f - offset : 1.0f;
        }
    }

    private void fetchFloatWindow() {
        // While the fetcher is running, its existing listener is kept. Otherwise the fetcher is
        // enabled and given a new PendantDataListener for this fragment.
        if (PendantFetcher.getInstance().isRunning()) {
            return;
        }
        PendantFetcher.getInstance().setEnabled(true);
        PendantFetcher.getInstance().setListener(new PendantDataListener(this));
    }

    /**
     * Needs a context, and returns early without one. It registers the account callback, attaches
     * the guide view to its container and listens for task completion. Only when the gate's
     * shouldShowGuide is false does it also observe user state, start the task for flow3 and
     * create the countdown, which onStart later starts.
     */
    private void initRecommendGuide() {
        if (getContext() == null) return;
        accountListener = new IAccountChangeCallback() {
            @Override
            public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                LOG.I("book_library_recommend_guide", "账号切换");
                refreshRecommendGuide();
                // 账号切换后，需要检查引导
                getHandler().post(() -> {
                    // Runs on the handler from getHandler. The check waits until the countdown has
                    // ended and the fragment is resumed.
                    if (countDownFinished && isResumed()) {
                        checkRecommendGuide();
                    }
                });
                return false;
            }
        };
        Account.getInstance().registerAccountChangeCallback(accountListener);
        recommendGuide = new NovelZalviRel(getContext(), 2);
        recommendGuide.attach(recommendGuideContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GuideTaskManager.INSTANCE.addCompleteListener(taskCompleteListener);
        if (!GuideRecommendGate.Companion.shouldShowGuide()) {
            userStateCallback = (isTarget) -> {
                // 状态变化，需要检查引导
                if (isTarget) {
                    if (countDownFinished) {
                        checkRecommendGuide();
                    }
                }
            };
            GuideTaskManager.INSTANCE.observeState(userStateCallback);
            if ("flow3".equals(ABTestUtil.getFlowKey())) {
                GuideTaskManager.INSTANCE.startTask(null);
            }
            // Ten seconds in steps of 1000 ms; only onFinish is handled.
            countDownTimer = new CountdownTimer(COUNTDOWN_MILLIS, 1000);
            countDownTimer.setListener(new CountdownTimer.TickListenerAdapter() {
                @Override
                public void onFinish() {
                    LOG.I("book_library_recommend_guide", "倒计时结束");
                    // Cleared so onStart does not restart it, which means the countdown runs once
                    // per view. countDownFinished is set even when the check below is skipped, so
                    // later state changes can still trigger a check.
                    countDownTimer = null;
                    countDownFinished = true;
                    if (!GuideTaskManager.INSTANCE.isCompleted() && GuideTaskManager.INSTANCE.isStarted()) {
                        LOG.I("book_library_recommend_guide", "不显示：30天引导流程未完成");
                        return;
                    }
                    checkRecommendGuide();
                }
            });
        }
    }

    private void initSearchBar() {
        // The bt1 or bt2 variant pads the search bar 12dp by 7dp and uses the black history icon
        // without its label. It also sets a 12dp right margin on the search button, whose parent
        // must be a ConstraintLayout for the cast. Other variants only recolor the history label.
        if (ABTestUtil.isComponentBt1OrBt2()) {
            int verticalPadding = Util.dipToPixel(getResources(), 7);
            int horizontalPadding = Util.dipToPixel(getResources(), 12);
            toolSearch.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            readHistoryIcon.setImageResource(R.drawable.ic_read_history_black);
            readHistoryText.setVisibility(View.GONE);
            toolSearchButton.setBackgroundResource(R.drawable.shelf_search_layout_bg_style1);
            ViewGroup.MarginLayoutParams mp = (ConstraintLayout.LayoutParams) toolSearchButton.getLayoutParams();
            mp.rightMargin = horizontalPadding;
            toolSearchButton.setLayoutParams(mp);
        } else {
            TextView textView = this.readHistoryText;
            textView.setTextColor(ConstraintColor.Companion.getText().getSoft());
        }
    }

    /**
     * Does nothing when the page has no linkage item yet or the item is already bound. On the very
     * first binding, the search mode is applied at once without animation. Later bindings animate
     * from the posted runnable, which reads currentTabItem when it runs, so a quick second
     * selection applies to the newer item.
     */
    private void bindTabItem(int currentItem) {
        ILibraryTabLinkageItem tabItem = getTabLinkageItemAt(currentItem);
        if (tabItem == null || currentTabItem == tabItem) return;
        if (currentTabItem != null) {
            currentTabItem.setOnPullDownListener(null);
            currentTabItem.setOnScrollChangedListener(null);
            currentTabItem.setOnTabColorChangeListener(null);
        } else {
            retrenchToolBar = isRetrenchToolBar(tabItem);
            if (retrenchToolBar) {
                toolSearch.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
                // In retrench mode the tab strip and search icon sit 50dp up, the same offset
                // TabSlideAnimation slides to.
                tabStrip.setTranslationY(-Util.dipToPixel2(50));
                searchIcon.setTranslationY(-Util.dipToPixel2(50));
            } else {
                toolSearch.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                tabStrip.setRightTransparentShaderWidth(0);
                tabStrip.setTranslationY(0);
                searchIcon.setTranslationY(0);
            }
        }
        currentTabItem = tabItem;
        // Posted with no delay on the current child fragment's handler. The runnable applies the
        // page's alpha, search mode and colors, then attaches the listeners.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentTabItem == null) return;
                animateToolBarAlpha(scrollAlphaOf(currentTabItem));
                postSearchSwitch(isRetrenchToolBar(currentTabItem));
                selectedTabColor = currentTabItem.getSelectedTabColor();
                unselectedTabColor = currentTabItem.getUnSelectedTabColor();
                animateTabColors(tabColorOf(currentTabItem, false),
                        tabColorOf(currentTabItem, true));
                currentTabItem.setOnTabColorChangeListener(new OnTabColorChangeListener() {
                    @Override
                    public void onTabColorChange(int unselectedTabColor, int selectedTabColor) {
                        BookLibraryFragment.this.selectedTabColor = selectedTabColor;
                        BookLibraryFragment.this.unselectedTabColor = unselectedTabColor;
                        // Page colors are applied at once only while the background alpha is below
                        // 127. Otherwise they are kept until scrolling brings the alpha back below
                        // 127.
                        if (toolBarAlpha < 127) {
                            if (tabColorAnimator != null && tabColorAnimator.isRunning())
                                tabColorAnimator.cancel();
                            setTabColors(unselectedTabColor, selectedTabColor);
                        }
                    }
                });
                currentTabItem.setOnPullDownListener(new OnPullDownListener() {
                    @Override
                    public void onPullDown(float percent, int target, int distance, int max) {
                        // Pull-down fades the whole toolbar; for example, percent 0.4 gives alpha
                        // 0.6.
                        setToolBarAlpha(1 - percent);
                    }
                });
                currentTabItem.setOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ILibraryTabLinkageItem item, int oldY, int newY) {
                        // A scroll overrides any running alpha animation.
                        if (toolBarAlphaAnimator != null && toolBarAlphaAnimator.isRunning())
                            toolBarAlphaAnimator.cancel();
                        int oldAlpha = toolBarAlpha;
                        applyDrawableAlpha(scrollAlphaOf(item));
                        // Crossing 127 downward animates to the page's colors, and crossing upward
                        // animates to the defaults. Staying on one side leaves the colors alone.
                        if (oldAlpha >= 127 && toolBarAlpha < 127) {
                            animateTabColors(unselectedTabColor, selectedTabColor);
                        } else if (oldAlpha < 127 && toolBarAlpha >= 127) {
                            animateTabColors(defaultUnselectedColor, defaultSelectedColor);
                        }
                    }
                });
            }
        }, 0);
    }

    private void initTabStrip() {
        // The bt1 or bt2 variant enables the cover, uses 20sp selected and 16sp normal tabs, black
        // default colors, and a 50dp height for the strip and the search icon. Every variant hides
        // the indicator, takes titles from the adapter, shows no red points and attaches the
        // pager. This must run after channelAdapter exists.
        if (ABTestUtil.isComponentBt1OrBt2() && getContext() != null) {
            tabStrip.setShowCoverEnabled(true);
            tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
            tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));

            defaultSelectedColor = 0xff000000;
            selectedTabColor = defaultSelectedColor;
            defaultUnselectedColor = 0xd9000000;
            unselectedTabColor = defaultUnselectedColor;
            tabStrip.setTextTabColor(unselectedTabColor);
            tabStrip.setTextTabSelectedColor(selectedTabColor);

            ViewGroup.LayoutParams p = tabStrip.getLayoutParams();
            p.height = Util.dipToPixel2(50);
            tabStrip.setLayoutParams(p);
            ViewGroup.LayoutParams sp = searchIcon.getLayoutParams();
            sp.height = Util.dipToPixel2(50);
            searchIcon.setLayoutParams(sp);
        }
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTabProvider(position -> channelAdapter.getPageTitle(position).toString());
        tabStrip.setRedPointProvider(position -> false);
        tabStrip.setViewPager(viewPager);
    }

    private boolean isRecommendGuideShowing() {
        return recommendGuide != null && recommendGuide.isShowing();
    }

    /**
     * Also called by PendantImageListener and PendantShowTask. content_id is added only when an
     * item is given, and JSON errors are ignored.
     */
    final void reportPendantFailure(FloatItem item, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "弹窗转挂件弹窗曝光失败");
            if (item != null) {
                jsonObject.put("content_id", item.getBlockId());
            }
            jsonObject.put("err_msg", msg);
            SensorsDataHelper.trackEvent2("popup_Toast", jsonObject);
        } catch (Exception ignore) { }
    }

    public void invalidateRedPoint() {
        // Does nothing before onViewCreated finds the tab strip.
        if (tabStrip != null) {
            tabStrip.invalidateRedPoint();
        }
    }

    public boolean isRetrenchToolBar(ILibraryTabLinkageItem item) {
        if (item == null) return false;
        return item.isRetrenchToolBar();
    }

    public float pullPercentOf(ILibraryTabLinkageItem item) {
        if (item == null) return 0;
        // Clamped to the range 0 to 1, so a reported 1.3 counts as 1.
        return Math.max(Math.min(item.getPullDownPercent(), 1.0f), 0.f);
    }

    public float blendPullPercent(ILibraryTabLinkageItem lastTabItem, ILibraryTabLinkageItem nextTabItem, float positionOffset) {
        float lastPullPercent = pullPercentOf(lastTabItem);
        // Linear blend; for example, 0.2 and 0.6 at offset 0.5 give 0.4. A null item counts as 0.
        return lastPullPercent + positionOffset * (pullPercentOf(nextTabItem) - lastPullPercent);
    }

    public int scrollAlphaOf(ILibraryTabLinkageItem item) {
        if (item == null) return 0;
        // Maps scroll over toolbar height to 0..255 and clamps the result. With toolBarHeight 168
        // px, a scroll of 84 px gives 84 * 255 / 168 = 127, and 200 px gives 255.
        return Math.max(Math.min(item.getCustomScrollY() * 255 / toolBarHeight, 255), 0);
    }

    public int blendScrollAlpha(ILibraryTabLinkageItem lastTabItem, ILibraryTabLinkageItem nextTabItem, float positionOffset) {
        int lastScrollAlpha = scrollAlphaOf(lastTabItem);
        // Linear blend truncated to int; for example, 255 to 0 at offset 0.25 gives 191.
        return (int) (lastScrollAlpha + positionOffset * (scrollAlphaOf(nextTabItem) - lastScrollAlpha));
    }

    private void trackSearchClick() {
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", "button");
            object.put("position", "搜小说");
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        // The search box and the search icon share one listener, which opens search with the
        // presenter's keyword.
        View.OnClickListener noRepeatToSearch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginFactory.launchSearchPlugin(getActivity(), 2, mPresenter.getSearchKeyword());
            }
        };
        toolSearch.setOnClickListener(noRepeatToSearch);
        searchIcon.setOnClickListener(noRepeatToSearch);

        readHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("argument_pageType", "书城");
                bundle.putString("previous_page", "阅读记录_书城");
                PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", bundle);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "书城阅读记录");
                    jsonObject.put("content", "阅读记录");
                    jsonObject.put("button", "阅读记录");
                    jsonObject.put("item_type", "book");
                    SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                } catch (Exception e) {

                }
            }
        });

        // Rebinds when the adapter reports the visible page as selected. bindTabItem returns early
        // if the item is unchanged.
        channelAdapter.setOnChannelSelectListener(new ChannelPagerAdapter.OnChannelSelectListener() {
            @Override
            public void onSelected(int position) {
                if (position == viewPager.getCurrentItem()) {
                    bindTabItem(position);
                }
            }
        });

        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                // Counted as a user click only when the page actually changes.
                tabClickedByUser = viewPager.getCurrentItem() != position;
                // Neighbouring tabs scroll smoothly; going from 0 to 3, the pager jumps without
                // animation.
                if (Math.abs(viewPager.getCurrentItem() - position) < 2) {
                    viewPager.setCurrentItem(position, true);
                } else {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Last scroll state, kept so that onPageScrolled ignores calls while idle. Web view
            // timers are paused during any drag or settle and resumed when idle.
            int scrollState;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    APP.resumeWebViewTimers();
                } else {
                    APP.pauseWebViewTimers();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Looks up the page and its right neighbour, then blends the toolbar view alpha,
                // background alpha and tab colors by the offset. Outside retrench mode it also
                // blends the search alpha. A running tab color animation is cancelled so it does
                // not overwrite the blend.
                ILibraryTabLinkageItem lastTabItem = getTabLinkageItemAt(position);
                ILibraryTabLinkageItem nextTabItem = getTabLinkageItemAt(position + 1);
                if (scrollState == ViewPager.SCROLL_STATE_IDLE)
                    return;
                if (tabColorAnimator != null && tabColorAnimator.isRunning()) tabColorAnimator.cancel();
                setToolBarAlpha(1 - blendPullPercent(lastTabItem, nextTabItem, positionOffset));
                applyDrawableAlpha(blendScrollAlpha(lastTabItem, nextTabItem, positionOffset));
                setTabColors(blendUnselectedColor(lastTabItem, nextTabItem, positionOffset), blendSelectedColor(lastTabItem, nextTabItem, positionOffset));
                if (!retrenchToolBar) setSearchAlpha(computeSearchAlpha(lastTabItem, nextTabItem, positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                // Reporting failures of any kind are swallowed, so the flag reset and bindTabItem
                // below always run.
                try {
                    EventMapData eventMapData = new EventMapData();
                    eventMapData.page_type = "top_nav";
                    eventMapData.cli_res_type = "freq";
                    eventMapData.cli_res_name = tabStrip.getTabContent(position);
                    ArrayMap<String, String> extarr = new ArrayMap<>();
                    extarr.put("act_type", tabClickedByUser ? "click" : "slide");
                    eventMapData.ext = extarr;

                    Util.clickEvent(eventMapData);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("item_type", "tab");
                        jsonObject.put("action", tabClickedByUser ? "点击" : "滑动");
                        SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                    } catch (Exception ignore) {
                    }
                } catch (Throwable ignored) {
                }
                tabClickedByUser = false;
                bindTabItem(position);
            }
        });
    }

    final void setSearchAlpha(float pullPercent) {
        // Package-visible so the tab slide listeners can fade the search box.
        toolSearch.setAlpha(pullPercent);
    }

    public void setSearchWord(final String word) {
        // Posted on the current child's handler. The null check covers calls made before the view
        // exists.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchWordText != null) {
                    searchWordText.setText(word);
                }
            }
        });
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindow) {
        super.onMultiWindowModeChanged(isInMultiWindow);
        // Forwarded only to the current channel fragment.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            channelAdapter.getCurrentFragment().onMultiWindowModeChanged(isInMultiWindow);
    }

    public void hideColdOpenPop() {
        if (PluginRely.isDebuggable()) LOG.D("ContinueRead", "继续阅读 setColdPopGone");
        // Checks only coldOpenPop. The parent and the second popup are found alongside it in
        // onViewCreated and are hidden with it.
        if (coldOpenPop != null) {
            coldParent.setVisibility(View.GONE);
            coldOpenPop.setVisibility(View.GONE);
            coldOpenPop2.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the strip scroll saved by onSaveInstanceState, keeping the current value when
        // the key is absent.
        if (tabStrip != null && savedInstanceState != null)
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    public void replaceFragment(BaseFragment removeFragment, BaseFragment oldNewFragment) {
        super.replaceFragment(removeFragment, oldNewFragment);
        if (channelAdapter != null) {
            // Also swaps the fragment inside the channel adapter.
            channelAdapter.replaceChildFragment(removeFragment, oldNewFragment);
        }
    }

    @Override
    public Handler getHandler() {
        // Returns the current channel fragment's handler when there is one, so work this class
        // posts runs there. getSuperHandler reaches the base handler.
        return (channelAdapter != null && channelAdapter.getCurrentFragment() != null) ? channelAdapter.getCurrentFragment().getHandler() : super.getHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-empty go_bookstore_channel argument moves the pager to that channel once. The
            // argument is then blanked so later starts skip it, and the non-forced update only
            // changes the page.
            String channelKey = bundle.getString("go_bookstore_channel", "");
            if (!TextUtils.isEmpty(channelKey)) {
                bundle.putString("go_bookstore_channel", "");
                updateChannels(ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getChannelIndexByKey(channelKey), false);
            }
        }
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onStart();
        }

        // An existing countdown restarts on every start, unless the gate now returns true; in that
        // case it is only stopped.
        if (countDownTimer != null) {
            if (GuideRecommendGate.Companion.shouldShowGuide()) {
                countDownTimer.cancel();
            } else {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onStop();
        }
        // Stopping cancels the countdown, and onStart starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        OppoPushAgent.permissionEnabled = true;
        if (channelAdapter != null) {
            // An empty adapter reloads the channel list with force; otherwise the current page is
            // resumed.
            if (channelAdapter.getCount() == 0) {
                updateChannels(ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
            } else if (channelAdapter.getCurrentFragment() != null) {
                channelAdapter.getCurrentFragment().onResume();
            }
        }
        // Pendant data is requested on each resume, and a visible pendant's exposure is reported
        // again.
        fetchFloatWindow();
        reportFloatExpose();
        setSearchWord(mPresenter.getSearchWord());
        // The phone-state request waits 5000 ms and runs only if the fragment is still resumed
        // then.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume)
                    requestPhoneStatePermission();
            }
        }, 5000);
        // 清除挂起的权限回调
        if (AppConfig.pendingCallback != null) {
            AppConfig.clearPendingCallback();
        }
        // 弹窗仍在展示时，重新延迟关闭弹窗
        if (transformDialog != null && transformDialog.isShowing() && !transformDialog.isHasDoDismiss()) {
            APP.getCurrHandler().removeCallbacks(dismissPendantTask);
            APP.getCurrHandler().postDelayed(dismissPendantTask, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onPause();
        }
        // Removing the auto-dismiss keeps a showing transform dialog up while paused; onResume
        // posts it again.
        APP.getCurrHandler().removeCallbacks(dismissPendantTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Set first, so a late user-state reply in checkRecommendGuide sees it.
        destroyed = true;
        // Unregisters the callbacks added in initRecommendGuide, using the same instances.
        GuideTaskManager.INSTANCE.removeCompleteListener(taskCompleteListener);
        if (accountListener != null)
            Account.getInstance().unregisterAccountChangeCallback(accountListener);
        if (userStateCallback != null)
            GuideTaskManager.INSTANCE.removeStateCallback(userStateCallback);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabStrip != null) {
            // Saved under the key that onViewStateRestored reads back.
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // These actions are handled in handlerReceive.
        IntentFilter filter = ACTION.getIntentFilter("com.torbedor.iReader.dj.guidePreference",
                "dj.action.preference_sex_change", "action_has_real_read",
                "dj.action.ad.wall.destroy");
        return filter;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.torbedor.iReader.dj.guidePreference".equals(intent.getAction())) {
            // A non-empty preference string is saved. The list-change extra defaults to true,
            // which forces a full channel reload.
            String channelStr = intent.getStringExtra("user_ori_prefer");
            if (!TextUtils.isEmpty(channelStr)) {
                ChannelManager.getInstance().saveUserPrefer(channelStr);
            }
            boolean isPreferChanged = intent.getBooleanExtra("user_prefer_list_change", true);
            updateChannels(ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), isPreferChanged);
        } else if ("dj.action.preference_sex_change".equals(intent.getAction())) {
            // Channels are fetched again first. The completion callback stores the refresh key and
            // forces the pager to reload.
            ChannelManager.getInstance().refreshChannels(null, new Runnable() {
                @Override
                public void run() {
                    SPHelperTemp.getInstance().setString("sp_key_refresh_netdata_channel_key", ChannelManager.getInstance().getRefreshKey());
                    updateChannels(ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
                }
            });
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            hideColdOpenPop();
        } else if ("dj.action.ad.wall.destroy".equals(intent.getAction())) {
            String intentStr = intent.getStringExtra("backType");
            // Only a backType of to_welfare leads to jumpToMainPage with 2.
            if (TextUtils.equals(intentStr, "to_welfare")) {
                PluginRely.jumpToMainPage(getActivity(), 2);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        int type = message.what;

        switch (type) {
            // 刷新频道
            case 210006:
                updateChannels(ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
                break;
            // This message and the next act only while resumed. This one shows the toolbar bitmap
            // and refreshes the popups when ColdStartHelper is idle; the next hides the bitmap and
            // the popups.
            case 11002:
                if (mIsOnResume) {
                    mainTabDrawable.setShowBitmap(true);
                    if (ColdStartHelper.isIdle()) {
                        refreshColdOpenPop();
                    }
                }
                break;
            case 11001:
                if (mIsOnResume) {
                    mainTabDrawable.setShowBitmap(false);
                    hideColdOpenPop();
                }
                break;
            // 评价弹窗
            case 455:
                // message.obj must be a Long. The message is consumed only when the dialog was
                // actually created; otherwise it falls through to the base handler.
                if (EvaluationHelper.isEvaluationPending((Long) message.obj)) {
                    if (MineRely.showEvaluationDialog(false, "书城") != null) {
                        return true;
                    }
                }
                break;
        }
        return super.handleMessage(message);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        if (viewPager != null) {
            if (channelAdapter != null) {
                BaseFragment currentFragment = channelAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    // onFragmentResult is protected on BaseFragment, so it is called on the child
                    // by reflection. Failures are logged, and the base call still follows.
                    Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", int.class, int.class, Intent.class);
                    try {
                        method.invoke(currentFragment, requestCode, resultCode, intent);
                    } catch (IllegalAccessException ex) {
                        LOG.E("log", ex.getMessage());
                    } catch (InvocationTargetException ex) {
                        LOG.E("log", ex.getMessage());
                    }
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onBackPress() {
        // With a current channel fragment, its answer is returned as is and the base handler is
        // not asked.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            return channelAdapter.getCurrentFragment().onBackPress();
        } else {
            return super.onBackPress();
        }
    }

    /**
     * Posted to the current handler. With forceRefresh, a copy of the list goes to the adapter,
     * the adapter is set on the pager again, the strip is rebound, and the empty UI shows loading
     * for zero channels. Without it, only the page moves: smoothly within two pages, for example
     * from 1 to 3, and with a jump beyond that.
     */
    public void updateChannels(final ArrayList<Channel> channelList, final int position, final boolean forceRefresh) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (forceRefresh) {
                    if (channelList == null) {
                        channelAdapter.setChannels(null);
                    } else {
                        channelAdapter.setChannels(new ArrayList<>(channelList));
                    }
                    viewPager.setAdapter(channelAdapter);
                    tabStrip.setViewPager(viewPager);
                    viewPager.setCurrentItem(position);
                    if (emptyUI != null) {
                        if (channelAdapter.getCount() == 0) {
                            emptyUI.onLoading();
                        } else {
                            emptyUI.hide();
                        }
                    }
                } else {
                    if (viewPager.getCurrentItem() != position) {
                        if (Math.abs(viewPager.getCurrentItem() - position) <= 2) {
                            viewPager.setCurrentItem(position, true);
                        } else {
                            viewPager.setCurrentItem(position, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_booklibrary_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Order matters here. Views are found first, and the presenter loads data before the
        // popups use it. The adapter exists before initTabStrip and bindClickListeners, and
        // toolBarHeight is set before any scroll alpha is computed.
        emptyUI = createEmptyUI();
        viewPager = (ViewPager) findViewById(R.id.channel_viewpager);
        toolBar = (ViewGroup) findViewById(R.id.tool_bar);
        tabStrip = (TabStripView) findViewById(R.id.channel_tab);

        searchIcon = (ImageView) findViewById(R.id.search);
        toolSearch = (ViewGroup) findViewById(R.id.tool_search);

        readHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_read_history);
        toolSearchButton = (LinearLayout) rootView.findViewById(R.id.tool_search_button);
        readHistoryText = (TextView) findViewById(R.id.Id_read_history);
        readHistoryIcon = (ImageView) rootView.findViewById(R.id.iv_read_history);
        searchWordText = (TextView) findViewById(R.id.Id_search_word);
        coldOpenPop = (ColdOpenBookPopView) findViewById(R.id.cold_open_book_pop);
        coldOpenPop2 = (ColdOpenBookPopView2) findViewById(R.id.cold_open_book_pop2);
        coldParent = (ViewGroup) findViewById(R.id.cold_parent);
        recommendGuideContainer = (ViewGroup) findViewById(R.id.recommend_guide_container);
        mPresenter.loadData();
        refreshColdOpenPop();

        initSearchBar();

        int RESOURCES_ID_MAIN_TOOL_BAR_IMAGE_ONLINE = R.drawable.bg_book_library_tool_bar_527;
        // The bt1 or bt2 variant gives the drawable a background image loaded through
        // VolleyLoader. The initial alpha is toolBarAlpha, which starts at 0.
        if (ABTestUtil.isComponentBt1OrBt2()) {
            mainTabDrawable = new MainTabDrawable(0, VolleyLoader.getInstance().get(APP.getAppContext(), RESOURCES_ID_MAIN_TOOL_BAR_IMAGE_ONLINE));
        } else {
            mainTabDrawable = new MainTabDrawable(0);
        }

        toolBar.setBackgroundDrawable(mainTabDrawable);
        mainTabDrawable.setImmersive(getIsImmersive());
        mainTabDrawable.setAlpha(toolBarAlpha);


        // Channels come from the channel_my list, and the pager opens on the saved channel index
        // without animation.
        channelAdapter = new ChannelPagerAdapter(this, ChannelManager.getInstance().getChannelMap().get("channel_my"));
        viewPager.setAdapter(channelAdapter);
        viewPager.setCurrentItem(ChannelManager.getInstance().getCurrentChannelIndex(), false);

        initTabStrip();

        applyColdPopCover();

        // The bar is 56dp high. When the status bar is transparent, the bar is padded by the
        // status bar height and toolBarHeight grows by the same amount.
        toolBarHeight = Util.dipToPixel2(56);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            toolBar.setPadding(toolBar.getPaddingLeft(), Util.getStatusBarHeight(), toolBar.getPaddingRight(), toolBar.getPaddingBottom());
            toolBarHeight += Util.getStatusBarHeight();
        }

        bindClickListeners();

        // With no channels yet, the empty UI shows loading; a forced updateChannels with channels
        // hides it.
        if (emptyUI != null && channelAdapter.getCount() == 0) {
            emptyUI.onLoading();
        }

        // Runs last, because the guide attaches to recommendGuideContainer, which is found above.
        initRecommendGuide();
    }


    public void checkRecommendGuide() {
        // Returns when the gate is true. Otherwise the user state is queried asynchronously, and
        // the reply shows the guide only for a target user while the fragment is alive and
        // attached.
        if (GuideRecommendGate.Companion.shouldShowGuide()) return;
        GuideTaskManager.INSTANCE.queryUserState((isTarget) -> {
            if (!isTarget) {
                LOG.I("book_library_recommend_guide", "不是目标用户");
                return;
            }
            if (destroyed || getActivity() == null || isDetached()) {
                LOG.I("book_library_recommend_guide", "页面已销毁");
                return;
            }
            showRecommendGuide();
        });
    }

    public void scrollCurrentToTop() {
        // On a web page scrolled down, animates the scroll to 0 over 500 ms and reports a top
        // click. On a page already at the top, or while that animation runs, it reloads the page
        // and reports a pull. Other pages use onSmoothScrollToTop.
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) currentFragment;
            CustomWebView webView = webFragment.getCustomWebView();
            if (webView != null) {
                int scrollY = webView.getScrollY();
                if (scrollY > 0 && !scrollingToTop) {
                    ValueAnimator animator = ValueAnimator.ofInt(1, 100);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animated value runs from 1 to 100. So with scrollY 800, value 50
                            // scrolls to 400 and value 100 scrolls to 0.
                            float progress = (int) animation.getAnimatedValue() / 100.f;
                            webView.scrollTo(0, (int) (scrollY - scrollY * progress));
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            scrollingToTop = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scrollingToTop = false;
                        }
                    });
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    Map<String, String> contentMap = new ArrayMap<>();
                    contentMap.put("page_type", "tab_bar");
                    contentMap.put("cli_res_type", "fn_tab");
                    contentMap.put("cli_res_id", String.valueOf(1));
                    contentMap.put("act_type", "top");
                    BEvent.clickEvent(contentMap, true, null);
                } else {
                    webView.reload();
                    EventMapData eventMapData = new EventMapData();
                    eventMapData.biz_type = "";
                    eventMapData.page_type = "freq";
                    eventMapData.page_name = webFragment.getPageTitle();
                    eventMapData.page_key = webFragment.getPageKey();
                    eventMapData.cli_res_type = "tab_pull";
                    Util.clickEvent(eventMapData);
                }
            }
        } else if (currentFragment != null) {
            currentFragment.onSmoothScrollToTop();
        }
    }

    /**
     * Slides the tab strip and search icon up 50dp when show is true, or back to 0 otherwise. It
     * is static with an explicit fragment field, which the listener classes read together with
     * show.
     */
    static class TabSlideAnimation implements Runnable {
        final BookLibraryFragment fragment;
        final boolean show;

        private TabSlideAnimation(BookLibraryFragment fragment, boolean show) {
            this.fragment = fragment;
            this.show = show;
        }

        @Override
        public void run() {
            // Any running slide is cancelled. No animation starts when the strip is already at the
            // target.
            if (fragment.pendingAnimator != null && fragment.pendingAnimator.isRunning()) {
                fragment.pendingAnimator.cancel();
            }
            float from = fragment.tabStrip.getTranslationY();
            float to = show ? -Util.dipToPixel2(50) : 0.0F;
            if (from == to) return;
            fragment.pendingAnimator = ValueAnimator.ofFloat(from, to);
            fragment.pendingAnimator.setDuration(ANIMATION_DURATION_MS);
            fragment.pendingAnimator.addUpdateListener(new TabSlideUpdateListener(this));
            fragment.pendingAnimator.addListener(new TabSlideAnimatorListener(this));
            fragment.pendingAnimator.start();
        }
    }
}
