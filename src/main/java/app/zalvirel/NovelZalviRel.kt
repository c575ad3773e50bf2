/*
 * Shows a dismissible bar that suggests novels, built on a NovelRecommendView, and tracks its
 * exposure and clicks. createView creates the recommend view once. The bar-click callback then
 * sets that view up with a title chosen by fromSource and wires its close and look buttons. Both
 * buttons record a tracking click, mark the guide complete for fromSource and dismiss the bar. The
 * look button also starts NovelRecommendActivity first. The constructor's last parameter is passed
 * straight to ZalviRel, with -1 as its default.
 */
package app.zalvirel

import android.content.Context
import android.content.Intent
import android.view.View
import app.recommend.guide.GuideTaskManager
import app.recommend.view.NovelRecommendView
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.recommend.NovelRecommendActivity
import org.json.JSONObject

class NovelZalviRel @JvmOverloads constructor(
    private val context: Context,
    private val fromSource: Int,
    l: Long = -1
) : ZalviRel(context, l) {

    private var recommendView: NovelRecommendView? = null
    /**
     * Optional page and page_type values added to every tracking event; a null pair or part is
     * left out.
     */
    var pageInfo: Pair<String, String>? = null

    init {
        setOnBarClickListener {
            setupRecommendView(it)
        }
        setVisibilityListener(object : ZalviRel.VisibilityListener {
            override fun onShow() {
                trackExposure()
            }

            override fun onHide() {
            }
        })
    }

    private fun setupRecommendView(view: View) {
        // Ignores callbacks for any view other than the one that createView produced.
        if (recommendView?.view != view) return
        recommendView?.let {
            it.initView()
            // A fromSource of 1 picks the first title; any other value picks the second.
            it.setTitle(if (fromSource == 1) "热门小说推荐" else "大家都在看这些书")
            it.setOnCloseClickListener { v -> onCloseClick(v) }
            it.setOnLookClickListener { v -> onLookClick(v) }
        }
    }

    private fun trackClick(event: String) {
        try {
            val param = JSONObject()
            param.put("pointId", "7630")
            pageInfo?.first?.let { param.put("page", it) }
            pageInfo?.second?.let { param.put("page_type", it) }
            param.put("content", event)
            MineRely.sensorsTrack("click_mod_zalvirel", param)
        } catch (e: Exception) {
        }
    }

    private fun onCloseClick(v: View) {
        trackClick("关闭")
        onDismiss()
    }

    private fun onLookClick(v: View) {
        trackClick("去看看")
        val intent = Intent(context, NovelRecommendActivity::class.java)
        // The activity receives the same fromSource under "from_source".
        intent.putExtra("from_source", fromSource)
        context.startActivity(intent)
        onDismiss()
    }

    private fun onDismiss() {
        // Guide completion is recorded before the bar is dismissed.
        GuideTaskManager.onGuideComplete(fromSource)
        dismiss()
    }

    private fun trackExposure() {
        try {
            val param = JSONObject()
            param.put("pointId", "7631")
            pageInfo?.first?.let { param.put("page", it) }
            pageInfo?.second?.let { param.put("page_type", it) }
            MineRely.sensorsTrack("get_mod_zalvirel", param)
        } catch (e: Exception) {
        }
    }

    override fun createView(): View {
        // The cached view is reused, so repeated calls return the same instance.
        return recommendView?.view ?: run {
            val created = NovelRecommendView(context)
            recommendView = created
            created.view
        }
    }
}
