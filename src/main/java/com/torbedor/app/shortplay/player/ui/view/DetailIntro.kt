/*
 * Shows a play's name, episode count and introduction as three stacked white text views on a dark
 * page. setPlayInfo may be called again to replace all three texts.
 */
package com.torbedor.app.shortplay.player.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.shortplay.player.bean.PlayInfoResponseBean
import com.torbedor.iReader.tools.Util

/** Name, episode count and introduction of a short play. */
class DetailIntro @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val nameView = TextView(context)
    private val countView = TextView(context)
    private val introView = TextView(context)

    init {
        orientation = VERTICAL
        val pad = Util.dipToPixel2(16)
        // Bottom padding is half the other sides.
        setPadding(pad, pad, pad, pad / 2)
        nameView.setTextColor(Color.WHITE)
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // The alpha bytes B3 and CC make the count and introduction dimmer than the name.
        countView.setTextColor(Color.parseColor("#B3FFFFFF"))
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        introView.setTextColor(Color.parseColor("#CCFFFFFF"))
        introView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        introView.setPadding(0, pad / 2, 0, 0)
        addView(nameView)
        addView(countView)
        addView(introView)
    }

    fun setPlayInfo(info: PlayInfoResponseBean) {
        // A null field becomes empty text, so a reused view does not keep the previous play's
        // text.
        nameView.text = info.name ?: ""
        // A missing count shows as 1 episode.
        countView.text = "共${info.current_count ?: 1}集"
        introView.text = info.introduce ?: ""
    }
}
