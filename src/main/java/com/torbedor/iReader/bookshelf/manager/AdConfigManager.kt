/*
 * Caches the chapter-end ad config. load starts a fetch unless one is already in flight, and the
 * listener stores the result. getConfig returns null until a fetch first succeeds.
 */
package com.torbedor.iReader.bookshelf.manager

import com.torbedor.iReader.ui.fetcher.ChapterEndConfigFetcher
import util.time.AdConfig

object AdConfigManager {

    private var config: AdConfig? = null

    @Volatile
    private var loading = false

    /**
     * 配置回调
     */
    private val configCallback = object : ChapterEndConfigFetcher.ConfigListener {
        override fun onConfig(config: AdConfig) {
            AdConfigManager.config = config
            loading = false
        }

        // On failure any earlier config is kept; clearing the flag lets a later load retry.
        override fun onFail() {
            loading = false
        }
    }

    private val fetcher = ChapterEndConfigFetcher(configCallback)

    fun getConfig(): AdConfig? {
        return config
    }

    fun load() {
        if (loading) return
        loading = true
        fetcher.fetch()
    }
}
