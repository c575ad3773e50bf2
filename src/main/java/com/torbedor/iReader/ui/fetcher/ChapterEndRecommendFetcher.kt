/*
 * Fetches a book recommendation for the end of a chapter and delivers it to a RecommendListener as
 * RecommendBookInfo2. fetch puts the user name, book id, chapter id and a 0/1 change flag into a
 * map. AccountParamUtil adds its own entries, and the map becomes the query of the recommend URL,
 * sent through PluginRely. The reply is handled like the chapter-end config. A zero "code" with a
 * non-null parse of "body" is success. Anything else, including an error event or a JSONException,
 * is failure, and both outcomes are posted to the UI thread.
 */
package com.torbedor.iReader.ui.fetcher

import util.time.RecommendBookInfo2
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.AccountParamUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpEvent
import org.json.JSONException
import org.json.JSONObject

class ChapterEndRecommendFetcher(private val mListener: RecommendListener?) {
    private fun notifyFailure() {
        PluginRely.runOnUiThread {
            mListener?.onFail()
        }
    }

    private fun notifySuccess(info: RecommendBookInfo2) {
        // Posting through runOnUiThread means onRecommend and onFail both run on the UI thread.
        PluginRely.runOnUiThread {
            mListener?.onRecommend(info)
        }
    }

    interface RecommendListener {
        fun onRecommend(info: RecommendBookInfo2)
        fun onFail()
    }

    fun fetch(bookId: String, chapterId: String, isChange: Boolean) {
        // A HashMap keeps no fixed order, so the query parameters may come out in any order.
        val params: MutableMap<String, String> = HashMap()
        params["usr"] = Account.getInstance().userName
        params["book_id"] = bookId
        params["chapter_id"] = chapterId
        // true is sent as "1" and false as "0".
        params["is_change"] = if (isChange) "1" else "0"
        AccountParamUtil.addParams(params)
        // The map, including the entries AccountParamUtil added, becomes the query string for the
        // recommend URL. The result is then passed through URL.appendURLParam.
        var url = URL.appendURLParam(URL.URL_CHAPTER_END_RECOMMEND + Util.getUrledParamStr(params, "usr"))
        val listener: PluginRely.IPluginHttpListener =
            object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(eventId: Int, obj: Any?, vararg args: Any) {
                    val errorCode = -1
                    when (eventId) {
                        // 请求成功
                        HttpEvent.EVENT_STRING -> {
                            val json = obj.toString()
                            try {
                                val jsonObject = JSONObject(json)
                                LOG.D(TAG, jsonObject.toString())
                                // A reply without "code" yields -1, which fails just like any
                                // other non-zero code, for example 1.
                                val code = jsonObject.optInt("code", errorCode)
                                if (code != 0) {
                                    notifyFailure()
                                    LOG.D(TAG, "ChapterEndRecommendFetcher code is $code")
                                    return
                                }
                                // When "body" is missing or not an object, its fallback text is
                                // parsed instead, and only a null result from the parser counts as
                                // failure.
                                val body = jsonObject.optJSONObject("body")
                                val data = JSON.parseObject(
                                    (body ?: "").toString(),
                                    RecommendBookInfo2::class.java
                                )
                                if (null == data) {
                                    notifyFailure()
                                    LOG.D(TAG, "ChapterEndRecommendFetcher parse data,data == null ")
                                } else {
                                    notifySuccess(data)
                                }
                            } catch (e: JSONException) {
                                notifyFailure()
                                LOG.D(TAG, "ChapterEndRecommendFetcher parse data exception,$e")
                            }
                        }
                        // 请求失败
                        HttpEvent.EVENT_ERROR -> {
                            // A transport error reaches the listener as a bare onFail with no
                            // detail. Event ids other than string and error produce no callback at
                            // all.
                            notifyFailure()
                        }
                        else -> {}
                    }
                }
            }
        // A second pass through PluginRely.appendURLParam follows the one from URL before the
        // request is sent.
        url = PluginRely.appendURLParam(url)
        PluginRely.getUrlString(false, url, listener, null)
    }

    companion object {
        private const val TAG = "ChapterEndRecommendFetcher"
    }
}
