/*
 * Fetches retention book recommendations for one book over HTTP and delivers the parsed
 * RetentionRecommendResponse, or a failure, to an optional listener on the UI thread.
 * fetchRecommend builds the query from the user name, book id, an optional change flag and account
 * parameters, then passes the URL to PluginRely.getUrlString. An error event, a code other than 0,
 * a body that parses to null, or an org.json exception each end in onFail. Each call is
 * independent, so overlapping calls each report to the same listener.
 */
package app.retention

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.AccountParamUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpEvent
import app.retention.data.RetentionRecommendResponse
import org.json.JSONException
import org.json.JSONObject

/************************************************************************
 *
 * @Package app.retention
 *
 * 描述：挽单推荐信息拉取器，支持初始加载与换一换调用。
 *
 ************************************************************************/
class RetentionRecommendFetcher(private val listener: FetchListener?) {

    /**
     * Both methods are invoked on the UI thread through PluginRely.runOnUiThread.
     */
    interface FetchListener {
        fun onSuccess(result: RetentionRecommendResponse)
        fun onFail()
    }

    companion object {
        private const val TAG = "RetentionRecommendFetcher"
    }

    fun fetchRecommend(bookId: String, isChange: Boolean) {
        // LinkedHashMap keeps the parameters in the order they are put.
        val paramMap = LinkedHashMap<String, String>()
        paramMap["usr"] = Account.getInstance().userName
        paramMap["book_id"] = bookId
        if (isChange) {
            // The flag is only sent for a change request; an initial load omits it.
            paramMap["is_change"] = "1"
        }
        AccountParamUtil.appendAccountParams(paramMap)

        val paramString = Util.getUrledParamStr(paramMap, "usr")
        var url = URL.URL_RETENTION_RECOMMEND_BOOK + paramString
        url = URL.appendURLParam(url)
        PluginRely.getUrlString(
            false,
            url,
            object : PluginRely.IPluginHttpListener {
                override fun <T : Any?> onHttpEvent(tag: Int, sender: Any?, vararg params: Any?) {
                    // 0：请求失败；5：请求返回数据
                    when (tag) {
                        HttpEvent.EVENT_ERROR -> {
                            failFetch()
                        }

                        HttpEvent.EVENT_STRING -> {
                            try {
                                val content = sender.toString()
                                val json = JSONObject(content)
                                LOG.D(TAG, json.toString())
                                val code = json.optInt("code", -1)
                                // Any code other than 0, including a missing code defaulted to -1,
                                // is a failure.
                                if (code != 0) {
                                    failFetch()
                                    LOG.D(TAG, "RetentionRecommendFetcher code is $code")
                                    return
                                }
                                val bodyObj = json.optJSONObject("body")
                                // A missing body becomes an empty string and is left to the null
                                // check below.
                                val data = bodyObj?.toString() ?: ""
                                val result = JSON.parseObject(data, RetentionRecommendResponse::class.java)
                                if (result == null) {
                                    failFetch()
                                    LOG.D(TAG, "RetentionRecommendFetcher parse data,data == null ")
                                    return
                                }
                                logResult(result)
                                dispatchResult(result)
                            } catch (e: JSONException) {
                                failFetch()
                                LOG.D(TAG, "RetentionRecommendFetcher parse data exception,$e")
                            }
                        }
                    }
                }
            },
            null
        )
    }

    private fun failFetch() {
        dispatchFailure()
    }

    private fun dispatchResult(result: RetentionRecommendResponse) {
        // The listener is nullable, so a fetcher built without one still makes the request but
        // reports nothing.
        PluginRely.runOnUiThread {
            listener?.onSuccess(result)
        }
    }

    private fun dispatchFailure() {
        PluginRely.runOnUiThread {
            listener?.onFail()
        }
    }

    private fun logResult(result: RetentionRecommendResponse?) {
        // Null items are skipped in logging only; they stay in the result passed to the listener.
        result?.items?.forEachIndexed { index, item ->
            item?.let {
                LOG.D(TAG, "RetentionRecommendFetcher item:index:$index,bookBean:$it")
            }
        }
    }
}
