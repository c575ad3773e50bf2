/*
 * Runs at most one plugin download at a time through a shared instance. startDownload reads the
 * package url from SPHelperTemp and downloads to a zip next to the plugin folder. The HttpChannel
 * listener then unpacks it with BitmapRounder.unzip, which deletes the zip, and on success stores
 * the server version as the installed one. The downloading flag blocks a second start until the
 * file event, an error or cancelDownload clears it.
 */
package com.torbedor.iReader.read.TtsNew.utils

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean
import com.torbedor.iReader.read.util.TTSilentSDownloadManager
import com.torbedor.net.DATA_ON_FILE
import com.torbedor.net.HttpChannel
import com.torbedor.net.HttpEvent
import java.io.File

/**
 * Downloads the TTS plugin package (url in "tts_plug_url", version in "tts_plug_server_version")
 * and unpacks it into the plugin folder. Each step is reported to TTSilentSDownloadManager as a
 * TTSDownloadBean.
 */
class TtsPluginDownloader private constructor() {

    private var channel: HttpChannel? = null

    @Volatile
    private var downloading = false

    @Synchronized
    fun startDownload() {
        if (downloading) return
        val url = SPHelperTemp.getInstance().getString(KEY_PLUGIN_URL, null)
        if (url.isNullOrEmpty()) {
            report(TTSDownloadBean.STATUS_FAILED, 0)
            return
        }
        val pluginDir = PluginUtil.getPlugDir(PLUGIN_NAME)
        // Drops the last character of the folder path, so a path ending in "plugin_tts/" gives one
        // ending in "plugin_tts.zip".
        val zipPath = pluginDir.substring(0, pluginDir.length - 1) + ".zip"
        // Removes a package left from an earlier attempt before the new one is written.
        File(zipPath).delete()
        downloading = true
        val http = HttpChannel()
        http.setOnHttpEventListener { _, type, data ->
            when (type) {
                HttpEvent.EVENT_PROGRESS -> if (data is DATA_ON_FILE) {
                    // Percent is computed on the sizes before toInt, so 512 of 2048 bytes gives
                    // 25. An unknown total of 0 reports 0.
                    val percent = if (data.totalSize > 0) (data.currentSize * 100 / data.totalSize).toInt() else 0
                    report(TTSDownloadBean.STATUS_DOWNLOADING, percent)
                }
                HttpEvent.EVENT_FILE -> {
                    report(TTSDownloadBean.STATUS_INSTALLING, 100)
                    val ok = BitmapRounder.unzip(zipPath, pluginDir, true)
                    // Cleared only after unpacking, so a start made while installing is ignored.
                    downloading = false
                    if (ok) {
                        // The installed version takes the server's value only on success; a
                        // missing server value stores 0.
                        val version = SPHelperTemp.getInstance().getFloat("tts_plug_server_version", 0f)
                        SPHelperTemp.getInstance().seFloat("tts_plug_version", version)
                        report(TTSDownloadBean.STATUS_INSTALLED, 100)
                    } else {
                        report(TTSDownloadBean.STATUS_FAILED, 0)
                    }
                }
                HttpEvent.EVENT_ERROR -> {
                    downloading = false
                    report(TTSDownloadBean.STATUS_FAILED, 0)
                }
            }
        }
        channel = http
        // The first report goes out before the request starts, so listeners see 0% at once.
        report(TTSDownloadBean.STATUS_DOWNLOADING, 0)
        http.downloadFile(url, zipPath)
    }

    @Synchronized
    fun cancelDownload() {
        // Cancelling reports no status, so listeners keep the last state they received.
        channel?.cancel()
        channel = null
        downloading = false
    }

    private fun report(status: Int, progress: Int) {
        TTSilentSDownloadManager.instance.onDownloadStatusChanged(TTSDownloadBean(status, progress))
    }

    companion object {
        private const val PLUGIN_NAME = "plugin_tts"
        private const val KEY_PLUGIN_URL = "tts_plug_url"
        private val INSTANCE = TtsPluginDownloader()

        @JvmStatic
        fun getInstance(): TtsPluginDownloader = INSTANCE
    }
}
