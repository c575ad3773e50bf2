/*
 * Maps a permission group number to the permissions to request on this device and checks them
 * through AppConfig. Only CUSTOM_PERMISSIONS yields any.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用自己提示申请的权限组。
 */
public class PermissionHelper {

    /** 书架定期提示的权限组：电话状态和存储，只在 Android 9 及以下有意义 */
    public static final int CUSTOM_PERMISSIONS = 1;

    /** 组内在本系统上需要申请的权限；没有时为空数组 */
    public static String[] getPermissions(int group) {
        List<String> list = new ArrayList<>();
        // On API 28 the group gives two permissions. On API 29 and above, or for any other group
        // value, the array is empty, and isGranted then returns true.
        if (group == CUSTOM_PERMISSIONS && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.READ_PHONE_STATE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    public static boolean isGranted(Context context, int group) {
        return AppConfig.hasPermissions(context, getPermissions(group));
    }

    public static boolean hasPermission(String permission) {
        return AppConfig.hasPermission(permission);
    }
}
