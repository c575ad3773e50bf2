package com.torbedor.app.shortplay.player.ui.activity

import androidx.fragment.app.FragmentActivity
import com.torbedor.app.track.ITrackPage

/**
 * Base of the feed (short-play) pages. mViewTrack names the page in analytics when the page is an
 * ITrackPage; the gesture flag says whether a swipe may close the page.
 */
open class BaseFeedActivity : FragmentActivity() {

    protected val mViewTrack: ITrackPage?
        get() = this as? ITrackPage

    var isGestureEnabled = true
        private set

    fun setGuestureEnable(enable: Boolean) {
        isGestureEnabled = enable
    }
}
