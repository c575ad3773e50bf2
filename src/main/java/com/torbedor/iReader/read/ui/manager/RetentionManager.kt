/*
 * Chooses a retention state for one reading session from a per-user, per-book open count kept in
 * preferences, the read duration, and the config snapshot taken at construction. It also holds the
 * last results of a book-content fetch and a recommendation fetch. Each is replaced on success and
 * set to null on failure, and callers read them back through the getters and check them with
 * isValidBookRetention and hasEnoughRecords.
 */
package com.torbedor.iReader.read.ui.manager

import android.text.TextUtils
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.tools.LOG
import app.retention.RetentionContentFetcher
import app.retention.RetentionRecommendFetcher
import retentiondata.RetentionBook
import retentiondata.RetentionConfig
import retentiondata.RetentionRecommendResponse

/**
 * <p>阅读器留存挽回 管理者</p>
 */
class RetentionManager {

    companion object {

        const val TAG = "RetentionManager"

        private const val openBookKeyPrefix = "retention_open_book"
    }
    private var bookRetention: RetentionBook? = null

    private var retentionRecord: RetentionRecommendResponse? = null

    /**
     * Snapshot taken when this instance is built; hasConfig and resolveRetentionState only see
     * this value.
     */
    private var config: RetentionConfig? = RetentionConfigManager.getConfig()

    /**
     * Limits recordOpenBook to one increment per instance, so repeated calls in one session count
     * the book once.
     */
    private var openRecorded = false

    private var dismissed = false

    /**
     * Example: user name abc and book 42 give retention_open_book_abc_42, so counts stay separate
     * per account and per book.
     */
    private fun buildOpenBookKey(bookId: Int): String {
        return "${openBookKeyPrefix}_${getUserName()}_$bookId"
    }

    private fun getUserName(): String {
        return Account.getInstance().userName
    }

    private fun logDebug(msg: String) {
        LOG.D(TAG, msg)
    }

    fun markDismissed() {
        dismissed = true
    }

    // 记录打开本书，以ID为唯一标识，累计当前用户对本书的打开次数
    fun recordOpenBook(bookId: Int) {
        if (openRecorded) return
        openRecorded = true
        val openCount = getOpenBookCount(bookId) + 1
        SPHelperTemp.getInstance().setLong(buildOpenBookKey(bookId), openCount)
    }

    fun getOpenBookCount(bookId: Int): Long {
        val openCount: Long = SPHelperTemp.getInstance().getLong(buildOpenBookKey(bookId), 0)
        logDebug("查询开书次数，id:$bookId,已开书次数：$openCount")
        return openCount
    }

    /**
     * Returns null without a config. Example with shortReadSeconds 30, longReadSeconds 120 and
     * openCountLimit 3: openBookCount 1 with 45000 ms gives MediumRead, 20000 ms gives ShortRead,
     * and 120000 ms or an openBookCount of 3 gives NoRetention.
     */
    fun resolveRetentionState(readDuration: Long, openBookCount: Long): RetentionState? {
        logDebug("config:${this.config}, 用户阅读时长：$readDuration,本书阅读次数：$openBookCount")
        val config: RetentionConfig = this.config ?: return null
        val shortReadMills = config.shortReadSeconds * 1000L
        val longReadMills = config.longReadSeconds * 1000L
        if (openBookCount < config.openCountLimit) {
            return if (readDuration < shortReadMills) RetentionState.ShortRead
            else if (readDuration >= shortReadMills && readDuration < longReadMills) RetentionState.MediumRead
            else RetentionState.NoRetention
        } else {
            return RetentionState.NoRetention
        }
    }

    /**
     * A null result fails, and both title and content must be non-empty.
     */
    fun isValidBookRetention(result: RetentionBook?): Boolean {
        return result != null && !TextUtils.isEmpty(result.title)
                && !TextUtils.isEmpty(result.content)
    }

    // 请求书籍留存内容
    fun fetchBookRetention(bookId: String, type: String?) {
        // Each call builds a new fetcher, and the field holds the result from whichever callback
        // runs last.
        val bookRetentionFetcher: RetentionContentFetcher =
            RetentionContentFetcher(object : RetentionContentFetcher.Listener {
                override fun onSuccess(data: RetentionBook) {
                    bookRetention = data
                }

                override fun onFail() {
                    bookRetention = null
                }
            })
        // A null type is sent as an empty string.
        bookRetentionFetcher.fetch(bookId, type ?: "")
    }

    fun getBookRetention(): RetentionBook? {
        return bookRetention
    }

    // 拉取相关书籍
    fun fetchRetentionRecord(bookId: String, userLogin: Boolean) {
        val fetcher: RetentionRecommendFetcher =
            RetentionRecommendFetcher(object : RetentionRecommendFetcher.FetchListener {
                override fun onSuccess(books: RetentionRecommendResponse) {
                    retentionRecord = books
                }

                override fun onFail() {
                    retentionRecord = null
                }
            })

        fetcher.fetchRecommend(bookId, userLogin)
    }

    fun getRetentionRecord(): RetentionRecommendResponse? {
        return retentionRecord
    }

    /**
     * A null response or a null book list counts as size 0, so a needCount of 0 still returns
     * true.
     */
    fun hasEnoughRecords(result: RetentionRecommendResponse?, needCount: Int): Boolean {
        val listSize = result?.books?.size ?: 0
        return listSize >= needCount
    }

    fun hasConfig(): Boolean {
        return config != null
    }

    fun isDismissed(): Boolean {
        return dismissed
    }
}
