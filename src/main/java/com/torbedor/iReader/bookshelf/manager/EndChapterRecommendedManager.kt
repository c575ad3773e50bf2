/*
 * Decides whether a reader should show an end-of-chapter book recommendation, and records the data
 * that decision uses. Per-page reading durations and the chapters where a recommendation was shown
 * go into two databases through background tasks. Reader show events on the main thread pass
 * through tryShowRecommend, which checks the config, the daily quota flag, chapter eligibility and
 * an in-flight lock before asking the fetcher. The fetcher's listener stores a valid result and
 * releases the lock. canShowEndRecommend runs on a worker thread and adds a per-day count check
 * and a reading-speed ratio. setBookId and maxChapter should be set before these checks, because
 * both feed the chapter rules and the queries.
 */
package com.torbedor.iReader.bookshelf.manager

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import util.time.RecommendBookInfo2
import recommend.RecommendConfig
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.threadpool.TaskDispatcher
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fetcher.ChapterEndRecommendFetcher
import reading.BaseChapterInfo
import reading.ChapterInfo
import reading.ChapterRecommendDb
import reading.ReadingInfoDb
import reading.UserReadingInfo
import java.io.IOException

/**
 * 当前逻辑：
 * 1. 推荐配置内容包括：是否开启推荐、最大展示次数、阅读速度、配置最近页数、间隔章节、固定章节。
 * 2. 记录阅读记录，包括阅读的章节、阅读时间、阅读时长；记录章末推荐章节。
 * 3. 判断是否展示推荐，当前展示次数是否已达最大展示次数，当前章节是否符合条件，阅读速度是否符合配置
 */
class EndChapterRecommendedManager {
    private val readRecordStore: ReadingInfoDb = ReadingInfoDb.getInstance(IreaderApplication.getInstance())
    private val recommendRecordStore: ChapterRecommendDb = ChapterRecommendDb.getInstance(IreaderApplication.getInstance())
    /**
     * Stays 0 until setBookId is called. It is used by the fetch, the count and record queries,
     * and EndChapterReadContext.
     */
    private var bookId: Int = 0
    /**
     * Serves as the last chapter id for the fixed window. If it is left at 0, fixedStart is not
     * positive for any positive fixedChapter, so only the interval rule applies.
     */
    var maxChapter: Int = 0
    var currentRecommend: RecommendBookInfo2? = null
        private set
    private var lastRecommendChapter: Int = 0

    // 当日的推荐次数用完后，就不再从数据库读取推荐次数了
    @Volatile
    private var dailyQuotaAvailable: Boolean = true

    // 推荐获取器
    private val recommendFetcher = ChapterEndRecommendFetcher(object : ChapterEndRecommendFetcher.RecommendListener {
        // An invalid result keeps the previous currentRecommend but still clears the lock, so a
        // later chapter can trigger a new fetch.
        override fun onRecommend(recommendBean: RecommendBookInfo2) {
            if (recommendBean.isValid()) {
                currentRecommend = recommendBean
            }
            recommendShowing = false
        }

        // Only the lock is released here. lastRecommendChapter keeps the failed chapter, so that
        // chapter is not fetched again until reset().
        override fun onFail() {
            recommendShowing = false
        }

    })
    private var config: RecommendConfig? = null

    /**
     * 推荐展示中锁，主线程读写
     */
    private var recommendShowing = false

    /**
     * Old-record cleanup runs asynchronously. The config is read once here, so this instance never
     * sees later config changes.
     */
    init {
        // 初始化阶段清除过期的记录
        TaskDispatcher.execute {
            readRecordStore.deleteRecordsOlderThan(7)
            recommendRecordStore.deleteRecordsOlderThan(7)
        }
        config = AdConfigManager.getConfig()
    }

    /**
     * 记录该章节的阅读时间
     * @param chapterId 当前章节id
     * @param chapterMaxPage 当前章节的最大页数
     * @param readingDuration 阅读时长
     */
    @WorkerThread
    fun recordReadDuration(bookId: Int, chapterId: Int, chapterMaxPage: Int, readingDuration: Long) {
        // Without a user name nothing is recorded.
        val userId = userName2 ?: return
        if (chapterId < 0) {
            return
        }
        // 阅读时长（限制1分钟）
        if (readingDuration < 0 || readingDuration > 60 * 1000) {
            return
        }
        // The timestamp is taken inside the task, so it reflects when the insert runs rather than
        // when this method was called.
        TaskDispatcher.execute {
            val userReadingInfo = UserReadingInfo(userId, bookId, chapterId, chapterMaxPage, System.currentTimeMillis(), readingDuration)
            log("添加页面阅读时长：$userReadingInfo")
            readRecordStore.insertReadingProgress(userReadingInfo)
        }
    }

    /**
     * 记录章末推荐数据
     * @param bookId 书籍id
     * @param chapterId 当前章节id
     */
    @WorkerThread
    fun recordEndChapterRecommend(bookId: Int, chapterId: Int) {
        val userId = userName2 ?: return
        if (chapterId < 0) {
            return
        }
        // The insert happens off the calling thread. Its timestamp is what the later per-user,
        // per-book recommended-chapter queries receive alongside the current time.
        TaskDispatcher.execute {
            val chapterRecommendInfo = ChapterInfo(userId, bookId, chapterId, System.currentTimeMillis(), true)
            log("添加章末推荐：$chapterRecommendInfo")
            recommendRecordStore.insertChapterInfo(chapterRecommendInfo)
        }
    }

    @MainThread
    fun onReaderEvent(eventType: Int, chapterMaxPage: Int, currentChapterId: Int, readPercent: Int) {
        // Only show events lead anywhere, and other event types are ignored. chapterMaxPage and
        // readPercent are passed along, but tryShowRecommend does not use them.
        if (eventType == JNIEventCallback.EventType.EventTypeShow.value) {
            tryShowRecommend(chapterMaxPage, currentChapterId, readPercent)
        }
    }

    /**
     * 尝试展示推荐
     * @param chapterMaxPage 当前章节最大页数
     * @param currentChapterId 当前章节id
     * @param readPercent 当前阅读进度
     */
    @MainThread
    private fun tryShowRecommend(chapterMaxPage: Int, currentChapterId: Int, readPercent: Int) {
        if (config == null) {
            log("没有章尾推书配置")
            return
        }
        if (currentChapterId < 0) {
            log("章节id异常：$currentChapterId")
            return
        }

        // 检测当日展示次数是否已经用完
        if (!dailyQuotaAvailable) {
            log("当日展示次数已经用完")
            return
        }

        val currentConfig = config ?: return
        log("配置信息：$currentConfig")
        if (!currentConfig.isEnabled()) {
            log("未配置章尾推荐：${currentConfig.maxShowCount}")
            return
        }

        // 是否是推荐章节
        if (!isRecommendChapter(currentConfig, currentChapterId)) {
            return
        }

        // 推荐中、重复判断
        if (recommendShowing || lastRecommendChapter == currentChapterId) {
            return
        }
        recommendShowing = true
        lastRecommendChapter = currentChapterId
        recommendFetcher.fetch(bookId.toString(), currentChapterId.toString(), false)
    }

    /**
     * 是否可以展示章末推荐
     * @param currentChapterId 当前章节id
     * @return 是否可以展示章末推荐
     */
    @WorkerThread
    @Throws(IOException::class)
    fun canShowEndRecommend(currentChapterId: Int): Boolean {
        // 没有配置
        val currentConfig = config ?: return false
        log("配置信息：$currentConfig，当前章节：$currentChapterId,最大章节：$maxChapter")

        // 未启用
        if (!currentConfig.isEnabled()) {
            log("未配置章尾推荐：${currentConfig.maxShowCount}")
            return false
        }

        // 用户信息异常
        val userId = userName2 ?: return false

        // 检测当日是否已经展示了当前章
        if (recommendRecordStore.isChapterRecommended(EndChapterReadContext(userId, this, currentChapterId))) {
            log("当日已展示过当前章节，无脑展示")
            return true
        }

        // 检测当日展示次数是否已经用完
        if (!dailyQuotaAvailable) {
            log("当日展示次数已经用完")
            return false
        }

        // 检测当日展示次数是否已经用完
        val dailyShowCount = recommendRecordStore.countRecommendedChapters(userId, bookId, System.currentTimeMillis())
        log("书籍id:$bookId,配置最大展示次数：${currentConfig.maxShowCount},当日展示次数：$dailyShowCount")
        if (dailyShowCount >= currentConfig.maxShowCount) {
            dailyQuotaAvailable = false
            log("当日展示次数已经用完")
            return false
        }

        // 是否是推荐章节
        if (!isRecommendChapter(currentConfig, currentChapterId)) {
            log("不在配置章节中，当前章节：$currentChapterId，起始章节：${currentConfig.startChapter}，间隔：${currentConfig.interval}，固定章节：${currentConfig.fixedChapter}")
            return false
        }

        //阅读速度大于0
        if (currentConfig.readSpeed <= 0f) {
            log("配置异常：阅读速度为0")
            return false
        }
        // A negative recentPages is clamped to 0 and then rejected below.
        val recentPages = currentConfig.recentPages.coerceAtLeast(0)
        // 最近页数大于0
        if (recentPages == 0) {
            log("配置异常：最近0页")
            return false
        }

        //最近N页阅读时长
        val recentTimes = readRecordStore.getRecentRecords(userId, bookId, recentPages)

        //当日排除最近N页阅读时长
        val littleTimes = readRecordStore.getRecordsExcludingRecent(userId, bookId, System.currentTimeMillis(), recentPages)

        // 最近N页阅读记录为空 或者 当日排除最近N页阅读记录为空
        if (recentTimes.isEmpty() || littleTimes.isEmpty()) {
            log("阅读记录异常：配置最近${recentPages}页,结果：${recentTimes.size}；配置当日阅读减去最近${recentPages}页，结果：${littleTimes.size}")
            return false
        }
        //最近N页平均阅读时长 / 当日排除最近N页平均阅读时长
        val recentPagesAverage = recentTimes.averageDuration().toFloat()
        val littlePagesAverage = littleTimes.averageDuration().toFloat()
        // The ratio is the recent average divided by the baseline average. For example, 2000 ms
        // against 4000 ms gives 0.5, which passes with readSpeed 0.6, so showing requires the
        // recent pages to be read relatively fast. A zero baseline gives 0, which passes any
        // positive readSpeed.
        val average = if (littlePagesAverage > 0) {
            (recentPagesAverage / littlePagesAverage)
        } else {
            0f
        }
        log("阅读速度,配置阅读速度：${currentConfig.readSpeed}，当前平均速度$average。最近${recentPages}页平均值：$recentPagesAverage,当日减去最近${recentPages}页平均值：$littlePagesAverage")
        return currentConfig.readSpeed >= average
    }

    /**
     * 是否是推荐章节
     * @param config 配置信息
     * @param currentChapterId 当前章节id
     * @return 是否是推荐章节
     */
    private fun isRecommendChapter(config: RecommendConfig, currentChapterId: Int): Boolean {
        // The fixed window covers the last fixedChapter chapters but not the last one. For
        // example, maxChapter 100 and fixedChapter 5 give 96, so chapters 96 to 99 qualify. The
        // window is only checked when fixedChapter is positive.
        val fixedStart = maxChapter - config.fixedChapter + 1
        // The else branch also logs when fixedChapter is positive but fixedStart is not above 0.
        if (config.fixedChapter > 0 && fixedStart > 0) {
            if (currentChapterId >= fixedStart && currentChapterId != maxChapter) {
                log("在固定展示章节中，当前章节：$currentChapterId,固定展示章节：$fixedStart ~ $maxChapter")
                return true
            }
        } else {
            log("不是固定展示章节：${config.fixedChapter}")
        }

        // The interval rule is checked whenever the fixed window did not match, whether or not
        // that window was enabled.
        if (isIntervalChapter(config.startChapter, config.interval, currentChapterId)) {
            log("在展示间隔章节中，当前章节：$currentChapterId，起始章节：${config.startChapter},间隔：${config.interval}")
            return true
        }

        return false
    }

    private fun isIntervalChapter(startChapter: Int, interval: Int, currentChapterId: Int): Boolean {
        // For example, with startChapter 10 and interval 5, chapter 20 gives 10, which divides
        // evenly, so it matches. Chapter 7 gives -3 and is rejected by the non-negative check.
        val intervalStart = currentChapterId - startChapter
        return intervalStart % interval == 0 && intervalStart >= 0
    }

    /**
     * 平均阅读时长
     * @receiver List<UserReadingInfo> 阅读记录
     * @return Long 平均阅读时长
     */
    private fun List<UserReadingInfo>.averageDuration(): Long {
        // An empty list gives 0, which avoids division by zero.
        if (isEmpty()) {
            return 0L
        }
        var totalDuration = 0L
        for (info in this) {
            totalDuration += info.readingDuration
        }
        // Integer division truncates. For example, durations of 1000 and 1001 average to 1000.
        return totalDuration / size
    }

    /**
     * The name is read from Account on every access, so a change in sign-in is seen by the next
     * call.
     */
    private val userName2: String?
        get() = Account.getInstance().userName

    fun setBookId(bookId: Int) {
        this.bookId = bookId
    }

    /**
     * 清除当前的推荐
     */
    fun reset() {
        // The lock and the daily quota flag are left unchanged.
        currentRecommend = null
        lastRecommendChapter = 0
    }

    companion object {
        private const val TAG = "EndChapterRecommendedManager"
    }

    private fun log(string: String) {
        LOG.D(TAG, string)
    }

    /**
     * Adapts the current user, book and chapter to the BaseChapterInfo shape expected by
     * isChapterRecommended.
     */
    private class EndChapterReadContext(
        // 用户id
        override val userId: String,
        private val manager: EndChapterRecommendedManager,
        // 当前章节id
        override val chapterId: Int
    ) : BaseChapterInfo {
        // 时间
        override val date: Long
            get() = System.currentTimeMillis()

        /**
         * Reads through the manager each time, so it follows the latest setBookId value. date also
         * returns the current time on each read.
         */
        override val bookId: Int
            get() = manager.bookId
    }
}
