/*
 * Requests the retention configuration and hands it to a Listener. fetch takes no arguments: it
 * signs an empty parameter map with PluginRely, appends the built query to the config URL and
 * issues a string request. The HTTP callback reports success only when code is 0 and the body
 * parses into RetentionConfig. Error events, other codes, text org.json cannot parse and null
 * parses become onFail. Both outcomes are posted through PluginRely.runOnUiThread and dropped when
 * the listener is null.
 */
package app.retention

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.net.HttpEvent
import model.RetentionConfig
import net.UrlQuery
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取留存配置
 */
class RetentionConfigFetcher(private val listener: Listener?) {

    /**
     * Receives the result of fetch; HTTP events other than error and string call neither method.
     */
    interface Listener {
        fun onSuccess(config: RetentionConfig)
        fun onFail()
    }

    fun fetch() {
        // No request-specific parameters are added, so the query carries only what the signing
        // step puts into this map.
        val params = LinkedHashMap<String, String>()
        var url: String = PluginRely.appendURLParam(URL.URL_RETENTION_CONFIG)
        PluginRely.addSignParam(url, params)
        var param: String = UrlQuery.buildQuery(params, "")
        url = PluginRely.appendURLParam("$url&$param")
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                object : PluginRely.IPluginHttpListener {
                    override fun <T> onHttpEvent(event: Int, data: Any?, vararg args: Any) {
                        // 0: 请求失败, 5: 收到响应数据
                        when (event) {
                            HttpEvent.EVENT_ERROR -> notifyFailure()
                            HttpEvent.EVENT_STRING -> {
                                try {
                                    val object0 = JSONObject(data.toString())
                                    LOG.D(TAG, object0.toString())
                                    // A response lacking code falls back to -1 and is treated as a
                                    // failure, like any non-zero value.
                                    val code = object0.optInt("code", -1)
                                    if (code != 0) {
                                        notifyFailure()
                                        LOG.D(TAG, "RetentionConfigFetcher code is $code")
                                        return
                                    }

                                    // A missing body is passed on as an empty string; the null
                                    // check below turns a null parse into failure.
                                    val dataJson = object0.optJSONObject("body") ?: ""
                                    //解析
                                    val liveDataClass = JSON.parseObject(dataJson.toString(), RetentionConfig::class.java)
                                    if (liveDataClass == null) {
                                        notifyFailure()
                                        LOG.D(TAG, "RetentionConfigFetcher parse data,data == null ")
                                        return
                                    }
                                    notifySuccess(liveDataClass)
                                } catch (e: JSONException) {
                                    notifyFailure()
                                    LOG.D(TAG, "RetentionConfigFetcher parse data exception,"+e)
                                }
                            }
                        }
                    }
                }, null)
    }

    /**
     * Listener calls are posted via runOnUiThread, not made on the HTTP callback, and are skipped
     * when listener is null.
     */
    private fun notifyFailure() {
        PluginRely.runOnUiThread { listener?.onFail() }
    }

    private fun notifySuccess(data: RetentionConfig) {
        PluginRely.runOnUiThread { listener?.onSuccess(data) }
    }

    companion object {
        private const val TAG = "RetentionConfigFetcher"
    }
}
