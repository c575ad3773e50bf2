/*
 * Runs runtime permission requests through the current Activity. requestPermissions stores the
 * callback and the requested array in static fields. It answers at once when everything is already
 * granted or no request can be made; otherwise onRequestPermissionsResult computes the result and
 * dispatches it. Flags are SPHelper timestamps, and 0 means cleared. openAppSettings sets instance
 * so the page can call reload on resume, which answers only when the pending permissions have
 * since been granted. All state is static, so a new request replaces the pending callback.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

/**
 * 运行时权限申请：查询、说明提示、申请及结果回调，以及“用户拒绝过”标记。
 * 结果由 ActivityBase.onRequestPermissionsResult 转到 onRequestPermissionsResult。
 */
public class AppConfig {

    public interface PermissionCallback {
        /** granted：申请的权限是否全部授予 */
        void onResult(boolean granted);
    }

    /** 拒绝电话权限时记下的标记 */
    public static final String FLAG_DISAGREE_PHONE_STATE = "disagree_phone_state_time";

    /** 正在等待结果的申请；回调方处理完后调用 clearPendingCallback */
    public static PermissionCallback pendingCallback;

    private static String[] sPendingPermissions;

    /**
     * Main-thread handler, so posted request Runnables run on the UI thread even when called from
     * another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 非空表示用户被送去了系统设置页，回来时（页面 onResume）调用 reload */
    public static AppConfig instance;

    public static boolean hasPermission(String permission) {
        Context context = APP.getAppContext();
        // Returns false when there is no app context or the name is empty, without calling
        // checkSelfPermission.
        return context != null && !TextUtils.isEmpty(permission)
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        // An empty array skips the loop and returns true, so an empty group counts as granted.
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 标记（值为记下的时间）是否存在 */
    public static boolean isFlagSet(String key) {
        // A flag counts as set when its stored time is above 0. clearFlag writes 0 rather than
        // removing the key.
        return SPHelper.getInstance().getLong(key, 0L) > 0;
    }

    public static boolean hasPermissionFlag(String key) {
        return isFlagSet(key);
    }

    public static void setFlag(String key) {
        SPHelper.getInstance().setLong(key, System.currentTimeMillis());
    }

    public static void clearFlag(String key) {
        SPHelper.getInstance().setLong(key, 0L);
    }

    public static void clearPermissionFlag(String key) {
        clearFlag(key);
    }

    /** 申请前的说明 */
    public static void showRationale(View anchor, String tip) {
        // A null or empty tip shows nothing.
        if (!TextUtils.isEmpty(tip)) {
            APP.showToast(tip);
        }
    }

    public static void showPermissionTip(View anchor, String tip) {
        showRationale(anchor, tip);
    }

    /** 说明提示之后再申请：request 在主线程随后执行 */
    public static void requestPermissions(String[] permissions, Runnable request) {
        if (request != null) {
            // The request runs on a later pass of the main loop, after the caller has returned.
            MAIN.post(request);
        }
    }

    public static void requestPermissionWithRationale(String[] permissions, Runnable request) {
        requestPermissions(permissions, request);
    }

    /** 向当前页面申请权限，结果回调 callback；已全部授予时立即回调 */
    public static void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        Activity activity = APP.getCurrActivity();
        // Set before the checks so that dispatch reaches this callback on every path. It replaces
        // any earlier pending callback.
        pendingCallback = callback;
        // When everything is already granted, answers true before this method returns and leaves
        // sPendingPermissions as it was.
        if (hasPermissions(APP.getAppContext(), permissions)) {
            dispatch(true);
            return;
        }
        // Null permissions reach here because hasPermissions returns false for null. An empty
        // array has already returned true above, unless the app context is null.
        if (activity == null || permissions == null || permissions.length == 0) {
            dispatch(false);
            return;
        }
        // Marks a request as pending, so onRequestPermissionsResult accepts the result and reload
        // can check again.
        sPendingPermissions = permissions;
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
        requestPermissions(permissions, requestCode, callback);
    }

    public static void clearPendingCallback() {
        pendingCallback = null;
        sPendingPermissions = null;
    }

    /** 页面收到的申请结果；拒绝电话权限时记下标记 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results that arrive while no request is pending, whether none was made or it was
        // already answered.
        if (sPendingPermissions == null) {
            return;
        }
        // An empty result array counts as denied; otherwise every entry must be granted. For
        // example, [GRANTED, DENIED] gives false.
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; grantResults != null && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Reads permissions at the same index as grantResults. A denied READ_PHONE_STATE
                // stores the current time under FLAG_DISAGREE_PHONE_STATE.
                if (android.Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    setFlag(FLAG_DISAGREE_PHONE_STATE);
                }
            }
        }
        // Cleared before dispatch, so a callback that starts a new request keeps its new pending
        // array.
        sPendingPermissions = null;
        dispatch(granted);
    }

    private static void dispatch(boolean granted) {
        // Only reads pendingCallback; it stays set until clearPendingCallback.
        PermissionCallback callback = pendingCallback;
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /** WIFI 传书等只在 Wi-Fi 下可用的功能 */
    public static boolean checkAvailable(FragmentActivity activity) {
        // True only for a non-null activity while Device reports a Wi-Fi connection.
        return activity != null && Device.getNetType() == Device.NET_WIFI;
    }

    /** 打开本应用的系统设置页，让用户自己开权限 */
    public static void openAppSettings(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            activity.startActivity(intent);
            // Set only after startActivity succeeds; on failure instance keeps its earlier value.
            instance = new AppConfig();
        } catch (Exception e) {
            // no settings page
        }
    }

    /** 从设置页回来：等待中的申请若已全部授予，按授予回调 */
    public static void reload() {
        instance = null;
        // While any permission is still denied, nothing is dispatched and the callback keeps
        // waiting. instance is cleared either way.
        if (sPendingPermissions != null && hasPermissions(APP.getAppContext(), sPendingPermissions)) {
            sPendingPermissions = null;
            dispatch(true);
        }
    }
}
