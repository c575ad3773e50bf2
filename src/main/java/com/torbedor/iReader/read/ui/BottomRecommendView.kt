/*
 * Shows a bottom recommendation tip made of a root card, a shadow layer, an exchange icon with its
 * label, and a close icon. The constructor inflates the layout and keeps references to those five
 * views. After that, applyTheme recolors them from the reader's current theme, and the two
 * listener setters hook up clicks that also send an analytics event. applyTheme does not run on
 * its own, so callers invoke it after construction and again whenever the reading theme changes.
 */
package com.torbedor.iReader.read.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

class BottomRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val rootView: View
    private val bgShadowView: View
    private val exchangeIcon: ImageView
    private val exchangeText: TextView
    private val closeIcon: ImageView

    init {
        // Passing this as the parent attaches the layout directly into this FrameLayout, and each
        // !! throws at construction time if the layout lacks that id.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_recommend_tips, this)
        rootView = view.findViewById(R.id.root)!!
        bgShadowView = view.findViewById(R.id.bg_shadow)!!
        exchangeIcon = view.findViewById(R.id.iv_exchange)!!
        exchangeText = view.findViewById(R.id.tv_exchange)!!
        closeIcon = view.findViewById(R.id.iv_close)!!
    }

    /**
     * Builds a rounded rectangle with a 14dp corner radius in the given fill color, so the card
     * and its shadow share the same shape.
     */
    private fun makeRoundBackground(color: Int): Drawable {
        return Util.getShapeRoundBg(0, 0, Util.dipToPixel2(14), color)
    }

    fun applyTheme() {
        // If no theme config is available, it returns before changing anything, so the views keep
        // whatever backgrounds and colors they had before.
        val currentThemeConfig = PluginRely.getCurrentReadThemeConfig() ?: return
        val infoBgColor = currentThemeConfig.infoBgColor
        val fontColor = currentThemeConfig.fontColor
        // Night mode swaps the theme's info background for a fixed dark fill and removes the
        // shadow layer, while day mode draws the card in the theme color over a tinted shadow.
        if (currentThemeConfig.isNightMode) {
            rootView.background = makeRoundBackground(Color.parseColor("#1B1B1B"))
            bgShadowView.background = null
        } else {
            rootView.background = makeRoundBackground(infoBgColor)
            bgShadowView.background = makeRoundBackground(0x1A222222)
        }

        // exchange icon color
        val exchangeIconDrawable = resources.getDrawable(R.drawable.ic_bottom_recommend_tips_exchange)
        // Both icons are tinted with the theme font color so they match the label text.
        exchangeIconDrawable.setTint(fontColor)
        exchangeIcon.background = exchangeIconDrawable

        // exchange text color
        exchangeText.setTextColor(fontColor)

        // close icon color
        val closeIconDrawable = resources.getDrawable(R.drawable.ic_bottom_recommend_tips_close)
        closeIconDrawable.setTint(fontColor)
        closeIcon.background = closeIconDrawable
    }

    fun setCloseClickListener(listener: OnClickListener) {
        // The caller's listener runs first, then the click is reported to analytics with the same
        // view.
        closeIcon.setOnClickListener {
            listener.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setRootClickListener(listener: OnClickListener) {
        rootView.setOnClickListener {
            listener.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

}
