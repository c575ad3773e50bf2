/*
 * Builds, for each chapter, the footer items that the layout engine places at a chapter's end, and
 * passes ad data, text, views and layout requests on to a ChapterAdManager keyed by the book id.
 * loadChapterFooterAdItem runs four builders in a fixed order: chapter comment, author reward,
 * task entries, then the A/B insert. Each builder may append items to one shared list, and that
 * list comes back as an array, or as null when it is empty. The fragment and layout core come in
 * through setters and are dropped by release; the ad manager is made on first need and then
 * reused. A daily exposure counter for the summer task and a seven-day check on the chapter cache
 * directory are kept in preferences.
 */
package com.torbedor.iReader.read.util;

import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.CashPackManager;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import chapterad.AdData;
import chapterad.ChapterAdManager;

import app.readtask.GoldReadingAdItem;
import app.readtask.ReadGoldTaskAdItem;
import aditem.RedEnvelopeAdItem;
import readtask.ThirtyDayChapterEndAdItem;
import app.readtask.ThirtyTaskAdItem;

import taskreward.ReadingTaskReward;

/**
 * Most methods read the fragment's book, so setBookBrowserFragment should run before the engine
 * asks for footers. isFineBook and loadChapterFooterAdItem dereference the fragment without a null
 * check.
 */
public class ChapterFooterAdLoader implements JNIChapterPatchLoadCallback {
    /**
     * File-count threshold for the chapter cache directory. Files are deleted only when the count
     * is strictly above 15000, so exactly 15000 files are left in place.
     */
    private static final int MAX_CHAP_FILE_COUNT = 15000;
    private BookBrowserFragment bookBrowserFragment;
    private LayoutCore layoutCore;
    /**
     * Created lazily with the book id as a string and never replaced afterwards, so it stays keyed
     * to the book that was loaded when it was first needed.
     */
    private ChapterAdManager chapterAdManager;
    /**
     * Keyed by Integer; in this class it is only emptied, by clearViewCache and by release.
     */
    private final ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<>();

    /**
     * The first call needs a fragment whose mBook and mBookProperty are non-null, or it throws
     * NullPointerException.
     */
    private void initChapterAdManager() {
        if (chapterAdManager == null) {
            chapterAdManager = new ChapterAdManager(String.valueOf(bookBrowserFragment.mBook.mBookProperty.getBookId()));
        }
    }

    /**
     * Returns 0 when the fragment, book or property is missing; updateAdLayout and checkAdAllowed
     * take 0 to mean there is no usable book.
     */
    private int getBookId() {
        if (bookBrowserFragment != null) {
            BookModel book = bookBrowserFragment.mBook;
            Book_Property property = book != null ? book.mBookProperty : null;
            if (property != null) {
                return property.getBookId();
            }
        }
        return 0;
    }

    /**
     * Unlike getBookId, only the property is null-checked; a null property gives false.
     */
    private boolean isFineBook() {
        BookModel book = bookBrowserFragment.mBook;
        Book_Property property = book.mBookProperty;
        return (property != null && property.isFineBookNotFromEbk);
    }

    /**
     * 判断是否当前是一页的最后一个章节page
     *
     * @param chapterIndex 章节索引
     * @return 是否为一页的最后一个章节page
     */
    private boolean isLastChapterOfPage(int chapterIndex) {
        // chapterIndex is matched against the last 0-based index of whichever count is larger, the
        // chapter count or the getFontSizeLevel value. With 20 chapters and 25, only 24 matches;
        // with 20 and 10, only 19 matches.
        int pageChapterEndIndexOfCatalog = bookBrowserFragment.mBook.getChapterCount();
        int pageEndChapterBeforeBuyAreaCatalogIndex = bookBrowserFragment.getFontSizeLevel();
        if (pageEndChapterBeforeBuyAreaCatalogIndex > pageChapterEndIndexOfCatalog) {
            return chapterIndex == pageEndChapterBeforeBuyAreaCatalogIndex - 1;
        }
        return chapterIndex == pageChapterEndIndexOfCatalog - 1;
    }

    /**
     * 作者打赏
     */
    private void addAuthorRewardAd(int chapterIndex, ArrayList<JNIAdItem> list) {
        // The guards run in order: vertical layout, a missing fragment, the reward feature
        // switched off, a non-positive height, then an active page effect. Any of them leaves the
        // list unchanged.
        if (VerticalLayoutHelper.isVertical()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "竖排版，不支持章尾任务：作者打赏");
            }
            return;
        }
        if (bookBrowserFragment == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持作者打赏");
            }
            return;
        }
        if (!bookBrowserFragment.isAuthorRewardEnabled()) {
            return;
        }
        // The getPageIndex value becomes the item's pixel height. At zero or below,
        // showGiftRewards is called instead and no item is added.
        int height = bookBrowserFragment.getPageIndex();
        if (height <= 0) {// 打赏入口高度必须大于0才能注入阅读页中
            bookBrowserFragment.showGiftRewards();
            LOG.D("chapter_footer", "作者打赏控件高度计算为0，不支持作者打赏");
            return;
        }
        if (bookBrowserFragment.isPageEffectActive()) {
            LOG.D("chapter_footer", "当前翻页模式等不支持作者感谢入口， mIsAutoScrolling："
                    + (layoutCore != null && layoutCore.mIsAutoScrolling) + " 是否是滑动翻页："
                    + (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3));
            return;
        }
        JNIAdItem item = new JNIAdItem();
        item.adId = 1038;
        // The rect spans the full display width; adForbidSelfPage stays false here.
        item.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), height);
        item.adForbidSelfPage = false;
        list.add(item);
        LOG.D("chapter_footer", "注入：作者感言入口,height:" + height);
    }

    /**
     * 章尾评论
     */
    private void addChapterCommentAd(int chapterIndex, ArrayList<JNIAdItem> list) {
        if (bookBrowserFragment == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持章尾评论");
            }
            return;
        }
        // A valid book id is required because the manager is keyed by it.
        if (!bookBrowserFragment.hasValidBook()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "本地书，bookID无效，不支持章尾评论");
            }
            return;
        }
        if (VerticalLayoutHelper.isVertical()) {
            return;
        }
        initChapterAdManager();
        // Both chapter numbers passed here are 1-based: chapterIndex 4 with current index 2 sends
        // 5 and 3. A null result adds nothing; the lifecycle object can go in the list because it
        // is a JNIAdItem subtype.
        JNIAdItemLifeCycle itemLifeCycle = chapterAdManager.getCommentAdCycle(chapterIndex + 1, getCurrentChapterIndex() + 1, bookBrowserFragment.hasClickedAddToShelf());
        if (itemLifeCycle != null) {
            list.add(itemLifeCycle);
        }
    }

    /**
     * 插章广告：书末不展示
     */
    private void addAbTestAd(int chapterIndex, ArrayList<JNIAdItem> list) {
        // All five conditions must hold. Short-circuiting means isLastChapterOfPage is only
        // evaluated when tasks are not blocked and rush updating is on. The item's height is the
        // fragment's content height.
        if (!bookBrowserFragment.isTaskBlocked() && ABTestUtil.RushUpdateConfig.isRushUpdatingEnabled()
                && isLastChapterOfPage(chapterIndex) && bookBrowserFragment.isNotAtBookEnd() && ABTestUtil.isGroupEligible()) {
            JNIAdItem item = new JNIAdItem();
            item.adId = 1018;
            item.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), bookBrowserFragment.getContentHeight());
            item.adForbidSelfPage = false;
            list.add(item);
        }
    }

    /**
     * 章尾各种入口，按优先级注入：拉活-回流任务>时长挑战赛>30日任务>暑期活动>阅读时长任务>章尾banner>（章尾直接提现>章尾金币红包）>章尾特权
     */
    private void addTaskAds(int chapterIndex, ArrayList<JNIAdItem> list) {
        // Adds at most one item. Every branch that adds returns at once, so lower-priority entries
        // are skipped, and the last branch is the only one without a return. The summer cap, the
        // red-envelope checks and the blocked check can each send control on past a branch.
        if (PluginRely.isDebuggable()) {
            LOG.D("chapter_footer", "尝试在同一个位置，根据优先级注入：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
        }
        if (VerticalLayoutHelper.isVertical()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "竖排版，不支持章尾任务：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
            }
            return;
        }

        if (bookBrowserFragment == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持章尾任务：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
            }
            return;
        }

        // 拉活-回流任务
        LOG.D("chapter_footer", "chapterIndex: " + chapterIndex);
        // The first query passes -1L as the read duration. If that task exists but tasks are
        // blocked, control moves on to the time-challenge check.
        ThirtyTaskData chapterEndTask = ReadTaskManager.getInstance().getChapterEndTask(-1L);
        if (chapterEndTask != null && !chapterEndTask.isInvalid()) {
            if (!bookBrowserFragment.isTaskBlocked()) {
                list.add(new ThirtyTaskAdItem(chapterEndTask));
                LOG.D("chapter_footer", "注入：拉活-回流任务");
                return;
            }
        } else {
            LOG.D("chapter_footer", "注入：拉活-回流任务失败，此时还没有数据");
        }

        // 时长挑战赛入口
        if (bookBrowserFragment.shouldShowTimeChallengeEntry()) {
            JNIAdItem item = new JNIAdItem();
            item.adId = 1034;
            // The width is the display width minus 40dp and the height is a fixed 88dp. It is the
            // only item built here with adForbidSelfPage set to true.
            item.adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
            item.adForbidSelfPage = true;
            list.add(item);
            LOG.D("chapter_footer", "注入：时长挑战赛入口");
            return;
        }
        // From here down, every entry needs tasks to be unblocked.
        if (bookBrowserFragment.isTaskBlocked()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "noSupportPatchPageAd，不支持章尾任务：30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
            }
            return;
        }

        // 30日任务
        long readDuration = bookBrowserFragment.getReadDuration();
        // The second query passes the real read duration, and any non-null result is added without
        // an invalid check.
        ThirtyTaskData data_after_invoking_record_read_time = ReadTaskManager.getInstance().getChapterEndTask(readDuration);
        if (data_after_invoking_record_read_time != null) {
            list.add(new ThirtyDayChapterEndAdItem(data_after_invoking_record_read_time));
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "注入：30日任务章尾");
            }
            return;
        }

        // 暑期活动
        boolean isShowSummer;
        ReadGoldTask summer_task = ReadTaskManager.getInstance().getTask("key_summer_task");
        if (summer_task != null) {
            // This only reads the daily count; the count grows through recordSummerTaskExposure,
            // which this path does not call. When the cap is reached, control goes on to the
            // reading-time task.
            isShowSummer = !isSummerTaskLimitReached();
            if (isShowSummer) {
                list.add(new ReadGoldTaskAdItem(summer_task));
                if (PluginRely.isDebuggable()) {
                    LOG.D("chapter_footer", "注入：暑期活动");
                }
                return;
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("chapter_footer", "暑期活动,今日曝光次数达到最大限制 10 次，不显示");
                }
            }
        }

        // 章尾阅读时长任务
        ReadingTaskReward task = findReadingTaskReward(bookBrowserFragment.getReadDuration(), false);
        if (task != null) {
            list.add(new GoldReadingAdItem(getBookId(), task));
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "注入：章尾阅读时长任务-->有已经完成的阅读时长任务：" + task.toString()
                        + "--chapterIndex：" + chapterIndex + "---getCurrChapIndex()：" + getCurrentChapterIndex());
            }
            return;
        }

        // 阅读页章尾banner
        boolean isShowAd = bookBrowserFragment.shouldShowReadPageAd(chapterIndex);
        if (PluginRely.isDebuggable()) {
            LOG.I("chapter_footer", "阅读页章尾banner isShowAd:" + isShowAd + ", chapterIndex:" + (chapterIndex + 1));
        }
        if (isShowAd) {
            JNIAdItem item = new JNIAdItem();
            item.adId = 1039;
            // The banner is 40dp narrower than the display, and its height comes from
            // getTopAdHeight.
            item.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), bookBrowserFragment.getTopAdHeight());
            list.add(item);
            if (PluginRely.isDebuggable()) {
                LOG.I("chapter_footer", "注入：阅读页章尾banner");
            }
            return;
        }

        // 章尾红包
        if (AdUtil.isPreventAd()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "会员或者免广告特权，不展示章尾红包");
            }
        } else {
            // 新用户7日内免广告实验组不展示章尾红包
            if (AdUtil.needForbiddenAdInSevenDays()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("chapter_footer", "新用户7日内去阅读任务插页内容实验，不展示章尾红包");
                }
            } else {
                RedEnvelopesTask redEnvelopesTask = bookBrowserFragment.getRedEnvelopeTask(chapterIndex);
                // When the exposure limit is reached, or the task is null, nothing is added and
                // control continues to the privilege entry.
                if (CashPackManager.isExposureLimitReached(redEnvelopesTask)) {
                    if (PluginRely.isDebuggable()) {
                        int exposureCount = CashPackManager.getExposureCount(redEnvelopesTask);
                        if (PluginRely.isDebuggable()) {
                            LOG.D("chapter_footer", "当前任务或者其他任务曝光达到最大次数，不展示章尾红包，当前任务曝光次数:"
                                    + exposureCount + ",当前任务：" + redEnvelopesTask);
                        }
                    }
                } else if (redEnvelopesTask != null) {
                    reportEvent("RedEnvelopesTask", "向引擎添加了章尾红包配置");
                    list.add(new RedEnvelopeAdItem(redEnvelopesTask, getBookId()));
                    if (PluginRely.isDebuggable()) {
                        LOG.D("chapter_footer", "注入：章尾直接提现>>章尾金币红包");
                    }
                    return;
                }
            }
        }

        // 章尾特权（优先级最低）
        isShowAd = bookBrowserFragment.isShowReadPageAd();
        if (PluginRely.isDebuggable()) {
            LOG.I("chapter_footer", "isShowAd:" + isShowAd + ", chapterIndex:" + (chapterIndex + 1));
        }
        if (isShowAd) {
            JNIAdItem item = new JNIAdItem();
            item.adId = 1017;
            item.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), bookBrowserFragment.getBottomAdHeight());
            list.add(item);
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "注入：章尾兑换奖励 - 特权");
            }
        }
    }

    /**
     * 清空View缓存
     */
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * 每7天检查一次章节缓存目录，文件过多时清理
     */
    public void cleanExpiredChapDir() {
        long mPreviousTime = SPHelper.getInstance().getLong("chap_dir_checked_time", 0);
        long mCurrentTime = System.currentTimeMillis();
        // The interval is 604,800,000 ms. A stored value of 0 makes the first call always run the
        // check. If the clock moves backwards, the difference is negative and no check runs until
        // seven days have passed again.
        if (mCurrentTime - mPreviousTime > 7 * 24 * 60 * 60 * 1000L) {
            // The timestamp is saved before the scan, so the next check waits a full week whatever
            // the count turns out to be.
            SPHelper.getInstance().setLong("chap_dir_checked_time", mCurrentTime);
            int count = ScanTool.getFileCountInDir(PATH.getChapDir());
            if (count > MAX_CHAP_FILE_COUNT) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    /**
     * Returns 0 until the manager has been created by bindAdData, updateAdLayout or the comment
     * builder.
     */
    public int getChapterAdCount(int chapterIndex) {
        if (chapterAdManager != null) {
            return chapterAdManager.getAdCount(chapterIndex);
        }
        return 0;
    }

    /**
     * Returns null without a manager or fragment; otherwise the fragment's activity is passed on
     * as the view's context.
     */
    public AdView getAdView(int chapterIndex) {
        if (chapterAdManager != null && bookBrowserFragment != null) {
            return chapterAdManager.createAdView(chapterIndex, bookBrowserFragment.getActivity());
        }
        return null;
    }

    /**
     * @return 当前章节索引
     */
    public int getCurrentChapterIndex() {
        // Returns 0 when no layout core is set, which includes after release.
        if (null == layoutCore) {
            return 0;
        }
        int chapIndexCur = layoutCore.getChapIndexCur();
        if (layoutCore.getBookInfo() != null) {
            // For these two book types, the engine's chapter index is mapped to a catalog index,
            // and a negative mapping is clamped to 0.
            if (layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24) {
                chapIndexCur = layoutCore.getChapterCatalogIndex(chapIndexCur);
                if (chapIndexCur < 0) return 0;
            }
        }
        return chapIndexCur;
    }

    /**
     * @return 章尾阅读时长任务
     */
    public ReadingTaskReward findReadingTaskReward(long readTime, boolean setFlag) {
        ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("reading_task");
        if (readGoldTask == null || Util.isEmpty(readGoldTask.getConfigs())) {
            return null;
        }

        ConfigItem item = null;
        int totalCoin = 0;
        ConfigItem nextItem = null;
        for (ConfigItem configItem : readGoldTask.getConfigs()) {
            if (configItem.getNoAdTime() > 0) {
                continue;
            }
            if (configItem.getCoin2Cash() == 1) {
                continue;
            }
            if (configItem == null || configItem.isHasShow() || configItem.getStatus() == 1) {
                continue;
            }
            // The strict > means that reaching the time exactly counts as reached. Among the
            // configs not yet reached, the one with the smallest time wins, and a later equal one
            // replaces an earlier one.
            if (configItem.getStatus() != 2 && configItem.getTime() * 1000L > readTime) {
                if (nextItem == null) {
                    nextItem = configItem;
                } else if (configItem.getTime() <= nextItem.getTime()) {
                    nextItem = configItem;
                }
                continue;
            }

            // Passing true marks each reached config as shown, so later lookups skip it.
            if (setFlag) {
                configItem.setHasShow(true);
            }
            totalCoin += configItem.getCoin();
            if (item == null) {
                item = configItem;
            } else if (configItem.getTime() >= item.getTime()) {
                item = configItem;
            }
        }
        // null when nothing was reached or the summed coins are not positive.
        if (item == null || totalCoin <= 0) {
            return null;
        }
        ReadingTaskReward readingTaskReward = new ReadingTaskReward();
        readingTaskReward.totalCoin = totalCoin;
        readingTaskReward.time = item.getTime();
        readingTaskReward.nextCoin = nextItem == null ? 0 : nextItem.getCoin();
        readingTaskReward.nextTime = nextItem == null ? 0 : nextItem.getTime();
        return readingTaskReward;
    }

    /**
     * True only when the last exposure is on the same day as the server or phone time and the
     * count is at least 10. On another day this returns false without resetting the stored count.
     */
    public boolean isSummerTaskLimitReached() {
        // 暑期活动，每天最多展示 10 次，超过次数限制则不展示
        long sp_key_summer_task_time = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("chapter_footer", "暑期活动上次曝光时间：" + Util.getyyyy_MM_dd_HH_mm_ss(sp_key_summer_task_time));
        }
        if (DATE.isSameDayOfMillis(sp_key_summer_task_time, Util.getServerTimeOrPhoneTime())) {
            int sp_key_summer_task_count = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "暑期活动今天曝光次数：" + sp_key_summer_task_count);
            }
            return sp_key_summer_task_count >= 10;
        }
        return false;
    }

    /**
     * Skips when there is no valid book id or the book is a fine book. Layout and refresh both get
     * the current chapter as a 1-based index in both arguments.
     */
    public void updateAdLayout() {
        if (getBookId() == 0) {
            return;
        }
        if (isFineBook()) {
            return;
        }
        initChapterAdManager();
        chapterAdManager.layoutAd(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
        chapterAdManager.refreshAd(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);

    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int section) {
        // Always returns null.
        return null;
    }

    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapterIndex) {
        // Fine books also reject chapter 0. For example, index 0 gives null for a fine book, while
        // other books go on to build the list.
        if (isFineBook() ? chapterIndex < 1 : chapterIndex < 0) {
            return null;
        }

        // In TTS mode no footer is returned at all.
        if (bookBrowserFragment.isInTtsMode()) {// 不支持在TTS模式下展示
            return null;
        }

        ArrayList<JNIAdItem> list = new ArrayList<>();
        // The call order fixes the item order in the returned array.
        addChapterCommentAd(chapterIndex, list);
        addAuthorRewardAd(chapterIndex, list);
        addTaskAds(chapterIndex, list);
        addAbTestAd(chapterIndex, list);

        // 转数组
        int size = list.size();
        // An empty list gives null rather than an empty array.
        JNIAdItem[] result = null;
        if (size > 0) {
            result = new JNIAdItem[size];
            for (int i = 0; i < size; i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    /**
     * The only setter that creates the manager, so it needs a fragment with a loaded book.
     */
    public void bindAdData(int chapterIndex, AdData adData) {
        initChapterAdManager();
        if (chapterAdManager != null) {
            chapterAdManager.setAdData(chapterIndex, adData);
        }
    }

    /**
     * Does nothing until the manager exists; unlike bindAdData, it does not create one.
     */
    public void setAdText(int chapterIndex, String text) {
        if (chapterAdManager != null) {
            chapterAdManager.setAdText(chapterIndex, text);
        }
    }

    /**
     * Does nothing until the manager exists.
     */
    public void setAdEnabled(int chapterIndex, boolean enabled) {
        if (chapterAdManager != null) {
            chapterAdManager.setAdEnabled(chapterIndex, enabled);
        }
    }

    public void checkAdAllowed() {
        if (isFineBook()) {
            return;
        }
        if (getBookId() == 0) {
            return;
        }
    }

    public void recordSummerTaskExposure() {
        long sp_key_summer_task_time = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0);

        // The new time is written before the comparison, but the comparison uses the old value
        // that was read first. For example, if the last exposure was yesterday with count 10, the
        // count becomes 1.
        SPHelperTemp.getInstance().setLong("sp_key_summer_task_time", Util.getServerTimeOrPhoneTime());// 首先缓存更新时间
        if (DATE.isSameDayOfMillis(sp_key_summer_task_time, Util.getServerTimeOrPhoneTime())) {
            int count = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
            SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", (count + 1));
        } else {
            SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", 1);
        }

    }

    /**
     * Does nothing until the manager exists.
     */
    public void setAdView(int chapterIndex, AdView adView) {
        if (chapterAdManager != null) {
            chapterAdManager.setAdView(chapterIndex, adView);
        }
    }

    private void reportEvent(String event, String eventName) {
    }

    /**
     * Drops the fragment and layout core but keeps the ad manager. Afterwards getBookId and
     * getCurrentChapterIndex return 0.
     */
    public void release() {
        clearViewCache();
        bookBrowserFragment = null;
        layoutCore = null;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    public void setBookBrowserFragment(BookBrowserFragment bookBrowserFragment) {
        this.bookBrowserFragment = bookBrowserFragment;
    }


}
