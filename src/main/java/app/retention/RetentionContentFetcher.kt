/*
 * Sends a book id and book name to the server and hands the returned RetentionBook to a Listener.
 * fetch puts both values into a map, lets PluginRely sign it and extend the URL, appends the built
 * query and issues a string request. The callback reports success only when code is 0 and the body
 * parses into RetentionBook. Error events, other codes, unparseable text and null parses report
 * failure. Every reported outcome is posted via PluginRely.runOnUiThread and dropped when the
 * listener is null.
 */
package app.retention

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.net.HttpEvent
import model.RetentionBook
import net.UrlQuery
import org.json.JSONException
import org.json.JSONObject

/**
 * 以 bookId、bookName 请求留存内容
 */
class RetentionContentFetcher(private val listener: Listener?) {

    /**
     * Receives the outcome of fetch; HTTP events other than error and string produce no call.
     */
    interface Listener {
        fun onSuccess(data: RetentionBook)
        fun onFail()
    }

    fun fetch(bookId: String, bookName: String) {
        // Keys are camelCase bookId and bookName, and both values go in exactly as passed, with no
        // conversion or check for empty strings.
        val params = LinkedHashMap<String, String>()
        params["bookId"] = bookId
        params["bookName"] = bookName
        var url: String = PluginRely.appendURLParam(URL.URL_RETENTION_ADD_BOOK_SELF)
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
                                    // A missing code becomes -1, so it fails the same way a
                                    // non-zero code does.
                                    val code = object0.optInt("code", -1)
                                    if (code != 0) {
                                        notifyFailure()
                                        LOG.D(TAG, "RetentionContentFetcher code is $code")
                                        return
                                    }

                                    // Without a body object the parser receives an empty string;
                                    // only a null result from it is caught below as failure.
                                    val dataJson = object0.optJSONObject("body") ?: ""
                                    //解析
                                    val liveDataClass = JSON.parseObject(dataJson.toString(), RetentionBook::class.java)
                                    if (liveDataClass == null) {
                                        notifyFailure()
                                        LOG.D(TAG, "RetentionContentFetcher parse data,data == null ")
                                        return
                                    }
                                    notifySuccess(liveDataClass)
                                } catch (e: JSONException) {
                                    notifyFailure()
                                    LOG.D(TAG, "RetentionContentFetcher parse data exception,"+e)
                                }
                            }
                        }
                    }
                }, null)
    }

    /**
     * Posts onFail through runOnUiThread rather than on the HTTP callback thread; a null listener
     * turns this into a no-op.
     */
    private fun notifyFailure() {
        PluginRely.runOnUiThread { listener?.onFail() }
    }

    private fun notifySuccess(data: RetentionBook) {
        PluginRely.runOnUiThread { listener?.onSuccess(data) }
    }

    companion object {
        private const val TAG = "RetentionContentFetcher"
    }
}
