/*
 * Downloads and installs the offline voice resources for text-to-speech in two stages: first the
 * TTS plugin through TtsPluginDownloader, then a versioned "dat" zip that is fetched over
 * HttpChannel and unzipped into a model directory under the plugin folder. The plugin downloader's
 * status reports come back through onDownloadStatusChanged; a finished install leads into
 * tryDownload, and a finished zip download records the downloaded version in SPHelperTemp.
 * Versions, the zip URL and the resource name are all read from SPHelperTemp, so setDatVersion,
 * setDatUrl and setSilentResource must run before any download can start. A progress dialog is
 * shown only while TTS mode is active, and the shared flags (downloading, isUpdate, needsUpdate,
 * cancelled) carry state between these callbacks.
 */
package com.torbedor.iReader.read.util

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.GeneralPlugin
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.read.TtsNew.TtsController
import com.torbedor.iReader.read.TtsNew.TtsSetting
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDownloadPluginView
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder
import com.torbedor.iReader.read.TtsNew.utils.TtsPluginDownloader
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import com.torbedor.net.DATA_ON_FILE
import com.torbedor.net.HttpChannel
import com.torbedor.net.HttpEvent
import java.io.File
import kotlin.LazyThreadSafetyMode

/**
 * Singleton whose state is shared across all callers, so the flags below persist between separate
 * download attempts.
 */
class TTSilentSDownloadManager private constructor() {
    companion object {
        /**
         * SYNCHRONIZED mode ensures concurrent first accesses construct only one manager.
         */
        private val instanceLazy: Lazy<TTSilentSDownloadManager> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TTSilentSDownloadManager() }

        @JvmStatic
        val instance: TTSilentSDownloadManager by instanceLazy

        @JvmStatic
        val installTag: String = "TTS_Silent_install"
    }

    private var resourcePath: String? = null
    private var modelDir: String = ""
    /**
     * Assigned only in startDownload, so reading it before a download has started throws.
     */
    private lateinit var datZipPath: String
    private var dialog: ZYDialog? = null
    private var pluginView: TTSDownloadPluginView? = null

    /**
     * Guards tryDownload against starting a second zip download while one is running; it is
     * cleared on completion, error or cancel.
     */
    private var downloading = false
    /**
     * Captured before the plugin download starts, so its messages say update rather than download
     * when a plugin was already installed.
     */
    private var isUpdate = false

    private var httpChannel: HttpChannel? = null
    private var lastProgress: String? = null
    private var lastProgressTime = 0L
    /**
     * Set by cancelDownload so that late progress callbacks do not reopen the dialog;
     * resetDownloadState clears it when the next download starts.
     */
    private var cancelled = false

    /**
     * Set when an existing version is being replaced; if TTS is not active when the work ends, it
     * turns on the silent toast flag.
     */
    private var needsUpdate = false

    /**
     * If no resource name is stored yet, modelDir stays empty until initPaths runs inside
     * tryDownload or checkPluginAndDownload.
     */
    init {
        resourcePath = getSilentResource()
        if (!TextUtils.isEmpty(resourcePath)) {
            initPaths()
        }
    }

    fun isTtsActive(): Boolean = TtsController.isTtsMode()

    /**
     * The player checks are short-circuited, so a missing controller or player counts as idle.
     */
    fun isTtsIdle(): Boolean {
        return !TtsController.isPlaying() && !TtsController.isLoading() &&
                (TtsController.getInstance() == null || TtsController.getInstance().player == null || !TtsController.getInstance().player.isBusy())
    }

    fun isSilentToastEnabled(): Boolean {
        return SPHelperTemp.getInstance().getBoolean("sp_tts_slient_toast", false)
    }

    fun setSilentToastEnabled(enabled: Boolean) {
        SPHelperTemp.getInstance().setBoolean("sp_tts_slient_toast", enabled)
    }

    fun isDownloading(): Boolean = downloading

    /**
     * Returns true when there is no recorded version, the server version is newer, or no dat file
     * exists on disk; e.g. downloaded 2 and server 3 gives true and sets needsUpdate, while
     * downloaded 0 and server 3 gives true without setting it.
     */
    fun needsDownloadUpdate(): Boolean {
        if (!canDownload()) {
            logInfo("不可以下载语音包")
            return false
        }

        val downloadedVersion = getDownloadedVersion()
        if (downloadedVersion == -1) {
            logInfo("语音包之前没有下载过")
            return true
        }

        if (getDatVersion() > downloadedVersion) {
            if (downloadedVersion > 0) {
                logInfo("语音包需要更新")
                needsUpdate = true
            }
            return true
        }

        if (isDatMissing()) {
            logInfo("语音包文件不存在 需要下载")
            return true
        }

        return false
    }

    /**
     * Also returns true when an installed plugin is older than the version recorded from the
     * server and the plugin reports an update for that version, marking the run as an update.
     */
    fun needsPluginInstall(): Boolean {
        val plugin = GeneralPlugin("plugin_tts")
        if (!plugin.isInstall(0.0, false)) {
            logInfo("检查插件是否安装 未安装")
            return true
        }

        logInfo("插件已安装 检查是否需要更新")
        val currentVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f)
        val serverVersion = SPHelperTemp.getInstance().getFloat("tts_plug_server_version", 0.0f)

        if (currentVersion < serverVersion && plugin.hasUpdate(serverVersion)) {
            logInfo("插件需要更新")
            needsUpdate = true
            return true
        }

        logInfo("插件已安装 不需要更新")
        return false
    }

    fun setDatVersion(i: Int) {
        SPHelperTemp.getInstance().setInt("sp_tts_dat_version" + TtsSetting.getDatKeySuffix(), i)
    }

    fun setDatUrl(str: String?) {
        SPHelperTemp.getInstance().setString("sp_tts_dat_url", str)
    }

    fun setSilentResource(str: String?) {
        SPHelperTemp.getInstance().setString("sp_tts_slient_resource", str)
    }

    /**
     * Resets both version keys to -1 and clears the URL, so canDownload stays false until new
     * values are stored.
     */
    fun clearDownloadCache() {
        postDismissDialog()
        setDownloadedVersion(-1)
        setDatVersion(-1)
        setDatUrl(null)
        FILE.deleteDirectory(File(modelDir))
    }

    fun logInfo(str: String) {
        LOG.APM_I(LOG.DJ_APM_TTS_DOWNLOAD, str)
    }

    /**
     * The checks run in order: TTS idle, plugin present, URL set, no download running. Only then
     * is a download started or, when the resources are current and TTS mode is on, message 90076
     * sent.
     */
    fun tryDownload() {
        logInfo("尝试下载语音包")

        if (!isTtsIdle()) {
            return
        }

        initPaths()

        if (needsPluginInstall()) {
            logInfo("插件还未下载")
            return
        }

        val datUrl = getDatUrl()
        if (TextUtils.isEmpty(datUrl)) {
            logInfo("datUrl 为空")
            return
        }

        if (downloading) {
            logInfo("正在下载语音包")
            return
        }

        if (needsDownloadUpdate()) {
            postDismissDialog()
            datUrl?.let { startDownload(it) }
        } else if (isTtsActive()) {
            APP.getCurrHandler().sendEmptyMessage(90076)
        }
    }

    /**
     * When the plugin is missing or outdated, the plugin download runs first and the dat download
     * follows later from onInstallSuccess.
     */
    fun checkPluginAndDownload() {
        initPaths()

        isUpdate = isPluginInstalled()

        if (needsPluginInstall()) {
            triggerDownload()
        } else if (canDownload()) {
            tryDownload()
        }
    }

    /**
     * Dismisses immediately, but only when the dialog belongs to an ActivityBase.
     */
    fun dismissDialog() {
        if (dialog?.currentContext is ActivityBase) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Handles plugin download statuses -1, 1, 5, 6 and 7; any other status value is ignored.
     */
    fun onDownloadStatusChanged(tTSDownloadBean: TTSDownloadBean?) {
        if (tTSDownloadBean == null) return

        when (tTSDownloadBean.status) {
            -1 -> {
                hideProgressImage()
                APP.showToast("语音朗读插件下载失败，请稍后重试")
            }
            1 -> {
                val action = if (isUpdate) "更新" else "下载"
                updateDownloadProgress("语音朗读插件${action}中(${tTSDownloadBean.progress}%)")
            }
            5 -> {
                if (isUpdate) {
                    logInfo("语音朗读插件更新安装中...")
                    updateStatusOnUi("语音朗读插件更新安装中...")
                } else {
                    logInfo("语音朗读插件安装中...")
                    updateStatusOnUi("语音朗读插件安装中...")
                }
                hideProgressImage()
            }
            6 -> {
                hideProgressImage()
                logInfo("安装完成")
                onInstallSuccess()
            }
            7 -> {
                postDismissDialog()
                isUpdate = isPluginInstalled()
                // Status 7 restarts the plugin download and recomputes isUpdate first, so the
                // messages match the current install state.
                triggerDownload()
            }
        }
    }

    private fun isPluginInstalled(): Boolean {
        return GeneralPlugin("plugin_tts").isInstall(0.0, false)
    }

    /**
     * An exception while scanning counts as having a dat file, so a failing scan does not force a
     * new download.
     */
    private fun containsDatFile(files: Array<File>): Boolean {
        return try {
            for (file in files) {
                if (!file.isFile || !file.exists()) continue
                if (file.name.endsWith("dat")) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            true
        }
    }

    /**
     * A missing directory, an unreadable listing or an empty directory all count as missing.
     */
    private fun isDatMissing(): Boolean {
        if (!FILE.isDirExist(modelDir)) return true
        val files = File(modelDir).listFiles() ?: return true
        if (files.isEmpty()) return true
        return !containsDatFile(files)
    }

    private fun startDownload(downloadUrl: String) {
        downloading = true
        // For example, with version 3 the zip is named "dat_v3.zip" and sits directly inside
        // modelDir.
        datZipPath = modelDir + "dat_v" + getDatVersion() + ".zip"

        httpChannel = HttpChannel()
        httpChannel?.apply {
            // resume from the bytes already written to the zip file
            val resumeOffset = FILE.getSize(datZipPath).toInt()
            var startTime = System.currentTimeMillis()
            addHeader("Range", "bytes=$resumeOffset-")

            // 7: finished, 8: progress, 0: failed
            setOnHttpEventListener { channel, status, args ->
                when (status) {
                    HttpEvent.EVENT_FILE -> {
                        logInfo("下载 语音包 完成")
                        // Removes the old resource folder under the plugin directory before the
                        // new zip is unzipped.
                        FILE.deleteDirectory(File(PluginUtil.getPlugDir("plugin_tts") + resourcePath))
                        hideProgressImage()

                        if (isTtsActive()) {
                            updateStatusOnUi("升级完成，正在准备播放")
                        }

                        // Runs on the callback's thread, and the dialog dismissal is posted right
                        // after it.
                        val success = BitmapRounder.unzip(datZipPath, modelDir, true)
                        postDismissDialog()
                        logInfo("解压结果：$success")

                        if (success && isTtsActive()) {
                            APP.getCurrHandler().sendEmptyMessage(90076)
                        } else if (!isTtsActive() && needsUpdate) {
                            setSilentToastEnabled(true)
                        }

                        needsUpdate = false

                        if (success && startTime > 0) {
                            startTime = 0L
                        }

                        // Cleared before the version is recorded, whether unzip succeeded or not.
                        downloading = false

                        if (success) {
                            // The downloaded version is stored only on a successful unzip, so a
                            // failed unzip is retried by the next needsDownloadUpdate check.
                            setDownloadedVersion(getDatVersion())
                        }
                    }
                    HttpEvent.EVENT_PROGRESS -> {
                        val progressBean = args as DATA_ON_FILE
                        if (isTtsActive()) {
                            // The resumed bytes are added to both sides; with offset 400, current
                            // 100 and total 600 this gives ceil(500*100/1000) = 50%.
                            val progress = Math.ceil(((progressBean.currentSize + resumeOffset) * 100.0) / (resumeOffset + progressBean.totalSize)).toInt()
                            updateDownloadProgress("离线语音体验升级中($progress%)")
                        }
                    }
                    HttpEvent.EVENT_ERROR -> {
                        if (isTtsActive()) {
                            APP.showToast("语音包更新失败，请稍后重试")
                        }
                        // Deleting modelDir also removes the partial zip, so the next attempt
                        // starts again from offset zero.
                        FILE.deleteDirectory(File(modelDir))
                        downloading = false
                        if (startTime > 0) {
                            startTime = 0L
                        }
                        needsUpdate = false
                    }
                }
            }
            downloadFile(downloadUrl, datZipPath)
        }

        // Runs right after downloadFile is called, clearing any cancel flag and progress throttle
        // left from an earlier attempt.
        resetDownloadState()
    }

    /**
     * Stops both the zip download and the plugin download, because either one may be running.
     */
    private fun cancelDownload() {
        httpChannel?.cancel()
        cancelled = true
        downloading = false
        TtsPluginDownloader.getInstance().cancelDownload()
        postDismissDialog()
    }

    private fun triggerDownload() {
        resetDownloadState()
        logInfo("触发下载")
        TtsPluginDownloader.getInstance().startDownload()
    }

    private fun resetDownloadState() {
        lastProgress = null
        lastProgressTime = 0L
        cancelled = false
    }

    private fun setDownloadedVersion(version: Int) {
        SPHelperTemp.getInstance().setInt("sp_tts_dat_downloaded_version" + TtsSetting.getDatKeySuffix(), version)
    }

    /**
     * After 1100 ms the dialog is closed unless TTS is active and a download is still running,
     * which keeps it open while progress is shown.
     */
    fun postDismissDialog() {
        APP.getCurrHandler().postDelayed({
            if (dialog?.currentContext is ActivityBase) {
                if (!isTtsActive() || !downloading) {
                    dialog?.dismiss()
                    dialog = null
                }
            }
        }, 1100L)
    }

    /**
     * The last character of the plugin directory is cut off before "model/" and the resource name
     * are appended; a null resource is appended as the text "null".
     */
    private fun initPaths() {
        val pluginDir = PluginUtil.getPlugDir("plugin_tts")
        resourcePath = getSilentResource()
        modelDir = pluginDir.substring(0, pluginDir.length - 1) + "model/" + resourcePath
    }

    private fun createPluginView(): View? {
        // Built from the application context; the cancel button stops every download and is
        // tracked as a click.
        pluginView = TTSDownloadPluginView(APP.getAppContext())
        pluginView?.cancelImageView?.setOnClickListener {
            cancelDownload()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        return pluginView
    }

    /**
     * Does nothing outside TTS mode, so no dialog appears for background downloads; a dialog that
     * already exists is reused and shown again if hidden.
     */
    private fun ensureDialogShown() {
        if (!isTtsActive()) return

        if (dialog == null) {
            dialog = ZYDialog.newDialog(APP.getCurrActivity())
                .setTheme(com.qq.e.R.style.DialogFullScreen)
                .setGravity(17)
                .setUseAnimation(false)
                .setWindowWidth(-2)
                .setBackgroundResource(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setRootView(createPluginView())
                .create()

            dialog?.setOnCancelListener { cancelDownload() }
            // Detaches the plugin view so that a new view can be attached when the dialog is
            // rebuilt.
            dialog?.setOnDismissListener {
                (pluginView?.parent as? ViewGroup)?.removeAllViews()
                pluginView = null
            }
        }

        if (dialog?.isShowing != true) {
            dialog?.show()
        }
    }

    /**
     * Hops to the main thread because the status callbacks may arrive on other threads.
     */
    private fun updateStatusOnUi(text: String) {
        IreaderApplication.getInstance().runOnMainThread {
            ensureDialogShown()
            pluginView?.statusTextView?.setText(text)
        }
    }

    /**
     * Without a dialog, for example when TTS is not active, it returns at once and the follow-up
     * dat download is not triggered from here.
     */
    private fun onInstallSuccess() {
        ensureDialogShown()
        if (dialog == null) return

        val message = if (isUpdate) "语音朗读插件更新安装成功" else "语音朗读插件安装成功"
        pluginView?.statusTextView?.setText(message)

        // After one second, it either continues to the dat download or, when no dat settings are
        // present, signals completion with 90076.
        APP.getCurrHandler().postDelayed({
            logInfo("最新插件：" + PluginUtil.getPluginNewestVersion("plugin_tts"))
            if (canDownload()) {
                tryDownload()
            } else {
                if (!isTtsActive() && needsUpdate) {
                    setSilentToastEnabled(true)
                    needsUpdate = false
                }
                APP.getCurrHandler().sendEmptyMessage(90076)
            }
            postDismissDialog()
        }, 1000L)
    }

    /**
     * Skips the update if the download was cancelled, and skips text identical to the last shown
     * progress.
     */
    private fun updateDownloadProgress(text: String) {
        IreaderApplication.getInstance().runOnMainThread {
            if (cancelled) return@runOnMainThread

            ensureDialogShown()

            if (text == lastProgress) return@runOnMainThread

            // throttle progress text updates to at most one per 500 ms
            if (BitmapRounder.shouldThrottleProgress() && lastProgressTime > 0L) {
                if (System.currentTimeMillis() - lastProgressTime < 500L) return@runOnMainThread
            }

            if (pluginView?.cancelImageView?.visibility != View.VISIBLE) {
                pluginView?.cancelImageView?.visibility = View.VISIBLE
            }

            lastProgressTime = System.currentTimeMillis()
            lastProgress = text
            pluginView?.statusTextView?.setText(text)
        }
    }

    private fun hideProgressImage() {
        IreaderApplication.getInstance().runOnMainThread { hideProgressImageOnUi() }
    }

    private fun hideProgressImageOnUi() {
        pluginView?.cancelImageView?.setVisibility(View.GONE)
    }

    private fun getDownloadedVersion(): Int {
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_downloaded_version" + TtsSetting.getDatKeySuffix(), -1)
    }

    private fun getDatUrl(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_dat_url", null)
    }

    private fun getDatVersion(): Int {
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_version" + TtsSetting.getDatKeySuffix(), -1)
    }

    private fun getSilentResource(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_slient_resource", null)
    }

    /**
     * All three settings must be present and the version must be positive; the log records only
     * whether the URL and resource are set, not their values.
     */
    private fun canDownload(): Boolean {
        val datUrl = getDatUrl()
        val datVersion = getDatVersion()
        val resource = getSilentResource()

        logInfo("检查语音包下载地址 版本号 getTTSDatUrl(): ${!TextUtils.isEmpty(datUrl)} 语音包版本号: $datVersion getTTSResource: ${!TextUtils.isEmpty(resource)}")

        return !TextUtils.isEmpty(datUrl) && datVersion > 0 && !TextUtils.isEmpty(resource)
    }
}
