/*
 * Starts the Mimo ad SDK once the app's SDK manager exists, ads are allowed on the device and
 * AdUtil permits this channel. A private flag stops repeat initialization after the first call
 * that passes these checks. MimoSdk receives a privacy controller that limits what it may read,
 * and a callback that only logs the result.
 */
package com.torbedor.iReader.adThird

import com.miui.zeus.mimo.sdk.MimoCustomController
import com.miui.zeus.mimo.sdk.MimoLocation
import com.miui.zeus.mimo.sdk.MimoSdk
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.tools.LOG
import device.DeviceStatus

/**
 * 小米广告 SDK 初始化入口
 */
object XiaomiAdInitializer {
    private const val TAG = "ad_SdkInit_MiAd"

    @Volatile
    private var initialized = false

    fun getChannelName(): String = "XIAOMI"

    fun init() {
        if (IreaderApplication.getInstance().getSdkManager() == null) {
            return
        }
        // The checks run in order, so a missing SDK manager returns first. initialized is set as
        // soon as init returns, before the callback reports anything, so a later fail callback
        // does not allow another attempt.
        if (!DeviceStatus.isAdAllowed() || initialized || !AdUtil.canInitAdSdk("XIAOMI")) {
            return
        }
        MimoSdk.init(
            IreaderApplication.getInstance().getSdkManager(),
            AdPrivacyController(),
            MimoInitCallback()
        )
        MimoSdk.setDebugOn(false)
        initialized = true
    }

    private class MimoInitCallback : MimoSdk.InitCallback {
        override fun success() {
            LOG.E(TAG, "MimoSdk init success")
        }

        override fun fail(errCode: Int, errMsg: String) {
            LOG.E(TAG, "MimoSdk init fail, code=$errCode,msg=$errMsg")
        }
    }

    private class AdPrivacyController : MimoCustomController() {
        /**
         * Wi‑Fi state is allowed; no location is supplied and location use is refused.
         */
        override fun isCanUseWifiState(): Boolean = true

        override fun getMimoLocation(): MimoLocation? = null

        override fun isCanUseLocation(): Boolean = false

        override fun alist(): Boolean = true
    }
}
