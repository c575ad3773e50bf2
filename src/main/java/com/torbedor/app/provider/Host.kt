/*
 * Supplies app identity to the host API: its name, fixed version values, the debug flag, the
 * context, a channel read from the APK, and the common query parameters added to URLs. Most values
 * are constants; updateUrlParams also reads APPUtil fields set elsewhere, and channelId is
 * computed once on first use.
 */
package com.torbedor.app.provider

import android.content.Context
import com.meituan.android.walle.c
import com.torbedor.app.PLATFORM_ID
import com.torbedor.app.R
import com.torbedor.app.getPLATFORM_APP_ID
import com.torbedor.app.host.api.IHost
import com.torbedor.iReader.app.DgConfig
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ContextUtils
import java.io.File

private object Host : IHost {

    override fun getAppName(): String =
        getApplicationContext().resources.getString(R.string.app_name)

    override fun getAppNameSample(): String = getAppName()

    override fun getDG(): Int {
        return DgConfig.sUrlType
    }

    override fun getVersionCode(): Int = 25252456

    override fun getVersionName(): String = "5.7.0.4"

    override fun isDebug(): Boolean = false

    /**
     * Throws when ContextUtils has no context, so getAppName and updateUrlParams fail before
     * ContextUtils.init runs.
     */
    override fun getApplicationContext(): Context =
        ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")

    override fun getInnerVersion(): Int {
        return "25252056".toInt()
    }

    /**
     * Writes into the caller's map and replaces existing values for these keys; reading channelId
     * here may trigger the one-time APK read.
     */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        params.put("pc", "10")
        params.put("p2", channelId)
        params.put("p3", APPUtil.INNER_VERSION_CODE)
        params.put("p4", PLATFORM_ID)
        params.put("p24", "0")
        params.put("p25", APPUtil.VERSION_CODE.toString())
        params.put("p29", getPLATFORM_APP_ID())
        params.put("p33", APPUtil.getPackageName(getApplicationContext()))
    }

    // Channel read from the installed APK, with a default when it is absent or unreadable
    override val channelId: String by lazy {
        // Because lazy caches the result, a failed read keeps the default for the whole process.
        val channel = try {
            val extraInfoReader =
                c.a(File(ContextUtils.getContext().applicationContext.applicationInfo.sourceDir))
            extraInfoReader.a()
        } catch (e: Throwable) {
            null
        }
        channel ?: "133001"
    }

}
