/*
 * Static pass-throughs to ActivityUtil for the user's privacy choices. Each call reads the current
 * state and nothing is cached here.
 */
package permission;

import com.vellelor.iReader.ui.activity.ActivityUtil;

/**
 * 用户在隐私弹窗里给出的授权（联网、数据采集）。
 */
public class PermissionUtil {

    /** 用户已同意联网（隐私协议） */
    public static boolean isNetworkPermissionGranted() {
        return ActivityUtil.hasNetworkPermission();
    }

    public static boolean isNetworkAllowed() {
        return ActivityUtil.isAllowNetConnect();
    }

    /** 用户已同意采集设备和使用数据 */
    public static boolean isDataCollectAllowed() {
        return ActivityUtil.canCollectDeviceInfo();
    }
}
