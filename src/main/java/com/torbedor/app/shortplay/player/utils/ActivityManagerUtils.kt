package com.torbedor.app.shortplay.player.utils

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps one short-play detail page open: a new one finishes the previous one. */
object ActivityManagerUtils {

    private var detailRef: WeakReference<Activity>? = null

    @JvmStatic
    fun playDetailCreate(activity: Activity) {
        val previous = detailRef?.get()
        if (previous != null && previous !== activity && !previous.isFinishing) {
            previous.finish()
        }
        detailRef = WeakReference(activity)
    }
}
