package app.recommend.guide

import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG

/**
 * Guide recommendation entry gate based on AB configuration.
 *
 * - When config is empty, recommendation is disabled.
 * - When config is set, strategy is resolved from AB config.
 */
class GuideRecommendGate {

    companion object {

        /**
         * Whether new-user first-open guide is enabled.
         */
        fun isFlowEnabled(): Boolean {
            // Only flow1 and flow2 enable the flow; null or any other value disables it.
            return when (val flow = ABTestUtil.getRecommendGuideFlow()) {
                "flow1",
                "flow2" -> {
                    LOG.I("book_recommend_guide", "启用用户首次推荐功能，$flow")
                    true
                }

                else -> {
                    LOG.I("book_recommend_guide", "未启用用户首次推荐功能，$flow")
                    false
                }
            }
        }

        /**
         * Check whether guide recommendation should be shown.
         */
        fun shouldShowGuide(): Boolean {
            // A guide completed today returns true before the AB value is read.
            if (GuideTaskManager.isGuideDoneToday()) {
                LOG.I("book_recommend_guide", "已完成当日引导任务")
                return true
            }
            // null, default and flow2 return true; flow1 and any other value return false.
            return when (val flow: String? = ABTestUtil.getRecommendGuideFlow()) {
                null,
                "default" -> {
                    LOG.I("book_recommend_guide", "总开关未配置，不启用推荐功能，默认策略$flow")
                    true
                }

                "flow2" -> {
                    LOG.I("book_recommend_guide", "没有引导入口，策略2")
                    true
                }

                else -> {
                    return false
                }
            }
        }
    }
}
