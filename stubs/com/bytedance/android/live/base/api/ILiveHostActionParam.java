package com.bytedance.android.live.base.api;

import java.util.Map;

/**
 * Stand-in for the Douyin live plugin's host callback, which is not available here.
 */
public interface ILiveHostActionParam {
    void logEvent(boolean isAppLog, String group, String key, Map<String, String> params);
}
