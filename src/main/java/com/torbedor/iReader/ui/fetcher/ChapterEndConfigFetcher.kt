/*
 * Requests the chapter-end configuration over HTTP and hands the result to a ConfigListener as a
 * ChapterEndConfig. fetch builds a signed URL and sends the request. The anonymous listener reads
 * the JSON envelope and parses its "body" object with fastjson. A non-zero code, a null parse
 * result, a JSONException or an error event counts as failure. Both outcomes are posted to the UI
 * thread, and with a null listener they are dropped.
 */
package com.torbedor.iReader.ui.fetcher

import chapterend.ChapterEndConfig
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.net.HttpEvent
import org.json.JSONException
import org.json.JSONObject
import net.UrlQuery

class ChapterEndConfigFetcher(private val mListener: ConfigListener?) {
    private fun notifyFailure() {
        // Both notify methods go through runOnUiThread, so listeners do not have to switch threads
        // themselves.
        PluginRely.runOnUiThread {
            mListener?.onFail()
        }
    }

    private fun notifySuccess(config: ChapterEndConfig) {
        PluginRely.runOnUiThread {
            mListener?.onConfig(config)
        }
    }

    interface ConfigListener {
        fun onConfig(config: ChapterEndConfig)
        fun onFail()
    }

    fun fetch() {
        // LinkedHashMap keeps entries in insertion order when they are joined into the query
        // string.
        val params: MutableMap<String, String> = LinkedHashMap()
        var url = PluginRely.appendURLParam(URL.URL_CHAPTER_END_CONFIG)
        // The map goes into the signing step empty. Whatever entries it holds afterwards are
        // encoded and appended after an "&".
        PluginRely.addSignParam(url, params)
        url = PluginRely.appendURLParam(url + "&" + UrlQuery.toQueryString(params, ""))
        val listener: PluginRely.IPluginHttpListener =
            object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(eventId: Int, obj: Any?, vararg args: Any) {
                    // -1 is the fallback when the reply has no "code" field, so a missing code is
                    // treated the same as any non-zero code.
                    val errorCode = -1
                    when (eventId) {
                        // 请求成功
                        HttpEvent.EVENT_STRING -> {
                            val json = obj.toString()
                            try {
                                val jsonObject = JSONObject(json)
                                LOG.D(TAG, jsonObject.toString())
                                val code = jsonObject.optInt("code", errorCode)
                                if (code != 0) {
                                    notifyFailure()
                                    LOG.D(TAG, "ChapterEndConfigFetcher code is $code")
                                    return
                                }
                                // When "body" is absent or not an object, its fallback text is
                                // parsed instead, and only a null result leads to notifyFailure.
                                val body = jsonObject.optJSONObject("body")
                                val data = JSON.parseObject(
                                    (body ?: "").toString(),
                                    ChapterEndConfig::class.java
                                )
                                if (null == data) {
                                    notifyFailure()
                                    LOG.D(TAG, "ChapterEndConfigFetcher parse data,data == null ")
                                } else {
                                    notifySuccess(data)
                                }
                            } catch (exception: JSONException) {
                                // Envelope text that org.json cannot read also ends up here as a
                                // failure.
                                notifyFailure()
                                LOG.D(TAG, "ChapterEndConfigFetcher parse data exception,$exception")
                            }
                        }
                        // 请求失败
                        HttpEvent.EVENT_ERROR -> {
                            // Only EVENT_STRING and EVENT_ERROR reach the listener. Any other
                            // event id is ignored, so no callback fires for it.
                            notifyFailure()
                        }
                        else -> {}
                    }
                }
            }
        url = PluginRely.appendURLParam(url)
        PluginRely.getUrlString(false, url, listener, null)
    }

    companion object {
        private const val TAG = "ChapterEndConfigFetcher"
    }
}
