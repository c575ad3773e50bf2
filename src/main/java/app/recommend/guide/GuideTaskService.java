package app.recommend.guide;

import com.torbedor.iReader.plugin.PluginRely;

/** The recommend-guide task as the shelf uses it. */
public interface GuideTaskService extends PluginRely.IRecommendTaskWrapper {
    boolean isGuideDoneToday();

    void onGuideComplete(int completeWay);
}
