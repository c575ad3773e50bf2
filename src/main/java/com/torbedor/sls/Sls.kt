/*
 * Sets up the SlsTechTraceReporter singleton in this order: fixed app and device properties, a
 * lambda that builds per-call fields, an SlsRequest as the network layer, init with a result
 * callback and a debug check, then a single-thread scheduler. Upload results only reach the log,
 * through logResult.
 */
package com.torbedor.sls

import android.content.Context
import android.os.Build
import com.qq.e.R
import com.torbedor.analytics.SensorsDataAPI
import com.torbedor.analytics.util.DeviceUtils
import com.torbedor.analytics.util.NetworkUtils
import com.torbedor.analytics.util.SensorsDataUtils
import com.torbedor.analytics.util.TimeUtils
import com.torbedor.app.tech.trace.SlsTechTraceReporter
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.hotfix.Plug_Manifest
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.ParamsKt
import com.torbedor.sls.util.putBoolean
import com.torbedor.sls.util.putInt
import com.torbedor.sls.util.putLong
import com.torbedor.sls.util.putString
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

object Sls {
    const val TAG = "SLS"

    /**
     * Values given to setProperties are read once, at this call; values that can change later,
     * such as login or network, are built in the localConfig lambda.
     */
    fun init(context: Context) {
        SlsTechTraceReporter.setOnCreated { }
        val reporter = SlsTechTraceReporter
        reporter.setProperties(JSONObject().apply {
            putString("session_id", ParamsKt.getSessionId())
            putString("project", ParamsKt.getProductName())
            putString("manufacturer", DeviceUtils.getManufacturer())
            putString("model", DeviceUtils.getModel())
            putString("os", DeviceUtils.getOS())
            putString("os_version", Build.VERSION.RELEASE)
            putString("lib", ParamsKt.getPlatform())
            putString("lib_version", "1.0.10")
            putString("channel_id", Device.CHANNEL_ID)
            putString("app_platform", "501656")
            putString("inner_version", Device.APP_UPDATE_VERSION)
            putString("version_code", DeviceInfor.getAppVersionCode(context).toString())
            putString("app_version", DeviceInfor.getAppVersionName())
            putString("app_name", context.resources.getString(R.string.app_name))
            putString("package_name", DeviceInfor.getAppId())
            putString("app_id", ParamsKt.getAppId())
            putString("brand", Build.BRAND)
            // The code writes index 0 of the array from getDeviceSize as the width and index 1 as
            // the height.
            DeviceUtils.getDeviceSize(context).let {
                putInt("screen_width", it[0])
                putInt("screen_height", it[1])
            }
        })
        // The lambda captures this counter; getAndIncrement yields 0 on the first build, then 1, 2
        // and so on, even across threads.
        val increId = AtomicLong()
        reporter.localConfig({
            JSONObject().apply {
                putLong("increment_id", increId.getAndIncrement())
                putString("login_id", Account.getInstance().getLoginId())
                putString("carrier", SensorsDataUtils.getCarrier(context))
                putString(
                    "screen_orientation",
                    SensorsDataAPI.sharedInstance().screenOrientation
                )
                NetworkUtils.networkType(context).let {
                    // Only a type that equals "WIFI" exactly, case included, gives true; any other
                    // value, null too, gives false.
                    putBoolean("wifi", ("WIFI" == it))
                    putString("network_type", it)
                }
                putLong("time", System.currentTimeMillis())
                // The key is left out when getZoneOffset returns null.
                TimeUtils.getZoneOffset()?.let {
                    putInt("timezone_offset", it.toInt())
                }
                putString("imei", DeviceInfor.getIMEI())
                putString("android_id", DeviceInfor.getAndroidId())

                // Maps each installed plugin key to its manifest version; a null plugin list
                // leaves the map empty, which fastjson writes as {}.
                val pluginMap = mutableMapOf<String, String>()
                PluginManager.getInstalledPlugin()?.forEach {
                    pluginMap[it.key] = (it.value as Plug_Manifest).version
                }

                putString("plugin_info", com.alibaba.fastjson.JSON.toJSONString(pluginMap))
                putString("oaid", DeviceInfor.getOaid())
            }
        })

        reporter.setNetRequest(SlsRequest())

        // Each upload result goes unchanged to logResult; the last lambda supplies LOG.isDebug()
        // whenever it is invoked.
        reporter.init(context, { resultCode, reqId, errorMessage, logBytes, compressedBytes ->
            logResult(resultCode, reqId, errorMessage, logBytes, compressedBytes)
        }, { LOG.isDebug() })
        // The scheduler runs its tasks one at a time on a single thread.
        val timer = Executors.newSingleThreadScheduledExecutor()
        reporter.setTimer(timer)
    }

    /**
     * Writes all five result values on one error-level log line, whatever the result code.
     */
    private fun logResult(resultCode:Int, reqId:String, errorMessage:String, logBytes:Int, compressedBytes:Int) {
        LOG.E(TAG, "resultCode: $resultCode, reqId: $reqId, errorMessage: $errorMessage, logBytes: $logBytes, compressedBytes: $compressedBytes")
    }
}
