/*
 * Requests the gift reward configuration for one book chapter and hands it to a Listener. fetch
 * signs a map of book_id and chapter_id with PluginRely, appends the built query to the config URL
 * and issues a string request. Its HTTP callback reports success only for a zero code whose body
 * parses into AdViewConfig. Error events, other codes, text org.json cannot parse and null parses
 * report failure. Each outcome is posted through PluginRely.runOnUiThread and dropped when the
 * listener is null.
 */
package app.retention

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.ui.bean.AdViewConfig
import com.torbedor.iReader.tools.LOG
import com.torbedor.net.HttpEvent
import net.UrlQuery
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取赠品配置
 */
class GiftConfigFetcher(private val listener: Listener?) {

    /**
     * Receives the result of fetch; HTTP events other than error and string trigger neither
     * method.
     */
    interface Listener {
        fun onSuccess(config: AdViewConfig)
        fun onFail()
    }

    fun fetch(bookId: Int, chapterId: Int) {
        // LinkedHashMap keeps insertion order, so the map iterates book_id before chapter_id; both
        // ids are sent as decimal strings, e.g. 42 becomes "42".
        val params = LinkedHashMap<String, String>()
        params["book_id"] = bookId.toString()
        params["chapter_id"] = chapterId.toString()
        var url: String = PluginRely.appendURLParam(URL.URL_GIFT_REWARDS_CONFIG)
        // Called before buildQuery, so the query is built from params as the signing step leaves
        // them.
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
                                    // A missing code defaults to -1, so such a response fails just
                                    // like any non-zero code.
                                    val code = object0.optInt("code", -1)
                                    if (code != 0) {
                                        notifyFailure()
                                        LOG.D(TAG, "GiftConfigFetcher code is $code")
                                        return
                                    }

                                    // A missing body still reaches the parser as an empty string;
                                    // a null parse result is then reported as failure below.
                                    val dataJson = object0.optJSONObject("body") ?: ""
                                    //解析
                                    val liveDataClass = JSON.parseObject(dataJson.toString(), AdViewConfig::class.java)
                                    if (liveDataClass == null) {
                                        notifyFailure()
                                        LOG.D(TAG, "GiftConfigFetcher parse data,data == null ")
                                        return
                                    }
                                    notifySuccess(liveDataClass)
                                } catch (e: JSONException) {
                                    notifyFailure()
                                    LOG.D(TAG, "GiftConfigFetcher parse data exception,"+e)
                                }
                            }
                        }
                    }
                }, null)
    }

    /**
     * Posts through runOnUiThread instead of calling the listener inside the HTTP callback; with a
     * null listener nothing happens.
     */
    private fun notifyFailure() {
        PluginRely.runOnUiThread { listener?.onFail() }
    }

    private fun notifySuccess(data: AdViewConfig) {
        PluginRely.runOnUiThread { listener?.onSuccess(data) }
    }

    companion object {
        private const val TAG = "GiftConfigFetcher"
    }
}
