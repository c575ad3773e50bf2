/*
 * Reports ad-related tracking events. Each public method picks an action type and forwards it to
 * adEvent2Entrance, whose two overloads put the fields into a string map and pass it to
 * PluginRely.adShowEvent2, tagged with the plugin name "pluginwebdiff_djad" and that plugin's
 * current version. The String overloads send only action_type and entrance, while the EventBuild
 * overloads let the event fill the map first. getRewardType stands apart and only maps a flag to a
 * reward-type string.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来记录广告的相关埋点
 */
public class ADEvent {
    public final static String TAG = "ad_Event";
    public final static String ACTIONTYPE_VIDEO_ENTRANCE_EXPOSE = "video_entrance_expose";


    //打印广告侧某些场景的埋点
    public static void adEvent2Entrance(String entrance, String actionType) {
        LOG.I("GZGZ_VIDEO", "[激励视频布点："+actionType+"] :entrance="+entrance);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("action_type", actionType);
        hashMap.put("entrance", entrance);
        PluginRely.adShowEvent2(hashMap, "pluginwebdiff_djad", PluginManager.getPluginVersion("pluginwebdiff_djad")+"");
    }

    /**
     * 视频入口的曝光
     */
    public static void adEvent2VideoEntrance(String entrance) {
        adEvent2Entrance(entrance, ACTIONTYPE_VIDEO_ENTRANCE_EXPOSE);
    }

    public final static String ACTIONTYPE_AD_WALL_ENTRANCE_EXPOSE = "ad_wall_entrance_expose";

    public static void adEvent2VideoEntrance(EventBuild event) {
        adEvent2Entrance(event, ACTIONTYPE_VIDEO_ENTRANCE_EXPOSE);
    }

    /**
     * 广告墙入口的曝光
     */
    public static void adEvent2AdWallEntrance(String entrance) {
        adEvent2Entrance(entrance, ACTIONTYPE_AD_WALL_ENTRANCE_EXPOSE);
    }

    public static void adEvent2AdWallEntrance(EventBuild event) {
        adEvent2Entrance(event, ACTIONTYPE_AD_WALL_ENTRANCE_EXPOSE);
    }

    // Same event as adEvent2Entrance(String, String), with every field the caller set.
    private static void adEvent2Entrance(EventBuild event, String actionType) {
        // A null event sends nothing. The String overload has no such check and reports whatever
        // entrance it gets.
        if (event == null) {
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        event.fillTo(hashMap);
        // action_type is written after fillTo, so it replaces any action_type the event already
        // put in the map.
        hashMap.put("action_type", actionType);
        PluginRely.adShowEvent2(hashMap, "pluginwebdiff_djad", PluginManager.getPluginVersion("pluginwebdiff_djad")+"");
    }

    /**
     * Reward counted in ads ("adamount") or in ad-free time ("time").
     */
    public static String getRewardType(boolean rewardByCounts) {
        return rewardByCounts ? "adamount" : "time";
    }
}
