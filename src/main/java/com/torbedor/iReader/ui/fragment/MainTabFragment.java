/*
 * Runs a bottom tab bar and one fragment per tab, attaching each tab fragment by hand instead of
 * through a FragmentManager: private fields are set by name and lifecycle methods are called
 * directly. onCreateView builds the tab views, picks a start tab from saved state, network, launch
 * source and intent, switches to it, and a second later preloads the remaining tabs.
 * switchTabInternal pauses, saves and hides the outgoing tab, then reuses or creates the incoming
 * one. The shared static MainTabConfig.currentIndex indexes both tabSlots and the tab views. The
 * class also drives tab badges, a welfare box countdown through self-posted handler messages, and
 * floating community and gold tips added to the window root view.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.GenderSelectHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.AppFlags;
import com.torbedor.iReader.app.TabSourceHelper;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.AdConfigManager;
import com.torbedor.iReader.bookshelf.manager.NotificationApplyManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskRewardDialog;
import com.torbedor.iReader.read.ui.manager.OpenBookAgainManager;
import com.torbedor.iReader.read.ui.manager.RetentionConfigManager;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.fetcher.GoldFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.BottomTabView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mine.MineRedPointHelper;

import popup.GlobalPopupManager;

import app.recommend.guide.GuideRecommendGate;
import app.recommend.guide.GuideTaskManager;

import org.json.JSONObject;

import shelf.ShelfView;

import welfare.WelfareTaskManager;

public class MainTabFragment extends BaseFragment<MainTabPresenter> {

    /**
     * Per-tab record. The fragment is set once the tab is first built; savedState is the Bundle
     * that saveCurrentTabState fills each time the tab is left, and onSaveInstanceState copies it
     * out.
     */
    static class TabSlot {
        /**
         * 顶层Fragment
         */
        BaseFragment fragment;

        /**
         * 保存状态
         */
        Bundle savedState;
    }

    /**
     * One slot per tab position, indexed like the tab views. A null entry means the tab's fragment
     * has not been built yet, or replaceFragment dropped it so the tab is rebuilt from
     * MainTabConfig on the next switch.
     */
    private TabSlot[] tabSlots = new TabSlot[MainTabConfig.TAB_COUNT];

    /**
     * The container handed to onCreateView, reused as this fragment's own view. It holds the tab
     * views and also every tab fragment's view, and the fragment views are added at index 0.
     */
    private NightAnimateMainTabFrameLayout tabContainer;

    /**
     * Pairs onResume with onPause. Resume is forwarded to the current tab only when this is false,
     * and pause only when it is true, so repeated calls reach the tab once per pair.
     */
    private boolean resumed;
    /**
     * Bundle key for the focused tab index. onSaveInstanceState writes it and resolveInitialTab
     * reads it back, with -1 when absent.
     */
    public static final String TAB_FOCUS = "tabFocus";
    /**
     * Preference latch read by updateDiscoveryRedPoint. Once it is true, the discovery red point
     * stays hidden.
     */
    public static final String DISCOVERY_GUIDE_RED_POINT_KEY = "discovery_guide_red_point";
    private LinearLayout communityTipLayout;
    /**
     * Set before the community tip is posted and cleared only by hideCommunityTip, so
     * showCommunityTip will not schedule a second tip meanwhile.
     */
    private boolean communityTipShowing;

    private ShelfGoldTipLayout goldTipLayout;
    private boolean goldTipShowing;
    /**
     * setVisibleFlag stores the visibility here. If checkCommunityTip ran while this was false, it
     * set pendingCommunityCheck, and the next setVisibleFlag(true) runs the check again.
     */
    private boolean visibleFlag;
    private boolean pendingCommunityCheck;
    /**
     * The last style passed to updateTabIcons. When it is true and onResume finds a tab other than
     * the bookstore current, message 11002 is sent; handleMessage maps that message to
     * updateTabIcons(false).
     */
    private boolean pendingTabRefresh;
    /**
     *  更新福利按钮为福利宝箱倒计时时使用, 上次倒计时的结束时间
     */
    private long welfareEndTime;
    private final int loadTimeoutMs  = 3000;
    private GuideHelper guideManager;
    private GoldFetcher goldFetcher;
    /**
     * onCreateView 的时间，用于判断是否刚创建
     */
    public long lastTabSwitchTime;
    /**
     * Set by createTabs to the tab whose title is the welfare string. Countdown text and tips are
     * written to this view, while getWelfareTab looks up position 2 on its own.
     */
    public BottomTabView welfareTab;

    public MainTabFragment() {
        // The presenter is created with the fragment, so mPresenter is in place before any
        // lifecycle or broadcast callback; handlerReceive checks mPresenter.isViewAttached().
        setPresenter(new MainTabPresenter(this));
    }

    /**
     * Runs each time the main looper's queue goes idle. onViewCreated registers it and onDestroy
     * removes it.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {

        @Override
        public boolean queueIdle() {
            // 找到第一个没有等待布局的父View，让其重新布局
            if (tabContainer != null && tabContainer.isLayoutRequested()) {
                // If every ancestor up to the root already has a pending layout request, the loop
                // ends with null and nothing extra is requested.
                ViewParent parent = tabContainer.getParent();
                while (parent != null && parent.isLayoutRequested()) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    parent.requestLayout();
                }
            }
            OpenBookAgainManager.getInstance().checkBookSizeAsync();
            // Returning true keeps the handler registered for the next idle period. It stays only
            // while the container exists and is attached to a parent; otherwise the looper drops
            // it.
            return tabContainer != null && tabContainer.getParent() != null;
        }
    };

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    /**
     * 刷新所有tab icon
     */
    private void updateTabIcons(boolean newStyle) {
        // A call made while not resumed returns before pendingTabRefresh is recorded, so the style
        // change is dropped rather than deferred.
        if (!mIsOnResume) {
            return;
        }
        pendingTabRefresh = newStyle;
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            BottomTabView bottomTabView = null;
            // Positions that are not BottomTabView instances are skipped.
            if (tabContainer.getTabAt(i) instanceof BottomTabView) {
                bottomTabView = (BottomTabView) tabContainer.getTabAt(i);
            }
            if (bottomTabView != null) {
                MainTabConfig.BookStoreBottomTab tab = MainTabConfig.getTabs().get(i);
                // The bookstore tab drives the bar style. In the new style it gets the alternate
                // selected icon and banner state 2, and the bar background and divider both take
                // the same solid color. In the normal style onThemeChanged(false) and the divider
                // color resource restore the theme look.
                if (i == MainTabConfig.TYPE_BOOKSTORE) {
                    bottomTabView.setIconRes(tab.tabIconNormal, newStyle ? R.drawable.main_tab_icon_store_p_new2 : tab.tabIconSelected);
                    if (newStyle) {
                        bottomTabView.setBannerState(2);
                        tabContainer.setTabBackground(new ColorDrawable(0xFF161616));
                        tabContainer.setDividerColor(0xFF161616);
                    } else {
                        bottomTabView.setBannerState(0);
                        tabContainer.onThemeChanged(false);
                        tabContainer.setDividerColor(APP.getResources().getColor(R.color.main_tab_top_divider_color));
                    }
                } else {
                    // In the new style, other tabs get their normal icon tinted with a translucent
                    // white. The tint goes on a mutated wrapper, so the drawable's state is not
                    // shared with other users of the same resource.
                    if (newStyle) {
                        // 减淡处理
                        Drawable normalDrawable = getResources().getDrawable(tab.tabIconNormal);
                        Drawable normalDrawableWrapper = DrawableCompat.wrap(normalDrawable).mutate();
                        DrawableCompat.setTint(normalDrawableWrapper, getResources().getColor(R.color.color_a5FFFFFF));
                        bottomTabView.setTitleColor(getResources().getColor(R.color.color_59FFFFFF));
                        bottomTabView.setTipsBackground(getResources().getDrawable(R.drawable.bg_shape_main_tab_black_tips));
                        bottomTabView.setIconDrawables(normalDrawableWrapper,
                                getResources().getDrawable(tab.tabIconSelected));
                    } else {
                        bottomTabView.setTitleColor(getResources().getColor(R.color.bottom_tab_color));
                        bottomTabView.setTipsBackground(getResources().getDrawable(R.drawable.bg_shape_main_tab_tips));
                        // 福利tab
                        if (i == 2 && welfareEndTime > PluginRely.getServerTimeOrPhoneTime() ) {
                            bottomTabView.setIconDrawables(getResources().getDrawable(R.drawable.main_tab_icon_welfare_box),
                                    getResources().getDrawable(R.drawable.main_tab_icon_welfare_box));
                        } else {
                            bottomTabView.setIconDrawables(getResources().getDrawable(tab.tabIconNormal),
                                    getResources().getDrawable(tab.tabIconSelected));
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换福利tab图标
     *
     * @param isBoxBoxStyle true：福利宝箱样式，false：默认样式
     */
    private void updateWelfareIcon(boolean isBoxBoxStyle) {
        // Position 2 is taken as the welfare tab, as in getWelfareTab. The box style uses the same
        // box drawable for both the normal and the selected state.
        View tabView = tabContainer.getTabAt(2);
        if (tabView instanceof BottomTabView) {
            if (isBoxBoxStyle) {
                ((BottomTabView) tabView).setIconRes(R.drawable.main_tab_icon_welfare_box, R.drawable.main_tab_icon_welfare_box);
            } else {
                ((BottomTabView) tabView).setIconRes(R.drawable.main_tab_icon_welfare_n_new, R.drawable.main_tab_icon_welfare_p_new);
            }
        }

    }

    private void createTabs(NightAnimateMainTabFrameLayout parent) {
        // Tab views are built in MainTabConfig order. The content-description names in types are
        // indexed by that position, so the config must not hold more than five tabs or
        // types[index] throws.
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getTabs();

        String[] types = new String[]{"bookshelf_button", "bookstore_button", "discovery_button", "welfare_button", "mine_button"};
        int size = tabs.size();
        for (int index = 0; index < size; index++) {
            MainTabConfig.BookStoreBottomTab tab = tabs.get(index);
            BottomTabView cl = new BottomTabView(getActivity(), tab.type);
            cl.setIconRes(tab.tabIconNormal, tab.tabIconSelected);
            cl.setTitle(getResources().getString(tab.tabName));
            Util.setContentDesc(cl, types[index]);
            // The tag holds the tab's position. tabClickListener casts it back to int to know
            // which tab was tapped.
            cl.setTag(index);
            cl.setOnClickListener(tabClickListener);
            parent.addTab(cl);
            // Every tab starts unselected. switchTabInternal then selects the initial one.
            setTabSelected(index, false);

            addThemeView(cl);

            // The welfare tab is found by its title resource, not by its position.
            if (tab.tabName == R.string.tab_welfare) {
                welfareTab = cl;
            }
        }
    }

    /**
     * getHandler() resolves to the current tab's handler here, because onCreateView has already
     * switched to the initial tab. After the one-second delay, every position still lacking a slot
     * is built with the same manual lifecycle as createTabFragment, but with the activity's
     * savedInstanceState and no arguments. The view is not added to the container and the fragment
     * gets no onStart or onResume; switchTabInternal adds the view and starts the fragment when
     * the tab is first shown.
     */
    private void preloadFragments(Bundle savedInstanceState) {
        // 延时预加载其余tab
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int idx = 0; idx < tabSlots.length; idx++) {
                    if (tabSlots[idx] == null || tabSlots[idx].fragment == null) {
                        // Tabs whose fragment reports hasWebView are skipped and built on their
                        // first switch instead; the instance created here for the check is
                        // discarded.
                        BaseFragment tabFragment = MainTabConfig.createFragment(idx);

                        // 带WebView的页面不预加载
                        if (tabFragment.hasWebView()) {
                            continue;
                        }

                        TabSlot tabSlot = new TabSlot();
                        tabFragment.setCoverFragmentManager(getCoverFragmentManager());
                        // The fragment framework's private fields are written by name: the parent
                        // field, the host on the fragment and its child manager, and the view
                        // field. This stands in for what adding through a FragmentManager would
                        // set.
                        Util.setField(tabFragment, "mParentFragment", MainTabFragment.this);

                        // Host callback without a host object. Its inflater comes from
                        // tabInflater, so each tab gets its own clone.
                        FragmentHostCallback mHost = new FragmentHostCallback(getContext(), getHandler(), 0) {
                            @Override
                            public Object onGetHost() {
                                return null;
                            }
                            @Override
                            public LayoutInflater onGetLayoutInflater() {
                                return tabInflater();
                            }
                        };
                        Util.setField(tabFragment, "mHost", mHost);
                        Util.setField(tabFragment.getChildFragmentManager(), "mHost", mHost);
                        // The host, the view-model store and the child container are all installed
                        // before onAttach, so the fragment's own attach and create code already
                        // sees them.
                        Util.setFragmentManagerViewModel(tabFragment.getChildFragmentManager());
                        setChildContainer(tabFragment);

                        // Lifecycle calls are made directly in framework order: attach, create,
                        // create view, view created, activity created. startChildren then moves
                        // the tab's child fragments forward.
                        tabFragment.onAttach(getActivity());
                        tabFragment.onCreate(savedInstanceState);

                        View tabView = tabFragment.onCreateView(tabFragment.getLayoutInflater(),
                                tabContainer, savedInstanceState);
                        // A view returned without a parent is wrapped by FragmentViewWrapper. A
                        // view that already has a parent is kept as is, and switchTabInternal
                        // later only makes it visible instead of adding it.
                        if (tabView.getParent() == null) {
                            tabView = FragmentViewWrapper.wrap(tabView);
                        }
                        // Setting the view field by hand makes getView() return the wrapped view,
                        // which switchTabInternal and saveCurrentTabState rely on.
                        Util.setField(tabFragment, "mView", tabView);

                        tabFragment.onViewCreated(tabView, savedInstanceState);
                        tabFragment.onActivityCreated(savedInstanceState);
                        startChildren(tabFragment);

                        tabFragment.setParentCallbak(MainTabFragment.this);

                        tabSlot.fragment = tabFragment;
                        tabSlots[idx] = tabSlot;
                    }
                }
            }
        }, 1000);
    }

    /**
     * 获取初始化tab index值
     */
    private int resolveInitialTab(Bundle savedInstanceState) {
        // Without saved state this is a fresh start. currentIndex is reset to -1 so the first
        // switch never matches it and setTabSelected skips the old tab. The start is the default
        // tab, or the bookstore if the enterBookStore preference is true.
        int restoredTab = -1;
        if (savedInstanceState == null) {
            MainTabConfig.currentIndex = -1;
            restoredTab = MainTabConfig.TYPE_DEFAULT;
            if (SPHelper.getInstance().getBoolean("enterBookStore", false)) {
                restoredTab = MainTabConfig.TYPE_BOOKSTORE;
            }
        } else {
            restoredTab =
                savedInstanceState.getInt(TAB_FOCUS, -1);
        }
        // Online, the launch source may override the result above; offline, the shelf always wins.
        // The codes match those that reportTabSwitch and reportTabEntry pass to
        // TabSourceHelper.setSource, and an unlisted code keeps the earlier result.
        if (Device.getNetType() != Device.NET_NONE) {
            switch (TabSourceHelper.getSource()) {
                case 1:
                    // Source 1 opens the bookstore only when the database holds exactly one book.
                    // Zero books or two or more open the shelf.
                    int bookNum = DBAdapter.getInstance().queryALLBook().size();
                    if (bookNum == 1) {
                        restoredTab = MainTabConfig.TYPE_BOOKSTORE;
                    } else {
                        restoredTab = MainTabConfig.TYPE_SHELF;
                    }
                    break;
                case 2:
                    if (TabSourceHelper.getPreferredHome() == 1) {
                        restoredTab = MainTabConfig.TYPE_SHELF;
                    } else {
                        restoredTab = MainTabConfig.TYPE_BOOKSTORE;
                    }
                    break;
                case 3:
                case 5:
                case 6:
                    restoredTab = MainTabConfig.TYPE_SHELF;
                    break;
                case 4: {
                    long appShowTime = SPHelperTemp.getInstance().getLong("sp_home_key", 0);
                    // The stored launch interval in hours, default 1, is turned into milliseconds
                    // in int arithmetic. For example, 2 gives 7,200,000 ms. Stored values above
                    // 596 exceed the int range.
                    int interval = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1)
                        * 60 * 60 * 1000;
                    // Shelf when no show time is stored (0) or the last show was within the
                    // interval; otherwise bookstore. An interval of 0 always gives the bookstore.
                    // The stored time is reset to 0 afterwards either way.
                    if (interval != 0 && (appShowTime == 0 || System.currentTimeMillis() - appShowTime < interval)) {
                        restoredTab = MainTabConfig.TYPE_SHELF;
                    } else {
                        restoredTab = MainTabConfig.TYPE_BOOKSTORE;
                    }
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0);
                    break;
                }
                case 7:
                    restoredTab = MainTabConfig.TYPE_BOOKSTORE;
                    break;
                default:
                    break;
            }
        } else {
            restoredTab = MainTabConfig.TYPE_SHELF;
        }

        // Until the selection screen has been shown, everything above is ignored: online starts go
        // to the bookstore and offline starts to the shelf.
        int position = MainTabConfig.TYPE_SHELF;

        if (!PluginRely.hasShowedSelect()) {
            if (Device.getNetType() != Device.NET_NONE) {
                position = MainTabConfig.TYPE_BOOKSTORE;
            }
        } else {
            position = restoredTab;
        }

        // Once the selection screen has been shown and no tab was resolved above, the start
        // position falls back to the bookstore unless navPosition is present.
        if (PluginRely.hasShowedSelect() && position < 0) {
            position = MainTabConfig.TYPE_BOOKSTORE;
        }

        // A navPosition extra of 0 or more overrides every rule above. It is not checked against
        // the tab count here.
        if (getActivity() != null && getActivity().getIntent() != null) {
            int tab = getActivity().getIntent().getIntExtra("navPosition", -1);
            if (tab > -1) {
                position = tab;
            }
        }
        LOG.W("initPosition", "position = " + position);
        return position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        if (container instanceof NightAnimateMainTabFrameLayout) {
            tabContainer = (NightAnimateMainTabFrameLayout) container;
        }
        tabContainer.setClipChildren(false);
        lastTabSwitchTime = System.currentTimeMillis();

        // Tabs are created first because switchTabInternal casts the tab views in setTabSelected.
        // Preloading runs after the initial switch so it skips that tab's slot and posts on its
        // handler.
        createTabs(tabContainer);
        int position = resolveInitialTab(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");

        switchTabInternal(position, null, null, true);
        preloadFragments(savedInstanceState);
        addThemeView(tabContainer);

        // 冷启动书籍请求
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                if (ColdStartHelper.pending) {
                    ColdStartHelper.requestColdRecBook();
                }
            }
        });

        return tabContainer;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Forwarded to every tab built so far, not only the current one.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * 保存当前页的临时状态
     */
    private void saveCurrentTabState() {
        // Returns at -1 (nothing shown yet) or when the current tab has no slot.
        int preIndex = MainTabConfig.currentIndex;
        if (preIndex == -1) {
            return;
        }

        TabSlot slot = tabSlots[preIndex];
        if (slot == null) {
            return;
        }

        BaseFragment baseFragment = slot.fragment;
        // Pause and stop are forwarded only while isShowing(). This mirrors the start and resume
        // that switchTabInternal gives the incoming tab under the same check.
        if (isShowing()) {
            baseFragment.onPause();
            baseFragment.onStop();
        }

        // 保存状态
        Bundle savedState = slot.savedState;
        // The slot's Bundle is reused and cleared first, so keys from an earlier save do not
        // survive into this one.
        if (savedState == null) {
            savedState = new Bundle();
        } else {
            savedState.clear();
        }
        baseFragment.onSaveInstanceState(savedState);
        slot.savedState = savedState;
        // The view is hidden but stays in the container. Switching back only makes it visible
        // again.
        if (baseFragment.getView() != null) {
            baseFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * An existing slot is reused: savedState is ignored, args are merged into the fragment's
     * arguments, and for position 2 a welfare token is broadcast. Otherwise the fragment is built
     * from MainTabConfig. type must be a valid tab index, since tabSlots[type] is indexed in both
     * branches.
     */
    private BaseFragment createTabFragment(int type, Bundle savedState, Bundle args) {
        BaseFragment tabFragment = null;
        if (type != -1 && tabSlots[type] != null) {
            tabFragment = tabSlots[type].fragment;
            mergeArguments(args, tabFragment);
            handleWelfareRefresh(type, args);
        } else {
            TabSlot tabSlot = new TabSlot();
            tabFragment = MainTabConfig.createFragment(type);
            tabFragment.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(tabFragment, "mParentFragment", MainTabFragment.this);

            FragmentHostCallback mHost = new FragmentHostCallback(getActivity(), getHandler(), 0) {
                @Override
                public Object onGetHost() {
                    return null;
                }
                @Override
                public LayoutInflater onGetLayoutInflater() {
                    return tabInflater();
                }
            };
            Util.setField(tabFragment, "mHost", mHost);
            Util.setField(tabFragment.getChildFragmentManager(), "mHost", mHost);
            Util.setFragmentManagerViewModel(tabFragment.getChildFragmentManager());
            setChildContainer(tabFragment);

            if (args != null && tabFragment instanceof WebFragment && args.containsKey("url")) {
                String value = args.getString("url");
                if (TextUtils.isEmpty(value) || (!value.startsWith("http://") && !value.startsWith("https://"))) {
                    args.remove("url");
                }
            }

            mergeArguments(args, tabFragment);

            tabFragment.onAttach(getActivity());
            tabFragment.onCreate(savedState);

            LOG.time("Maintab onCreateView");
            View tabView = tabFragment.onCreateView(
                tabFragment.getLayoutInflater(), tabContainer, savedState);
            if (tabView.getParent() == null) {
                tabView = FragmentViewWrapper.wrap(tabView);
            }
            Util.setField(tabFragment, "mView", tabView);

            tabFragment.onViewCreated(tabView, savedState);
            tabFragment.onActivityCreated(savedState);
            startChildren(tabFragment);

            tabFragment.setParentCallbak(this);

            tabSlot.fragment = tabFragment;
            tabSlots[type] = tabSlot;
        }
        return tabFragment;
    }

    /** An inflater of its own for a tab, as the activity's host gives: the fragment sets its factory on it. */
    private LayoutInflater tabInflater() {
        return LayoutInflater.from(getActivity()).cloneInContext(getActivity());
    }

    /**
     * The child manager of a tab attached by hand gets the container that finds views in the tab's
     * view, as attaching through a FragmentManager gives it: pages of a ViewPager need it.
     */
    private static void setChildContainer(BaseFragment fragment) {
        // The fragment's own container factory is called through reflection, and its result is set
        // as the child manager's container. Any failure is printed and swallowed, leaving the
        // child manager without a container.
        try {
            Method create = Util.getMethod(Fragment.class, "createFragmentContainer");
            Util.setField(fragment.getChildFragmentManager(), "mContainer", create.invoke(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once a tab's view exists, its child manager is moved on as a FragmentManager moves the
     * children of a fragment it runs, so pages of a ViewPager build and show their views.
     */
    private static void startChildren(BaseFragment fragment) {
        try {
            // The three dispatch calls, in this order, take the child manager up to resumed. An
            // exception stops the remaining calls. This runs whether or not the tab is visible, so
            // the children of preloaded tabs are resumed while the tab itself has only seen
            // onActivityCreated.
            for (String name : new String[]{"dispatchActivityCreated", "dispatchStart", "dispatchResume"}) {
                Util.getMethod(FragmentManager.class, name).invoke(fragment.getChildFragmentManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes no arguments, so tapping or requesting the tab that is already current does nothing.
     */
    public void switchTab(int tab) {
        switchTabWithArgs(tab, null, null);
    }

    public void switchTabWithArgs(int tab, Bundle savedState, Bundle args) {
        switchTabInternal(tab, savedState, args, false);
    }

    /**
     * The early return needs both the same position and no args. Args can therefore be delivered
     * again to the current tab; that tab is paused, saved and hidden, then reused and shown again.
     * The host activity must be ActivityBookShelf for the cast below.
     */
    public void switchTabInternal(int toPosition, Bundle savedState,
                                  Bundle args, boolean isInit) {
        final int currentIndex = MainTabConfig.currentIndex;
        if (toPosition == currentIndex && args == null) {
            return;
        }
        reportTabSwitch(toPosition);

        ActivityBookShelf activity = (ActivityBookShelf) getActivity();
        activity.onTabChanged(toPosition);
        // The outgoing tab must be saved while currentIndex still points at it. createTabFragment
        // and the index update come after.
        saveCurrentTabState();

        BaseFragment fragment = createTabFragment(toPosition, savedState, args);
        View view = fragment.getView();
        // A view already in the container, from an earlier visit, is only made visible. A new view
        // gets match-parent params if it has none, and is inserted at index 0 so it draws beneath
        // the tab bar views added earlier.
        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
            tabContainer.addView(view, 0);
        }
        LOG.time("Maintab addView");

        // A currentIndex of -1 is ignored by setTabSelected. From the assignment below onward,
        // getCurrentSlot and getHandler refer to the new tab.
        setTabSelected(currentIndex, false);
        setTabSelected(toPosition, true);
        MainTabConfig.currentIndex = toPosition;

        SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", toPosition);

        // Entering position 2 pushes gold tasks, pulls and saves the gold config, refreshes
        // welfare tasks and hides the gold tip.
        if (toPosition == 2) {
            GoldHelper.getInstance().pushTask(null);
            GoldHelper.getInstance().pullCfgAndSave();
            WelfareTaskManager.getInstance().refresh();
        }
        // 隐藏金币tip
        if (toPosition == 2) {
            hideGoldTip();
        }

        // Start and resume are forwarded only while this fragment is showing. Otherwise this
        // fragment's own onStart and onResume forward them later.
        if (isShowing()) {
            LOG.time("fragment.onStart");
            fragment.onStart();
            LOG.time("fragment.onStart2");
            fragment.onResume();
            LOG.time("fragment.onResume");
        }
        // Entering position 4 uploads tasks and, after 100 ms on the application's main handler,
        // refreshes the third-author state.
        if (toPosition == 4) {
            MineRely.uploadTasks();
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThirdAuthorHelper.refresh();
                }
            }, 100);
        }

        // 初始化时不展示弹屏广告
        if (!isInit) {
            // The screen pop ad is tried only on switches to position 0 or 1 that are not the
            // initial switch from onCreateView.
            if (toPosition == 0 || toPosition == 1)
                showScreenPopAd();
        }
    }


    public void reportTabSwitch(int toPosition) {
        // Maps the target tab to a source code: 0 gives 1, the bookstore gives 5, 2 gives 6, and
        // every other position gives 4. Unlike reportTabEntry, no position leaves the source
        // unchanged.
        TabSourceHelper.setSource(toPosition == 0 ? 1 : (toPosition == MainTabConfig.TYPE_BOOKSTORE ? 5 : (toPosition == 2 ? 6 : 4)));
    }

    @Override
    public boolean onMenuOpened() {
        // Delegates to the current tab's fragment when it has been built.
        if (getCurrentSlot().fragment != null) {
            return getCurrentSlot().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after a pause, resume is forwarded to the current tab and the
        // gender-select check runs. Badges are refreshed, the tab entry is reported and the
        // exposure event is sent. A gold tip that onPause set INVISIBLE is restored, while one
        // dismissed with GONE stays hidden.
        if (!resumed) {
            TabSlot slot = getCurrentSlot();
            if (slot != null) {
                BaseFragment fragment = slot.fragment;
                if (fragment != null) {
                    fragment.onResume();
                    onReturnToTab(slot);
                }
            }
            updateMineRedPoint();
            updateWelfareTab();
            reportTabEntry(MainTabConfig.currentIndex);
            trackTabEvent("get_Item", "tab曝光");
            if (isGoldTipHidden()) {
                setGoldTipVisibility(View.VISIBLE);
            }
        }
        resumed = true;
        // 刷新福利tab倒计时
        refreshWelfareCountdown();

        if (pendingTabRefresh && MainTabConfig.currentIndex != MainTabConfig.TYPE_BOOKSTORE) {
            APP.sendEmptyMessage(11002);
        }

        // The listener shows a toast only when the user confirmed, and the text depends on whether
        // the user is logged in.
        NotificationApplyManager.INSTANCE.tryShow(0, getActivity(), new PluginRely.IPluginOnNotificationApplyDialogListener() {
            @Override
            public void onConfirmResult(boolean confirm) {
                if(confirm){
                    if (PluginRely.isLoginSuccess()) {
                        APP.showToast("通知开启成功,300金币已到账!可前往福利页进行领取");
                    } else {
                        APP.showToast("通知开启成功,300金币已到账!登录后可领取");
                    }
                }
            }
        });
    }

    /**
     * Same codes as reportTabSwitch, but positions not listed here leave the source as it was.
     */
    private void reportTabEntry(int tabIndex) {
        if (tabIndex == 0) {
            TabSourceHelper.setSource(1);
        } else if (tabIndex == MainTabConfig.TYPE_BOOKSTORE) {
            TabSourceHelper.setSource(5);
        } else if (tabIndex == 2) {
            TabSourceHelper.setSource(6);
        } else if (tabIndex == 4) {
            TabSourceHelper.setSource(4);
        }
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is forwarded only if resume was forwarded. The community tip is hidden for good,
        // while the gold tip is only set INVISIBLE so onResume can bring it back.
        if (resumed) {
            TabSlot slot = getCurrentSlot();
            if (slot != null) {
                BaseFragment fragment = slot.fragment;
                if (fragment != null) {
                    fragment.onPause();
                }
            }
        }
        resumed = false;
        if (isCommunityTipShowing()) {
            hideCommunityTip();
        }
        if (isGoldTipShowing()) {
            setGoldTipVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the current tab follows start and stop. Other built tabs stay as
        // saveCurrentTabState left them.
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            BaseFragment fragment = slot.fragment;
            if (fragment != null) {
                fragment.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            BaseFragment fragment = slot.fragment;
            if (fragment != null) {
                fragment.onStop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every built tab is destroyed, including preloaded ones that were never shown.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onDestroy();
            }
        }

        try {
            if (idleHandler != null) {
                // The idle handler is removed from the calling thread's queue, which is the queue
                // onViewCreated added it to when both run on the main thread. Failures are printed
                // and ignored.
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is mapped to a tab, so every built tab receives the result and decides
        // for itself.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // The current tab gets the back press first; this fragment's own handling runs only if the
        // tab does not consume it.
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            BaseFragment fragment = slot.fragment;
            if (fragment != null) {
                if (fragment.onBackPress()) {
                    return true;
                }
            }
        }
        return super.onBackPress();
    }

    @Override
    public Handler getHandler() {
        // Once a tab is current, its fragment's handler replaces this fragment's. Messages sent
        // through getHandler() go to that tab's handler.
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            return slot.fragment.getHandler();
        } else {
            return super.getHandler();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 910041 stays handled. Every other case sets handled to false so the message also
        // reaches super.handleMessage.
        boolean handled = true;
        switch (msg.what) {
            case 11001:
                updateTabIcons(true);
                handled = false;
                break;
            case 11002:
                updateTabIcons(false);
                handled = false;
                break;
            case 102002:
                hideGoldTip();
                handled = false;
                break;
            case 910031:
                updateMineRedPoint();
                handled = false;
                break;
            case 910041: {
                // 切到书城后转发给当前tab
                switchTab(MainTabConfig.TYPE_BOOKSTORE);
                Message forward = getHandler().obtainMessage();
                forward.what = 910041;
                forward.arg1 = msg.arg1;
                getHandler().sendMessage(forward);
                break;
            }
            case 920041:
                // The message data carries "user" and "endTime". Nothing happens when the box
                // countdown is disabled by MainTabConfig.
                if (!MainTabConfig.boxCountdownDisabled && msg.getData() != null) {
                    updateWelfareIcon(true);
                    startWelfareCountdown(msg.getData().getString("user"), msg.getData().getLong("endTime", 0L));
                }
                handled = false;
                break;
            case 920042:
                if (!MainTabConfig.boxCountdownDisabled) {
                    // While the end time is ahead, the remaining time is shown and the tick is
                    // re-posted on mHelper's handler.
                    if (welfareEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                        updateCountdownText(welfareEndTime - PluginRely.getServerTimeOrPhoneTime());
                        // 对齐到下一整秒
                        long delay = 1001L - PluginRely.getServerTimeOrPhoneTime() % 1000L;
                        mHelper.getHandler().sendEmptyMessageDelayed(920042, delay);
                        handled = false;
                        break;
                    }
                    // On expiry the welfare tab gets its default icon and title, plus the open-box
                    // tips unless it is current. welfareEndTime goes back to 0 so
                    // refreshWelfareCountdown treats no countdown as running.
                    if (welfareTab != null) {
                        updateWelfareIcon(false);
                        welfareTab.setTimerText(getString(R.string.tab_welfare), 0);
                        if (!MainTabConfig.isWelfare()) {
                            welfareTab.setTips(APP.getString(R.string.main_tag_welfare_open_box));
                        }
                    }
                    welfareEndTime = 0L;
                }
                handled = false;
                break;
            case 920054:
                TaskDispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ColdStartHelper.pending) {
                            ColdStartHelper.requestColdRecBook();
                        }
                    }
                });
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        if (handled) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The idle handler is registered here and removed in onDestroy. The end-chapter config is
        // loaded only when its AB switch is on.
        showGuide9();
        Looper.myQueue().addIdleHandler(idleHandler);
        showRecommendGuide();
        if (ABTestUtil.isEndChapterRecommendEnabled()) {
            AdConfigManager.INSTANCE.load();
        } else {
            LOG.I("EndChapterRecommendedManager", "没有配置章尾推书");
        }
        RetentionConfigManager.INSTANCE.fetchConfig();
    }

    private void showGuide9() {
        if (tabContainer == null) {
            return;
        }
        // Guide 9 is shown 800 ms later, only if no global popup is showing and the activity is
        // still present and not finishing. Any exception from showing it is printed and ignored.
        if (GuideManager.shouldShow("guide9", 1002)) {
            if (guideManager == null) {
                guideManager = new GuideHelper();
            }
            tabContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GlobalPopupManager.getInstance().isShowing()) return;
                    if (tabContainer == null || getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        guideManager.show(getActivity().getParent(), tabContainer
                                , "guide9");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 800);
        }
    }

    @Override
    public boolean hasWebView() {
        // Tracks the current tab: true only while the bookstore tab is shown.
        return MainTabConfig.currentIndex == MainTabConfig.TYPE_BOOKSTORE;
    }

    public BaseFragment getCurrentFragment() {
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            return slot.fragment;
        }
        return null;
    }

    @Override
    public void replaceFragment(BaseFragment originalFragment,
                                BaseFragment replacement) {
        // When the original is in the current slot, the replacement is attached by the same manual
        // sequence with no saved state and takes over that slot. If getHandler() returns null, the
        // application's main handler is used for the host.
        if (getCurrentSlot() != null && getCurrentSlot().fragment == originalFragment) {
            getCurrentSlot().fragment = replacement;
            replacement.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(replacement, "mParentFragment", this);
            Handler h = getHandler();
            if (h == null) {
                h = IreaderApplication.getInstance().getMainHandler();
            }
            FragmentHostCallback mHost = new FragmentHostCallback(getActivity(), h, 0) {
                @Override
                public Object onGetHost() {
                    return null;
                }
                @Override
                public LayoutInflater onGetLayoutInflater() {
                    return tabInflater();
                }
            };
            Util.setField(replacement, "mHost", mHost);
            Util.setField(replacement.getChildFragmentManager(), "mHost", mHost);
            Util.setFragmentManagerViewModel(replacement.getChildFragmentManager());
            setChildContainer(replacement);

            replacement.onAttach(getActivity());
            replacement.onCreate(null);
            View view = replacement.onCreateView(
                replacement.getLayoutInflater(), tabContainer, null);
            if (view.getParent() == null) {
                view = FragmentViewWrapper.wrap(view);
            }
            Util.setField(replacement, "mView", view);
            replacement.onViewCreated(view, null);
            replacement.onActivityCreated(null);
            startChildren(replacement);

            replacement.setParentCallbak(this);
            // A replacement view that already has a parent is only made visible. Otherwise it gets
            // match-parent params if missing, the original view is removed, and the new view is
            // inserted at index 0.
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                }

                tabContainer.removeView(originalFragment.getView());
                tabContainer.addView(view, 0);
            }

        } else {
            // When the original is not current, any slot holding it is cleared, so that tab is
            // rebuilt on the next switch. The original gets no pause or destroy call here.
            for (int i = 0; i < tabSlots.length; i++) {
                if (tabSlots[i] != null && tabSlots[i].fragment == originalFragment) {
                    tabSlots[i] = null;
                }
            }
        }
    }

    // 更新 发现tab的 红点
    public void updateDiscoveryRedPoint(int type){
        // The preference is a one-way latch. The first call with the discovery type sets it, and
        // from then on the red point stays hidden; before that, every call shows it.
        boolean showGuidePoint = SPHelperTemp.getInstance().getBoolean(DISCOVERY_GUIDE_RED_POINT_KEY, false);
        if (type == MainTabConfig.TYPE_DISCOVER && !showGuidePoint) {
            SPHelperTemp.getInstance().setBoolean(DISCOVERY_GUIDE_RED_POINT_KEY, true);
            showGuidePoint = true;
        }

        BottomTabView tab = getDiscoveryTab();
        if (tab != null) {
            if (showGuidePoint) {
                // 红点消失
                tab.setRedPointVisible(false);
            } else {
                tab.setRedPointVisible(true);
            }
        }

    }

    public void updateMineRedPoint() {

        // The dot shows when pushes are unread or MineRedPointHelper reports one. While the mine
        // tab is current, the mine count is reset to 0 and the dot is hidden. Nothing happens
        // unless all TAB_COUNT tabs exist.
        BottomTabView tab = getMineTab();
        if (tab != null) {
            boolean showPoint = PushHelper.getInstance().hasUnread();
            showPoint = showPoint || MineRedPointHelper.hasRedPoint();
            if (MainTabConfig.isMine()) {
                PushHelper.getInstance().setMineCount(0);
                showPoint = false;
            }
            tab.setRedPointVisible(showPoint);
        }
    }

    public void updateWelfareTab() {
        BottomTabView tab = getWelfareTab();
        if (tab != null) {
            // On the welfare tab, the tips are marked shown and cleared, and the red point is
            // hidden.
            if (MainTabConfig.isWelfare()) {
                MainTabConfig.markWelfareTipsShown();
                tab.setTips("");
                tab.setRedPointVisible(false);
            } else {
                // In the old style the tips text is replaced only if it is not the open-box text,
                // so the text set at countdown end survives.
                if (!ABTestUtil.isWelfareTipsNewStyle()) {
                    // 没有显示开宝箱文案时才刷新福利tab文案
                    if (!APP.getString(R.string.main_tag_welfare_open_box).equals(tab.getTips())){
                        tab.setTips(MainTabConfig.getWelfareTips());
                    }

                } else {
                    // In the new style the tips are always replaced. The red point follows whether
                    // the active tip's priority key is "key_red_point"; with no active tip the dot
                    // is left as is.
                    tab.setTips(MainTabConfig.getWelfareTips());
                    MainTabConfig.TabTip acTabTip = MainTabConfig.getActiveTip();
                    if (acTabTip != null) {
                        tab.setRedPointVisible(acTabTip.priorityKey.equals("key_red_point"));
                    }
                }
            }
        }
    }

    public String getCurrentTabName() {
        // Returns "" when the container or the tab view is missing.
        if (null == tabContainer) return "";
        BottomTabView tabView = (BottomTabView) tabContainer.getTabAt(MainTabConfig.currentIndex);
        if (tabView == null) return "";
        return tabView.getTitle();
    }

    private void showCommunityTip(final long pageTime, final int count) {
        if (communityTipShowing) {
            return;
        }

        final View communityView = getMineTab();
        if (communityView != null && getView() != null) {
            long lastTipTime = PushHelper.getInstance().getLastTipTime("community");
            long lastPageTime = PushHelper.getInstance().getLastPageTime("community");
            long tipInternal = PushHelper.getInstance().getTipInterval();

            // The tip is skipped when the last one was shown less than the push interval ago, or
            // when pageTime is not newer than the last page time recorded.
            if (System.currentTimeMillis() - lastTipTime < tipInternal
                || pageTime <= lastPageTime) {
                return;
            }

            // An already visible tip only gets its count updated and the page time recorded; the
            // display time is not renewed.
            if (isCommunityTipShowing() && communityTipLayout != null) {
                updateCommunityTipCount(count, communityView);
                PushHelper.getInstance().setLastPageTime(pageTime, "community");
                return;
            }

            communityTipShowing = true;
            communityView.post(new Runnable() {
                @Override
                public void run() {
                    // When the post runs, the tip still needs a view, the server-side switch, and
                    // this fragment as the cover manager's top fragment; otherwise it returns
                    // without showing.
                    if (getView() == null) {
                        return;
                    }

                    //后台下发的开关控制，总开关
                    boolean isEnable = ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip;
                    if (!isEnable) {
                        return;
                    }

                    if (getCoverFragmentManager() == null
                            || !(getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
                        return;
                    }

                    // A tip layout from an earlier show is reused with a new count. Otherwise it
                    // is built once as an icon followed by a count TextView;
                    // updateCommunityTipCount relies on that child order.
                    if (communityTipLayout != null) {
                        updateCommunityTipCount(count, communityView);
                        showCommunityTipView(pageTime, communityView);
                    } else {
                        communityTipLayout = new LinearLayout(getActivity());
                        communityTipLayout.setBackgroundResource(R.drawable.community_msg_tip);
                        communityTipLayout.setGravity(Gravity.CENTER);

                        ImageView tip = new ImageView(getActivity());
                        tip.setImageBitmap(VolleyLoader.getInstance()
                            .get(getActivity(), R.drawable.community_msg_icon));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4f));
                        tip.setLayoutParams(lp);

                        TextView textView = new TextView(getActivity());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        textView.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                        textView.setIncludeFontPadding(false);
                        // Counts above 99 display as "99+".
                        textView.setText((count > 99) ? "99+" : String.valueOf(count));
                        textView.setPadding(Util.dipToPixel2(3), 0, 0, 0);

                        communityTipLayout.addView(tip);
                        communityTipLayout.addView(textView);

                        int paddingHorizontal = Util.dipToPixel2(15);
                        int paddingTopOrBottom = Util.dipToPixel2(7);
                        communityTipLayout.setPadding(paddingHorizontal, paddingTopOrBottom, paddingHorizontal, Util.dipToPixel2(15));

                        communityTipLayout.setOnClickListener(new View.OnClickListener() {

                            // The tap resets the community count, opens MessageFragment on the
                            // cover manager when one exists, and records the click.
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // reset community count tip
                                PushHelper.getInstance().setCommunityCount(0);

                                if (getCoverFragmentManager() != null) {
                                    getCoverFragmentManager().startFragment(new MessageFragment());
                                }
                                trackCommunityClick();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });

                        int communityHeight = Util.dipToPixel2(46);
                        int width = communityTipWidth(count);
                        communityTipLayout.setLayoutParams(new ViewGroup.LayoutParams(width, communityHeight));

                        // Centered over the mine tab. For example, a 90dp-wide tab and a 54dp tip
                        // give an 18dp offset. The 46dp-high tip sits above the tab with its
                        // bottom 12dp overlapping it, and the status bar height is added when not
                        // immersive.
                        int anchorOffsetX = (communityView.getMeasuredWidth() - width) / 2;
                        int anchorOffsetY = -communityHeight + Util.dipToPixel2(12);
                        if (!getIsImmersive()) {
                            anchorOffsetY += Util.getStatusBarHeight();
                        }
                        communityTipLayout.setX(communityView.getX() + anchorOffsetX);
                        communityTipLayout.setY(communityView.getY() + anchorOffsetY);
                        showCommunityTipView(pageTime, communityView);
                    }
                }
            });
        }
    }

    private void showCommunityTipView(long pageTime, View view) {
        if (getView() == null) {
            return;
        }

        // The tip is added to the window root view only once; later shows find it there and only
        // change its visibility.
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            communityTipLayout.setVisibility(View.VISIBLE);
            if (rootView.indexOfChild(communityTipLayout) <= -1) {
                rootView.addView(communityTipLayout);
            }
            // The tip and page times are recorded on every show, and the tip hides itself after 5
            // seconds if it is still visible.
            trackTabExpose();
            PushHelper.getInstance().setLastTipTime(System.currentTimeMillis(), "community");
            PushHelper.getInstance().setLastPageTime(pageTime, "community");

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCommunityTipShowing()) {
                        hideCommunityTip();
                    }
                }
            }, 5000);
        }
    }

    private void updateCommunityTipCount(int count, View anchorView) {
        // Child 1 is the count TextView built in showCommunityTip. Its width and X are recomputed
        // around the anchor, Y is left unchanged, and the text is only set when it differs.
        if (communityTipLayout.getChildCount() > 1) {
            if (communityTipLayout.getChildAt(1) instanceof TextView) {
                TextView tipText = (TextView) communityTipLayout.getChildAt(1);
                String content = (count > 99) ? "99+" : String.valueOf(count);

                int width = communityTipWidth(count);
                if (communityTipLayout.getLayoutParams() != null) {
                    communityTipLayout.getLayoutParams().width = width;
                }
                int anchorOffsetX = (anchorView.getMeasuredWidth() - width) / 2;
                communityTipLayout.setX(anchorView.getX() + anchorOffsetX);
                if (tipText.getText() != null && !content.equals(tipText.getText().toString())) {
                    tipText.setText(content);
                }
            }
        }
    }

    private int communityTipWidth(int count) {
        // Widths match the text length: 0 to 9 gives 54dp, 10 to 99 gives 64dp, 100 and above
        // gives 72dp for "99+". Negative counts fall into the first case.
        if (count < 10) {
            return Util.dipToPixel2(54);
        } else if (count >= 10 && count < 100) {
            return Util.dipToPixel2(64);
        } else {
            return Util.dipToPixel2(72);
        }
    }

    private void hideCommunityTip() {
        // The layout stays in the root view as GONE and is reused on the next show.
        if (communityTipLayout != null) {
            communityTipLayout.setVisibility(View.GONE);
            communityTipShowing = false;
        }
    }

    private boolean isCommunityTipShowing() {
        int index = -1;
        if (communityTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(communityTipLayout);
        }
        // Showing means attached to this fragment's root view and VISIBLE.
        return index > -1 && communityTipLayout.getVisibility() == View.VISIBLE;
    }

    private void trackCommunityClick() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "news";
        data.cli_res_name = "互动消息";
        Util.clickEvent(data);
    }

    private void trackTabExpose() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "expose";
        data.blocks = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        String name;
        // The block name is the current tab's title. A missing tab, resources or id, or any
        // exception while reading it, gives "".
        if (MainTabConfig.getTabs() != null && MainTabConfig.currentIndex < MainTabConfig.getTabs().size()
                && MainTabConfig.getTabs().get(MainTabConfig.currentIndex) != null) {
            try {
                int nameId = MainTabConfig.getTabs().get(MainTabConfig.currentIndex).tabName;
                if (getResources() != null && nameId > -1) {
                    name = getResources().getString(nameId);
                } else {
                    name = "";
                }
            } catch (Exception e) {
                name = "";
            }
        } else {
            name = "";
        }

        block.name = name;
        block.type = "float";
        block.pos = "" + MainTabConfig.currentIndex;
        data.blocks.add(block);
        Util.showEvent(data);
    }

    private void showGoldTip(View anchor) {
        if (getView() == null) {
            return;
        }

        // The tip is made visible and prepared, added to the root view once, and hidden after 3
        // seconds if it is still showing.
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            setGoldTipVisibility(View.VISIBLE);
            goldTipLayout.prepareShow();
            if (rootView.indexOfChild(goldTipLayout) <= -1) {
                rootView.addView(goldTipLayout);
            }

            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isGoldTipShowing()) {
                        hideGoldTip();
                    }
                }
            }, 3000);
        }
    }

    private void updateGoldTip(int timer, int coin) {
        if (goldTipLayout != null) {
            goldTipLayout.setGoldInfo(timer, coin);
        }
    }

    private void createGoldTip(View anchor) {
        goldTipLayout = new ShelfGoldTipLayout(getActivity());
        // Tapping the gold tip switches to position 2 and hides the tip.
        goldTipLayout.setOnGoldClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switchTab(2);
                hideGoldTip();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Placed 42dp above the anchor, plus the status bar height when not immersive. Only Y is
        // set here.
        int anchorOffsetY = -Util.dipToPixel2(37) - Util.dipToPixel2(5);
        if (!getIsImmersive()) {
            anchorOffsetY += Util.getStatusBarHeight();
        }
        goldTipLayout.setY(anchor.getY() + anchorOffsetY);
    }

    private void hideGoldTip() {
        if (goldTipLayout != null) {
            // GONE marks the tip as dismissed. onPause uses INVISIBLE instead, so the two states
            // stay distinguishable.
            setGoldTipVisibility(View.GONE);
            goldTipShowing = false;
        }
    }

    private void setGoldTipVisibility(int visibility) {
        if (goldTipLayout != null) {
            goldTipLayout.setVisibility(visibility);
        }
    }

    private boolean isGoldTipShowing() {
        int index = -1;
        if (goldTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(goldTipLayout);
        }
        // Counts both VISIBLE and INVISIBLE as showing, while isGoldTipHidden below is true only
        // for INVISIBLE, the state onPause leaves behind.
        return index > -1 && goldTipLayout.getVisibility() != View.GONE;
    }

    private boolean isGoldTipHidden() {
        int index = -1;
        if (goldTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(goldTipLayout);
        }
        return (index > -1 && goldTipLayout.getVisibility() == View.INVISIBLE);
    }

    private void setTabSelected(int position, boolean selected) {
        // Negative positions, such as the -1 before the first switch, are ignored. Every tab view
        // is assumed to be a BottomTabView.
        if (position < 0) {
            return;
        }
        ((BottomTabView) tabContainer.getTabAt(position)).setSelected(selected);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // BaseFragment's protected onFragmentResult is looked up and invoked by reflection on the
        // current tab, since Java does not allow calling it directly on another fragment type from
        // here. Both invocation failures are only printed, and this fragment's super call still
        // runs.
        Method nextMethod = Util.getMethod(
                BaseFragment.class,
                "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            nextMethod.invoke(getCurrentSlot().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    private void onReturnToTab(TabSlot slot) {
        // Runs only before the selection screen has been shown. More than a second after
        // onCreateView, a shelf container opens gender selection and a BookLibraryFragment gets
        // message 186. Within that first second, only a BKShelfContainerFragment opens the
        // selection, and only when the network is connected.
        if (!PluginRely.hasShowedSelect()) {
            if (System.currentTimeMillis() - lastTabSwitchTime > 1000) {
                BaseFragment fragment = slot.fragment;
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + slot.fragment);
                    showGenderSelect("监听从其他界面回来时");
                } else if (fragment instanceof BookLibraryFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + slot.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }
            } else if (slot.fragment instanceof BKShelfContainerFragment && NetworkUtil.isConnected()) {
                GenderSelectHelper.show();
            }
        }
    }

    /**
     * 展示弹屏广告
     */
    private void showScreenPopAd() {
        // The ad shows only if AdUtil accepts the proxy with the SCREEN_POP position id.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        if(AdUtil.isShowScreenPopAd(adProxy, bundle)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        }
    }

    private void refreshCurrentTab() {
        // Called after switchTab, so currentIndex is already the new tab. Only position 0, while
        // showing and holding a shelf container, is told it was selected.
        int index = MainTabConfig.currentIndex;
        if (index == 0) {
            TabSlot slot = tabSlots[index];
            if (slot != null) {
                BaseFragment frag = slot.fragment;
                if (isShowing() && frag != null && frag instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) frag).onShelfTabSelected();
                }
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are only recorded by the analytics helper and otherwise ignored.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A different tab is switched to, refreshed and tracked. Tapping the current tab
            // instead sends message 910030 to that tab's handler through getHandler().
            int position = (int) v.getTag();
            if (position != MainTabConfig.currentIndex) {
                if (AppFlags.enableDJAd) {
                    APP.initDJAdSDK(IreaderApplication.getInstance(), getClass().getName());
                }
                switchTab(position);
                refreshCurrentTab();
                trackTabClick(position);
                trackSwitchTab(position);
            } else {
                getHandler().sendEmptyMessage(910030);
            }

            // Badges are refreshed on every accepted tap, whether or not the tab changed.
            updateWelfareTab();
            updateMineRedPoint();

            // 选男女
            if (!PluginRely.hasShowedSelect() && position == 0) {
                showGenderSelect("点击了书架按钮的");
            }

            // After the switch, a shelf that is no longer current is told it was unselected. This
            // repeats on every tap while another tab is current.
            refreshBookShelf();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void refreshBookShelf() {
        if (MainTabConfig.currentIndex != 0) {
            TabSlot bookSlot = tabSlots[0];
            if (bookSlot != null) {
                BaseFragment bookFragment = bookSlot.fragment;
                if (bookFragment != null && bookFragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) bookFragment).onShelfTabUnselected();
                }
            }
        }

    }


    private TabSlot getCurrentSlot() {
        // Returns null at -1, before any tab was chosen.
        int position = MainTabConfig.currentIndex;
        if (position >= 0 && position <= tabSlots.length) {
            return tabSlots[position];
        }
        return null;
    }

    private BottomTabView getDiscoveryTab() {
        // These lookups return null unless the container holds exactly TAB_COUNT tab views. The
        // positions are fixed: discovery by constant, welfare at 2, mine at 4.
        if (tabContainer.getTabCount() != MainTabConfig.TAB_COUNT) {
            return null;
        }
        return (BottomTabView) tabContainer.getTabAt(MainTabConfig.TYPE_DISCOVER);
    }

    private BottomTabView getWelfareTab() {
        if (tabContainer.getTabCount() != MainTabConfig.TAB_COUNT) {
            return null;
        }
        return (BottomTabView) tabContainer.getTabAt(2);
    }

    private BottomTabView getMineTab() {
        if (tabContainer.getTabCount() != MainTabConfig.TAB_COUNT) {
            return null;
        }
        return (BottomTabView) tabContainer.getTabAt(4);
    }

    private void trackTabClick(int position) {

        // Each tab position sends its own click label, and positions without a label send nothing.
        if (position == 0) {
            trackTabEvent("click_Item", "书架tab点击");
        } else if (position == MainTabConfig.TYPE_BOOKSTORE) {
            trackTabEvent("click_Item", "书城tab点击");
        } else if (position == 2) {
            trackTabEvent("click_Item", "福利tab点击");
        } else if (position == MainTabConfig.TYPE_DISCOVER) {
            trackTabEvent("click_Item", "分类tab点击");
        } else if (position == 4) {
            trackTabEvent("click_Item", "我的tab点击");
        }
    }

    /**
     * 上报tab切换
     */
    private void trackSwitchTab(int position) {
        // Reported through BEvent as a switch on the tab bar, with the position as the resource
        // id.
        Map<String, String> data = new HashMap<String, String>();
        data.put("page_type", "tab_bar");
        data.put("cli_res_type", "fn_tab");
        data.put("cli_res_id", String.valueOf(position));
        data.put("act_type", "switch");
        BEvent.clickEvent(data, true, null);
    }

    private void trackTabEvent(String event, String format) {
        try {
            // Content lists the welfare label followed by a comma, then the mine red point state,
            // for example "X,有红点". Any exception is swallowed and the event is lost.
            StringBuilder content = new StringBuilder();
            if (getWelfareTab() != null && !TextUtils.isEmpty(getWelfareTab().getLabelText())) {
                content.append(getWelfareTab().getLabelText());
                content.append(",");
            }
            if (getMineTab() != null) {
                if (getMineTab().isRedPointVisible()) {
                    content.append("有红点");
                } else {
                    content.append("无红点");
                }
            }
            JSONObject obj = new JSONObject();
            obj.put("block", "Item");
            obj.put("position", format);
            obj.put("content", content.toString());
            SensorsDataHelper.trackEvent2(event, obj);
        } catch (Exception e) {
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Registers exactly the two actions that handlerReceive checks.
        return ACTION.getIntentFilter("action_exitread_request_gold_info", "dj.action.showthirtytask.dialog");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("action_exitread_request_gold_info".equals(intent.getAction())) {
                // Both extras default to 0. The reward only proceeds while the presenter's view is
                // attached and this fragment is resumed.
                int coin = intent.getIntExtra("param_usr_gold_count", 0);
                int timer = intent.getIntExtra("param_usr_read_duration", 0);
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon", "阅读时长累计超过5分钟，触发关书：本次开书时金币数是--> " + coin + "---阅读时长：" + timer + "---当前页面是否resume：" + resumed);
                }
                if (mPresenter.isViewAttached() && resumed) {
                    if (goldTipShowing) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
                        }
                        return;
                    }
                    // The fetcher is created once and reused. Its callback passes the fetched
                    // duration and coin count to showGoldReward, and only when the fetch
                    // succeeded.
                    if (null == goldFetcher) {
                        goldFetcher = new GoldFetcher(new GoldFetcher.GoldFetchCallback() {
                            @Override
                            public void onResult(boolean result, int dangqianJinbiSHUliang, int timerLen) {
                                if (result) {
                                    showGoldReward(timerLen, dangqianJinbiSHUliang);
                                } else if (PluginRely.isDebuggable()) {
                                    LOG.D("gold_recon", "请求金币数失败了，不显示");
                                }
                            }
                        });
                    }
                    goldFetcher.fetch(timer, coin);
                }

            } else if ("dj.action.showthirtytask.dialog".equals(intent.getAction())) {
                // 阅读30分钟 激励弹窗
                if (mPresenter.isViewAttached() && resumed) {
                    // 当前在福利tab，不弹窗
                    boolean isInWelfareTab = MainTabConfig.isWelfare();
                    if (isInWelfareTab) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                        }
                        GuideTaskManager.INSTANCE.completeIfNeeded();
                        SensorsDataHelper.trackThirtyTask("展示失败","","当前在福利tab");
                        return;
                    }

                    if (GlobalFieldRely.isShowingGlobalDialog) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "有全局弹窗正在展示，不显示");
                        }
                        GuideTaskManager.INSTANCE.completeIfNeeded();
                        SensorsDataHelper.trackThirtyTask("展示失败","","有全局弹窗正在展示");
                        return;
                    }

                    Parcelable obj = intent.getParcelableExtra("param_parcelable_data");
                    // Data with a task opens the task dialog; otherwise the reward dialog opens.
                    // Data of another type is reported as a parse failure without completing the
                    // guide task.
                    if (obj instanceof ThirtyTaskData) {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            GuideTaskManager.INSTANCE.completeIfNeeded();
                            SensorsDataHelper.trackThirtyTask("展示失败","","当前activity finish");
                            return;
                        }
                        ThirtyTaskData data = (ThirtyTaskData)obj;
                        if(data.hasTask()){
                            ThirtyTaskDialog thirtyTaskDialog = new ThirtyTaskDialog(activity);
                            thirtyTaskDialog.bindTaskData(data);
                            thirtyTaskDialog.show();
                        }else{
                            ThirtyTaskRewardDialog dialog = new ThirtyTaskRewardDialog(activity);
                            dialog.setTaskData(data);
                            dialog.show();
                        }
                    } else {
                        SensorsDataHelper.trackThirtyTask("展示失败","","数据解析失败");
                    }
                } else {
                    GuideTaskManager.INSTANCE.completeIfNeeded();
                    SensorsDataHelper.trackThirtyTask("展示失败","","不在主界面");
                }
            }
        }
    }


    private void showGoldReward(int timer, int coin) {
        if (goldTipShowing) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + timer + "--金币数是：" + coin);
        }

        // Zero or negative duration or coins show nothing.
        if (timer <= 0 || coin <= 0) {
            return;
        }

        // On the shelf, the gold tip gives way to a login tip shown by the shelf view.
        if (MainTabConfig.isShelf()) {
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                BaseFragment fragf =
                        ((BaseBKShelfContainerFragment) fragment).getShelfFragment();
                if (fragf != null && fragf instanceof ShelfView && ((ShelfView) fragf).isShowingLoginTip()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                    }
                    return;
                }
            }
        }

        BottomTabView bottomTabView = getMineTab();
        // The first tip needs the mine tab, a view, and this fragment on top of the cover manager.
        // Once the layout exists, later rewards update and show it without the top-fragment check.
        if (goldTipLayout == null) {
            if (bottomTabView == null || getView() == null) {
                return;
            }
            if (getView() != null && getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                createGoldTip(bottomTabView);
                updateGoldTip(timer, coin);
                showGoldTip(bottomTabView);
            }
        } else {
            updateGoldTip(timer, coin);
            showGoldTip(bottomTabView);
        }
    }

    /** Window focus of the host activity: regaining it refreshes the mine tab's red point. */
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus && resumed && tabContainer != null) {
            updateMineRedPoint();
        }
    }

    public void setVisibleFlag(boolean visible) {
        // Replays a community check that was deferred while the fragment was not visible.
        visibleFlag = visible;
        if (visible && pendingCommunityCheck) {
            checkCommunityTip();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each tab's last saved Bundle is stored under its index as a string key, such as "0" or
        // "4", and only when it is non-empty. The current tab's Bundle is the one from the last
        // time it was left, not its present state.
        outState.putInt(TAB_FOCUS, MainTabConfig.currentIndex);

        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null &&
                tabSlots[i].savedState != null &&
                !tabSlots[i].savedState.isEmpty()) {
                outState.putBundle(String.valueOf(i), tabSlots[i].savedState);
            }
        }
    }

    /**
     * 刷新福利页倒计时
     */
    private void refreshWelfareCountdown(){
        // 命中实验，则不显示宝箱倒计时
        if (MainTabConfig.boxCountdownDisabled) {
            LOG.D("welfare_box_countdown","命中实验，无需更新福利tab处宝箱倒计时状态");
            return;
        }
        // The stored user defaults to "def" and the stored end time to 0.
        String bc_user = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
        long bc_endtime = SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", 0L);
        // With no countdown running, a stored countdown is resumed only for the same account and
        // an end time still ahead; otherwise a leftover non-zero end time is cleared.
        if (welfareEndTime == 0){
            if (bc_user.equals(Account.getInstance().getUserName()) && bc_endtime > PluginRely.getServerTimeOrPhoneTime()) {
                startWelfareCountdown(bc_user,bc_endtime);
                updateWelfareIcon(true);
            } else if (bc_endtime != 0) {
                SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", 0L);
            }
        } else {
            // A running countdown whose stored user is no longer the account has its ticks removed
            // and the tab reset, but welfareEndTime is kept. Under the same account, the stored
            // end time replaces the one held here.
            if (!bc_user.equals(Account.getInstance().getUserName())) {
                mHelper.getHandler().removeMessages(920042);
                if(welfareTab != null){
                    welfareTab.setTimerText(getString(R.string.tab_welfare), 0);
                }
                updateWelfareIcon(false);

                return;
            }
            if (welfareEndTime != bc_endtime) {
                welfareEndTime = bc_endtime;
            }
        }
    }

    private void mergeArguments(Bundle arguments, BaseFragment newFragment) {
        // Keys in the new arguments overwrite the same keys already present. Null arguments leave
        // the fragment unchanged.
        if (arguments != null) {
            Bundle old = newFragment.getArguments();
            if (old != null) {
                old.putAll(arguments);
                newFragment.setArguments(old);
            } else {
                newFragment.setArguments(arguments);
            }
        }
    }

    /**
     *  开启福利宝箱倒计时并更新
     */
    public void startWelfareCountdown(String userName, long endTime){
        // A null user is ignored. An end time already past resets the tab, shows the open-box tips
        // unless the welfare tab is current, and removes pending ticks. A future end time clears
        // the tips, shows the box icon and sends the first tick immediately.
        if(userName == null){
            return;
        }
        // 命中实验，则不显示宝箱倒计时
        if (MainTabConfig.boxCountdownDisabled) {
            LOG.D("welfare_box_countdown","命中实验，不显示宝箱倒计时");
            return;
        }
        welfareEndTime = endTime;
        if (endTime <= PluginRely.getServerTimeOrPhoneTime()) {
            if (welfareTab != null){
                updateWelfareIcon(false);
                welfareTab.setTimerText(getString(R.string.tab_welfare), 0);
                if (!MainTabConfig.isWelfare()) {
                    welfareTab.setTips(APP.getString(R.string.main_tag_welfare_open_box));
                }
            }
            getHandler().removeMessages(920042);
            return;
        }
        if (welfareTab != null){
            welfareTab.setTips("");
        }
        updateWelfareIcon(true);
        getHandler().sendEmptyMessage(920042);
    }

    /**
     *  更新倒计时刻度
     * @param countDownInterval 倒计时时长
     */
    private void updateCountdownText(long countDownInterval){
        // One second is added so the display rounds up. For example, 3,725,400 ms gives 3726 s,
        // which is shown as "01:02:06", and 999 ms is shown as "00:00:01". Hours are not capped
        // and take three digits from 100 upward.
        long ms = countDownInterval / 1000 + 1;
        String ss = ":";
        long ss1 = ms % 60;
        ss += ss1 < 10 ? "0" + ss1 : String.valueOf(ss1);
        ms /= 60;
        String mm = ":";
        mm += ms % 60 < 10 ? "0" + ms % 60 : String.valueOf(ms % 60);
        ms /= 60;
        String hh = ms < 10 ? "0" + ms : String.valueOf(ms);
        String timeCountdown = hh + mm + ss;
        if(welfareTab != null){
            welfareTab.setTimerText(timeCountdown, 1);
        }
    }

    private void checkCommunityTip() {
        //后台下发的开关控制，总开关
        boolean isEnable = ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip;
        if (!isEnable) {
            return;
        }
        //当前正在展示MainTabFragment才展示该弹框
        if (getCoverFragmentManager().getTopFragment() == this) {
            if (visibleFlag) {
                pendingCommunityCheck = false;
                int tipCount = PushHelper.getInstance().getTipCount("community");
                long pageTime = PushHelper.getInstance().getPageTime("community");
                if (tipCount > 0 && pageTime > 0) {
                    showCommunityTip(pageTime, tipCount);
                }
            } else {
                pendingCommunityCheck = true;
            }
        }
    }

    /**
     * 展示选男女相关界面
     */
    private void showGenderSelect(String loc) {
        // Offline, message 185 is sent with arguments -1 and 0 instead of opening the selection.
        if (NetworkUtil.isConnected()) {
            GenderSelectHelper.show();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }

    /**
     * 传入福利页token的换量功能，不依赖当前福利页是否创建
     */
    private void handleWelfareRefresh(int position, Bundle newArgs) {
        // Only position 2 with a non-empty welfare token sends the local refresh broadcast.
        // createTabFragment calls this only when it reuses an existing slot.
        if (position != 2) {
            return;
        }
        LOG.I("换量", "要跳转的是福利页>>>>>");
        String token = "";

        if (newArgs != null && !TextUtils.isEmpty(newArgs.getString("param_welfare_page_token", ""))) {
            token = newArgs.getString("param_welfare_page_token", "");
        }

        if (!TextUtils.isEmpty(token)) {
            LOG.I("换量", "当前换量的拼接完token 为 ： >>>>>  " + token + " 发送广播，刷新福利页");
            Intent intent = new Intent();
            intent.setAction("dj.action.welfare.refresh");
            intent.putExtra("param_welfare_page_token", token);
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }
    }

    private void showRecommendGuide() {
        // The guide is shown at most once. The count is stored only right before the activity
        // starts, so a user who fails the checks is asked again later.
        int shownCount = SPHelperTemp.getInstance().getInt("sp_key_recommend_guide_target_user_guide", 0);
        LOG.I("book_user_recommend_guide", "回流用户显示：显示次数：" + shownCount);
        // 只展示一次
        if (shownCount > 0) {
            return;
        }
        if (!GuideRecommendGate.Companion.isFlowEnabled()) {
            return;
        }
        GuideTaskManager.INSTANCE.queryUserState(
                isOldUser -> {
                    if (!isOldUser) {
                        LOG.I("book_user_recommend_guide","回流用户：不符合条件：");
                        return;
                    }
                    // The flow switch is checked again when the callback runs, and an activity
                    // must still be present.
                    if (!GuideRecommendGate.Companion.isFlowEnabled()) {
                        return;
                    }
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    SPHelperTemp.getInstance().setInt("sp_key_recommend_guide_target_user_guide", shownCount + 1);
                    Intent intent = new Intent(activity, NovelRecommendActivity.class);
                    intent.putExtra("is_from_user_guide",true);
                    intent.putExtra("from_source",0);
                    activity.startActivity(intent);
                });
    }



}
