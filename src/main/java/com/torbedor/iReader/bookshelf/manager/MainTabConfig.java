/*
 * Builds the five-tab bottom bar of the main screen, creates the fragment for each tab type, and
 * tracks which tip the welfare tab shows. getTabs() runs during class initialization through
 * TAB_COUNT. It fixes the tab order and may swap the TYPE_BOOKSTORE and TYPE_DISCOVER values so
 * that every tab's type equals its list position, which lets currentIndex be compared directly
 * with the TYPE_ constants. Welfare tips live in the static tipMap: initTips() fills it locally,
 * requestTabTips() and setRedPoint() fill it from the server, getActiveTip() and getWelfareTips()
 * read it, and markWelfareTipsShown() consumes it. Shown-times and deadlines are kept in SPHelper
 * and SPHelperTemp.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主Tab相关配置
 */
public class MainTabConfig {

    /**
     * Keys of tipMap; the order in which getActiveTip() looks them up sets the tip priority.
     */
    public static final String KEY_NEWVERSION_GIFT = "key_newversion_gift";
    public static final String KEY_PULL_LIVE = "key_pull_live";

    public static final String KEY_GET_CASH = "key_get_cash";
    public static final String KEY_SIGN = "key_sign";
    public static final String KEY_RED_POINT = "key_red_point";

    /**
     * Built by getTabs() on its first call and returned unchanged afterwards.
     */
    private static List<BookStoreBottomTab> tabs;
    public static final int TYPE_SHELF = 0;

    /**
     * 书城 type 如果分类tab和书城tab互换 此type值也随之互换
     */
    public static int TYPE_BOOKSTORE = 1;
    /**
     * 分类 type 如果分类tab和书城tab互换 此type值也随之互换
     */
    public static int TYPE_DISCOVER = 3;
    public static final int TYPE_WELFARE = 2;
    public static final int TYPE_MINE = 4;

    /**
     * Static fields initialize in declaration order, so this takes TYPE_BOOKSTORE's initial value
     * of 1 before TAB_COUNT runs getTabs(), and it keeps that value even if getTabs() later sets
     * TYPE_BOOKSTORE to 3.
     */
    public static final int TYPE_DEFAULT = TYPE_BOOKSTORE;

    /**
     * Initializing this runs getTabs() while the class loads, which sets the tab types and
     * welfareNewStyle. welfareNewStyle has no initializer of its own, so the value set here is
     * kept. Both branches of getTabs() add five tabs, so this is 5.
     */
    public static final int TAB_COUNT = getTabs().size();

    public static final int NO_INDEX = -1;
    /**
     * Position of the tab in front, or NO_INDEX (-1) before any tab is selected. Because tab types
     * match positions, it is compared with the TYPE_ constants.
     */
    public static int currentIndex = NO_INDEX;
    /** The tab opened when no other is asked for. */
    public static int defaultTab = TYPE_SHELF;
    /** Set when the welfare box countdown must not run. */
    public static boolean boxCountdownDisabled;

    private static final String TAG = "MainTabConfig";

    /*福利Tab右侧气泡缓存值*/
    private static String cachedWelfareTip;
    /**
     * 86,400,000 ms; markWelfareTipsShown() adds it to a day start to get the start of the next
     * day.
     */
    public static int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /** 福利Tab新样式
     * 规则：提示语互斥 "回归礼" > "新版见面礼" > "领现金" > "签到"；领现金和签到在一次请求里面返回，按接口返回判断;
     * 1、回归礼：根据本地记录的活动截止时间判断是否显示
     * 2、新版见面礼：未记录展示时间时显示，只显示一次
     * 3、领现金和签到：服务端返回显示的时候，显示提示语
     * 4、底部小红点展示：与提示语叠加展示
     */
    public static boolean welfareNewStyle;

    /**
     * One welfare-tab tip. showType 0 marks a local text tip, 1 the server cash or sign-in tip,
     * and 2 the red dot, which has no title. markWelfareTipsShown() removes types 0 and 1 once
     * shown but keeps type 2.
     */
    public static class TabTip {
        /*提示语内容*/
        public String title;
        /*优先级*/
        public String priorityKey;
        /* 展示形式 提示语0 领现金or签到1 或者 小红点2*/
        public int showType;

        @Override
        public String toString() {
            return "TabTipBean{" +
                    "name='" + title + '\'' +
                    ", mPriorityKey='" + priorityKey + '\'' +
                    ", showType=" + showType +
                    '}';
        }
    }

    //活动优先级 1.回归礼 2. 新版见面礼 3.领现金or签到
    private static ArrayMap<String, TabTip> tipMap = new ArrayMap<>();

    /**
     * tipsInitialized limits initTips() to one run until resetWelfareTips() clears it.
     * hasActiveTip records that a local gift tip was added, and requestTabTips() then skips the
     * server's cash or sign-in tip.
     */
    private static boolean tipsInitialized;
    private static volatile boolean hasActiveTip;

    /**
     * Adds the return-gift tip while the stored task deadline is later than the server-or-phone
     * time, and the new-version gift while no shown-time (a value of 0 or less) is recorded. For
     * example, a deadline one hour ahead adds KEY_PULL_LIVE; once it has passed, a later run does
     * not add it.
     */
    private static void initTips() {
        if (tipsInitialized) {
            return;
        }
        tipsInitialized = true;
        // 回归礼 在截止时间之前有效
        long taskCloseTime = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0L);
        if (taskCloseTime > PluginRely.getServerTimeOrPhoneTime()) {
            TabTip tip = new TabTip();
            tip.priorityKey = KEY_PULL_LIVE;
            tip.title = "回归礼";
            tip.showType = 0;
            putTip(KEY_PULL_LIVE, tip);
            hasActiveTip = true;
            LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(taskCloseTime) + "添加 提示语： 回归礼");
        }

        long welfareDate = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0L);
        // 新版见面礼 未记录展示时间时添加 只展示一次
        if (welfareDate <= 0L) {
            TabTip tip = new TabTip();
            tip.priorityKey = KEY_NEWVERSION_GIFT;
            tip.title = "新版见面礼";
            tip.showType = 0;
            hasActiveTip = true;
            putTip(tip.priorityKey, tip);
        }

        // 领现金和签到 优先级低于上面的活动 上面有显示的，就不显示本活动提示语
        // 红点活动独立 存在就一直展示
        if (hasActiveTip) {
            // Either local gift outranks cash and sign-in, so those server tips are dropped here.
            removeTip(KEY_GET_CASH);
            removeTip(KEY_SIGN);
        }
    }

    /**
     * Returns the cached list, building it on the first call. ABTestUtil.isOptionXNew() decides
     * whether discover sits at position 1 and bookstore at 3, or the reverse. The type values are
     * swapped to match, so in either branch the order is shelf 0, middle tab 1, welfare 2, middle
     * tab 3, mine 4, with each type equal to its index.
     */
    public static List<BookStoreBottomTab> getTabs() {
        if (tabs != null) {
            return tabs;
        }
        boolean isOptionX = ABTestUtil.isOptionXNew();
        if (isOptionX) {
            TYPE_BOOKSTORE = 3;
            TYPE_DISCOVER = 1;
        } else {
            TYPE_BOOKSTORE = 1;
            TYPE_DISCOVER = 3;
        }
        // 是否使用新样式
        welfareNewStyle = ABTestUtil.isWelfareNewStyle();
        tabs = new ArrayList<>();
        // 书架
        BookStoreBottomTab tabShelf = new BookStoreBottomTab();
        tabShelf.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        tabShelf.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        tabShelf.tabName = R.string.tab_bookshelf;
        tabShelf.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tabShelf.type = TYPE_SHELF;
        tabs.add(tabShelf);

        // 书城 分类
        BookStoreBottomTab tabBookStore = new BookStoreBottomTab();
        // In this branch the first tabBookStore object holds discover. The variable is then reused
        // for the bookstore tab, so the shared add after the branch puts bookstore fourth.
        if (isOptionX) {
			// 分类
            tabBookStore.tabIconNormal = R.drawable.main_tab_icon_discover_n_new;
            tabBookStore.tabIconSelected = R.drawable.main_tab_icon_discover_p_new;
            tabBookStore.tabName = R.string.tab_discover;
            tabBookStore.type = TYPE_DISCOVER;
            tabs.add(tabBookStore);

            // 福利
            BookStoreBottomTab tabWelfare = new BookStoreBottomTab();
            if (welfareNewStyle) {
                tabWelfare.tabIconNormal = R.drawable.main_tab_icon_welfare_n_new2;
                tabWelfare.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new2;
            } else {
                tabWelfare.tabIconNormal = R.drawable.main_tab_icon_welfare_n_new;
                tabWelfare.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new;
            }
            tabWelfare.tabName = R.string.tab_welfare;
            tabWelfare.type = TYPE_WELFARE;
            tabs.add(tabWelfare);
			
			
			tabBookStore = new BookStoreBottomTab();
			tabBookStore.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
			tabBookStore.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
			tabBookStore.tabName = R.string.tab_bookstore;
			tabBookStore.tabUrl = URL.URL_ONLINE_HOMEPAGE;
			tabBookStore.type = TYPE_BOOKSTORE;
        } else {
			// 书城
            tabBookStore.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
            tabBookStore.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
            tabBookStore.tabName = R.string.tab_bookstore;
            tabBookStore.tabUrl = URL.URL_ONLINE_HOMEPAGE;
            tabBookStore.type = TYPE_BOOKSTORE;
            tabs.add(tabBookStore);
			
			// 福利
			BookStoreBottomTab tabWelfare = new BookStoreBottomTab();
			if (welfareNewStyle) {
				tabWelfare.tabIconNormal = R.drawable.main_tab_icon_welfare_n_new2;
				tabWelfare.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new2;
			} else {
				tabWelfare.tabIconNormal = R.drawable.main_tab_icon_welfare_n_new;
				tabWelfare.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new;
			}
			tabWelfare.tabName = R.string.tab_welfare;
			tabWelfare.type = TYPE_WELFARE;
			tabs.add(tabWelfare);
			
			// Reused here for discover, so the shared add below puts discover fourth.
			tabBookStore = new BookStoreBottomTab();
			// 分类
			tabBookStore.tabIconNormal = R.drawable.main_tab_icon_discover_n_new;
			tabBookStore.tabIconSelected = R.drawable.main_tab_icon_discover_p_new;
			tabBookStore.tabName = R.string.tab_discover;
			tabBookStore.type = TYPE_DISCOVER;
        }
		// Adds whichever tab the branch left in tabBookStore at index 3.
		tabs.add(tabBookStore);

        // 我的
        BookStoreBottomTab tabMine = new BookStoreBottomTab();
        tabMine.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tabMine.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tabMine.tabName = R.string.tab_me;
        tabMine.type = TYPE_MINE;
        tabs.add(tabMine);
        return tabs;
    }

    /**
     * 构建主Tab中网页页面的参数
     */
    private static Bundle buildWebBundle(String homepage, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitleBar", false);
        bundle.putBoolean("isShowLeftBtn", false);// 屏蔽左侧按钮
        bundle.putBoolean("isAddPaddingTop", true);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("hideRightIcon", true);
        bundle.putBoolean("isHomePage", true);
        bundle.putString("channelName", channelName);

        bundle.putBoolean("loadDataOnVisible", true);

        // The separator depends on whether the given URL already had a query: "a?x=1" becomes
        // appendURLParam("a?x=1") + "&pca=channel-visit", while "a" gets "?pca=channel-visit".
        if (homepage.contains("?")) {
            homepage = URL.appendURLParam(homepage) + "&pca=channel-visit";
        } else {
            homepage = URL.appendURLParam(homepage) + "?pca=channel-visit";
        }
        bundle.putString("url", homepage);// 填入地址
        return bundle;
    }

    public static String getCurrentTabName() {
        // Requires currentIndex to be a valid position; at NO_INDEX, get(-1) throws an
        // IndexOutOfBoundsException.
        return APP.getString(tabs.get(currentIndex).tabName);
    }

    /**
     * 福利tab参数，从广告模块获取
     *
     * @return 参数，获取不到时为空串
     */
    public static String getWelfareParam() {
        // Asks the ad module through a command bundle and returns the empty string when the proxy
        // or its reply is null.
        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle params = new Bundle();
            params.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            Bundle bundle = adProxy.transact(params, null);
            if (bundle != null) {
                return bundle.getString("PARAMS_WELFARE_PARAM");
            }
        }
        return "";
    }

    /*
     * 获取福利提示语
     *  */

    public static String getWelfareTips() {
        // In the new style, returns the title of getActiveTip(), which is null when there is no
        // tip or only the red dot.
        if (ABTestUtil.isWelfareNewStyle()) {
            TabTip title = MainTabConfig.getActiveTip();
            if (title != null) {
                return title.title;
            }
        } else {
            // In the old style, the stored value is the next-day start written by
            // markWelfareTipsShown(), so the tip shows again only after the current time passes
            // it. With 0 stored, it shows at once.
            long time = SPHelper.getInstance().getLong("main_tab_welfare_tips", 0L);
            LOG.E(TAG, "上次显示福利提示时间" + time);
            LOG.E(TAG, "WelfareTips--getServerTimeOrPhoneTime-saveTime: " + (Util.getServerTimeOrPhoneTime() - time));
            if (time < Util.getServerTimeOrPhoneTime()) {
                // The chosen text is cached until resetWelfareTips(), so the stored values are
                // read only on the first call after each reset.
                if (cachedWelfareTip == null) {
                    long task = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0L);
                    if (task > PluginRely.getServerTimeOrPhoneTime()) {
                        cachedWelfareTip = "回归礼";
                        LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(task) + "显示提示语： " + cachedWelfareTip);
                        return cachedWelfareTip;
                    }

                    // Without an active return gift, the new-version gift shows until its
                    // shown-time is recorded; after that the generic string resource is used.
                    long date = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0L);
                    if (date <= 0L) {
                        cachedWelfareTip = "新版见面礼";
                    } else {
                        cachedWelfareTip = APP.getString(R.string.main_tag_welfare_tips);
                    }
                }
                LOG.E(TAG, "显示提示语： " + cachedWelfareTip);
                return cachedWelfareTip;
            }
        }
        return null;
    }


    /***
     * 获取当前应该显示的tip
     * 优先级：回归礼 > 新版见面礼 > 领现金 > 签到 > 小红点
     */
    public static MainTabConfig.TabTip getActiveTip() {
        // Checks the keys in a fixed order and returns the first one present. For example, with
        // both KEY_SIGN and KEY_RED_POINT stored, it returns the sign-in tip. When the map is
        // empty it returns null at once, without running initTips().
        if (Util.isEmpty(tipMap)) {
            return null;
        }
        initTips();

        //回归礼 优先
        MainTabConfig.TabTip tip = tipMap.get(MainTabConfig.KEY_PULL_LIVE);
        if (tip != null) {
            return tip;
        }

        //新版见面礼
        tip = tipMap.get(MainTabConfig.KEY_NEWVERSION_GIFT);
        if (tip != null) {
            return tip;
        }

        /*提示语展示优先级 领现金 高于 签到*/
        tip = tipMap.get(MainTabConfig.KEY_GET_CASH);
        if (tip != null) {
            return tip;
        }

        tip = tipMap.get(MainTabConfig.KEY_SIGN);
        if (tip != null) {
            return tip;
        }

        return tipMap.get(MainTabConfig.KEY_RED_POINT);
    }


    /** The main screen shows its tab bar (the tabs of getTabs()). */
    public static boolean isTabMode() {
        // getTabs() builds five tabs in both branches, so this returns true.
        return getTabs().size() > 1;
    }

    /** The shelf tab is the one in front. */
    public static boolean isShelfTabFocused() {
        return isShelf();
    }

    /** Back leaves the app only from the first tab; elsewhere it returns to it. */
    public static boolean isExitAllowed() {
        // TYPE_SHELF is 0, the first position.
        return currentIndex == TYPE_SHELF || currentIndex == NO_INDEX;
    }

    public static boolean isShelf() {
        return currentIndex == 0;
    }

    /**
     * TYPE_BOOKSTORE and TYPE_DISCOVER are 1 or 3 depending on the branch getTabs() took, and each
     * matches its tab's position either way.
     */
    public static boolean isBookStore() {
        return currentIndex == TYPE_BOOKSTORE;
    }


    public static boolean isDiscover() {
        return currentIndex == TYPE_DISCOVER;
    }

    public static boolean isMine() {
        return currentIndex == TYPE_MINE;
    }

    public static boolean isWelfare() {
        return currentIndex == TYPE_WELFARE;
    }

    /**
     * Builds the fragment for a tab type; any type not matched, TYPE_MINE included, gets
     * MineFragment. If the plugin launcher then yields a fragment for the built fragment's class
     * name, that fragment is returned with the same arguments; otherwise the built one is
     * returned.
     */
    public static BaseFragment createFragment(int type) {
        BaseFragment fragment = null;
        if (type == TYPE_SHELF) {
            fragment = new BKShelfContainerFragment();
        } else if (type == TYPE_BOOKSTORE) {
            fragment = new BookLibraryFragment();
        } else if (type == TYPE_WELFARE) {
            // The welfare URL gets the status-bar flag and the ad module's parameter, and
            // buildWebBundle adds the tracking parameter. A plugin fragment for the URL is
            // preferred, with WebFragment as the fallback when none loads.
            String welfare = URL.URL_WELFARE_DEFAULT;
            welfare += "&showContentInStatusBar=1&"
                    + getWelfareParam();
            Bundle bundle = buildWebBundle(welfare, "福利");
            bundle.putString("event_parameter_page", "福利");
            bundle.putBoolean("needHandleImmersive", false);
            bundle.putBoolean("needHandleImmersive", false);
            bundle.putBoolean("is_in_main_tab", true);
            fragment = PluginLauncher.loadFragment(welfare, bundle);
            if (fragment == null) {
                fragment = WebFragment.newInstanceWithArgs(bundle);
            }
        } else if (type == TYPE_DISCOVER) {
            // The discover page is a fragment path inside the named web plugin and is loaded the
            // same way: plugin first, WebFragment as the fallback.
            String discover = PluginLauncher.getPluginUrl("pluginwebdiff_djbookstore");
            discover += "/BookCategoryFragment";
            Bundle bundle = buildWebBundle(discover, "分类");
            fragment = PluginLauncher.loadFragment(discover, bundle);
            if (fragment == null) {
                fragment = WebFragment.newInstanceWithArgs(bundle);
            }
        } else {
            fragment = new MineFragment();
        }
        String name = PluginLauncher.getFragmentUrl(fragment.getClass()
                .getName());
        BaseFragment baseFragment = PluginLauncher.loadFragment(name, fragment.getArguments());
        if (baseFragment != null) {
            return baseFragment;
        }
        return fragment;
    }


    /**
     * Icon and name are resource ids; tabUrl is set only for the shelf and bookstore tabs; type
     * equals the tab's list position. It is Serializable so it can travel in a Bundle.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabName;
        public String tabUrl;
        public int type;
    }


    /**
     * Empty or null keys are ignored, and removing a key that is absent changes nothing.
     */
    public static void removeTip(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        tipMap.remove(key);
    }

    /**
     * Fetches server tips and parses the reply on the UI thread, so the listener does not touch
     * tipMap off that thread. A nonzero code leaves the tips unchanged. An empty or missing body
     * clears every tip and calls initTips() again. Otherwise, if no local gift is present, status
     * 2 adds a cash tip when reward_type is 1 and a sign-in tip for any other value; isShowRedDot
     * sets the red dot in either case.
     */
    public static void requestTabTips() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener((chan, status, data) -> {
            if (status != HttpEvent.EVENT_STRING || data == null) {
                return;
            }
            PluginRely.runOnUiThread(() -> {
                try {
                    JSONObject object = new JSONObject((String) data);
                    LOG.D(TAG, "请求服务端tab提示语结果：" + object);
                    int code = object.optInt("code");
                    if (code != 0) {
                        return;
                    }
                    JSONObject bodyObj = object.optJSONObject("body");
                    if (bodyObj == null || bodyObj.length() <= 0) {
                        tipMap.clear();
                        initTips();
                        return;
                    }
                    initTips();
                    if (!hasActiveTip) {
                        //处理领现金和签到
                        int status1 = bodyObj.optInt("status");
                        int rewardType = bodyObj.optInt("reward_type");
                        //回归礼和新版见面礼都没有命中，按接口返回处理领现金或签到
                        removeTip(MainTabConfig.KEY_SIGN);
                        removeTip(MainTabConfig.KEY_GET_CASH);

                        // Example: body {status:2, reward_type:1, isShowRedDot:true} stores a
                        // showType-1 "领现金" tip and the red dot, and getActiveTip() then returns
                        // the cash tip.
                        if (status1 == 2) {
                            MainTabConfig.TabTip tip = new MainTabConfig.TabTip();
                            if (rewardType == 1) {
                                tip.title = "领现金";
                                tip.priorityKey = MainTabConfig.KEY_GET_CASH;
                            } else {
                                tip.title = "签到";
                                tip.priorityKey = MainTabConfig.KEY_SIGN;
                            }
                            tip.showType = 1;
                            putTip(tip.priorityKey, tip);
                        }
                    } else {
                        LOG.D(TAG, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                    }
                    boolean redPoint = bodyObj.optBoolean("isShowRedDot");
                    setRedPoint(redPoint);
                } catch (Exception ignored) {
                }
            });
        });
        LOG.I(TAG, "请求tab提示：" + URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));
        httpChannel.requestUrl(URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));

    }

    /**
     * 重置福利提示语缓存
     */
    public static void resetWelfareTips() {
        // Clearing the cached text and the next-show time makes old-style getWelfareTips() show a
        // tip at once.
        cachedWelfareTip = null;
        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0L);
        // 下次获取提示语时重新初始化本地提示
        tipsInitialized = false;
    }

    /**
     * Call after the tip is displayed. Stores DATE.getDayBegin(now) + DAY_IN_MILLIS as the
     * earliest next show time. In the new style, a shown new-version gift records that time so
     * initTips() stops adding it, and text tips (showType 0 or 1) are removed while a red dot
     * stays. In the old style, only the gift time is recorded.
     */
    public static void markWelfareTipsShown() {
        long startTimeFromServer = Util.getServerTimeOrPhoneTime();
        long startTimeOfDay = DATE.getDayBegin(startTimeFromServer);
        startTimeOfDay += DAY_IN_MILLIS;
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + startTimeOfDay);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", startTimeOfDay);
        //福利新样式
        if (ABTestUtil.isWelfareNewStyle()) {
            TabTip tip = MainTabConfig.getActiveTip();
            if (tip != null) {
                if (tip.priorityKey.equals(MainTabConfig.KEY_NEWVERSION_GIFT)) {
                    // 新版见面礼 仅展示一次
                    LOG.D(TAG, "当前提示的是：新版见面礼--只显示一次，记录时间：" + startTimeOfDay);
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", startTimeOfDay);
                }

                if (tip.showType == 0 || tip.showType == 1) {
                    MainTabConfig.removeTip(tip.priorityKey);
                }
            }
        } else {
            if ("新版见面礼".equals(cachedWelfareTip)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前提示的是：" + cachedWelfareTip + "--只显示一次，记录时间：" + startTimeOfDay);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", startTimeOfDay);
            }
        }

    }


    /**
     * Replaces any tip already stored under the key. tip must not be null, because its toString()
     * is logged first.
     */
    public static void putTip(String key, TabTip tip) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LOG.D(TAG, "updateOrAddTip: " + tip.toString());
        tipMap.put(key, tip);
    }

    /**
     * 触发式跟随服务端配置 小红点
     *
     * @param reddot true/false
     */
    public static void setRedPoint(boolean reddot) {
        // The red-dot tip has no title, so when it is the only tip, new-style getWelfareTips()
        // returns null.
        if (reddot) {
            MainTabConfig.TabTip tip = new MainTabConfig.TabTip();
            tip.priorityKey = MainTabConfig.KEY_RED_POINT;
            tip.showType = 2;
            putTip(MainTabConfig.KEY_RED_POINT, tip);
        } else {
            MainTabConfig.removeTip(MainTabConfig.KEY_RED_POINT);
        }
    }

}
