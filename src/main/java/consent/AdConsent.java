/*
 * isDataCollectAllowed asks ActivityUtil.canCollectDeviceInfo again on every call, without
 * caching.
 */
package consent;

import com.vellelor.iReader.ui.activity.ActivityUtil;

/**
 * 用户对数据采集的同意（隐私协议）。
 */
public class AdConsent {

    public static boolean isDataCollectAllowed() {
        return ActivityUtil.canCollectDeviceInfo();
    }
}
