/*
 * Lists related plays as rows with a 60 by 80 cover, the name and an episode count. A click on a
 * row passes that play to PlayDetailController.openPlay. setPlayInfo clears and rebuilds the list
 * on each call, and an empty list leaves only the title.
 */
package com.torbedor.app.shortplay.player.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.shortplay.player.bean.PlayInfoResponseBean
import com.torbedor.app.shortplay.player.ui.vm.PlayDetailController
import com.torbedor.iReader.tools.Util
import com.torbedor.imageloader.ZYImageLoader

/** Related short plays: cover, name and episode count; a click opens the play's detail page. */
class DetailSuggestions @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val list = LinearLayout(context)

    init {
        orientation = VERTICAL
        val pad = Util.dipToPixel2(16)
        setPadding(pad, pad / 2, pad, pad)
        val title = TextView(context)
        title.text = "相关推荐"
        title.setTextColor(Color.WHITE)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(title)
        list.orientation = VERTICAL
        addView(list)
    }

    fun setPlayInfo(items: List<PlayInfoResponseBean>, controller: PlayDetailController) {
        // Clearing first keeps repeated calls from stacking old rows under new ones.
        list.removeAllViews()
        val gap = Util.dipToPixel2(8)
        for (info in items) {
            val row = LinearLayout(context)
            row.orientation = HORIZONTAL
            row.setPadding(0, gap, 0, gap)
            val cover = ImageView(context)
            cover.scaleType = ImageView.ScaleType.CENTER_CROP
            row.addView(cover, LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)))
            // ZYImageLoader is given the cover address as it is, including null.
            ZYImageLoader.loadImage(cover, info.cover)
            val texts = LinearLayout(context)
            texts.orientation = VERTICAL
            texts.setPadding(gap, 0, 0, 0)
            val name = TextView(context)
            name.text = info.name ?: ""
            name.setTextColor(Color.WHITE)
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            val count = TextView(context)
            // A missing count shows as 1 episode, as on the intro view.
            count.text = "共${info.current_count ?: 1}集"
            count.setTextColor(Color.parseColor("#B3FFFFFF"))
            texts.addView(name)
            texts.addView(count)
            // Width 0 with weight 1 lets the text column take whatever width remains beside the
            // cover.
            row.addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            // info is captured per row, so each row opens its own play.
            row.setOnClickListener { controller.openPlay(info) }
            list.addView(row)
        }
    }
}
