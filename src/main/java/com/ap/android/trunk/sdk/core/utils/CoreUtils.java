/*
 * Static helpers that the SDK's other code calls for device and app information, permissions,
 * shared preferences, views, HTTP requests, file downloads and event tracking. Many methods check
 * for null arguments and then forward to a helper class. A few hold their own logic: downloadFile
 * drives a FileDownloader task and reduces its callbacks to a single success or failure, exitGame
 * finishes the activity and kills the app's processes, and limit2Float formats a number to two
 * decimals. Exceptions caught here go through handleExceptions into APTrack as a tracking event,
 * using the context stored in APCore, which initContext sets.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.track.APTrack;
import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;
import com.liulishuo.filedownloader.wrap.BaseDownloadTask;
import com.liulishuo.filedownloader.wrap.FileDownloadListener;
import com.liulishuo.filedownloader.wrap.FileDownloader;

import app.params.ConfigHolder;
import app.params.ObjectUtils;
import app.params.CryptoUtils;
import app.params.ResultCallback;
import app.params.JsonUtils;
import util.AppInfoUtils;
import app.params.DeviceUtils;
import app.params.SpHelper;
import app.params.MapUtils;
import app.params.SmallFileLoader;
import app.params.CacheUtils;
import app.params.OaidUtils;
import app.params.ChannelUtils;
import util.PermissionUtils;
import app.params.PhoneUtils;
import app.params.ViewUtils;
import app.params.ApiUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.HttpApi;
import net.StringCallback;
import net.VolleyRequests;

import org.json.JSONObject;

/**
 * sdk 核心能力类
 */
public class CoreUtils {
    public static final String TAG = "CoreUtils";
    /**
     * One generator shared by every getRandom call. The field is public and non-final, so other
     * code can replace it.
     */
    public static Random random = new Random();


    /**
     * The key and IV are passed as strings, and CryptoUtils chooses the cipher. encrypt below
     * mirrors this call with the same three arguments.
     */
    public static byte[] decrypt(byte[] message, String keystring, String ivstring) {
        return CryptoUtils.decrypt(message, keystring, ivstring);
    }

    public static byte[] encrypt(byte[] message, String keystring, String ivstring) {
        return CryptoUtils.encrypt(message, keystring, ivstring);
    }

    /**
     * 创建JSONObject的字符串
     *
     * @param keys   json格式key列表
     * @param values json格式value列表
     * @return json格式的字符串
     */
    @Keep
    public static String buildJson(String[] keys, Object[] values) {
        // Keys and values are paired by index, so arrays of different lengths cannot be zipped and
        // give null rather than a partial object.
        if ((keys == null) || (values == null) || (keys.length != values.length)) {
            return null;
        }
        // For example, keys ["a","b"] with values [1,"x"] give {"a":1,"b":"x"}, although
        // JSONObject does not guarantee the key order of its output.
        Map<String, Object> map = toMap(keys, values);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static Map<String, Object> toMap(String[] keys, Object[] values) {
        return MapUtils.toMap(keys, values);
    }

    // 获取申请的权限中 被拒绝的权限
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        // With no context, every requested permission is reported as denied.
        // isAllPermissionsGranted then sees a non-empty result and returns false.
        if (context == null) {
            return permissions;
        }
        return PermissionUtils.getDeniedPermissions(context, permissions);
    }


    @Keep
    public static void downloadFile(Context context, final String url, final SmallFileLoadListener listener) {
        // Setup runs on every call, before getImpl is used below.
        FileDownloader.setup(context);
        // This can be null when external storage is not available. In that case the else branch
        // reports failure and no task is created.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            // mkdirs creates the folder when it is missing and has no effect when it already
            // exists.
            File parentFile = new File(externalFilesDir.getAbsolutePath() + "/appicsdk_download/");
            parentFile.mkdirs();
            // Passing true makes the path a directory, so FileDownloader chooses the file name
            // inside it.
            FileDownloader.getImpl().create(url)
                    .setPath(parentFile.getAbsolutePath(), true)
                    .setListener(new FileDownloadListener() {
                        // Only the first outcome reaches the listener. For example, if error
                        // arrives after completed has already called success, onFailure skips the
                        // listener.
                        public boolean finished = false;

                        private void onSuccess(BaseDownloadTask task) {
                            // Success needs a listener, a task and a non-empty target path, and
                            // must not follow an earlier outcome.
                            if (listener != null && task != null && !TextUtils.isEmpty(task.getTargetFilePath()) && !finished) {
                                finished = true;
                                listener.success(new File(task.getTargetFilePath()));
                            }
                        }

                        /**
                         * 其它原因导致的失败
                         */
                        private void onFailure(String message, BaseDownloadTask task) {
                            // The listener is told at most once, but the target file is deleted on
                            // every failure callback so that no partial file is left behind.
                            if (listener != null && !finished) {
                                finished = true;
                                listener.failed(message);
                            }
                            if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                try {
                                    new File(task.getTargetFilePath()).delete();
                                } catch (Exception e) {
                                }
                            }
                        }

                        // Pending and progress events are ignored, so the listener never sees byte
                        // counts.
                        @Override
                        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void completed(BaseDownloadTask task) {
                            // A completed task without a target path is turned into a failure, so
                            // success always comes with a file path.
                            if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                onSuccess(task);
                            } else {
                                // 模糊失败回调
                                onFailure("download succeed but downloaded file didn't exists", task);
                            }
                        }

                        // Pause, error and warn below all count as failures, and each one deletes
                        // the target file.
                        @Override
                        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // 模糊失败回调
                            onFailure("be interuptted", task);
                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            // 模糊失败回调
                            onFailure("downlod failed due to error occured", task);
                        }

                        @Override
                        public void warn(BaseDownloadTask task) {
                            // 模糊失败回调
                            onFailure("download failed due to warning occured", task);
                        }
                    })
                    .start();
        } else {
            // Without a download directory, the failure is reported at once and FileDownloader is
            // never given a task.
            if (listener != null) {
                listener.failed("didn't find the download directory");
            }
        }
    }

    public static String getDeviceInfo(Context context) {
        return DeviceUtils.getDeviceInfo(context);
    }


    @Keep
    public static void exitGame(Context context) {
        // With a null context, nothing is finished or killed, but System.exit below still runs.
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // 获取到本程序的pid
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

                String pkname = context.getPackageName();

                List<Integer> pids = new ArrayList<>();
                // Only processes whose name equals the package name exactly are collected, so
                // processes named with a suffix such as pkg:remote are left alone.
                for (ActivityManager.RunningAppProcessInfo pidName : runningAppProcesses) {
                    if (pidName.processName.equals(pkname)) {
                        pids.add(pidName.pid);
                    }
                }
                // The pids are collected and the activity is finished before any process is
                // killed, because killing this app's own pid ends the code that follows.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                }
                // 干掉本程序的所有进程
                for (Integer pid : pids) {
                    // When a pid belongs to the current process, the call does not return
                    // normally, so later pids and System.exit may never run.
                    android.os.Process.killProcess(pid);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
                handleExceptions(e);
            }
        }
        // This runs on every path, including a null context or a caught exception.
        System.exit(0);
    }

    public static String getAppTitle(Context context) {
        return AppInfoUtils.getAppTitle(context, context.getPackageName());
    }

    public static String getDeviceName(Context context) {
        return DeviceUtils.getDeviceName(context);
    }

    @Keep
    public static String getAPI(Context context, String apiKey) {
        return HttpApi.getUrl(context, apiKey);
    }

    @Keep
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }
        // The Android ID is read only after READ_PHONE_STATE is granted. Otherwise, null is
        // returned, the same as for a null context.
        if (isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return PhoneUtils.getAndroidId(context);
        }
        return null;
    }

    @Keep
    public static Bitmap getAppIcon(Context c) {
        if (c == null) {
            return null;
        }
        return AppInfoUtils.getAppIcon(c);
    }

    @Keep
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        return AppInfoUtils.getAppVersionName(context, context.getPackageName());
    }

    @Keep
    public static Activity getCurrentResumedActivity() {
        return ActivityHandler.getCurrentResumedActivity();
    }

    @Keep
    public static int getDrawableIdentifier(Context context, String drawableName) {
        if (context != null && drawableName != null) {
            // getIdentifier returns 0 for an unknown name, so -1 means only that an argument was
            // null.
            return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }
        return -1;

    }

    @Keep
    public static int getIDIdentifier(Context context, String idName) {
        if (context == null || idName == null) {
            return -1;
        }
        try {
            // Any exception from the lookup is turned into -1, the same value used for null
            // arguments.
            return IdentifierGetter.getIDIdentifier(context, idName);
        } catch (Exception e) {
            return -1;
        }
    }

    // 获取设备的标识码
    @Keep
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        // The IMEI is requested only when READ_PHONE_STATE is granted. Without it, the result is
        // null.
        if (isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return PhoneUtils.getImei(context);
        }
        return null;
    }

    @Keep
    /**
     * 获取已经安装的应用的图标
     * @param context 上下文对象
     * @param packageName 应用的包名
     * @return 应用的图标
     */
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        // A null or empty package name returns null before any package lookup is made.
        if ((context == null) || (packageName == null) || packageName.equals("")) {
            return null;
        }
        return AppInfoUtils.getInstalledAppIcon(context, packageName);
    }

    @Keep
    public static String getInstalledAppTitle(Context context, String packageName) {
        if ((context == null) || (packageName == null) || packageName.equals("")) {
            return null;
        }
        return AppInfoUtils.getAppTitle(context, packageName);
    }

    @Keep
    public static String getMac(Context context) {
        return PhoneUtils.getMac(context);
    }

    @Keep
    public static int getMeasuredHeight(final View view) {
        return ViewUtils.getMeasuredHeight(view);
    }

    @Keep
    public static int getMeasuredWidth(final View view) {
        return ViewUtils.getMeasuredWidth(view);
    }

    @Keep
    public static String getNetName(Context context) {
        return PhoneUtils.getNetName(context);
    }

    @Keep
    public static String getOAID(Context context) {
        if (context == null) {
            return null;
        }
        return OaidUtils.getOaid(context);
    }

    @Keep
    public static int getRandom(int range) {
        int result = 0;
        try {
            // The bound is range + 1, so the result is inclusive: range 5 gives a value from 0 to
            // 5. A range below 0, or Integer.MAX_VALUE overflowing to a negative bound, makes
            // nextInt throw, and the method then returns 0.
            result = random.nextInt(range + 1);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            handleExceptions(e);
        }
        return result;
    }

    @Keep
    public static String getSPValue2String(Context context, String key) {
        SpHelper sp = new SpHelper(context);
        // A missing key reads as an empty string, not null.
        return sp.getString(key, "");
    }

    @Keep
    public static int getScreenHeight(Context context) {
        return PhoneUtils.getScreenHeight(context);
    }

    @Keep
    public static int getScreenWidth(Context context) {
        return PhoneUtils.getScreenWidth(context);
    }

    public static int[] getScreenSize(Context context) {
        return PhoneUtils.getScreenSize(context);
    }

    @Keep
    public static String getUrlByAPIKey(Context context, String key) {
        return HttpApi.getUrl(context, key);
    }

    @Keep
    public static void handleExceptions(Throwable e) {
        // Only the fact that an exception was caught is reported: a fixed event name and code are
        // passed to track with the current time and APCore's stored context.
        track(APCore.getContext(), "try/catch", 56008, null, System.currentTimeMillis());
    }

    @Keep
    public static View heavyDrawViewByAspectRation(Object drawer, float width, float height) {
        return ViewUtils.drawByAspectRatio(drawer, width, height);
    }

    public static String getChannelName(Context context) {
        return ChannelUtils.getChannelName(context);
    }

    @Keep
    public static boolean isActivityFullScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        // FLAG_FULLSCREEN is the single bit 0x400, so the masked value equals it exactly when the
        // flag is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0x400;
    }

    @Keep
    public static boolean isActivityPortrait(Context context) {
        if (context == null) {
            return false;
        }
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    // 所有的权限是否都被允许
    @Keep
    public static boolean isAllPermissionsGranted(Context context, String... permission) {
        // A null permission array is treated as a failure, while an empty one is vacuously all
        // granted.
        if ((context == null) || (permission == null)) {
            return false;
        }
        if (permission.length == 0) {
            return true;
        }
        // This passes only when no permission comes back as denied. For example, asking for CAMERA
        // and RECORD_AUDIO with only CAMERA granted returns false.
        String[] deniedPermissions = getDeniedPermissions(context, permission);
        return deniedPermissions.length == 0;
    }


    /**
     * 应用是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true 已安装 false 未安装
     */
    @Keep
    public static boolean isAppinstalled(Context context, String packageName) {
        // A null or empty package name is reported as not installed without querying the package
        // manager.
        if (!((packageName == null) || packageName.isEmpty())) {
            PackageInfo packageInfo;
            try {
                // For a package that is not installed, getPackageInfo throws. The catch then
                // yields false and also records the event through handleExceptions. A null context
                // fails the same way.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                packageInfo = null;
                handleExceptions(e);
            }
            return packageInfo != null;
        }
        return false;
    }

    @Keep
    public static boolean isClassExist(String fullClassname) {
        try {
            // forName also initializes the class, and any Exception, not just
            // ClassNotFoundException, is read as absent.
            Class.forName(fullClassname);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Keep
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }

    @Keep
    public static boolean isNotEmpty(Object o) {
        return ObjectUtils.isNotEmpty(o);
    }

    // 检查某一个权限是否被允许
    @Keep
    public static boolean isPermissionGranted(Context context, String permission) {
        if ((context == null) || (permission == null)) {
            return false;
        }
        return PermissionUtils.isPermissionGranted(context, permission);
    }

    @Keep
    public static boolean isPermissionSlienceDenied(Activity activity, String permission) {
        // ActivityCompat is looked up by name, so the method depends on the support library being
        // present at run time.
        Class<?> acc = RefUtils.getClass("android.support.v4.app.ActivityCompat");
        if (acc != null) {
            Method method = RefUtils.getMethod(acc, "shouldShowRequestPermissionRationale", Activity.class, String.class);
            if (method != null) {
                Object shouldShow = RefUtils.invokeMethod(acc, method, activity, permission);
                if (shouldShow instanceof Boolean) {
                    // The result is true only when the permission is not granted and the system
                    // would not show a rationale for it.
                    return !isPermissionGranted(activity, permission) && !((Boolean) shouldShow);
                }
            }
        }
        // If the class or method is missing, or the call does not return a Boolean, the permission
        // is reported as not silently denied.
        return false;
    }

    @Keep
    public static boolean isPhoneInLandscape(Context c) {
        return PhoneUtils.isLandscape(c);
    }

    public static boolean isNetworkConnected(final Context context) {
        return PhoneUtils.isNetworkConnected(context);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        try {
            // Any conversion error gives null, so callers must handle null as well as an empty
            // map.
            return JsonUtils.toMap(json);
        } catch (Exception e) {
        }
        return null;
    }

    public static ConfigHolder getConfig(Context context, String method) {
        return ApiUtils.getConfig(context, method);
    }

    @Keep
    public static String limit2Float(float float2limit) {
        // The pattern ".00" rounds to two decimals but omits a leading zero, and fixing the
        // symbols to SIMPLIFIED_CHINESE keeps the separator a dot.
        DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.SIMPLIFIED_CHINESE));
        String[] result = df.format(float2limit).split("\\.");
        String prefix = "";
        // For example, 0.5f formats as ".50", and splitting that yields an empty first part, so
        // "0" is prepended to give "0.50". By contrast, 3.14159f gives "3.14" unchanged.
        if (result.length == 1 || result[0].equals("")) {
            prefix = "0";
        }
        return prefix + df.format(float2limit);
    }

    @Keep
    public static void loadSmallFile(String fileUrl, String suffix, SmallFileLoadListener listener) {
        SmallFileLoader.load(fileUrl, suffix, listener);
    }

    public static void setResultCallback(Context context, String method, ResultCallback rc) {
        ApiUtils.setResultCallback(context, method, rc);
    }

    @Keep
    public static String md5(String str) {
        return CryptoUtils.md5(str);
    }

    public static void clearData(Context context, String type) {
        CacheUtils.clearData(context, type);
    }

    public static void requestApi(Context context, String api, boolean isPost, Map<String, Object> params, StringCallback<String> httpHandler) {
        HttpApi.request(context, api, isPost, params, httpHandler);
    }

    public static void postJson(Context ctx, String url, JSONObject params, String tips) {
        ApiUtils.postJson(ctx, url, params, tips);
    }

    public static boolean isSdkReady(Context context) {
        return ApiUtils.isSdkReady(context);
    }


    public static void initContext(Context context) {
        APCore.setContext(context);
    }

    @Keep
    public static void removeAllViews(ViewGroup vg) {
        ViewUtils.removeAllViews(vg);
    }

    @Keep
    public static void removeSPValue(Context context, String key) {
        SpHelper sp = new SpHelper(context);
        sp.remove(key);
    }

    /**
     * 将自身从父容器中剔除
     */
    @Keep
    public static void removeSelfFromParent(View view) {
        ViewUtils.removeFromParent(view);
    }

    @Keep
    public static void reportTickRequestEvent(String selfCid, String packageName, String appId) {

        try {
            // 内部汇报反射调用
            Class<?> THIS = RefUtils.getClass("com.ap.android.trunk.sdk.ad.utils.ADEventReporter");
            Method m = RefUtils.getMethod(THIS, "reportTickRequestEvent", String.class, String.class, String.class);
            RefUtils.invokeMethod(THIS, m, selfCid, packageName, appId);
        } catch (Exception e) {
            handleExceptions(e);
        }
    }


    /**
     * 保持申请多个权限 回调不可用
     */
    @Keep
    public static void requestPermissions(Context context, String... requestingPermissions) {
        // 只有 activity 中才可以申请权限
        if ((context != null) && (context instanceof Activity) && (requestingPermissions != null) && (requestingPermissions.length != 0)) {
            // The request uses code 10001 with empty callbacks, so the caller learns the outcome
            // only by checking isPermissionGranted afterwards.
            PermissionUtils permissionUtils = new PermissionUtils();
            permissionUtils.requestPermissions(context, 10001, new PermissionUtils.Callback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {

                }
            }, requestingPermissions);
        }
    }

    public static String getUserAgent(Context context) {
        // The WebView's default agent; the JVM's http.agent when no WebView is available.
        try {
            return android.webkit.WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // The second argument makes the result an empty string when http.agent is unset.
            return System.getProperty("http.agent", "");
        }
    }

    public static void sendRequest(Context context, APRequest r) {
        VolleyRequests.send(r);
    }


    @Keep
    public static void setSPValue(Context context, String key, Object o) {
        SpHelper sp = new SpHelper(context);
        // Only String, Integer and Float values are stored. Values of any other type, and null,
        // are dropped without a write.
        if (o instanceof String) {
            sp.putString(key, (String) o);
        } else if (o instanceof Integer) {
            sp.putInt(key, (Integer) o);
        } else if (o instanceof Float) {
            sp.putFloat(key, (Float) o);
        }
    }


    @Keep
    public static void setTouchDelegate(final View view, final int expandSize) {
        ViewUtils.setTouchDelegate(view, expandSize);
    }

    @Keep
    public static void track(Context ctx, String event, int tick, Map<String, Object> params, long timeStamp) {
        // Every tracking call in this class, including handleExceptions, goes through this method
        // to APTrack.
        APTrack.track(ctx, event, tick, params, timeStamp);
    }

    @Keep
    public static void volleyGetUrl(Context context, String url, StringCallback<String> stringCallback) {
        VolleyRequests.getUrl(url, stringCallback);
    }
}
