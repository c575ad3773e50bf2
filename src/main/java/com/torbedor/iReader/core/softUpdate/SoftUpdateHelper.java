/*
 * Asks the server whether a newer app version exists, keeps the answer in static state and shows
 * it. check sends one request at a time. A reply becomes an UpdateInfo only when it has a url and
 * is newer than Device.APP_UPDATE_VERSION. On the main thread that result is stored in sUpdateInfo
 * and, if a shelf fragment was given, also sent to its handler. showUpdate later reads the stored
 * result to open a dialog whose confirm button opens the url.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

/**
 * 软件升级检查：向服务端查询最新版本，有新版本时记下并提示用户下载。
 * 服务端返回 {"code":0,"body":{"version":"1.2.0","desc":"...","url":"...","force":false}}。
 */
public class SoftUpdateHelper {

    /** 查询结果发给书架的消息（书架 handleUpdateMessage 处理），obj 为 UpdateInfo */
    public static final int MSG_UPDATE_RESULT = 1111115;

    public static class UpdateInfo {
        public String version;
        public String desc;
        public String url;
        public boolean force;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * volatile: written on the main thread, read by getUpdateInfo, hasUpdate and showUpdate from
     * whichever thread calls them.
     */
    private static volatile UpdateInfo sUpdateInfo;
    /**
     * Guarded by the class lock: it is set in check and cleared on the main thread when the reply
     * arrives, so calls made in between are dropped rather than queued.
     */
    private static boolean sChecking;
    /**
     * Last dialog shown, kept so isUpdateShowing can refuse a second one.
     */
    private static AlertDialog sDialog;

    /** 后台检查新版本，结果留待 showUpdate */
    public static void checkUpdate() {
        check(null);
    }

    /** 检查新版本，有新版本时把结果发给书架 */
    public static void checkUpdate(BookShelfFragment fragment) {
        check(fragment);
    }

    /** 最近一次检查得到的新版本，没有时为 null */
    public static UpdateInfo getUpdateInfo() {
        return sUpdateInfo;
    }

    public static boolean hasUpdate() {
        return sUpdateInfo != null;
    }

    public static boolean isUpdateShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    private static synchronized void check(final BookShelfFragment fragment) {
        if (sChecking) {
            return;
        }
        sChecking = true;
        HttpChannel channel = new HttpChannel();
        channel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object obj) {
                // Other event types are ignored, and sChecking stays set until an error or string
                // event arrives.
                if (state != HttpEvent.EVENT_ERROR && state != HttpEvent.EVENT_STRING) {
                    return;
                }
                // An error yields null, which also clears any earlier result in sUpdateInfo.
                final UpdateInfo info = state == HttpEvent.EVENT_STRING ? parse((String) obj) : null;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared under the same class lock check holds, so the flag is read and
                        // written consistently.
                        synchronized (SoftUpdateHelper.class) {
                            sChecking = false;
                        }
                        sUpdateInfo = info;
                        // With no fragment or no handler, the result is only stored for
                        // showUpdate.
                        if (info != null && fragment != null && fragment.getHandler() != null) {
                            Message msg = Message.obtain(fragment.getHandler(), MSG_UPDATE_RESULT, info);
                            msg.sendToTarget();
                        }
                    }
                });
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SOFT_UPDATE));
    }

    /** 解析服务端结果，只有比当前版本新时才返回 */
    static UpdateInfo parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A missing code reads as -1 and is rejected like any non-zero code.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject data = json.optJSONObject("body");
            if (data == null) {
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            info.version = data.optString("version");
            info.desc = data.optString("desc");
            info.url = data.optString("url");
            info.force = data.optBoolean("force");
            // Missing fields read as empty strings, so no url, or a version not above the app's,
            // means no update.
            if (TextUtils.isEmpty(info.url) || compareVersion(info.version, Device.APP_UPDATE_VERSION) <= 0) {
                return null;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** 按点分数字比较版本号，如 1.10.0 > 1.9.3 */
    static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        // Missing parts count as 0, so 1.2 equals 1.2.0; for 1.10.0 against 1.9.3 the second part
        // gives 10 > 9, so the result is 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // Non-digits are stripped first, so "3beta" reads as 3; a part with no digits fails to
            // parse and counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** 有新版本时弹出升级提示，确认后用浏览器打开下载地址；返回是否弹出 */
    public static boolean showUpdate(Activity activity) {
        final UpdateInfo info = sUpdateInfo;
        // Also refused while an earlier dialog is still showing, so repeated calls do not stack
        // dialogs.
        if (info == null || activity == null || activity.isFinishing() || isUpdateShowing()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(APP.getString(R.string.update_tip))
                .setMessage(info.desc)
                .setCancelable(!info.force)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                    } catch (Exception e) {
                        // no browser
                    }
                });
        // A forced update has no cancel button and, being not cancelable, cannot be dismissed with
        // back.
        if (!info.force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        sDialog = builder.show();
        return true;
    }
}
