/*
 * Connects a web page's download requests to the APK download machinery and reports app state back
 * to the page. The page calls handleAction or handleApkAction, which start, pause or open
 * downloads, or register a JavaScript callback on the web view. ApkStatusReport.toJson turns a
 * package into a status code by combining the download task held by FileDownloadManager with the
 * installed package info. Status JSON reaches the page through WebViewCallbacks.invoke, using
 * either a callback name passed in the request or the one registered through registerApkMethod.
 * dispatchDownloadEvent forwards download broadcasts and limits progress events with a static
 * timestamp in WebViewCallbacks.
 */
package app.webdownload;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloader;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.AppUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownloadBridge {
    /**
     * These event names are matched case-insensitively against the event argument of
     * handleApkAction.
     */
    private String downloadAction = "download";
    private String openAction = "open";
    private String installAction = "install";
    private String pauseAction = "pause";
    private String uninstallAction = "uninstall";

    /**
     * The whole request object describes the task, with no separate URL, unlike downloadApk.
     */
    private void addSoftware(Activity activity, JSONObject jsonObject) {
        FileDownloadInfor task = ApkTaskFactory.fromJson(jsonObject);
        ApkDownloader.startDownload(activity, task);
    }

    /**
     * Dispatches on AppAction. An exception from any branch is printed and swallowed, so the page
     * gets no error reply. Unknown actions do nothing.
     */
    private void handleUseApp(Activity activity, AbsDownloadWebView webView, JSONObject jsonObject) {
        try {
            String url = jsonObject.optString("Url", "");
            String action = jsonObject.optString("AppAction", "");

            // The task fields come from the nested AppData object, while the download address is
            // the top-level Url.
            if (action.equalsIgnoreCase("apkDown")) {
                JSONObject data = jsonObject.optJSONObject("AppData");
                downloadApk(activity, url, data);
            } else if (action.equalsIgnoreCase("apkPage")) {
                EntranceRouter.openUrl(activity, url);
            } else if (action.equalsIgnoreCase("CheckAppStatus")) {
                // The request must carry an AppList array and may carry a Callback name.
                checkAppStatus(activity, webView, jsonObject);
            } else if (action.equalsIgnoreCase("RegisterDownloadedCallback")) {
                // ignored
            } else if (action.equalsIgnoreCase("BeginHtmlGame")) {
                EntranceRouter.openUrl(activity, url);
            } else if (action.equalsIgnoreCase("OpenApp")) {
                String packName = jsonObject.optString("packName");
                AppUtil.launchApp(activity, packName);
            } else if (action.equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                // The Single and Batch variants are parsed and registered the same way. The
                // registered method's callback, and its optional package name, later decide which
                // download events reach the page.
                AbsDownloadWebView.ApkMethod method = new AbsDownloadWebView.ApkMethod();
                method.parse(jsonObject);
                webView.registerApkMethod(method);
            } else if (action.equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                AbsDownloadWebView.ApkMethod method = new AbsDownloadWebView.ApkMethod();
                method.parse(jsonObject);
                webView.registerApkMethod(method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addSoftware, except the download URL is passed separately from the task JSON.
     */
    private void downloadApk(Activity activity, String url, JSONObject appData) {
        FileDownloadInfor task = ApkTaskFactory.fromJson(appData, url);
        ApkDownloader.startDownload(activity, task);
    }


    /**
     * Network state is read on the calling thread. The JavaScript call netWorkCheck(true) or
     * netWorkCheck(false) is then posted so it runs on the view's thread.
     */
    public void checkNetwork(final AbsDownloadWebView webView) {
        final boolean hasNet = Device.getNetType() != Device.NET_NONE;
        //检测网络
        webView.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:netWorkCheck(" + hasNet + ")";
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            }
        });
    }

    /**
     * Needs a non-empty event and a FileName in the bundle; otherwise it returns without notifying
     * the page. A registered method that is missing or invalid also stops delivery.
     */
    protected void dispatchDownloadEvent(CustomWebView webView, String event, Bundle bundle) {
        if (webView == null || bundle == null) return;
        String fileName = bundle.getString("FileName");
        if (StringUtil.isEmpty(fileName))
            return;
        // uptimeMillis is monotonic, so the throttle below is not affected by changes to the wall
        // clock.
        long currentTime = SystemClock.uptimeMillis();
        if (StringUtil.isEmpty(event))
            return;
        if (event.equals("com.torbedor.iReader.download.Change")) {
            // 进度
            // 计算时间差
            if (currentTime <= WebViewCallbacks.lastChangeTime + 500) {
                return;
            } else {
                WebViewCallbacks.lastChangeTime = currentTime;
            }
        }
        // After a cancel the task may not be found by file name, so the package name comes from
        // the bundle and falls back to empty.
        if (event.equals("com.torbedor.iReader.download.Cancel")) {
            // 取消
            String pkg = bundle.getString("PackageName");
            pkg = StringUtil.isEmpty(pkg) ? "" : pkg;
            ApkStatusReport report = new ApkStatusReport(pkg, "", fileName, "");
            AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
            if (method == null || !method.isValid())
                return;
            // A method registered with a package name receives only events for that package. One
            // with an empty package name receives every event.
            if (!StringUtil.isEmpty(method.packageName) && !method.packageName.equals(pkg))
                return;
            WebViewCallbacks.invoke(webView, method.callback, report.toJson(webView.getContext()).toString());
        } else {
            // For every other event the task is looked up by its full download path. Without the
            // task or its extra info the package is unknown, so nothing is sent.
            String fullPath = FileDownloadConfig.getDownloadFullPath(fileName);
            FileDownloadInfor task = FileDownloadManager.getInstance().getProperty(fullPath);
            if (task == null || task.mFileInforExt == null)
                return;
            ApkStatusReport report = new ApkStatusReport(task.mFileInforExt.getPackageName(), "", fileName, "");
            AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
            if (method == null || !method.isValid())
                return;
            // 进度一定和handler需要配套
            if (!StringUtil.isEmpty(method.packageName) && !method.packageName.equals(task.mFileInforExt.getPackageName()))
                return;
            WebViewCallbacks.invoke(webView, method.callback, report.toJson(webView.getContext()).toString());
        }
    }

    /**
     * The report carries only the package name, so toJson finds the task by scanning downloads for
     * that package. Unlike dispatchDownloadEvent, it applies no validity check or package filter.
     */
    public void sendPackageStatus(CustomWebView webView, String packageName) {
        if (StringUtil.isEmpty(packageName) || webView == null)
            return;
        ApkStatusReport report = new ApkStatusReport(packageName, "", "", "");
        AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
        if (method == null)
            return;
        WebViewCallbacks.invoke(webView, method.callback, report.toJson(webView.getContext()).toString());
    }

    /**
     * Entry point for page requests. An empty action or a null object is ignored, and so is any
     * action other than addSoft or UseApp.
     */
    public void handleAction(Activity activity, AbsDownloadWebView webView, String action, JSONObject jsonObject) {
        if (StringUtil.isEmpty(action))
            return;
        if (jsonObject == null)
            return;
        if (action.equalsIgnoreCase("addSoft")) {
            addSoftware(activity, jsonObject);
        } else if (action.equalsIgnoreCase("UseApp")) {
            handleUseApp(activity, webView, jsonObject);
        }
    }

    /**
     * The argument is not read. It records a platform event with pos=2, then starts the capture
     * screen on the current activity.
     */
    public void openScanner(JSONObject obj) {
        IPlatform plat = new PlatForm();
        HashMap<String, String> param = new HashMap<>();
        param.put("pos", "2");
        plat.event("sd05", param);
        plat.startCaptureActivity(APP.getCurrActivity());
    }

    /**
     * Builds {"result":[...]} with one status object per listed app and passes it to the named
     * callback on the UI thread. A missing AppList, or any entry without PackageName or Id, throws
     * JSONException. This abandons the whole request silently, so the callback is never called.
     */
    public void checkAppStatus(Activity activity, WebView webView, JSONObject obj) {
        try {
            final String callback = obj.optString("Callback", "");
            JSONArray appList = obj.getJSONArray("AppList");
            int len = appList == null ? 0 : appList.length();
            JSONObject res = new JSONObject();
            JSONArray ret = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject app = appList.getJSONObject(i);
                String packName = app.getString("PackageName");
                String id = app.getString("Id");
                String apkName = app.optString("ApkName", "");
                String install = app.optString("InstallSource");
                // Entries whose package name is empty are skipped instead of being reported.
                if (StringUtil.isEmpty(packName))
                    continue;
                ApkStatusReport status = new ApkStatusReport(packName, id, apkName, install);
                JSONObject item = status.toJson(activity);
                if (item != null)
                    ret.put(item);
            }
            res.put("result", ret);
            final String resJson = res.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewCallbacks.invoke(webView, callback, resJson);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the book id from Data and opens its detail page only when it is non-empty.
     */
    public void openDetailPage(Activity activity, JSONObject jsonObject) {
        String bookId = "";
        if (jsonObject != null) {
            bookId = jsonObject.optString("Data", "");
        }

        if (!StringUtil.isEmpty(bookId)) {
            EntranceRouter.openDetail(activity, bookId, true);
        }
    }

    /**
     * Reads a URL from Data and opens it only when it is non-empty.
     */
    public void openPage(Activity activity, JSONObject jsonObject) {
        String url = "";
        if (jsonObject != null) {
            url = jsonObject.optString("Data", "");
        }

        if (!StringUtil.isEmpty(url)) {
            EntranceRouter.openUrl(activity, url);
        }
    }


    /**
     * params is a JSON task description whose ApkUrl field gives the download address. Malformed
     * JSON throws here, and the exception is printed.
     */
    public void handleApkAction(Activity activity, String event, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            FileDownloadInfor task = ApkTaskFactory.fromJson(jsonObject, jsonObject.optString("ApkUrl", ""));

            if (StringUtil.isEmpty(event) || StringUtil.isEmpty(params))
                return;

            if (event.equalsIgnoreCase(downloadAction)) {
                ApkDownloader.startDownload(activity, task);
            } else if (event.equalsIgnoreCase(openAction)) {
                // open launches the app if it is installed; otherwise it falls through to starting
                // the download.
                if (task.mFileInforExt != null) {
                    if (AppUtil.isInstalled(activity, task.mFileInforExt.getPackageName())) {
                        AppUtil.launchApp(activity, task.mFileInforExt.getPackageName());
                        return;
                    }
                }
                ApkDownloader.startDownload(activity, task);
            } else if (event.equalsIgnoreCase(installAction)) {
                // install uses the already downloaded file when it exists, and downloads it first
                // when it does not.
                String filePath = task.getFilePath();
                if (FILE.isExist(filePath)) {
                    AppUtil.installApk(activity, filePath);
                } else {
                    ApkDownloader.startDownload(activity, task);
                }
            } else if (event.equalsIgnoreCase(pauseAction)) {
                // pause hands the same rebuilt task to the downloader so it can stop the matching
                // download.
                ApkDownloader.pauseDownload(activity, task);
            } else if (event.equalsIgnoreCase(uninstallAction)) {
                // 目前没有应用
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the identifiers for one app. Its status is not stored but worked out again on each
     * toJson call from the current download and install state.
     */
    public final static class ApkStatusReport {
        private static final String KEY_PACKAGE_NAME = "PackageName";
        private static final String KEY_ID = "Id";
        private static final String KEY_STATUS = "Status";
        private static final String KEY_VERSION = "Version";
        private static final String KEY_PROGRESS = "Progress";
        private static final String KEY_APK_NAME = "ApkName";
        private static final String KEY_INSTALL_SOURCE = "InstallSource";

        public String packageName;
        public String id;
        public String apkName;
        public String installSource;
        /**
         * Codes sent to the page. 301 is an installed app that can be updated, placed next to
         * installed (300).
         */
        public static final int STATUS_NONE = 100;
        public static final int STATUS_DOWNLOADING = 200;
        public static final int STATUS_INSTALLED = 300;
        public static final int STATUS_DOWNLOADED = 400;
        public static final int STATUS_PAUSED = 500;
        public static final int STATUS_FAILED = 600;
        public static final int STATUS_UPDATABLE = 301;// 已安装可更新

        /**
         * Finds the task first. With an empty apkName it takes the first download from
         * getFilePropertys(6) whose package matches. Otherwise it looks the task up by the full
         * path of apkName.
         */
        protected JSONObject toJson(Context context) {
            JSONObject result = new JSONObject();
            int status = STATUS_NONE;
            int version = -1;
            double progress = 0;
            String fullPath = FileDownloadConfig.getDownloadFullPath(apkName);
            FileDownloadInfor task = null;
            try {
                if (StringUtil.isEmpty(apkName)) {
                    ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(6);
                    int len = list == null ? 0 : list.size();
                    for (int i = 0; i < len; i++) {
                        FileDownloadInfor infor = list.get(i);
                        if (infor.mFileInforExt == null)
                            continue;
                        if (StringUtil.isEmpty(packageName) || StringUtil.isEmpty(infor.mFileInforExt.getPackageName()))
                            continue;
                        // 包名一样的任务
                        if (infor.mFileInforExt.getPackageName().equals(packageName)) {
                            task = infor;
                            break;
                        }
                    }
                } else {
                    task = FileDownloadManager.getInstance().getProperty(fullPath);
                }
                if (task != null) {
                    progress = task.mDownload_INFO.mPercentage;
                    // downloadStatus 1 maps to downloading and 2 to paused, except that
                    // auto-downloads report none. Status 4 counts as downloaded only if the file
                    // still exists. Any other value stays none.
                    switch (task.mDownload_INFO.downloadStatus) {
                        case 1:
                            status = task.mAutoDownload ? STATUS_NONE : STATUS_DOWNLOADING;
                            break;
                        case 4:
                            status = FILE.isExist(task.getFilePath()) ? STATUS_DOWNLOADED : STATUS_NONE;
                            break;
                        case 2:
                            status = task.mAutoDownload ? STATUS_NONE : STATUS_PAUSED;
                            break;
                        default:
                            break;
                    }
                }
                // 无下载信息，查询安装信息
                if ((status == STATUS_NONE || status == STATUS_DOWNLOADED)) {
                    PackageInfo pkgInfo = AppUtil.getPackageInfo(context, packageName);
                    if (pkgInfo != null) {
                        // Version reports the installed versionCode, or -1 when the package is not
                        // installed or this branch is skipped.
                        version = pkgInfo.versionCode;
                        // 无下载任务,或者版本一样。则可打开应用.
                        if (task == null || (task.mFileInforExt != null && task.mFileInforExt.getVersionCode() == pkgInfo
                                .versionCode)) {
                            status = STATUS_INSTALLED;
                        }
                        // An installed app whose versionName ends with installSource is reported
                        // as updatable. For example, installSource "abc" with versionName "1.2abc"
                        // gives 301.
                        if (status == STATUS_INSTALLED && !StringUtil.isBlank(installSource) && !StringUtil.isBlank(pkgInfo
                                .versionName) && pkgInfo.versionName.endsWith(installSource)) {
                            // 可更新
                            status = STATUS_UPDATABLE;
                        }
                    } else if (FILE.isExist(fullPath)) {
                        // 未安装，检查有无安装文件
                        status = STATUS_DOWNLOADED;
                    }
                }
                // apkName and installSource are used only to compute the status and are not
                // written to the output.
                result.put(KEY_PACKAGE_NAME, packageName);
                result.put(KEY_ID, id);
                result.put(KEY_STATUS, status);
                result.put(KEY_VERSION, version);
                result.put(KEY_PROGRESS, progress);
            } catch (JSONException e) {
            }
            // A JSONException leaves the object partly filled, but a non-null object is always
            // returned.
            return result;
        }

        /**
         * Private, so reports are created only inside ApkDownloadBridge. Any argument may be
         * empty, and toJson handles empty names as described there.
         */
        private ApkStatusReport(String packageName, String id, String name, String installSource) {
            this.packageName = packageName;
            this.id = id;
            this.apkName = name;
            this.installSource = installSource;
        }
    }
}
