/*
 * Shows a play's episodes as a six-column grid of numbered cells, with the one being watched in
 * red. A click on a cell hands its play id, order, chain id and recommend type to
 * PlayDetailController.playEpisode. setPlayInfo rebuilds the whole grid on each call.
 */
package com.torbedor.app.shortplay.player.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.shortplay.player.ui.vm.PlayDetailController
import com.torbedor.iReader.tools.Util

/** The episodes of a play as a grid of numbers; the one being watched is highlighted. */
class DetailSelections @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val grid = GridLayout(context)

    init {
        orientation = VERTICAL
        val pad = Util.dipToPixel2(16)
        setPadding(pad, pad / 2, pad, pad / 2)
        titleView.text = "选集"
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(titleView)
        grid.columnCount = COLUMNS
        addView(grid)
    }

    fun setPlayInfo(
        playId: String,
        currentOrder: Int,
        totalCount: Int,
        controller: PlayDetailController,
        chainId: String,
        recommendType: String
    ) {
        // Clearing first lets setPlayInfo be called again without adding duplicate cells.
        grid.removeAllViews()
        // Cell size comes from the screen width, not the view's own width. For example, 1080 px
        // wide with 48 px padding on each side gives (1080 - 96) / 6 = 164.
        val size = (resources.displayMetrics.widthPixels - paddingLeft - paddingRight) / COLUMNS
        val gap = Util.dipToPixel2(4)
        // A count of 0 or less still shows one cell, numbered 1.
        for (order in 1..totalCount.coerceAtLeast(1)) {
            val item = TextView(context)
            item.text = order.toString()
            item.gravity = Gravity.CENTER
            item.setTextColor(Color.WHITE)
            // If currentOrder is outside 1..totalCount, no cell is highlighted.
            val color = if (order == currentOrder) "#FA514B" else "#33FFFFFF"
            item.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), Color.parseColor(color))
            // Each lambda captures its own order, so cell 3 always asks for episode 3.
            item.setOnClickListener { controller.playEpisode(playId, order, chainId, recommendType) }
            val lp = GridLayout.LayoutParams()
            // The margins are subtracted from the size so that six cells plus their gaps fill one
            // row.
            lp.width = size - gap * 2
            lp.height = size - gap * 2
            lp.setMargins(gap, gap, gap, gap)
            grid.addView(item, lp)
        }
    }

    companion object {
        private const val COLUMNS = 6
    }
}
