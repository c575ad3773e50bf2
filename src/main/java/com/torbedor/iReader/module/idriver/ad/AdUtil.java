/*
 * Static helpers that let the reader talk to the ad plugin. Most methods build an Android Bundle
 * whose "transact_command" names an operation, add parameters, pass it to IAdView.transact or
 * AdProxy.transact, and read a typed key from the returned Bundle. When the view, proxy or reply
 * is null they fall back to false, UNKNOWN_VALUE or null. Some helpers copy the caller's Bundle
 * before adding the command, and some write into it directly. Shared state is the lazily created
 * mAdProxy and the isNextFlipOnChapterRecBook flag. Daily counters and no-ad durations are kept in
 * SPHelperTemp, with counters stored as "<date>_<value>" strings.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import adparam.TtsCallback;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

import ad.control.PrivilegeManager;

import java.text.DateFormat;
import java.util.Date;

public class AdUtil {

    /**
     * Filled by getAdProxy on first use and reused afterwards. It is volatile, so a thread reading
     * it sees an assignment made on another thread. Several helpers below call
     * ProxyFactory.createProxy directly instead of reading this field.
     */
    public static volatile AdProxy mAdProxy = null;
    // 整数没有空
    public static final int UNKNOWN_VALUE = -100;
    // 文章最后一页翻章下一章是为加入尾部推荐
    public static boolean isNextFlipOnChapterRecBook = false;

    /**
     * 使用带定位的第三方ad插件，需要额外添加child view
     */
    public static void addChildAdView(IAdView adView, String positionId) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "add_child");
            bundle.putString("position_id", positionId);
            adView.transact(bundle, null);
        }
    }

    /**
     * 点击广告
     */
    public static void clickAd(IAdView adView, String action) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("param_action", action);
            bundle.putString("transact_command", "click_ad");
            adView.transact(bundle, null);
        }
    }

    /**
     * 获取插入ad的高度，无法获取时返回UNKNOWN_VALUE
     *
     * @param defaultHeight 返回结果中没有高度时的默认值
     */
    public static Float getAdHeight(IAdView adView, float defaultHeight) {
        // UNKNOWN_VALUE (-100) is what comes back for a null view or a null reply. defaultHeight
        // applies only when a reply exists but lacks param_ad_height. For example, a null reply
        // gives -100.0f, and a reply without the key with defaultHeight 0 gives 0.0f.
        float height = UNKNOWN_VALUE;
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_ad_size");
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                height = res.getFloat("param_ad_height", defaultHeight);
            }
        }
        // The primitive is autoboxed, so the returned Float is never null.
        return height;
    }

    /**
     * 获取插入广告的html
     */
    public static JNIHtmlItem getAdInsertHtml(IAdView adView) {
        JNIHtmlItem item = null;
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_html");
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                byte[] bytes = res.getByteArray("param_html");
                // A reply without param_html yields null, just as a null view or null reply does,
                // rather than an item with no data.
                if(bytes == null) {
                    return null;
                }
                item = new JNIHtmlItem();
                item.htmlPath = "";
                item.htmlData = bytes;
            }
        }
        return item;
    }

    /**
     * 懒加载AdProxy单例
     */
    public static AdProxy getAdProxy() {
        // When the factory cannot supply a proxy, a plain AdProxy is built instead, so this method
        // never returns null. Later calls skip both steps and return the cached instance.
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
            if (mAdProxy == null) {
                mAdProxy = new AdProxy();
            }
        }
        return mAdProxy;
    }

    public static String getAdStrategy(AdProxy adProxy, String pos_id) {
        // A null proxy or an empty position id returns "" without asking the proxy.
        if (null != adProxy && !TextUtils.isEmpty(pos_id)) {
            return adProxy.getAdStrategy(pos_id);
        } else {
            return "";
        }
    }

    //今日已看了多少广告
    public static int getCountByTodayCount(String todayCount) {
        // Parses the string written by getTodayCountByCount. The count is returned only when the
        // date part equals today's date in the default-locale DateFormat, so a count saved on an
        // earlier day reads as 0 and the tally restarts each day. For example, "<today>_3" gives 3
        // and "<yesterday>_3" gives 0. A formatted date that itself contained '_' would split into
        // more than two parts and also give 0.
        if (TextUtils.isEmpty(todayCount)) {
            return 0;
        } else {
            String[] splits = todayCount.split("_");
            if (splits != null && splits.length == 2) {
                //今天
                DateFormat dateFormat = DateFormat.getDateInstance();
                Date currentDate = new Date();
                if (TextUtils.equals(dateFormat.format(currentDate), splits[0])) {
                    // A count part that is not a number makes Integer.parseInt throw
                    // NumberFormatException to the caller.
                    return Integer.parseInt(splits[1]);
                }
            }
            return 0;
        }
    }

    /**
     * Both a null bundle and a reply without param_jni_ad_item_id give UNKNOWN_VALUE. The id is
     * later sent back through isVideoAd.
     */
    public static int getJNIAdItemId(Bundle res) {
        if (res == null) {
            return UNKNOWN_VALUE;
        }
        return res.getInt("param_jni_ad_item_id", UNKNOWN_VALUE);
    }

    /**
     * Returns null for a null bundle, and also when the key is absent, since Bundle.getIntArray
     * gives null for a missing key.
     */
    public static int[] getJNIAdItemIdArray(Bundle res) {
        if (res == null) {
            return null;
        }
        return res.getIntArray("param_jni_ad_item_id_array");
    }

    /**
     * 获取阅读器广告传入的信息
     *
     * @param chapter          UNKNOWN_VALUE时不传入
     * @param page             UNKNOWN_VALUE时不传入
     * @param pageCount        UNKNOWN_VALUE时不传入
     * @param isLastPage       UNKNOWN_VALUE时不传入，大于0表示是章节最后一页
     * @param isNext           UNKNOWN_VALUE时不传入，大于0表示是下一页
     */
    public static Bundle getReadPageAdBundle(boolean isFineBook,
                                             boolean isFreeBook,
                                             boolean isAsset,
                                             String bookId,
                                             String bookName,
                                             int chapter,
                                             int page,
                                             int pageCount,
                                             int isLastPage,
                                             int isNext,
                                             boolean isAutoScroll,
                                             boolean enableVolumeKey,
                                             boolean isShowGuideUi,
                                             long readTime,
                                             boolean noAdChap,
                                             boolean sensorsPageChange) {
        // Each int argument is added only when it differs from UNKNOWN_VALUE, so the receiver can
        // tell "not given" from 0. isLastPage and isNext go through intToBoolean: for example,
        // isLastPage 1 gives true, 0 gives false, and -100 leaves the key out. Every remaining
        // field is always written, including null strings.
        Bundle bundle = new Bundle();
        if (UNKNOWN_VALUE != chapter) {
            bundle.putInt("chapter_index", chapter);
        }
        if (UNKNOWN_VALUE != page) {
            bundle.putInt("page_index", page);
        }
        if (UNKNOWN_VALUE != isLastPage) {
            boolean is_last_page_in_chapter = intToBoolean(isLastPage);
            bundle.putBoolean("param_is_last_page_in_chapter_key", is_last_page_in_chapter);
        }
        if (UNKNOWN_VALUE != isNext) {
            boolean is_next = intToBoolean(isNext);
            bundle.putBoolean("param_is_next", is_next);
        }
        if (UNKNOWN_VALUE != pageCount) {
            bundle.putInt("param_page_count", pageCount);
        }
        bundle.putBoolean("is_finebook", isFineBook);
        bundle.putBoolean("is_freebook", isFreeBook);
        bundle.putBoolean("is_asset", isAsset);
        bundle.putString("book_id", bookId);
        bundle.putString("book_name", bookName);
        bundle.putBoolean("is_auto_scrolling", isAutoScroll);
        bundle.putBoolean("param_enable_volume_key", enableVolumeKey);
        bundle.putBoolean("is_show_guide_ui", isShowGuideUi);
        bundle.putLong("read_time", readTime);
        bundle.putBoolean("noAdChap", noAdChap);
        bundle.putBoolean("sensors_page_change", sensorsPageChange);
        return bundle;
    }

    /**
     * A key with no stored value reads as "", which getCountByTodayCount turns into 0.
     */
    public static int getTodayCount(String mSpAdCountyKey) {
        return getCountByTodayCount(SPHelperTemp.getInstance().getString(mSpAdCountyKey, ""));
    }

    /**
     * Writes the "<date>_<count>" format that getCountByTodayCount parses, using the same default
     * DateFormat so the date parts compare equal on the same day.
     */
    public static String getTodayCountByCount(int count) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        Date currentDate = new Date();
        return dateFormat.format(currentDate) + "_" + count;
    }

    /**
     * 阅读页面上半部分隐藏广告
     */
    public static void hideReadPageAd(IAdView adView, Bundle bundle) {
        // The caller's bundle is copied before the command key is added, so the same bundle can be
        // reused for another command without carrying "hide_ad". isLoadReadPageAd, showReadPageAd,
        // onPageHide, registerAdViewForInteraction, jNIAdItemDestroy and isShowReadPageAd(IAdView,
        // Bundle) copy it the same way.
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "hide_ad");
            adView.transact(bundle, null);
        }
    }

    /**
     * 初始化广告图片等资源
     */
    public static void initAdRes(AdProxy adProxy) {
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_ad_imgs");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * 初始化畅阅广告
     */
    public static void initCYSDK(AdProxy adProxy) {
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_cy_sdk");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * 初始化秒针
     */
    public static void initMiaoZhen(AdProxy adProxy, Context context) {
        if (adProxy != null) {
            adProxy.initMiaoZhen(context, "");
        }
    }

    /**
     * 文章最后一翻翻下一章是否加入推荐
     */
    public static boolean isChapterEndAddChapterRecBook() {
        return isNextFlipOnChapterRecBook;
    }

    public static boolean isChapterRecBook(IAdView adView, Integer bookId) {
        boolean ret = false;
        // Returns false without a request when either argument is null. The null check comes
        // first, so bookId is unboxed into the request only when it is present.
        if (adView != null & bookId != null) {
            Bundle Bundle = new Bundle();
            Bundle.putString("transact_command", "command_is_chapter_rec_book");
            Bundle.putInt("book_id", bookId);
            Bundle res = adView.transact(Bundle, null);
            if (res != null) {
                ret = res.getBoolean("param_is_video_ad");
            }
        }
        return ret;
    }

    /**
     * 在进入阅读页面时，根据实际情况判断当前页面是否加载广告;
     * 进入页面时调用；翻页时需要调用isShowAdInsert
     *
     * @param chapter       当前page得chapter,书签所在的章节
     * @param page          当前书签所在页面
     * @param isLastPage    当前页面是否为当前章节的最后一页
     * @param isNext        是否为往下一页翻动
     * @return 是否加载广告
     */
    public static boolean isLoadAd(IAdView adView, int chapter, int page, boolean isLastPage, boolean isNext, String bookId) {
        // Sends the same page fields as isShowAdInsert under position "PAGES". Only the command
        // ("is_load_ad") and the reply key differ. A null view or a null reply gives false.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_load_ad");
            bundle.putString("position_id", "PAGES");
            bundle.putInt("chapter_index", chapter);
            bundle.putInt("page_index", page);
            bundle.putBoolean("is_chapter_last_page", isLastPage);
            bundle.putBoolean("is_next_flip", isNext);
            bundle.putString("book_id", bookId);
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                return res.getBoolean("param_is_load_ad");
            }
        }
        return false;
    }

    /**
     * 判断是否加载阅读页面上半部分广告
     */
    public static boolean isLoadReadPageAd(IAdView adView, Bundle bundle) {
        // No position id is added here, so the request uses whatever position the caller put in
        // the bundle.
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "is_load_ad");
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                return res.getBoolean("param_is_load_ad");
            }
        }
        return false;
    }

    /**
     * 判断当前阅读页面是强制翻页页面
     */
    public static boolean isLockPage(IAdView adView, Bundle bundle) {
        boolean isLockPage = false;
        if (adView != null) {
            // This method does not copy the caller's bundle the way hideReadPageAd does. After the
            // call, a bundle passed in holds transact_command = command_is_lock_page.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("transact_command", "command_is_lock_page");
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                isLockPage = res.getBoolean("param_is_lock_page", false);
            }
        }
        return isLockPage;
    }

    /**
     * Only sends the flag to the view. The reply is discarded and nothing is returned.
     */
    public static void isPatchPageCur(IAdView adView, boolean isPatchPageCur) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_patch_page");
            bundle.putBoolean("param_is_patch_page", isPatchPageCur);
            adView.transact(bundle, null);
        }
    }

    /**
     * 判断广告是否应该显示或开始loadAd
     */
    public static boolean isShowAd(AdProxy proxy, String positionId) {
        // Delegates to isShowAd(AdProxy, Bundle). With a non-null proxy, an empty positionId
        // therefore gives true without asking the proxy.
        Bundle param = new Bundle();
        param.putString("position_id", positionId);
        return isShowAd(proxy, param);
    }

    /**
     * 判断广告是否应该显示或开始loadAd
     *
     * @param isLastPageInChapter 当前页面是否是章节最后一页
     * @return 是否显示广告
     */
    public static boolean isShowAdInsert(IAdView adView, int curChapterIndex, int curPageIndex, boolean isLastPageInChapter, boolean isNext, String bookId) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_show_ad");
            bundle.putString("position_id", "PAGES");
            bundle.putInt("chapter_index", curChapterIndex);
            bundle.putInt("page_index", curPageIndex);
            bundle.putBoolean("is_chapter_last_page", isLastPageInChapter);
            bundle.putBoolean("is_next_flip", isNext);
            bundle.putString("book_id", bookId);
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                return res.getBoolean("param_is_show_ad");
            }
        }
        return false;
    }

    /**
     * 在插屏弹窗处使用
     *
     * @return 是否显示广告
     */
    public static boolean isShowInterstitialAd(AdProxy adProxy, Bundle param) {
        // Unlike isShowAd(AdProxy, Bundle), which treats a null param as "show", a null param here
        // gives false.
        if (adProxy != null && param != null) {
            return isShowAd(adProxy, param);
        } else {
            return false;
        }
    }

    /**
     * 按章节和阅读时长判断页面广告是否显示
     */
    public static boolean isShowPageAd(AdProxy uProxy, String positionId, int readChapterCount, long readTime) {
        // The number of chapters read is sent under the chapter_index key, alongside position_id
        // and read_time.
        Bundle param = new Bundle();
        param.putString("position_id", positionId);
        param.putInt("chapter_index", readChapterCount);
        param.putLong("read_time", readTime);
        return isShowAd(uProxy, param);
    }

    /**
     * 判断阅读页面上半部分广告是否显示
     */
    public static boolean isShowReadPageAd(Bundle res) {
        // Reads the reply returned by isShowReadPageAd(IAdView, Bundle). That method returns null
        // when it cannot ask the view, and null here gives false.
        if (res == null) {
            return false;
        }
        return res.getBoolean("param_is_show_ad", false);
    }

    /**
     * 是否为视屏广告
     */
    public static boolean isVideoAd(IAdView adView, int itemId) {
        // itemId is the value obtained from getJNIAdItemId, sent back under the same key.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_is_video_ad");
            bundle.putInt("param_jni_ad_item_id", itemId);
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                return res.getBoolean("param_is_video_ad");
            }
        }
        return false;
    }

    public static void jNIAdItemDestroy(IAdView adView, Bundle bundle) {
        if (adView != null) {
            if (null == bundle) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "command_jni_ad_item_destroy");
            adView.transact(bundle, null);
        }
    }

    /**
     * 设置阅读页参数并加载广告
     *
     * @param chapter       当前page得chapter,书签所在的章节
     * @param page          当前书签所在页面
     * @param isLastPage    当前页面是否为当前章节的最后一页
     * @param isNext        是否为往下一页翻动
     */
    public static void loadAd(IAdView adView, int chapter, int page, boolean isLastPage, boolean isNext, String bookId, String bookName) {
        // Unlike most helpers, this does not use transact. The page fields are handed to the view
        // through setExtras before loadAd is invoked, so they are already in place when the load
        // starts.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("chapter_index", chapter);
            bundle.putInt("page_index", page);
            bundle.putBoolean("is_chapter_last_page", isLastPage);
            bundle.putBoolean("is_next_flip", isNext);
            bundle.putString("book_id", bookId);
            bundle.putString("book_name", bookName);
            adView.setExtras(bundle);
            adView.loadAd();
        }
    }

    /**
     * 强制加载广告
     */
    public static void loadAdForce(IAdView adView) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_load_ad_force");
            adView.transact(bundle, null);
        }
    }

    /**
     * 加载阅读页面上半部分广告
     */
    public static void loadReadPageAd(IAdView adView) {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * 在每次阅读器页面翻页时，通知插屏广告可能展示
     */
    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int cur_chapIndex, int cur_pageIndex, int old_chapIndex, int old_pageIndex) {
        // Delegates with pageCount 0, which then goes into param_page_count.
        noticeAdPageChanged(adView, isNext, cur_chapIndex, cur_pageIndex, old_chapIndex, old_pageIndex, 0);
    }

    /**
     * 在每次阅读器页面翻页时通知广告，附带是否为包书
     */
    public static void noticeAdPageChangedWithAssetStatus(IAdView adView, boolean isNext, int cur_chapIndex, int cur_pageIndex, int old_chapIndex, int old_pageIndex, boolean newIsAsset) {
        // Builds a fresh bundle that carries is_asset but no param_page_count, unlike the
        // noticeAdPageChanged overloads.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "notice_read_page_changed");
            bundle.putBoolean("param_is_next", isNext);
            bundle.putInt("param_new_chapter", cur_chapIndex);
            bundle.putInt("param_new_page", cur_pageIndex);
            bundle.putInt("param_old_chapter", old_chapIndex);
            bundle.putInt("param_old_page", old_pageIndex);
            bundle.putBoolean("is_asset", newIsAsset);
            adView.transact(bundle, null);
        }
    }

    /**
     * 在每次阅读器页面翻页时，通知插屏广告可能展示
     * 增加总页数
     */
    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int cur_chapIndex, int cur_pageIndex, int old_chapIndex, int old_pageIndex, int pageCount) {
        // Passes a null extra bundle, so the next overload creates an empty one.
        noticeAdPageChanged(adView, isNext, cur_chapIndex, cur_pageIndex, old_chapIndex, old_pageIndex, pageCount, null);
    }


    /**
     * 在每次阅读器页面翻页时，通知插屏广告可能展示
     * 可附带额外参数
     */
    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int cur_chapIndex, int cur_pageIndex, int old_chapIndex, int old_pageIndex, int pageCount, Bundle bundleEx) {
        if (adView != null) {
            // bundleEx is not copied. The command and page keys are written into the caller's
            // bundle and replace any same-named keys the caller set.
            if (null == bundleEx) {
                bundleEx = new Bundle();
            }
            bundleEx.putString("transact_command", "notice_read_page_changed");
            bundleEx.putBoolean("param_is_next", isNext);
            bundleEx.putInt("param_new_chapter", cur_chapIndex);
            bundleEx.putInt("param_new_page", cur_pageIndex);
            bundleEx.putInt("param_old_chapter", old_chapIndex);
            bundleEx.putInt("param_old_page", old_pageIndex);
            bundleEx.putInt("param_page_count", pageCount);
            adView.transact(bundleEx, null);
        }
    }

    /**
     * 判断广告是否应该显示或开始loadAd
     */
    public static boolean isShowAd(AdProxy proxy, Bundle param) {
        // There are three outcomes. A null proxy gives false. A request without position_id (null
        // param or an empty id) gives true without asking the proxy. Otherwise the proxy decides.
        // For example, isShowAd(proxy, "") gives true and isShowAd(null, "X") gives false.
        if (proxy == null) {
            return false;
        } else {
            if (param == null || TextUtils.isEmpty(param.getString("position_id"))) {
                return true;
            } else {
                return proxy.isShowAd(param);
            }
        }
    }

    /**
     * 判断广告是否应该显示或开始loadAd
     *
     * @return 是否显示广告
     */
    public static boolean isShowAd(IAdView adView, Bundle param) {
        // A non-null param is used as is, so the caller's bundle ends up holding transact_command
        // = is_show_ad. A null view or a null reply gives false.
        if (adView != null) {
            if (param == null) {
                param = new Bundle();
            }
            param.putString("transact_command", "is_show_ad");
            Bundle res = adView.transact(param, null);
            if (res != null) {
                return res.getBoolean("param_is_show_ad");
            }
        }
        return false;
    }

    /**
     * Maps true to 1 and false to 0, values that intToBoolean turns back into the same boolean.
     */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * 重置当前源的请求次数
     */
    public static void resetChangePageCount(IAdView adView, String sourceType) {
        // The source type travels under the position_id key.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_reset_change_page_count");
            bundle.putString("position_id", sourceType);
            adView.transact(bundle, null);
        }
    }

    /**
     * Only positive values give true. 0 and every negative value, including UNKNOWN_VALUE, give
     * false.
     */
    public static boolean intToBoolean(int i) {
        return i <= 0 ? false : true;
    }

    public static void onNetConnectivityChange(int type) {
        // A type of -1 is skipped. The proxy comes straight from the factory without getAdProxy's
        // fallback, so nothing is sent when the factory returns null.
        if (type != -1) {
            AdProxy uProxy = ProxyFactory.createProxy(AdProxy.class);
            if (uProxy != null) {
                Bundle param = new Bundle();
                param.putString("transact_command", "net_connectivity_change");
                param.putInt("net_type", type);
                uProxy.transact(param, null);
            }
        }
    }

    /**
     * 阅读页面隐藏时通知广告
     */
    public static void onPageHide(IAdView adView, Bundle bundle) {
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "on_page_hide");
            adView.transact(bundle, null);
        }
    }

    /**
     * 在阅读页面中切换主题时调用
     *
     * @param theme       主题文件夹名称
     * @param mRenderConf 阅读器界面渲染配置，颜色、背景等
     */
    public static void onThemeChangeAd(final IAdView adView, String theme, final RenderConfig mRenderConf, boolean isNightChange) {
        // Returns without a request when either the view or the render config is null.
        if (adView == null || mRenderConf == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "theme_change");
        bundle.putString("theme_name", theme);
        bundle.putInt("back_color", mRenderConf.getBgColor());
        bundle.putInt("fontColor", mRenderConf.getFontColor());
        bundle.putString("bg_img", mRenderConf.getBgImgPath());
        //是否使用背景图片,夜间切换时不使用
        bundle.putBoolean("user_bg_img", !isNightChange && mRenderConf.isUseBgImgPath2());
        // Read from the global config at call time, independent of the isNightChange argument.
        bundle.putBoolean("enableNight", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        adView.transact(bundle, null);
    }

    /**
     * 注册用户交互 View 和参数
     */
    public static void registerAdViewForInteraction(IAdView adView, Bundle bundle) {
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "register_view_for_interaction");
            adView.transact(bundle, null);
        }
    }

    /**
     * 开始请求策略
     */
    public static void requestTactic(AdProxy adProxy) {
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "request_tactic");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * baidu广告侧需要的信息
     */
    public static void setBDRequestParam(IAdView adView, TtsCallback param) {
        // A null param returns before the view is checked. Each field is copied as the string its
        // getter returns.
        if (param == null) {
            return;
        }
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "set_bd_request_param");
            bundle.putString("param_bd_param_sex", param.getSex());
            bundle.putString("param_bd_param_fav_book", param.getFavBook());
            bundle.putString("param_bd_param_fav_book_NAME", param.getFavBookName());
            bundle.putString("param_bd_param_page_title", param.getPageTitle());
            bundle.putString("param_bd_param_page_content_id", param.getPageContentId());
            bundle.putString("param_bd_param_page_content_category", param.getPageContentCategory());
            bundle.putString("param_bd_param_page_content_label", param.getPageContentLabel());
            adView.transact(bundle, null);
        }
    }

    /**
     * 文章最后一翻翻下一章是否加入推荐
     */
    public static void setChapterEndAddChapterRecBook(boolean isNextFlipOnChapterRecBook) {
        // Sets a single static flag for the whole process, read back by
        // isChapterEndAddChapterRecBook. It is not kept per view or per book.
        AdUtil.isNextFlipOnChapterRecBook = isNextFlipOnChapterRecBook;
    }

    /**
     * extendJson is forwarded as a raw string under chapter_end_rec_book_config, without being
     * parsed here.
     */
    public static void setChapterEndRecBookConfig(IAdView adView, String positionId, String extendJson) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_set_chapter_end_rec_book_config");
            bundle.putString("position_id", positionId);
            bundle.putString("chapter_end_rec_book_config", extendJson);
            adView.transact(bundle, null);
        }
    }

    /**
     * 设置是否强制传递事件
     */
    public static void setForceTransferEvent(IAdView adView, boolean isForceTransferEvent) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "set_force_transfer_event");
            bundle.putBoolean("param_transfer_event", isForceTransferEvent);
            adView.transact(bundle, null);
        }
    }

    /**
     * 通知广告生命周期
     */
    public static void setLifecycle(IAdView adView, String Lifecycle) {
        // Passes a null bundle, so setLifecycle creates a fresh one.
        setLifecycle(adView, null, Lifecycle);
    }

    /**
     * 设置无广告时长
     */
    public static void setNoAdTime(AdProxy adProxy, int seconds) {
        // Callers must pass a non-null adProxy, because it is dereferenced without a check, unlike
        // initAdRes and requestTactic.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_no_ad_time");
        bundle.putInt("no_ad_time", seconds);
        adProxy.transact(bundle, null);
    }

    public static void setPageResume(IAdView adView, boolean isResume) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "set_page_resume");
            bundle.putBoolean("param_is_resume", isResume);
            adView.transact(bundle, null);
        }
    }

    //设置已看广告的次数
    public static void setTodayCount(String mAdCountKeyName) {
        // Increments today's tally. getTodayCount reads 0 when the stored date is not today, so
        // the first call on a new day writes "<today>_1", and a call after "<today>_4" writes
        // "<today>_5".
        String tempCountDate;
        int todayCount = getTodayCount(mAdCountKeyName);
        tempCountDate = getTodayCountByCount(todayCount + 1);
        SPHelperTemp.getInstance().setString(mAdCountKeyName, tempCountDate);
    }

    /** Sets today's count of the key to count. */
    public static void setTodayCount(String mAdCountKeyName, int count) {
        // Overwrites the stored value whatever it was, and stamps it with today's date.
        SPHelperTemp.getInstance().setString(mAdCountKeyName, getTodayCountByCount(count));
    }

    /**
     * The callback goes to transact along with the command, so the view can reply through it.
     */
    public static void setVideoCallback(IAdView adView, Callback callback) {
        if (adView != null) {
            Bundle Bundle = new Bundle();
            Bundle.putString("transact_command", "set_video_callback");
            adView.transact(Bundle, callback);
        }
    }

    /**
     * Needs a current activity. The proxy is asked for the view of sourceType on that activity,
     * and the view is loaded. Any null along the way ends the call silently.
     */
    public static void showInterstitialAd(AdProxy adProxy, String sourceType) {
        if (adProxy == null) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        IAdView adView = adProxy.getAdView(activity, sourceType);
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Returns null when the factory gives no proxy. Otherwise it returns whatever the proxy
     * replies, which may also be null. The callback is passed through to transact.
     */
    public static Bundle showOpenOrInstallDialog(Callback callback) {
        Bundle res = null;
        AdProxy uProxy = ProxyFactory.createProxy(AdProxy.class);

        if (uProxy != null) {
            Bundle param = new Bundle();
            param.putString("transact_command", "show_open_install_dialog");
            res = uProxy.transact(param, callback);
        }
        return res;
    }

    /**
     * 阅读页面上半部分显示广告
     */
    public static void showReadPageAd(IAdView adView, Bundle bundle) {
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "show_ad");
            adView.transact(bundle, null);
        }
    }

    /**
     * Rethrows e only when it is an ActivityNotFoundException and some stack frame's class name
     * contains "com.umeng". Every other throwable, and any throwable whose stack Util.isEmpty
     * reports empty, is swallowed by returning normally.
     */
    public static void throwActivityNotFoundExceptionOnUM(Throwable e) throws Throwable {
        StackTraceElement[] stack = e.getStackTrace();
        boolean isContains_UM = false;
        if (!Util.isEmpty(stack)) {
            if (e instanceof ActivityNotFoundException) {
                int index = 0;
                for (int size = stack.length; index < size; index++) {
                    if (stack[index].getClassName().contains("com.umeng")) {
                        isContains_UM = true;
                        break;
                    }
                }
            }
        }
        if (isContains_UM) {
            throw e;
        }
    }

    /**
     * 判断插屏广告是否应该显示或开始loadAd
     *
     * @return 是否显示广告
     */
    public static boolean isShowInterstitialAd() {
        // There is no getAdProxy fallback. A missing proxy, a null reply or an absent key all give
        // false. The command and the reply key share the name "Interstitial_SHOW".
        AdProxy mProxy = ProxyFactory.createProxy(AdProxy.class);
        if (mProxy == null) {
            return false;
        }
        Bundle param = new Bundle();
        param.putString("transact_command", "Interstitial_SHOW");
        Bundle Out = mProxy.transact(param, null);
        return Out != null && Out.getBoolean("Interstitial_SHOW", false);
    }

    /**
     * 判断阅读页面上半部分是否需要广告
     */
    public static Bundle isShowReadPageAd(IAdView adView, Bundle bundle) {
        // Returns the raw reply, or null when the view or reply is null. Pass the result to
        // isShowReadPageAd(Bundle) to read the flag.
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "is_show_ad");
            Bundle res = adView.transact(bundle, null);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    /**
     * A non-null bundle is not copied and receives both keys. "Lifecycle" is used as the command
     * name and as the key that carries the value.
     */
    public static void setLifecycle(IAdView adView, Bundle bundle, String Lifecycle) {
        if (adView != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("transact_command", "Lifecycle");
            bundle.putString("Lifecycle", Lifecycle);
            adView.transact(bundle, null);
        }
    }

    /**
     * 第三方广告SDK是否可以初始化，由广告插件按平台配置决定
     */
    public static boolean canInitAdSdk(String platform) {
        // An empty platform gives false with no request. getAdProxy always supplies a proxy, so
        // only a null reply or a missing key can make a non-empty platform give false.
        if (TextUtils.isEmpty(platform)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_can_init_ad_sdk");
        bundle.putString("param_ad_platform", platform);
        Bundle res = getAdProxy().transact(bundle, null);
        return res != null && res.getBoolean("param_can_init_ad_sdk", false);
    }

    /**
     * 弹屏广告是否展示：会员或免广告特权下不展示
     */
    public static boolean isShowScreenPopAd(AdProxy adProxy, Bundle param) {
        // isPreventAd is checked first, so membership or remaining no-ad time stops the ad before
        // the proxy is asked. After that, both adProxy and param must be non-null for the answer
        // to be true.
        if (isPreventAd()) {
            return false;
        }
        return isShowInterstitialAd(adProxy, param);
    }

    /**
     * 展示弹屏广告
     */
    public static void showScreenPopAd(AdProxy adProxy, String positionId) {
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_show_screen_pop_ad");
            bundle.putString("position_id", positionId);
            adProxy.transact(bundle, null);
        }
    }

    /**
     * 用户相关的sp key：用户名 + "_" + key
     */
    public static String buildUserNamePreKey(String key) {
        // For example, user name "abc" and key "k" give "abc_k". A null user name becomes the text
        // "null" through string concatenation.
        return Account.getInstance().getUserName() + "_" + key;
    }

    /**
     * 广告墙单次奖励值，bundle为空时为0
     */
    public static int getAdWallRewardCount(Bundle bundle) {
        // The reward count is 0 both when there is no bundle and when the key is absent.
        if (bundle == null) {
            return 0;
        }
        return bundle.getInt("param_ad_wall_reward_count", 0);
    }

    /**
     * 广告墙按钮文案：优先用广告墙返回的文案，否则按奖励规则拼出（规则"0"为时长，其他为次数）
     */
    public static String getAdWallText(String positionId, Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        // For example, an empty text with count 30 and rules "0" gives "逛一逛最高领30分钟". Any other
        // rules value, including a missing one, gives "逛一逛最高领30次".
        String text = bundle.getString("param_ad_wall_reward_text", "");
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        int count = getAdWallRewardCount(bundle);
        String unit = "0".equals(bundle.getString("param_ad_wall_gain_reward_rules", "")) ? "分钟" : "次";
        return "逛一逛最高领" + count + unit;
    }

    /**
     * 询问广告墙是否展示。callback 总会收到一次回复，键 COMMAND_AD_WALL_IS_SHOW 表示是否展示
     */
    public static void judgeShowAdWall(String positionId, Callback callback) {
        // The cast selects the private String overload, because a bare null would match both the
        // LockInfo and the String parameter.
        judgeShowAdWall(positionId, (String) null, callback);
    }

    public static void judgeShowAdWall(String positionId, LockInfo lockInfo, Callback callback) {
        String config = null;
        // Position "GGQGOLDUNLOCK" takes the gold-unlock config and every other position takes
        // jsonAdWallConfig. A null lockInfo sends no config at all.
        if (lockInfo != null) {
            config = "GGQGOLDUNLOCK".equals(positionId) ? lockInfo.jsonLockGoldAdWallConfig : lockInfo.jsonAdWallConfig;
        }
        judgeShowAdWall(positionId, config, callback);
    }

    private static void judgeShowAdWall(String positionId, String adWallConfig, Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_ad_wall_is_show");
        bundle.putString("position_id", positionId);
        // The config key is added only for a non-empty config, so an empty one is sent the same
        // way as none.
        if (!TextUtils.isEmpty(adWallConfig)) {
            bundle.putString("param_ad_wall_config", adWallConfig);
        }
        Bundle res = getAdProxy().transact(bundle, null);
        // A null reply is replaced by an empty bundle, and a missing COMMAND_AD_WALL_IS_SHOW is
        // set to false. The callback therefore always finds the key, and it is invoked here on the
        // calling thread once transact returns.
        if (res == null) {
            res = new Bundle();
        }
        if (!res.containsKey("COMMAND_AD_WALL_IS_SHOW")) {
            res.putBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        }
        if (callback != null) {
            callback.onReply(res);
        }
    }

    /**
     * 打开广告墙，奖励结果经 callback 返回
     */
    public static void startAdWall(String positionId, Bundle param, Callback callback) {
        // param is copied, so the caller's bundle is left unchanged. The positionId argument
        // overrides any position_id in param. The reward result comes back through the callback
        // passed to transact.
        Bundle bundle = param == null ? new Bundle() : new Bundle(param);
        bundle.putString("transact_command", "command_start_ad_wall");
        bundle.putString("position_id", positionId);
        getAdProxy().transact(bundle, callback);
    }

    /**
     * 时长格式 HH:mm:ss
     */
    public static String getTimeFormat(long millis) {
        // Negative input is clamped to 0, giving "00:00:00". For example, 3,725,000 ms is 3725 s,
        // which gives 01:02:05. Hours are not wrapped, so 100 hours print as "100".
        long seconds = Math.max(0, millis) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 时长格式，不足一小时省去小时：mm:ss，否则 HH:mm:ss
     */
    public static String getTimeFormatNoZero(long millis) {
        // For example, 125,000 ms gives "02:05", and 3,600,000 ms reaches the hour branch and
        // gives "01:00:00".
        long seconds = Math.max(0, millis) / 1000;
        if (seconds < 3600) {
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        }
        return getTimeFormat(millis);
    }

    /**
     * 新用户7日内免广告实验组：实验值为 new 且安装不足7天
     */
    public static boolean needForbiddenAdInSevenDays() {
        if (!ABTestUtil.NEW_VALUE.equals(ABTestUtil.getAbValue(ABTestUtil.KEY_SEVEN_DAYS_AD))) {
            return false;
        }
        // Install time as WelcomeActivity stores it (ColdStartHelper.installTimeKey).
        long installTime = SPHelper.getInstance().getLong("open_cold_rec_book_time_install_time", 0);
        // The window is 7 × 86,400,000 = 604,800,000 ms. A missing install time reads as 0 and
        // gives false.
        return installTime > 0 && System.currentTimeMillis() - installTime < 7L * 24 * 60 * 60 * 1000;
    }

    /**
     * 激励视频是否为穿山甲电商类型（按钮文案不同）
     */
    public static boolean isCSJEcommerce() {
        // A null reply or a missing key gives false.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_is_csj_ecommerce");
        Bundle res = getAdProxy().transact(bundle, null);
        return res != null && res.getBoolean("param_is_csj_ecommerce", false);
    }

    /**
     * 保存免广告时长（毫秒）：全部广告与插页广告各一份，倒计时取两者的较大值
     */
    public static void updateNoAdTime(boolean consumeByRead, long noAdTimeAll, long noAdTimePage) {
        // Negative durations are stored as 0. For example, updateNoAdTime(true, -5, 60000) stores
        // 0 and 60000.
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setBoolean("param_exempt_ad_read_time_consume_by_read", consumeByRead);
        sp.setLong("param_no_ad_time_all", Math.max(0, noAdTimeAll));
        sp.setLong("param_no_ad_time_page", Math.max(0, noAdTimePage));
    }

    /**
     * 读取免广告时长，键同 updateNoAdTime，另有 param_no_ad_time_mix
     */
    public static Bundle getNoAdTimeInfo() {
        // Missing keys read as 0. param_no_ad_time_mix is the larger of the two, so all = 0 and
        // page = 60000 give mix = 60000.
        SPHelperTemp sp = SPHelperTemp.getInstance();
        long all = sp.getLong("param_no_ad_time_all", 0);
        long page = sp.getLong("param_no_ad_time_page", 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_exempt_ad_read_time_consume_by_read", sp.getBoolean("param_exempt_ad_read_time_consume_by_read", false));
        bundle.putLong("param_no_ad_time_all", all);
        bundle.putLong("param_no_ad_time_page", page);
        bundle.putLong("param_no_ad_time_mix", Math.max(all, page));
        return bundle;
    }

    /**
     * 记录今天的事件值，形如 "<日期>_<值>"，与 getTodayCountByCount 同一日期格式
     */
    public static void setTodayEvent(String spKey, Object value) {
        // Uses the same date prefix as getTodayCountByCount, so getCountByTodayCount can parse the
        // stored value when it is an integer. The value is turned into text by concatenation, so
        // null becomes "null".
        SPHelperTemp.getInstance().setString(spKey, DateFormat.getDateInstance().format(new Date()) + "_" + value);
    }

    /**
     * 通知广告插件：免广告奖励已到账，不再弹提示窗
     */
    public static void sendNoPopTipWindowMsg() {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_no_pop_tip_window");
        getAdProxy().transact(bundle, null);
    }

    /**
     * 延迟拉取广告策略
     */
    public static void sendDelayFetchTactic(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_delay_fetch_tactic");
        bundle.putString("param_fetch_tactic_from", from);
        getAdProxy().transact(bundle, null);
    }

    /**
     * 会员、免广告特权或剩余免广告时长时不出广告
     */
    public static boolean isPreventAd() {
        // Membership is checked first. Otherwise only the stored all-ads duration counts: a
        // positive page-only duration does not prevent ads here.
        if (PrivilegeManager.getInstance().isVipActive(false)) {
            return true;
        }
        return getNoAdTimeInfo().getLong("param_no_ad_time_all", 0) > 0;
    }
}
