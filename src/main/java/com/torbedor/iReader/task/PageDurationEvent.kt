/*
 * Measures how long each reader page stays on screen and reports the times in batches to the
 * analytics service. dispatchEvent turns a visible signal into a PageVisitRecord with a start
 * time. An invisible signal stamps its end time, queues it in pageStack and passes its stay time
 * to the listener. reportStack flushes the queue when it reaches ten records, when the chapter
 * changes, and on pause and destroy, and each flush resets the counter that numbers the records.
 * bindLayout should come first so that layoutCore can supply progress, page index and ad state.
 */
package com.torbedor.iReader.task

import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.JsonHelper
import org.json.JSONObject

/**
 * 阅读页面时长上报
 */
class PageDurationEvent {

    companion object {
        private const val TAG = "PageDurationEvent"
        /**
         * reportStack runs once the queue holds this many records, and each call sends at most
         * this many.
         */
        private const val MAX_STACK_SIZE = 10     // 阅读页面数据集合大小限制，方便控制合并上报

        /**
         * These are the values dispatchEvent accepts; the records themselves use 1 for shown and 2
         * for hidden and queued.
         */
        const val STATE_VISIBLE = 0    // 页面可见
        const val STATE_INVISIBLE = 1  // 页面不可见
        const val STATE_REPORTED = 2   // 停留时长已上报
    }

    private var bookId = 0
    private var chapterId = 1       // 章节id
    private var layoutCore: LayoutCore? = null
    private val pageStack = mutableListOf<PageVisitRecord>()
    private var currentEntity: PageVisitRecord? = null  // 当前页面停留对象
    /**
     * Each record takes ++pageCounter as its sequence, so after a flush the next record is
     * numbered 1 again.
     */
    private var pageCounter = 0    // 在上报周期内累计阅读页数,作为上报key的标识，上报后重置为0
    private var statListener: EndChapterRecommendedManager? = null  // 用于记录时长

    @Retention(AnnotationRetention.SOURCE)
    annotation class PageState

    /**
     * 修复本页数据：本页状态为已展示、未回调隐藏时，补全本页数据并放入队列
     */
    private fun fixStaleVisibleEntity() {
        // A record still in state 1 was never closed by an invisible event, so it is closed here
        // before a flush and its time is not lost.
        if (currentEntity != null && currentEntity!!.getState() == 1) { // 页面可见没回调隐藏
            log("fixEntityAttributesOnPageInvisible，存在已展示，未回调隐藏的数据，尝试补全数据")
            pageInvisible()
        }
    }

    /**
     * 本页数据已上报且本页再次可见时，重新生成本页数据
     */
    private fun restoreReportedEntity() {
        // State 2 means the page's record was already closed and queued, so a fresh record for the
        // same page and chapter restarts timing; the chapter is unchanged, so no flush happens.
        if (currentEntity != null && currentEntity!!.getState() == 2) {
            log("fixEntityAttributesOnPageInvisible，存在本页数据已上报，本页再次可见，生成本页数据")
            pageVisible(currentEntity!!.getPageIndex(), currentEntity!!.getChapterId())
        }
    }

    /**
     * 当前页面不可见
     */
    private fun pageInvisible() {
        // The end time is stamped before queuing so that getStayTime covers the full visit; with
        // no current record only the size check runs.
        val current = System.currentTimeMillis()
        currentEntity?.run {
            this.setEndTime(current)
            this.setState(2) // 已隐藏，放入队列
            pageStack.add(this)
            statListener?.recordReadDuration(bookId, chapterId, this.getPageIndex(), getStayTime())
        }
        if (pageStack.size >= MAX_STACK_SIZE) {
            reportStack()
        }
        log("onPageInvisible 当前页不可见 stack.size: ${pageStack.size}")
    }

    /**
     * 当前页面可见，创建一个页面Entity
     */
    private fun pageVisible(index:Int,chapter:Int) {
        // The queue is flushed before chapterId changes, so the records already queued are sent
        // with the cid of the chapter they were read in; a chapter of 0 or less never triggers
        // this.
        if (chapter > 0 && this.chapterId != chapter) {
            log("onPageVisible : 页面可见，当前已发生切章，上报阅读时长，curChapterId ：$chapterId")
            reportStack()
            this.chapterId = chapter
        }

        var progress = 0f // 阅读进度
        // Progress stays 0 when no layout is bound or the core has no end-of-page progress.
        val pageEndCatalogProgress = layoutCore?.pageEndCatalogProgress
        if (pageEndCatalogProgress != null) {
            progress = pageEndCatalogProgress.percent
        }

        val entity = PageVisitRecord(++pageCounter)
        entity.setChapterId(chapter)
        // When the read-progress style is not 0, the core's own page index replaces the caller's
        // index, falling back to 0 with no layout.
        entity.setPageIndex(if (ConfigMgr.getInstance().readConfig.mCustomReadProgStyle != 0) {
            layoutCore?.pageIndexCur ?: 0
        } else {
            index
        })
        entity.setProgress(progress)
        entity.setStartTime(System.currentTimeMillis())
        layoutCore?.run {
            if (this.isPatchPageCur) {
                //当前页面为广告页
                entity.setDisplayType("商业化广告页面")
                // 广告id为1008时标记为书详页面
                if (chapter > 0) {
                    val adList: Array<JNIAdItem?>? = this.curtPageAdList
                    // Only the first ad on the page is checked.
                    if (adList?.get(0)?.adId == 1008) {
                        entity.setDisplayType("书详页面")
                    }
                }
            }
        }
        entity.setState(1) // 已展示
        this.currentEntity = entity
        log("onPageVisible 当前页可见 : $entity")
    }

    /**
     * 页面记录上报服务端
     */
    private fun reportStack() {
        log("reportData : 上报时长 stack : ${pageStack.size}")
        // The counter is reset even when nothing is sent, and only the first ten records are
        // removed, so any extras stay queued for the next flush.
        pageCounter = 0 // 上报数据后，重置为0
        val reportList = pageStack.take(MAX_STACK_SIZE)
        pageStack.removeAll(reportList)
        if (reportList.isNotEmpty()) {
            sendReport(reportList)
        }else{
            log("reportData : stack is empty, 不上报")
        }
    }

    /**
     * 上报服务端
     */
    private fun sendReport(reportList: List<PageVisitRecord>) {
        try {
            val jo = JSONObject().apply {
                put("book_id", bookId.toString())
                // The timestamp is taken at send time, not from any record.
                put("present_point_sign", System.currentTimeMillis())
                put("presentread_progress_model", if (ConfigMgr.getInstance().readConfig.mCustomReadProgStyle == 0) "进度" else "页码")
                put("page", "阅读器")
                put("cid", chapterId.toString())
            }
           // Keys carry the record's sequence, so three queued pages give page_number1..3,
           // progress1..3, stay_time1..3 and read_display_type1..3 in one event.
           reportList.forEach {
               JsonHelper.putString(jo, "page_number" + it.getSequence(), it.getPageIndex().toString())
               jo.put("progress" + it.getSequence(), it.getProgress())
               jo.put("stay_time" + it.getSequence(), it.getStayTime())
               JsonHelper.putString(jo, "read_display_type" + it.getSequence(), it.getDisplayType())
            }
            log("sendData2Server : $jo")
            SensorsDataHelper.trackEvent2("page_stay_time", jo)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    fun bindLayout(bookId: Int, core: LayoutCore) {
        // Switching books discards unsent records but keeps currentEntity and pageCounter.
        pageStack.clear()
        this.bookId = bookId
        layoutCore = core
    }

    /**
     * Activity onDestroy 时调用，补全数据并上报
     */
    fun onDestroy() {
        log("onDestroy ... ")
        fixStaleVisibleEntity()  // 修正数据
        reportStack()           // 组数据上报
        // The current record is closed and flushed first, then state returns to its unbound
        // defaults.
        chapterId = 1
        layoutCore = null
        bookId = 0
        currentEntity = null
    }

    /**
     * 分发页面可见/不可见事件
     */
    fun dispatchEvent(@PageState state: Int,index:Int,chapter:Int) {
        // Any other value, including STATE_REPORTED, is ignored.
        when (state) {
             STATE_VISIBLE -> { pageVisible(index,chapter) }  // 生成页面数据
             STATE_INVISIBLE -> { pageInvisible() } // 页面存入队列
             else -> {}
        }
    }

    /**
     * Activity 调用 onPause 方法时
     */
    fun onPause() {
        log("onPause ... ")
        fixStaleVisibleEntity() // 修正数据
        reportStack()       // 上报队列数据
    }

    /**
     * Activity 调用 onResume 方法时
     */
    fun onResume() {
        // Pairs with onPause, which closed and sent the visible page's record, so timing starts
        // again for the page still on screen.
        log("onResume ... ")
        restoreReportedEntity()
    }

    fun setListener(listener: EndChapterRecommendedManager?) {
        statListener = listener
    }

    // 日志输出已关闭
    fun log(msg:String){
    }
}
