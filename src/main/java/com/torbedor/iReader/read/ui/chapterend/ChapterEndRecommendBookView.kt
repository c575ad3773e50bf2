/*
 * Shows a chapter-end panel of recommended books, inflating its layout in init and switching
 * between content, loading, empty and error states through an EmptyUI placed in the state
 * container. Data arrives either directly through setRecommend or through requestData, whose
 * fetcher callbacks clear the loading flag and then route to applyRecommend or the error state.
 * The adapter's item callbacks add books to the shelf or open their jump URL, and horizontal
 * flings on the list turn pages through the LayoutCore given by setLayoutCore. pageShown, toggled
 * by onShown and onHidden, gates exposure tracking, and each tracker builds a JSON event for
 * SensorsDataHelper.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import util.time.RecommendBookInfo2

import com.dj.api.api.IMgr
import com.dj.api.component.ui.EmptyUI
import com.torbedor.iReader.Entrance.EntranceHelper2
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fetcher.ChapterEndRecommendFetcher
import com.torbedor.iReader.ui.window.Listener_Flying

import org.json.JSONObject

/**
 * 章尾书籍推荐自定义视图
 */
class ChapterEndRecommendBookView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    
    /** 页面是否可见 */
    private var pageShown: Boolean = false
    
    /** 加载状态标记，防止重复加载 */
    @Volatile
    private var loading: Boolean = false
    
    /** 主书籍ID */
    private var mainBookId: Int = 0
    
    /** 主书籍名称 */
    private var mainBookName: String? = null
    
    /** 请求推荐时传入的章节ID */
    private var chapterId: Int = 0
    
    /** 推荐书籍列表适配器 */
    private var adapter: ChapterEndRecommendListAdapter? = null
    
    /** 排版内核，用于翻页 */
    private var layoutCore: LayoutCore? = null

    // ===== view =====
    private lateinit var root: FrameLayout
    /**
     * The show*State methods toggle this container's visibility, and onShown reads it to decide
     * whether exposure is tracked.
     */
    private lateinit var contentContainer: LinearLayout
    
    private lateinit var titleView: TextView
    private lateinit var listContainer: FrameLayout
    private lateinit var recyclerWrapper: CustomTouchFrameLayout
    private lateinit var recyclerView: CustomTouchRecyclerView
    private lateinit var dividingLine: View
    
    private lateinit var llExchange: LinearLayout
    private lateinit var ivExchange: ImageView
    private lateinit var tvExchange: TextView
    
    private lateinit var llMore: LinearLayout
    private lateinit var tvMore: TextView
    private lateinit var ivMore: ImageView
    
    private lateinit var stateContainer: FrameLayout
    
    // ===== data =====
    private val addedBookIds = mutableListOf<Int>()
    /**
     * Passed to the fetcher as its third argument. The exchange button sets it to true and only
     * setRecommend resets it, so after one exchange click, later retries also pass true until
     * setRecommend runs.
     */
    private var refreshing: Boolean = false

    // ===== fetcher =====
    private val bookFetcher = ChapterEndRecommendFetcher(object : ChapterEndRecommendFetcher.RecommendListener {
        // Both callbacks clear loading before anything else so that a retry or exchange click can
        // start a new request; otherwise requestData would keep returning early.
        override fun onRecommend(recommendBean: RecommendBookInfo2) {
            loading = false
            applyRecommend(recommendBean)
        }
        override fun onFail() {
            loading = false
            showErrorState()
        }
    })

    // ===== state =====
    private var emptyUI: EmptyUI? = null

    /**
     * Optional; until it is set, the fling listener's page turns do nothing because they go
     * through a null-safe call.
     */
    fun setLayoutCore(core: LayoutCore) {
        layoutCore = core
    }

    /**
     * Only stores values, which take effect on the next requestData and in tracking payloads, so
     * call it before setRecommend if that may trigger a request.
     */
    fun setMainBook(bookId: Int, bookName: String?, chapterId: Int) {
        mainBookId = bookId
        mainBookName = bookName
        this.chapterId = chapterId
    }

    /**
     * A valid bean is shown at once with no fetch; a null or invalid one falls back to
     * requestData, which does nothing while an earlier request is still loading.
     */
    fun setRecommend(bean: RecommendBookInfo2?) {
        refreshing = false
        if (bean != null && bean.isValid()) {
            applyRecommend(bean)
            return
        }
        requestData()
    }

    /**
     * Only books this view added itself are handled; for any other id it returns at once. The id
     * is removed from addedBookIds first, and only when isDelShelf is true does the adapter locate
     * and highlight its row; a missing adapter or a negative position ends it there. The toast
     * appears only if highlightItem returns without throwing, because runCatching swallows any
     * exception.
     */
    fun onBookRemoved(bookId: Int, isDelShelf: Boolean) {
        if (!addedBookIds.contains(bookId)) return
        addedBookIds.remove(bookId)
        if (!isDelShelf) return
        val position = adapter?.findPositionByBookId(bookId) ?: return
        if (position < 0) return
        runCatching { adapter?.highlightItem(position, this@ChapterEndRecommendBookView) }
            .onSuccess {
                APP.showToast("已加入书架")
            }
    }

    /**
     * Enter-page tracking fires on every call, but button exposure and the adapter refresh happen
     * only while the content container is visible, not in the loading, empty or error states.
     */
    fun onShown() {
        pageShown = true
        trackEnterPage(mainBookId.toString(), mainBookName)
        if (contentContainer.visibility == VISIBLE) {
            trackExposure()
            adapter?.notifyDataSetChanged()
        }
    }

    fun onHidden() {
        pageShown = false
    }

    /**
     * Returns without changes when no theme config is available. Otherwise it passes the config to
     * the adapter, tints the title, exchange and more controls with the font color, and picks
     * night or day colors for the list background and divider. The drawables are reloaded and
     * tinted on every call.
     */
    fun applyTheme() {
        val config: PluginRely.ReadThemeConfig? = PluginRely.getCurrentReadThemeConfig()
        if (config == null) return

        adapter?.setThemeConfig(config)

        val textColor = config.fontColor
        val isNightMode = config.isNightMode

        // 更新书籍列表标题颜色
        titleView.setTextColor(textColor)

        // 更新书籍列表容器的背景颜色
        val radiusPixel = Util.dipToPixel(context, 8f)
        listContainer.background = Util.getShapeRoundBg(
            0,
            0,
            radiusPixel.toFloat(),
            if (isNightMode) 0xff1b1b1b.toInt() else 0x0d333333
        )

        // 更新分割线颜色
        dividingLine.setBackgroundColor(
            if (isNightMode) 0x1affffff else 0x0d333333)

        // 更新换一换控件颜色
        val exchangeDrawable = resources.getDrawable(com.vellelor.iReaderFree.R.drawable.ic_chapter_end_recommend_exchange)
        exchangeDrawable.setTint(textColor)
        ivExchange.background = exchangeDrawable
        tvExchange.setTextColor(textColor)

        // 更新更多控件颜色
        tvMore.alpha = 0.5f
        tvMore.setTextColor(textColor)
        val moreDrawable = resources.getDrawable(com.vellelor.iReaderFree.R.drawable.ic_chapter_end_recommend_more)
        moreDrawable.setTint(textColor)
        ivMore.background = moreDrawable
    }

    /**
     * Every lookup uses !!, so a layout missing any of these ids throws here during construction.
     * This must run before anything reads the lateinit view fields.
     */
    private fun bindViews(root: View) {
        this.root = root.findViewById(com.ad.ms.R.id.root)!!
        val container = root.findViewById<LinearLayout>(com.vellelor.iReaderFree.R.id.content_container)!!
        this.contentContainer = container

        titleView = root.findViewById(cn.jy.ad.sdk.R.id.tv_title)!!
        listContainer = root.findViewById(com.vellelor.iReaderFree.R.id.list_container)!!
        recyclerWrapper = root.findViewById(com.vellelor.iReaderFree.R.id.recycler_wrapper)!!
        recyclerView = root.findViewById(com.vellelor.iReaderFree.R.id.recycler_view)!!
        dividingLine = root.findViewById(com.vellelor.iReaderFree.R.id.dividing_line)!!

        llExchange = root.findViewById(com.vellelor.iReaderFree.R.id.ll_exchange)!!
        ivExchange = root.findViewById(com.vellelor.iReaderFree.R.id.iv_exchange)!!
        tvExchange = root.findViewById(com.vellelor.iReaderFree.R.id.tv_exchange)!!

        llMore = root.findViewById(com.vellelor.iReaderFree.R.id.ll_more)!!
        tvMore = root.findViewById(com.vellelor.iReaderFree.R.id.tv_more)!!
        ivMore = root.findViewById(com.vellelor.iReaderFree.R.id.iv_more)!!

        stateContainer = root.findViewById(com.vellelor.iReaderFree.R.id.state_container)!!
    }

    /**
     * Scrolls back to the top only for a valid bean, then hands the books to the adapter. Button
     * exposure is tracked here only if the page is already shown; otherwise onShown tracks it
     * later.
     */
    private fun bindRecommend(bean: RecommendBookInfo2) {
        titleView.text = bean.title
        if (bean.isValid()) {
            recyclerView.scrollToPosition(0)
        }
        adapter?.setItems(bean.books)
        if (pageShown) {
            trackExposure()
        }
    }

    private fun showContentState() {
        emptyUI?.hide()
        Util.showViews(contentContainer)
    }

    private fun showErrorState() {
        emptyUI?.onError()
        Util.hideView(contentContainer)
    }

    /**
     * Returns null when there is no container or IMgr has no EmptyUI.Factory. Each show*State
     * method calls emptyUI through ?., so without it content is still hidden or shown, just with
     * no placeholder. The error button retries through onRetry.
     */
    private fun createEmptyView(container: ViewGroup?): EmptyUI? {
        if (container == null) return null
        val factory = IMgr.getMgr().get(EmptyUI.Factory::class.java) ?: return null
        return factory.create(container).apply {
            setNoneTipText("网络出错，请检查网络连接")
            setErrorBtnText("重新连接")
            onErrorClick { onRetry() }
        }
    }

    private fun showEmptyState() {
        emptyUI?.onNone()
        Util.hideView(contentContainer)
    }

    /**
     * Hiding content while loading means onShown skips exposure tracking until a result has been
     * applied.
     */
    private fun showLoadingState() {
        emptyUI?.onLoading()
        Util.hideView(contentContainer)
    }

    private fun onRetry() {
        requestData()
    }

    /**
     * Shared by setRecommend and the fetcher's success callback: a valid bean shows content and
     * binds it, while an invalid one shows the empty state.
     */
    private fun applyRecommend(bean: RecommendBookInfo2) {
        if (bean.isValid()) {
            showContentState()
            bindRecommend(bean)
        } else {
            showEmptyState()
        }
    }

    /**
     * loading is set before the fetch, so another call from a retry, exchange click or
     * setRecommend returns early while one is pending. Ids go to the fetcher as strings, which are
     * "0" if setMainBook was never called.
     */
    private fun requestData() {
        if (loading) return
        loading = true
        showLoadingState()
        bookFetcher.fetch(mainBookId.toString(), chapterId.toString(), refreshing)
    }

    /**
     * Builds the adapter and its listener, then applies the theme; applyTheme has to run after the
     * adapter exists, or the theme config would not reach it.
     */
    private fun initRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChapterEndRecommendListAdapter().apply {
            setItemListener(object : ChapterEndRecommendListAdapter.ItemActionListener<RecommendBookInfo2.RecommendBook> {
                override fun onItemShown(
                    position: Int,
                    item: RecommendBookInfo2.RecommendBook?
                ) {
                    // Items are reported only while the page is shown, so rows bound while it is
                    // hidden produce no event.
                    item ?: return
                    if (!pageShown) return
                    trackGetContent("章尾页推荐书籍", null, item.bookId.toString(), item.bookName)
                }

                override fun onActionClick(
                    position: Int,
                    item: RecommendBookInfo2.RecommendBook?
                ) {
                    // The quick-click guard drops rapid repeat taps before any shelf change.
                    if (Util.inQuickClick()) return
                    item ?: return
                    val action: String
                    // A book already on the shelf only gets a toast; otherwise it is added and
                    // remembered. Either way the click is tracked with an action label saying
                    // which branch ran.
                    if (isInBookshelf(item.bookId)) {
                        APP.showToast("已加入书架")
                        action = "点击“已加入书架”按钮"
                    } else {
                        addToBookshelf(item.bookId)
                        action = "点击“加入书架”按钮"
                    }
                    trackClickContent("章尾页推荐书籍", action, item.bookId.toString(), item.bookName)
                }

                override fun onItemClick(
                    position: Int,
                    item: RecommendBookInfo2.RecommendBook?
                ) {
                    if (Util.inQuickClick()) return
                    // Items without a jump URL are ignored entirely, tracking included.
                    val item = item ?: return
                    val jumpUrl = item.jumpUrl
                    if (jumpUrl.isNullOrEmpty()) return
                    trackClickContent("章尾页推荐书籍", "点击书籍", item.bookId.toString(), item.bookName)
                    EntranceHelper2.openUrl(item.jumpUrl, null)
                }
            })
        }
        recyclerView.adapter = adapter

        applyTheme()
    }

    private fun initClick() {
        // Marks the next request as a refresh before requesting. If a request is already loading,
        // requestData returns early, so the click is tracked but no new fetch starts.
        llExchange.setOnClickListener { v ->
            if (Util.inQuickClick()) return@setOnClickListener
            refreshing = true
            trackClickContent("换书按钮", "换一换", null, null)
            requestData()
        }

        // Opens the main page on the tab index that MineRely resolves for "bookstore".
        llMore.setOnClickListener { v ->
            if (Util.inQuickClick()) return@setOnClickListener
            trackClickContent("找更多免费小说", null, null, null)
            PluginRely.jumpToMainPage(
                PluginRely.getCurrActivity(),
                MineRely.parseTabIndex("bookstore")
            )
        }

        // 书籍列表区域支持水平滑动
        recyclerView.addFlyingListener(object : Listener_Flying {
            // A left fling calls onNextPage and a right fling calls onPrevPage, both with (0, 0),
            // and only when a LayoutCore has been set.
            override fun onFlyingLeft() {
                // 向左滑动，翻下一页
                layoutCore?.onNextPage(0, 0)
            }

            override fun onFlyingRight() {
                // 向右滑动，翻上一页
                layoutCore?.onPrevPage(0, 0)
            }
        })
    }

    // ===== track =====

    private fun trackExposure() {
        // Exposure for the two bottom buttons; list items are reported separately through
        // onItemShown.
        trackGetContent("换书按钮", "换一换", null, null)
        trackGetContent("找更多免费小说", null, null, null)
    }

    /**
     * Optional fields are added only when non-empty, and any exception while building or sending
     * the event is swallowed so tracking never interrupts the view.
     */
    private fun trackEnterPage(bookId: String?, bookName: String?) {
        try {
            val jo = JSONObject()
            jo.put("position", "章尾推荐页")
            jo.put("page_type", getPageType())
            jo.put("page", getPageName())
            if (!TextUtils.isEmpty(bookName)) {
                jo.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                jo.put("book_id", bookId)
            }
            SensorsDataHelper.trackEvent2("enter_chapterendrecommend_page", jo)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Same payload as trackGetContent but under a different event name. bookId and bookName
     * describe the recommended book, while the main_* fields describe the book being read.
     */
    private fun trackClickContent(position: String?, content: String?, bookId: String?, bookName: String?) {
        try {
            val jo = JSONObject()
            jo.put("page_type", getPageType())
            jo.put("page", getPageName())
            if (!TextUtils.isEmpty(position)) {
                jo.put("position", position)
            }
            if (!TextUtils.isEmpty(content)) {
                jo.put("content", content)
            }
            if (!TextUtils.isEmpty(bookName)) {
                jo.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                jo.put("book_id", bookId)
            }
            // An Int's string form is never empty, so main_book_id is always sent, as "0" before
            // setMainBook.
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                jo.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                jo.put("main_book_name", mainBookName)
            }
            SensorsDataHelper.trackEvent2("click_chapterendrecommend_content", jo)
        } catch (e: java.lang.Exception) {
        }
    }

    private fun trackGetContent(position: String?, content: String?, bookId: String?, bookName: String?) {
        try {
            val jo = JSONObject()
            jo.put("page_type", getPageType())
            jo.put("page", getPageName())
            if (!TextUtils.isEmpty(position)) {
                jo.put("position", position)
            }
            if (!TextUtils.isEmpty(bookName)) {
                jo.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                jo.put("book_id", bookId)
            }
            if (!TextUtils.isEmpty(content)) {
                jo.put("content", content)
            }
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                jo.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                jo.put("main_book_name", mainBookName)
            }
            SensorsDataHelper.trackEvent2("get_chapterendrecommend_content", jo)
        } catch (e: java.lang.Exception) {
        }
    }

    // ===== internal =====

    private fun isInBookshelf(bookId: Int): Boolean {
        return PluginRely.isExistInBookshelf(bookId)
    }

    /**
     * addedBookIds stays free of duplicates and is what onBookRemoved checks. A recommend-info
     * entry keyed by buildAddShelfKey is stored with an empty Bundle before the book is added to
     * the shelf.
     */
    private fun addToBookshelf(bookId: Int) {
        if (!addedBookIds.contains(bookId)) {
            addedBookIds.add(bookId)
        }
        PluginRely.putRecommendInfo(buildAddShelfKey(bookId.toString()), Bundle())
        PluginRely.addToBookShelf(bookId)
    }

    /**
     * For example, book 123 gives "123_read_end_recommend_add_bookshelf".
     */
    private fun buildAddShelfKey(bookId: String): String {
        return "${bookId}_read_end_recommend_add_bookshelf"
    }

    /**
     * 获取统计页面名称
     */
    private fun getPageName(): String {
        return "章尾推荐页"
    }

    /**
     * 获取统计页面类型
     */
    private fun getPageType(): String {
        return "chapterendrecommend"
    }

    /**
     * Order matters: views are bound first because createEmptyView, initClick and initRecycler all
     * use the lateinit fields. Inflating with this as the parent attaches the layout and returns
     * this view, so the lookups search this FrameLayout.
     */
    init {
        // 加载并添加主视图到当前FrameLayout
        val mainView = LayoutInflater.from(context).inflate(
            com.vellelor.iReaderFree.R.layout.chapter_end_recommend,
            this
        )
        bindViews(mainView)
        emptyUI = createEmptyView(stateContainer)
        initClick()
        initRecycler()
    }
}
