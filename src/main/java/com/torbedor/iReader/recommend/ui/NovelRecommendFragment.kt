package com.torbedor.iReader.recommend.ui

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.recommend.data.BookTextUtil
import app.recommend.data.GuideRecommendResult
import app.recommend.data.RecommendBookItem
import app.recommend.guide.GuideRecommendPresenter
import com.torbedor.iReader.Entrance.EntranceHelper2
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment

/**
 * The recommended-novels page (toolbar titled 为你推荐): a list of books, each opening its url; a loading line while the
 * presenter fetches and a retry line when it fails. Arguments: "is_from_user_guide" (opened by the
 * first-open guide) and "from_source".
 */
class NovelRecommendFragment : BaseFragment<GuideRecommendPresenter>() {

    private var listLayout: LinearLayout? = null
    private var stateView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setPresenter(GuideRecommendPresenter(this))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = Util.dipToPixel2(16)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val state = TextView(context)
        state.gravity = Gravity.CENTER
        state.setTextColor(Color.parseColor("#999999"))
        state.setPadding(pad, pad * 2, pad, pad * 2)
        state.visibility = View.GONE
        state.setOnClickListener { mPresenter?.reload() }
        root.addView(state)
        stateView = state

        val scroll = ScrollView(context)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        listLayout = list
        return root
    }

    /** The base class puts a toolbar (back + title) on top of the vertical root. */
    override fun assembleToolbar() {
        mToolbar?.title = "为你推荐"
    }

    fun isFromGuide(): Boolean {
        return arguments?.getBoolean("is_from_user_guide", false) ?: false
    }

    fun showLoading() {
        showState("加载中…", false)
    }

    fun showError(isChange: Boolean) {
        // A failed change keeps the list already shown.
        if (isChange && (listLayout?.childCount ?: 0) > 0) return
        listLayout?.removeAllViews()
        showState("加载失败，点击重试", true)
    }

    fun showRecommend(result: GuideRecommendResult?, isChange: Boolean, isLoadMore: Boolean) {
        val list = listLayout ?: return
        if (!isLoadMore) {
            list.removeAllViews()
        }
        val books = result?.books.orEmpty()
        if (books.isEmpty() && list.childCount == 0) {
            showState("暂无推荐", true)
            return
        }
        stateView?.visibility = View.GONE
        for (book in books) {
            list.addView(createItem(book))
        }
    }

    private fun showState(text: String, clickable: Boolean) {
        stateView?.apply {
            this.text = text
            isClickable = clickable
            visibility = View.VISIBLE
        }
    }

    private fun createItem(book: RecommendBookItem): View {
        val context = requireContext()
        val pad = Util.dipToPixel2(16)
        val item = LinearLayout(context)
        item.orientation = LinearLayout.HORIZONTAL
        item.setPadding(pad, pad / 2, pad, pad / 2)

        val cover = ImageView(context)
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        item.addView(cover, LinearLayout.LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)))
        if (!book.cover.isNullOrEmpty()) {
            PluginRely.loadImage(cover, book.cover, 0, 0, null)
        }

        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        texts.setPadding(pad / 2, 0, 0, 0)
        texts.addView(line(book.bookName, 16f, "#222222", 1))
        texts.addView(line(book.desc, 13f, "#666666", 2))
        texts.addView(line(listOfNotNull(book.author, BookTextUtil.formatReaderCount(book.readerCount)).joinToString(" · "), 12f, "#999999", 1))
        item.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        item.setOnClickListener {
            val url = book.url
            if (!url.isNullOrEmpty()) {
                EntranceHelper2.openUrl(url, null)
            }
        }
        return item
    }

    private fun line(text: String?, sizeSp: Float, color: String, maxLines: Int): TextView {
        val view = TextView(requireContext())
        view.text = text ?: ""
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        view.setTextColor(Color.parseColor(color))
        view.maxLines = maxLines
        view.ellipsize = android.text.TextUtils.TruncateAt.END
        return view
    }
}
