/*
 * Static forwarders to AppConfig for the phone-state request on the launch page. Results arrive
 * through AppConfig's pending callback.
 */
package permission;

import android.Manifest;
import android.content.Context;

/**
 * 启动页的权限申请（电话状态），转给 AppConfig。
 */
public class PermissionUtils {

    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static boolean hasPermissions(Context context, String[] permissions) {
        return AppConfig.hasPermissions(context, permissions);
    }

    public static void requestPermissions(String[] permissions, int requestCode, AppConfig.PermissionCallback callback) {
        AppConfig.requestPermissions(permissions, requestCode, callback);
    }

    /** 先给出说明，再执行 retry（重新申请） */
    public static void showRationale(String[] permissions, Runnable retry) {
        // Posts retry through AppConfig's main-thread handler, so it runs after this call returns.
        AppConfig.requestPermissions(permissions, retry);
    }
}
