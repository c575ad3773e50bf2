/*
 * Builds a horizontal recommendation bar in code, on a white rounded background: a title that
 * takes the free width, a rounded red look button and a close mark. initView() must run before
 * setTitle and the listener setters, because they do nothing while the child views are still null.
 */
package app.recommend.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.iReader.tools.Util

/**
 * The recommendation bar: a title, a "去看看" button and a close button. initView() builds its
 * content once; the click listeners may be set afterwards.
 */
class NovelRecommendView(private val context: Context) {

    val view: LinearLayout = LinearLayout(context)

    private var titleView: TextView? = null
    private var lookView: TextView? = null
    private var closeView: TextView? = null

    fun initView() {
        // titleView serves as the built flag, so a second call adds no duplicate children.
        if (titleView != null) return
        val pad = Util.dipToPixel2(12)
        view.orientation = LinearLayout.HORIZONTAL
        view.gravity = Gravity.CENTER_VERTICAL
        view.setPadding(pad, pad, pad, pad)
        view.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), Color.WHITE)

        titleView = TextView(context).apply {
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        // Width 0 with weight 1 lets the title fill whatever the button and close mark leave,
        // which pushes them to the right end.
        view.addView(titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        lookView = TextView(context).apply {
            text = "去看看"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            // Halving the vertical padding keeps the button slimmer than the bar.
            setPadding(pad, pad / 2, pad, pad / 2)
            background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(14), Color.parseColor("#FA514B"))
        }
        view.addView(lookView)

        closeView = TextView(context).apply {
            text = "×"
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(pad, 0, 0, 0)
        }
        view.addView(closeView)
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) {
        // Each call replaces the earlier listener, and the lambda receives the clicked view.
        closeView?.setOnClickListener { listener(it) }
    }

    fun setOnLookClickListener(listener: (View) -> Unit) {
        lookView?.setOnClickListener { listener(it) }
    }
}
