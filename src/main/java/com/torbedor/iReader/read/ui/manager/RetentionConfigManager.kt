/*
 * Holds the reader's retention config in memory. fetchConfig starts a request whose callback
 * stores the result on success and sets it to null on failure, and getConfig returns whatever was
 * stored last, which is null before any success.
 */
package com.torbedor.iReader.read.ui.manager

import app.retention.RetentionConfigFetcher
import retentiondata.RetentionConfig

/**
 * <p>阅读器留存挽回配置 管理者</p>
 */
internal object RetentionConfigManager {
    /**
     * Each RetentionManager reads this when it is constructed, so a config that arrives later is
     * not seen by instances already built.
     */
    private var config: RetentionConfig? = null


    fun getConfig(): RetentionConfig? {
        return config
    }

    fun fetchConfig() {
        val fetcher: RetentionConfigFetcher = RetentionConfigFetcher(ConfigFetchCallback())
        fetcher.fetch()
    }

    private class ConfigFetchCallback : RetentionConfigFetcher.Listener {
        /**
         * 留存配置接口请求成功
         */
        override fun onSuccess(retentionConfig: RetentionConfig) {
            config = retentionConfig
        }

        /**
         * 留存配置接口请求失败
         */
        override fun onFail() {
            config = null
        }
    }
}
