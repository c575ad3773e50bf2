package com.torbedor.app.shortplay.player.utils

import android.view.View
import androidx.core.widget.NestedScrollView

/** What the short-play detail view model wires on its page. */
interface IShortPlayDetailView {
    fun setBtnCollectClickListener(click: View.OnClickListener)
    fun setBtnCollectedClickListener(click: View.OnClickListener)
    fun setFinishClickListener(click: View.OnClickListener)
    fun setOnScrollChangeListener(scrollListener: NestedScrollView.OnScrollChangeListener)
}
