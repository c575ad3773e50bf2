/*
 * Keeps the set of blocked book IDs in memory and checks books against it, optionally showing a
 * toast. The set is loaded from preferences when the object is first used. Each successful network
 * response adds its IDs to the set, and the result is saved back as a JSON array. No code here
 * removes an ID, so the set only grows. The object also shows a non-cancelable notice dialog whose
 * close button finishes the host activity, and it reports the show and the click as analytics
 * events.
 */
package com.torbedor.iReader.bookshelf.manager

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.PreferenceHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetworkUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpChannel
import com.torbedor.net.HttpEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * 风险书移除管理
 */
object RiskBookManager {

    const val TAG = "RiskBookUtil"

    /**
     * 屏蔽书籍ID SP缓存名称
     */
    private const val SP_KEY_RISK_SHIELDING_BOOK_IDS = "sp_key_risk_shielding_book_ids"

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    const val REFRESH_INTERVAL = 60 * 60 * 1000

    /**
     * This flag is set before a request is sent and cleared by the response listener, so only one
     * request runs at a time.
     */
    private var loading = false

    /**
     * Insertion order is kept, so the saved array lists IDs in the order first seen; duplicates
     * are dropped.
     */
    private val blockedBookIds = LinkedHashSet<String>()

    init {
        val localData = PreferenceHelper.getInstance().getString(SP_KEY_RISK_SHIELDING_BOOK_IDS, "")
        if (!localData.isNullOrEmpty()) {
            // fromCache is true, so loading the cache only fills memory and writes nothing back.
            mergeBookIds(JSONArray(localData), true)
        }
    }

    /**
     * 是否屏蔽
     */
    @JvmStatic
    fun isBlocked(bookId: String?, showToast: Boolean): Boolean {
        // A null or empty ID is never blocked.
        if (bookId.isNullOrEmpty()) {
            return false
        }

        if (blockedBookIds.isEmpty()) {
            return false
        }

        return if (blockedBookIds.contains(bookId)) {
            if (showToast) {
                APP.showToast("书籍已下架")
            }
            true
        } else false
    }

    /**
     * 刷新黑名单
     */
    @JvmStatic
    fun refresh() {
        requestBlackList()
    }

    /**
     * 合并已有数据
     */
    @JvmStatic
    fun mergeBookIds(bookArray: JSONArray, fromCache: Boolean): Set<String> {
        // runCatching swallows parse and storage errors. IDs added before a failure stay in the
        // set, and the set is returned either way.
        runCatching {
            LOG.D(TAG, "解析：是否来自缓存：$fromCache,具体内容：$bookArray")
            val length = bookArray.length()
            for (index in 0 until length) { // 解析原始数据
                // optString turns each element into a string, so [123, "b7"] adds "123" and "b7".
                blockedBookIds.add(bookArray.optString(index))
            }

            if (fromCache) {
                return@runCatching
            }
            val localData = PreferenceHelper.getInstance().getString(SP_KEY_RISK_SHIELDING_BOOK_IDS, "")
            // On the first save the response array is stored as it came. After that the whole
            // merged set is written. Example: stored ["a"] plus response ["b"] gives the set {a,
            // b}, saved as ["a","b"].
            if (localData.isNullOrBlank()) {
                PreferenceHelper.getInstance().setString(SP_KEY_RISK_SHIELDING_BOOK_IDS, bookArray.toString())
                LOG.D(TAG, "保存数据：$bookArray")
            } else { // 将本地磁盘数据也一并保存
                val newArray = JSONArray()
                for (id in blockedBookIds) {
                    newArray.put(id)
                }
                PreferenceHelper.getInstance().setString(SP_KEY_RISK_SHIELDING_BOOK_IDS, newArray.toString())
                LOG.D(TAG, "合并旧数据：new=$newArray local=$localData")
            }
        }
        // This is the live set, not a copy.
        return blockedBookIds
    }

    @JvmOverloads
    @JvmStatic
    fun requestBlackList(id: String? = null, callback: ((isInBlackList: Boolean) -> Unit)? = null) {
        // Calls made while a request is running, or while the network is down, return here and
        // never invoke their callback.
        if (loading) {
            return
        }

        if (NetworkUtil.isNetworkUnavailable()) {
            return
        }

        loading = true
        HttpChannel().also {
            it.setListener { event, what, obj ->
                loading = false
                if (what == HttpEvent.EVENT_STRING) { // 成功
                    val json = JSONObject(obj as String)
                    // A nonzero code or a missing body leaves the set unchanged and skips the
                    // callback.
                    if (json.optInt("code") != 0) {
                        return@setListener
                    }
                    val bookArray = json.optJSONArray("body") ?: return@setListener
                    val blackSet = mergeBookIds(bookArray, false)
                    if (id != null && callback != null) {
                        // The answer comes from the merged set, so IDs from earlier responses and
                        // from the cache count too.
                        callback.invoke(blackSet.contains(id))
                    }
                }
            }

            LOG.D(TAG, "请求黑名单：${URL.appendURLParam(URL.URL_GET_RISK_BLACK_BOOK_INFO)}")
            it.requestGet(URL.appendURLParam(URL.URL_GET_RISK_BLACK_BOOK_INFO))
        }
    }

    fun showRiskDialog(activity: Activity?) {
        // Dialog creation touches views, so it is posted to the UI thread.
        PluginRely.runOnUiThread {
            createRiskDialog(activity)
        }
    }

    private fun createRiskDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }

        val dialog = Dialog(activity)
        // A transparent window lets the white shape with 12dp rounded corners show as the visible
        // card.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_risk_book_tips, null, false)
        view.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), Color.WHITE)
        view.findViewById<TextView>(R.id.risk_close)?.setOnClickListener {
            onCloseClick(activity, it)
        }
        // The width is 86% of the display: 1080 px gives (1080 * 0.86).toInt() = 928.
        val params = ViewGroup.LayoutParams((DeviceInfor.DisplayWidth() * 0.86f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back and outside taps cannot dismiss the dialog; only the close button leaves it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(view, params)
        dialog.show()

        SensorsDataHelper.trackEvent2("pop_window", JSONObject().also {
            it.put("position", "书籍隔离弹窗")
            it.put("window_name", "书籍隔离弹窗")
        })
    }

    private fun onCloseClick(activity: Activity, view: View?) {
        // Rapid repeat clicks are ignored.
        if (Util.inQuickClick()) {
            return
        }
        // The listener is attached only to the risk_close TextView, so this cast holds, and its
        // label is sent as the event content.
        val text = (view as TextView).text
        SensorsDataHelper.trackEvent2("click_Window", JSONObject().also {
            it.put("position", "书籍隔离弹窗")
            it.put("window_name", "书籍隔离弹窗")
            it.put("content", text)
        })
        // The dialog is left by finishing its activity, not by dismissing it.
        activity.finish()
    }
}
