/*
 * Starts the BDConvert attribution component and the AppLog SDK on a background coroutine, but
 * only after the privacy check passes. init returns right after launching. BDConvert is bound to
 * AppLog's instance before AppLog.init runs, and any failure is logged, not rethrown.
 */
package com.torbedor.iReader.delivery

import android.app.Activity
import com.bytedance.ads.convert.BDConvert
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.vellelor.iReader.ui.activity.PrivacyState
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.tools.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OceanEngineHelper {
    companion object{
        const val TAG = "OceanEngineHelper"
        fun init(activity : Activity) {
            // Without privacy consent nothing starts, so init must be called again after consent
            // for the SDKs to start.
            if (!PrivacyState.isAllowed()) {
                LOG.E(TAG, "is not allow privacy, return")
                return
            }
            // Each call makes a new scope, so calling init twice starts two initializations.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    LOG.E(TAG, "init start")
                    // 配置加密与压缩
                    AppLog.setEncryptAndCompress(true)
                    // BDConvert 初始化
                    BDConvert.getInstance().init(APP.getAppContext(), AppLog.getInstance())
                    // AppLog 初始化
                    AppLog.init(APP.getAppContext(), InitConfig("YOUR_APP_ID", Device.channelId).apply {
                        uriConfig = 0
                        imeiEnable = false
                        autoTrackEnabled = false
                        logEnable = false
                        enablePlay = true
                    }, activity)

                    LOG.E(TAG, "init end")
                } catch (e: Throwable) {
                    // Catching Throwable keeps an SDK failure from crashing the app.
                    LOG.e(e)
                }
            }
        }
    }
}
