package com.torbedor.iReader.recommend

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment

/**
 * Hosts the recommended-novels page; the intent's extras ("is_from_user_guide", "from_source") are
 * handed to the fragment as its arguments.
 */
class NovelRecommendActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = NovelRecommendFragment()
            fragment.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
        }
    }
}
