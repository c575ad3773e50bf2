/*
 * Fetches the guide recommendation for the current account and hands it to a RecommendCallback.
 * loadRecommend builds the URL with the user name, and the HTTP listener sends errors to fail and
 * the response text to parse. parse checks code before binding body with fastjson, and both
 * outcomes are posted to the UI thread.
 */
package app.recommend.repository

import app.recommend.data.GuideRecommendResult
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpEvent
import org.json.JSONObject

/**
 * Loads the guide recommendation ({code, msg, body}) for the signed-in user. Callbacks run on the
 * UI thread.
 */
class RecommendRepository {

    interface RecommendCallback<T> {
        fun onSuccess(data: T?)
        fun onFail(errorCode: Int, errorMsg: String?)
    }

    fun loadRecommend(callback: RecommendCallback<GuideRecommendResult>) {
        val params = LinkedHashMap<String, String>()
        // A null user name is sent as an empty usr value rather than left out.
        params["usr"] = Account.getInstance().userName ?: ""
        val url = URL.appendURLParam(URL.URL_GUIDE_RECOMMEND_BOOK + Util.getUrledParamStr(params, "usr"))
        PluginRely.getUrlString(false, url, object : PluginRely.IPluginHttpListener {
            // Event types other than error and string are ignored, so for those the callback is
            // not called.
            override fun <T> onHttpEvent(eventType: Int, data: Any?, vararg args: Any) {
                when (eventType) {
                    HttpEvent.EVENT_ERROR -> fail(callback, ERROR_NET, "network error")
                    HttpEvent.EVENT_STRING -> parse(data?.toString(), callback)
                }
            }
        })
    }

    private fun parse(text: String?, callback: RecommendCallback<GuideRecommendResult>) {
        try {
            val json = JSONObject(text ?: "")
            val code = json.optInt("code", -1)
            // Any non-zero or missing code goes to onFail with the server's msg; optInt gives -1
            // when code is missing.
            if (code != 0) {
                fail(callback, code, json.optString("msg"))
                return
            }
            val body = json.optJSONObject("body")
            // A code-0 reply without a body reaches onSuccess with null.
            val result = if (body == null) null else JSON.parseObject(body.toString(), GuideRecommendResult::class.java)
            PluginRely.runOnUiThread { callback.onSuccess(result) }
        } catch (e: Exception) {
            LOG.D(TAG, "parse error $e")
            fail(callback, ERROR_PARSE, e.message)
        }
    }

    private fun fail(callback: RecommendCallback<GuideRecommendResult>, code: Int, msg: String?) {
        PluginRely.runOnUiThread { callback.onFail(code, msg) }
    }

    companion object {
        private const val TAG = "RecommendRepository"
        const val ERROR_NET = -1
        const val ERROR_PARSE = -2
    }
}
