/*
 * Routes the ways the app can be opened from outside, such as push notification clicks, splash and
 * welcome actions, custom scheme links, update and download notifications, and local or
 * content-provider files, to the screen, download or refresh that each one asks for.
 * handleLaunchIntent is the main entry: it matches the intent's data URI against known prefixes in
 * a fixed order and hands the intent extras to a branch-specific handler. For push clicks it first
 * sends click statistics to several trackers, then passes the bundle to handleClickPushBundle.
 * That method picks an action from the numeric "action" extra and may hand off to
 * handlePushShelfAction, which acts on a parsed PushStartShelfInfo. The class keeps no instance
 * state; it only reads and writes app-wide singletons and static flags such as
 * ColdStartHelper.skipColdOpen and APP.mCurOpenReadFrom.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.EntranceHelper2;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Entrance.IntentLauncher;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SlsEventTracker;
import com.torbedor.iReader.adThird.ThirdEventTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.SchemeManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.download.DownloadBookInfo;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.apk.ApkDownloader;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.ChapterUpdateManager;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.thirdplatform.push.MessageManager;
import com.torbedor.iReader.thirdplatform.push.PushBookInfo;
import com.torbedor.iReader.thirdplatform.push.PushStartShelfInfo;
import com.torbedor.iReader.thirdplatform.push.UserLoginHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LinkHelper;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.sls.util.JsonUtil;

import app.webdownload.ApkTaskFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated here; callers use handleLaunchIntent,
 * isAppSchemeIntent, the parse helpers and the tab and capture helpers. The ACTION_ constants
 * below are the values of the welcome bundle's "action" extra that handleWelcomeBundle matches;
 * push-click actions use separate literal numbers in handleClickPushBundle.
 */
public class PushLaunchRouter {
    /**
     * 书架跳转行为
     */
    // 打开链接
    public static final int ACTION_OPEN_LINK = 1;
    // 打开网页
    public static final int ACTION_OPEN_WEB_PAGE = 2;
    // 启动云外接
    public static final int ACTION_START_PLUGIN = 100;
    // 跳转到书架指定页
    public static final int ACTION_OPEN_TOP_PAGE = 101;
    /**
     * Welcome action that opens the entrance page through openPluginCenter.
     */
    public static final int ACTION_OPEN_ENTRANCE = 102;
    // 启动二维码扫描界面
    public static final int ACTION_START_CAPTURE = 103;
    // 开启书单频道
    public static final int ACTION_OPEN_BOOK_LIST = 104;
    // 打开设置页面
    public static final int ACTION_OPEN_SETTINGS = 105;


    /**
     * Acts on the push payload's numeric "type" after parsing. Types 2, 3, 5, 8 and 9 trigger
     * their action without reading the book list, type 4 uses the auto flag and the books, and
     * types 6 and 7 reach handlers with empty bodies. Any other type, including the -1 default
     * from parsing, does nothing.
     */
    private static final void handlePushShelfAction(final Activity activity, final String data) throws JSONException {
        final PushStartShelfInfo pushStartShelfInfo = parsePushStartShelfInfo(data);
        switch (pushStartShelfInfo.mType) {
            case 2:
                checkSoftUpdate(activity);
                break;
            case 3:
                resetPushState();
                break;
            case 4:
                openOrDownloadPushBooks(activity, pushStartShelfInfo.mAuto, pushStartShelfInfo.mPushBookInfos);
                break;
            case 5:
                startPlugin(activity);
                break;
            case 6:
                openBookStore(activity);
                break;
            case 7:
                openTopPage(activity);
                break;
            case 8:
                startCaptureActivity(activity);
                break;
            case 9:
                openPluginCenter(activity);
                break;
            default:
                break;
        }
    }

    /**
     * 解析推送
     */
    public final static PushStartShelfInfo parsePushStartShelfInfo(String jsonStartShelf) throws JSONException {
        // An empty payload gives null rather than an empty info object, so callers that use the
        // result directly need a non-empty string.
        if (StringUtil.isEmpty(jsonStartShelf)) {
            return null;
        }
        PushStartShelfInfo pushStartShelfInfo = new PushStartShelfInfo();
        JSONObject bookUpdateJSO = new JSONObject(jsonStartShelf);
        // "type" and "auto" are read as strings and then parsed, so a payload that carries
        // non-numeric text in either field throws NumberFormatException from Integer.parseInt.
        String type = bookUpdateJSO.optString("type", "-1");
        String autoStr = bookUpdateJSO.optString("auto", "0");
        int auto = StringUtil.isEmpty(autoStr) ? 0 : Integer.parseInt(autoStr);
        int typeInt = StringUtil.isEmpty(type) ? -1 : Integer.parseInt(type);

        // A missing "books" array gives a length of zero, so the loop is skipped and the info ends
        // up with an empty list rather than null.
        JSONArray bookArr = bookUpdateJSO
                .optJSONArray("books");
        int bookArrLen = bookArr == null ? 0 : bookArr.length();
        ArrayList<PushBookInfo> pushBookInfos = new ArrayList<PushBookInfo>();

        for (int i = 0; i < bookArrLen; i++) {
            PushBookInfo bookInfo = new PushBookInfo();
            JSONObject book = bookArr.optJSONObject(i);
            bookInfo.name = book.optString("name", "");
            // This id is only kept for type 3 payloads. For any other type it is replaced below by
            // the id parsed from the URL.
            bookInfo.bookId = Integer.valueOf(book.optString("id", "0"));
            // A type 3 payload is read as a chapter-update notice: only name, id and "chapterName"
            // are taken. Other types carry download data: url, file name, update text and the
            // optional catalog block.
            if (typeInt == 3) {
                bookInfo.updateInfo = book.optString("chapterName", "");
            } else {
                bookInfo.url = book.optString("url", "");
                bookInfo.fileName = book.optString("fileName", "");
                bookInfo.updateInfo = book.optString("updateinfo", "");
                // For example, a URL containing "&bid=123&p=1" sets bookId to 123. A URL where bid
                // is missing, or is the last parameter with no '&' after it, gives 0, and the
                // fallback further down applies.
                bookInfo.bookId = parseBookIdFromUrl(bookInfo.url);
                JSONObject bookCatalogJO = book.optJSONObject("bookCatalog");
                if (bookCatalogJO != null) {
                    JSONObject catalogJO = bookCatalogJO.optJSONObject("data");
                    // The catalog "type" is stored whether or not the nested "data" object exists.
                    // Genre and order fields keep their defaults when "data" is absent.
                    bookInfo.catalogType = bookCatalogJO.optInt("type");
                    if (catalogJO != null) {
                        bookInfo.genreName = catalogJO.optString("genreName");
                        bookInfo.genreId = catalogJO.optInt("genreId");
                        bookInfo.orderId = catalogJO.optInt("orderId");
                    }
                }
                // Fallback used only when the URL yields no id. It reads "id" as an int this time,
                // so a numeric string or a JSON number both work, and it gives 0 if neither works.
                if (bookInfo.bookId == 0)
                    bookInfo.bookId = book.optInt("id", 0);
            }
            pushBookInfos.add(bookInfo);
        }

        // The fields are filled only after every book has been parsed, so an exception partway
        // through leaves no partly built info for the caller.
        pushStartShelfInfo.mAuto = auto;
        pushStartShelfInfo.mType = typeInt;
        pushStartShelfInfo.mPushBookInfos = pushBookInfos;
        return pushStartShelfInfo;
    }

    /**
     * Used by the open-shelf-book push action. Bad JSON gives null and a missing key gives an
     * empty string, and the caller checks both with TextUtils.isEmpty.
     */
    private static String extractUrl(String data) {
        try {
            return new JSONObject(data).optString("url");
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * 增加push 统计重定向字段
     */
    private static void putPushRedirectFields(JSONObject addBody, JSONObject jsonObject) throws JSONException {
        // Reads the redirect fields from whichever JSON level the caller passes in. optString with
        // a null fallback means missing url or pushType are written as absent values instead of
        // empty strings.
        String url = jsonObject.optString("url", null);
        int pageRedirect = jsonObject.optInt("pageRedirect");
        String pushType = jsonObject.optString("pushType", null);
        addBody.put("page_redirect", pageRedirect);
        addBody.put("push_url", url);
        addBody.put("push_type", pushType);
        // The item fields are added only for a page-redirect push with a URL that has a non-empty
        // "key" query parameter. For example "…?key=17B456" gives item_id "456". The first three
        // characters are dropped whenever the key contains "17B" anywhere, not only at the start.
        if (pageRedirect == 1 && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter("key");
            if (!TextUtils.isEmpty(key)) {
                if (key.contains("17B")) {
                    key = key.substring(3);
                }
                addBody.put("item_id", key);
                addBody.put("item_type", "book");
            }
        }
    }

    /**
     * Inside the bookshelf activity, the current shelf container fragment is reset first, then
     * every covering fragment is cleared so the tab switch is visible. From any other activity,
     * the main page is opened at the tab index parsed from the same name.
     */
    public static void jumpToTab(final Activity activity, String name) {
        if (activity instanceof ActivityBookShelf) {
            CoverFragmentManager coverFragmentManager = ((ActivityBookShelf) activity).getCoverFragmentManager();
            BaseFragment base = coverFragmentManager.getTopFragment();
            if (base instanceof MainTabFragment) {
                BaseFragment fragment = ((MainTabFragment) base).getCurrentFragment();
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).resetShelfState();
                }
            }
            // Without clearing the cover fragments, switchTab would change the tab underneath
            // pages that are still showing on top.
            coverFragmentManager.clearTop();
            int idx = MineRely.parseTabIndex(name);
            PluginRely.switchTab(activity, idx);
        } else {
            int idx = MineRely.parseTabIndex(name);
            PluginRely.jumpToMainPage(activity, idx);
        }
    }

    /**
     * Same flow as jumpToTab, but the bundle is passed to the tab only when the target is the
     * bookshelf activity. A null bundle falls back to a plain switchTab, and from any other
     * activity the bundle is not used at all.
     */
    public static void jumpToTabWithBundle(final Activity activity, String name, Bundle bundle) {
        if (activity instanceof ActivityBookShelf) {
            CoverFragmentManager coverFragmentManager = ((ActivityBookShelf) activity).getCoverFragmentManager();
            BaseFragment base = coverFragmentManager.getTopFragment();
            if (base instanceof MainTabFragment) {
                BaseFragment fragment = ((MainTabFragment) base).getCurrentFragment();
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).resetShelfState();
                }
            }
            coverFragmentManager.clearTop();
            int idx = MineRely.parseTabIndex(name);
            if (bundle != null) {
                PluginRely.switchTabWithBundle(activity, idx, bundle);
            } else {
                PluginRely.switchTab(activity, idx);
            }
        } else {
            int idx = MineRely.parseTabIndex(name);
            PluginRely.jumpToMainPage(activity, idx);
        }
    }

    /**
     * 弹出office下载弹窗
     */
    public static void showOfficePluginDialog() {
        // Confirmation dialog for the office plugin. Event code 11 starts the plugin flow in the
        // current activity and records 1 under "officePlugin.popin". Code 12 records only 0, and
        // any other code is ignored.
        String msg = APP.getString(R.string.tanks_tip_confirm_download_office);
        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object obj) {
                if (eventCode == 11) {
                    Plugin.startPluginOffice(APP.getCurrActivity());
                    BEvent.event("officePlugin.popin", 1);
                } else if (eventCode == 12) {
                    BEvent.event("officePlugin.popin", 0);
                }
            }
        };
        APP.showDialog(APP.getString(R.string.install_office_plugin),
                msg, R.array.alert_btn_d, listener, null);
    }

    /**
     * 弹出PDF下载弹窗
     */
    public static void showPdfPluginDialog() {
        // Same dialog pattern as the office one, but only event code 11 is handled, which starts
        // the PDF plugin. No statistics are recorded.
        String msg = APP.getString(R.string.tanks_tip_confirm_download_pdf);
        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object obj) {
                if (eventCode == 11) {
                    Plugin.startPluginPDF(APP.getCurrActivity());
                }
            }
        };
        APP.showDialog(APP.getString(R.string.install_pdf_plugin),
                msg, R.array.alert_btn_d, listener, null);
    }

    /**
     * Finds "&bid=" and parses the digits up to the next '&'. A bid that is the first parameter
     * (after '?') is not matched, and neither is one at the end of the URL. Parse failures are
     * printed and give 0, which callers treat as "no id".
     */
    private final static int parseBookIdFromUrl(String url) {
        int bookId = 0;
        if (TextUtils.isEmpty(url))
            return bookId;
        final String key = "&bid=";
        try {
            int index = url.indexOf(key);
            if (index != -1) {
                url = url.substring(index + key.length());
                index = url.indexOf('&');
                // index > 0 also rejects "&bid=&…", where the value is empty, so parseInt is never
                // called on an empty string.
                if (index > 0)
                    bookId = Integer.parseInt(url.substring(0, index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookId;
    }

    public final static boolean isAppSchemeIntent(Intent intent) {
        boolean isCustomScheme = false;
        if (intent != null && intent.getDataString() != null) {
            Uri uri = intent.getData();
            String uriStr = intent.getDataString();
            // && binds tighter than ||, so the scheme check only guards the registered-scheme
            // test. The two prefix tests apply even when the URI has no scheme.
            if (uri.getScheme() != null && SchemeManager.isAppScheme(uri.getScheme())
                    || uriStr.toLowerCase().startsWith("djthreepush://")
                    || uriStr.toLowerCase().startsWith("splash://url")) {
                isCustomScheme = true;
            }
        }
        return isCustomScheme;
    }


    public final static void handleLaunchIntent(Activity activity, Intent intent) {
        try {
            Uri uri = null;
            Bundle bundle = null;
            uri = intent.getData();
            bundle = intent.getExtras();
            if (uri == null)
                return;

            String url = uri.toString();
            if (StringUtil.isEmpty(url)) {
                return;
            }

            String scheme = uri.getScheme();
            // Set for every intent that carries a non-empty URI, before any branch runs, so the
            // cold-start open path is skipped even when no branch matches.
            ColdStartHelper.skipColdOpen = true;
            if (!TextUtils.isEmpty(scheme) && SchemeManager.isAppScheme(scheme)) // 外部唤醒APP
                SchemeManager.handleScheme(activity, uri);
            else if (url.startsWith("local://CheckUpdateOnline")) { // 检查阅读历史更新
                resetPushState();
            } else if (url.startsWith("local://SoftUpdateCheck")) // 检查软件更新
                checkSoftUpdate(activity);
            else if (url.startsWith("local://SoftDown"))
            // 软件更新下载
            {
                FileDownloadInfor bundleInfor = ApkTaskFactory.fromBundle(bundle);
                downloadApk(activity, bundleInfor);
            } else if (url.startsWith("local://SoftPage")) // 版本更新
            {
                // Assumes extras are present for this command; a blank or missing "URL" extra
                // falls back to the market URL.
                String myurl = bundle.getString("URL");
                if (StringUtil.isBlank(myurl)) {
                    myurl = URL.URL_MARKET;
                }
                openInBrowser(activity, myurl);
            } else if (url.toLowerCase().startsWith("http")) {
                openUrl(activity, url);
            } else if (url.toLowerCase().startsWith("djthreepush://")) {

                String id = UserLoginHelper.getDeviceId();
                String pushId = "";
                String pushExtral = "";
                String pushChannel = "";
                String pushContent = "";
                String pushTitle = "";
                String pushTime = "";
                String pushType = "";
                String platformPush = null;
                // Without extras the click is only recorded as "push01", and every push field
                // stays empty except the device id.
                if (bundle != null) {
                    id = UserLoginHelper.getDeviceId();
                    platformPush = SPHelper.getInstance().getString("EnablePlatformPush", null);
                    // The platform choice picks the value written into the URL's "pk" parameter
                    // below.
                    boolean isYunbaPush = "yunba".equals(platformPush);

                    pushId = bundle.getString("pushId");
                    pushType = bundle.getString("pushType");
                    pushTitle = bundle.getString("pushTitle");
                    pushContent = bundle.getString("pushContent");
                    pushExtral = bundle.getString("pushExtral");
                    pushTime = bundle.getString("pushTime");
                    pushChannel = bundle.getString("pushChannel");

                    HashMap<String, String> pushEventMap = new HashMap<String, String>();
                    pushEventMap.put("action", "click");
                    pushEventMap.put("push_type", pushType);
                    pushEventMap.put("push_id", pushId);
                    pushEventMap.put("title", pushTitle);
                    pushEventMap.put("subtitle", pushContent);
                    BEvent.pushEvent(pushEventMap);

                    // 添加pk 参数
                    try {
                        String content = bundle.getString("data");
                        JSONObject mJson = new JSONObject(content);
                        String urlString = mJson.optString("url");
                        if (!TextUtils.isEmpty(urlString)) {
                            if (urlString.startsWith("http://")) {
                                mJson.put("url", URL.replaceUrlParam(urlString, "pk", isYunbaPush ? "client_push_yunba" : "client_push_umeng"));
                                bundle.putString("data", mJson.toString());
                            }
                        }
                        // Time and channel from the extras win. The payload copies are used only
                        // when the extras left them empty.
                        if (TextUtils.isEmpty(pushTime)) {
                            pushTime = mJson.optString("pushTime");

                        }
                        if (TextUtils.isEmpty(pushChannel)) {
                            pushChannel = mJson.optString("pushChannel");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 统计打开来源
                    String bid = bundle.getString("bid");
                    if (!TextUtils.isEmpty(bid)) {
                        HashMap<String, String> eventParamsMap = new HashMap<String, String>();
                        eventParamsMap.put("pushid", pushId);
                        eventParamsMap.put("deviceId", id);
                        BEvent.event(bid, eventParamsMap);
                    }

                } else {
                    BEvent.event("push01");
                }
                // Called whether or not extras were present, so an extras-less click reports empty
                // push id and extra strings.
                MessageManager.getInstance().onPushClick(pushId, pushExtral, id);
                // 统计推送点击数据，字段解析失败时不上报
                JSONObject addBody = new JSONObject();
                // Some payloads wrap the redirect fields in an inner "data" object and others keep
                // them at the top level. Both shapes go through the same helper.
                try {
                    String content = bundle.getString("data");
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("data")) {

                        jsonObject = jsonObject.optJSONObject("data");
                        putPushRedirectFields(addBody, jsonObject);
                    } else {
                        putPushRedirectFields(addBody, jsonObject);
                    }
                    String manufacturer = "umeng";
                    String tag = url.toLowerCase();
                    if (tag.length() > 14)
                        manufacturer = tag.substring(14);
                    addBody.put("push_manufacturer", manufacturer);
                    addBody.put("push_id", pushId);
                    addBody.put("push_content", pushContent);
                    addBody.put("push_title", pushTitle);
                    addBody.put("push_time", pushTime);
                    try {
                        addBody.put("push_channel", pushChannel);
                        ThirdEventTracker.track("push_click", addBody);
                    } catch (Exception e1) {
                        // 统计失败不影响跳转
                    }
                } catch (Exception e) {
                    // 统计失败不影响跳转
                }

                // Copies the fields gathered in addBody into a second event. Fields that the first
                // block never reached, because it failed early, are simply left out; this block
                // does not parse the payload again.
                try {
                    JSONObject json = new JSONObject();
                    JsonUtil.put(json, "page_redirect", JsonUtil.get(addBody, "page_redirect"));
                    JsonUtil.put(json, "push_type", JsonUtil.get(addBody, "push_type"));
                    JsonUtil.put(json, "push_id", JsonUtil.get(addBody, "push_id"));
                    JsonUtil.put(json, "push_content", JsonUtil.get(addBody, "push_content"));
                    JsonUtil.put(json, "push_title", JsonUtil.get(addBody, "push_title"));
                    JsonUtil.put(json, "push_time", JsonUtil.get(addBody, "push_time"));
                    JsonUtil.put(json, "push_source", "server_channel");
                    JsonUtil.put(json, "push_channel", JsonUtil.get(addBody, "push_channel"));
                    JsonUtil.put(json, "content", "应用外推送点击");
                    JsonUtil.put(json, "book_id", JsonUtil.get(addBody, "item_id"));
                    SlsEventTracker.track("click_push", json);
                } catch (Exception e) {
                    // 统计失败不影响跳转
                }

                // Navigation runs after all statistics, and every statistics step has its own
                // catch, so tracking failures cannot block the jump.
                handleClickPushBundle(activity, bundle);

            } else if (url.toLowerCase().startsWith("splash://url")) {
                handleClickPushBundle(activity, bundle);
            } else if (url.startsWith("local://LBS"))
            {
                // The navigation page is opened only when the extras carry "NaviIndex". The "Url"
                // extra is passed as the title.
                if (bundle != null && bundle.containsKey("NaviIndex")) {
                    int navIndex = bundle.getInt("NaviIndex", 0);
                    String title = bundle.getString("Url");
                    openNavigationPage(activity, title, navIndex);
                }
            } else if (url.toLowerCase().startsWith("androiddjireader")) {
                IntentLauncher.openFromAndroidScheme(intent);
            } else if (url.toLowerCase().startsWith("djireader")) {
                IntentLauncher.openFromScheme(null, intent);
            } else if (url.toLowerCase().startsWith("local://download/notification")) // 通知栏下载
                startDownloadPlugin(activity);
            else if (url.startsWith("splash://welcome")) {// 欢迎页动作关联跳转页面
                handleWelcomeBundle(activity, bundle);
            } else {
                // Fallback for file-like URIs. A file: URI uses its path directly, and a content:
                // URI is copied into the SD-card cache first. If that gives nothing, two more
                // resolvers are tried in turn.
                String path = "";
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    path = Util.parseAndCopyUriFile(activity, uri, PATH.getSdcardCache());
                }

                if (TextUtils.isEmpty(path)) {
                    path = Util.parseUriFile(activity, uri);
                    if (TextUtils.isEmpty(path)) {
                        path = Util.parseUriByFileProviderRoot(uri);
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    // Canonical paths resolve ".." segments and symbolic links before the prefix
                    // check, so a path that only looks like it lies outside the app's data
                    // directory cannot pass.
                    path = new File(path).getCanonicalPath();
                    String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
                    // 应用私有目录下只允许打开 books 目录中的文件
                    if((path.startsWith("/data/data/" + APP.getPackageName()) || path.startsWith(dataDir)) && !path.contains("/books/")){
                        return;
                    }
                }
                // 打开本地文件
                openLocalFile(activity, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads are allowed when the push sets auto to 1 or the device is on Wi-Fi; otherwise the
     * request is still queued with that flag false. Books whose path is already in the database
     * are skipped, cartoon catalog types are recorded through CartoonHelper, and existing files
     * are added to the shelf without downloading.
     */
    private final static void openOrDownloadPushBooks(final Activity activity, int auto,
                                                      ArrayList<PushBookInfo> pushBookInfos) {
        boolean deviceAllowsDownload = Device.getDeviceType() == Device.NET_WIFI;
        boolean bDownload = auto == 1 || deviceAllowsDownload;
        for (PushBookInfo bookInfo : pushBookInfos) {
            String bookName = bookInfo.getFilePath();
            // Keying on the file path means a duplicate entry in the push list is handled once, as
            // long as the first copy was inserted.
            if (DBAdapter.getInstance().queryBook(bookName) != null) continue;

            try {
                // An exception during the cartoon check or the shelf insert is swallowed, and that
                // book then falls through to the download request below.
                if (CartoonHelper.isCartoonType(bookInfo.catalogType)) {
                    CartoonHelper.insert(String.valueOf(bookInfo.bookId),
                            1, 1);
                    continue;
                }
                if (FILE.isExist(bookName)) {
                    BookItem book = new BookItem();
                    book.mFile = bookName;
                    book.mName = FILE.getNameNoPostfix(bookName);
                    book.mCoverPath = PATH.getCoverPathName(bookName);
                    book.mBookID = bookInfo.bookId;
                    // The record describes a file already on disk, so download status and total
                    // size start at 0. The book is placed in the shelf class currently selected in
                    // the general config.
                    book.mDownStatus = 0;
                    book.mReadTime = System.currentTimeMillis();
                    book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    book.mType = 9;
                    book.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(book);
                    continue;
                }
            } catch (Exception e) {
            }

            // The catalog fields parsed from the push go with the download request. Without a
            // catalog block they keep their default values.
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("getDRMAuth", Boolean.FALSE);
            msg.put("bookVersion", 0);
            msg.put("resourceName", bookInfo.genreName);
            msg.put("resourceId", bookInfo.genreId);
            msg.put("resourceType", bookInfo.catalogType);
            msg.put("resourceVersion", bookInfo.orderId);
            Ebk3Manager.getInstance().downloadBook(bookInfo.bookId,
                    bookName, 0, bookInfo.url, bDownload, msg);
        }
        // Message 3004 is sent once after the loop, even when every book was skipped or the list
        // was empty.
        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * Same skip, cartoon and existing-file logic as openOrDownloadPushBooks, but for
     * DownloadBookInfo lists such as those from parseBookItemList. Every remaining book is always
     * requested with download enabled, regardless of network type.
     */
    private final static void openOrDownloadBooks(final Activity activity, ArrayList<DownloadBookInfo> pushBookInfos) {
        for (DownloadBookInfo bookInfo : pushBookInfos) {
            String bookName = bookInfo.getFilePath();
            if (DBAdapter.getInstance().queryBook(bookName) != null) continue;

            try {
                if (CartoonHelper.isCartoonType(bookInfo.catalogType)) {
                    CartoonHelper.insert(String.valueOf(bookInfo.bookId),
                            1, 1);
                    continue;
                }
                if (FILE.isExist(bookName)) {
                    BookItem book = new BookItem();
                    book.mFile = bookName;
                    book.mName = FILE.getNameNoPostfix(bookName);
                    book.mCoverPath = PATH.getCoverPathName(bookName);
                    book.mBookID = bookInfo.bookId;
                    book.mDownStatus = 0;
                    book.mReadTime = System.currentTimeMillis();
                    book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    book.mType = 9;
                    book.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(book);
                    continue;
                }
            } catch (Exception e) {
            }

            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("getDRMAuth", Boolean.FALSE);
            msg.put("bookVersion", 0);
            msg.put("resourceName", bookInfo.genreName);
            msg.put("resourceId", bookInfo.genreId);
            msg.put("resourceType", bookInfo.catalogType);
            msg.put("resourceVersion", bookInfo.orderId);
            Ebk3Manager.getInstance().downloadBook(bookInfo.bookId,
                    bookName, 0, bookInfo.url, true, msg);

        }
        // As in the push variant, message 3004 is sent once after all books are handled.
        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * 打开浏览器
     */
    private final static void openInBrowser(Activity activity, String url) {
        // An empty URL opens the market page instead of failing.
        if (StringUtil.isEmpty(url)) {
            url = URL.URL_MARKET;
        }

        EntranceRouter.openBrowser(activity, url, true);
    }


    private final static void openBookListChannel(Activity activity) {
        Intent intent = new Intent(activity, ActivityBookListChannel.class);
        activity.startActivity(intent);
        // The left-push animation is applied right after startActivity so it replaces the default
        // transition for this screen.
        Util.overridePendingTransition(activity, R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 打开链接
     */
    private final static void openUrl(final Activity activity, String url) {
        EntranceRouter.openLink(activity, url);
    }

    /**
     * 重置缓存状态
     */
    private final static void resetPushState() {
        // Clears the stored push removal list and count, cancels the notification with id -1000,
        // then forces a chapter-update refresh. The force flag is set before refresh so the
        // refresh does not skip its work.
        SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", "");
        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 0);

        MessageManager.getInstance().cancelNotification(-1000);

        ChapterUpdateManager.getInstance().setForceRefresh(true);
        ChapterUpdateManager.getInstance().refresh();
    }

    /**
     * 检查更新
     */
    private final static void checkSoftUpdate(final Activity activity) {
        SoftUpdateHelper.checkUpdate();
    }

    private final static void openPluginCenter(Activity activity) {
        EntranceHelper.openEntrance(activity);
    }

    private final static void downloadApk(final Activity activity, FileDownloadInfor downLoadInfor) {
        ApkDownloader.download(activity, downLoadInfor);
    }

    private final static void startDownloadPlugin(Activity activity) {
        Plugin.startDownload(activity, null);
    }

    private final static void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * An empty path or a missing file does nothing. CHM and HTML open in the HTML reader. PDF and
     * office files need their plugins, and a dialog is shown when one is not installed. An EPUB
     * that CartoonHelper opens stops here, and every other file goes to the text reader.
     */
    private final static void openLocalFile(final Activity activity, final String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return;
        }
        if (FILE.isExist(filePath)) {
            Class<?> clsBookBrowser = null;
            FileItem file = new FileItem(new File(filePath));
            if (file.isCHM()) {
                clsBookBrowser = Activity_BookBrowser_HTML.class;
            } else if (file.isHTML()) {
                clsBookBrowser = Activity_BookBrowser_HTML.class;
            } else if (file.isPDF()) {
                // The PDF reader class lives in the plugin, so it is loaded by name after the
                // newest plugin version is loaded. If loading fails, the error is printed and
                // nothing opens.
                if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                    showPdfPluginDialog();
                    return;
                }
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                    clsBookBrowser = classLoader.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            } else if (file.isOffice()) {
                // Office files never reach the generic openBook call: they either show the install
                // dialog or open through OfficeOpener, then return.
                if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                    showOfficePluginDialog();
                } else {
                    OfficeOpener.open(file.mFile.getAbsolutePath(), 4);
                }
                return;
            } else if (file.isEpub() && CartoonHelper.openCartoon(file.getFullPath())) {
                return;
            } else {
                clsBookBrowser = Activity_BookBrowser_TXT.class;
            }
            EntranceHelper2.openBook(activity, file.getFullPath(), 6, clsBookBrowser);
        }
    }

    /**
     * 打开链接
     */
    private final static void openLinkInReader(Activity activity, String noticeUrl) {
        LinkHelper.openLink(activity, noticeUrl);
    }

    private final static void openBookStore(Activity activity) {
    }

    private final static void startPlugin(Activity activity) {
        Plugin.startPlugin(activity, null);
    }

    private final static void openTopPage(Activity activity) {
    }

    /**
     * In multi-window mode only a toast is shown. Otherwise the scanner starts for a result with
     * request code 32768, and any failure, even in the transition call, is sent to CrashHandler
     * instead of being thrown.
     */
    public final static void startCaptureActivity(Activity activity) {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, 32768);
            Util.overridePendingTransition(activity, R.anim.push_left_in,
                    R.anim.push_left_out);
        } catch (Throwable e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    /**
     * Applies the same multi-window guard, but starts the scanner with a plain startActivity. No
     * result is delivered back to the fragment, and no transition is applied.
     */
    public static void startCaptureFromFragment(Fragment fragment) {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        Intent intent = new Intent(APP.getAppContext(), CaptureActivity.class);
        fragment.startActivity(intent);
    }

    public final static void openSettingsPage(Activity activity) {
    }

    private final static void openNavigationPage(final Activity activity, String title, int tabIndex) {
    }

    /**
     * Unlike the push parser, this one uses getString, so a book object missing id, name, url or
     * fileName throws JSONException and ends the whole parse. Empty input gives null, and entries
     * that fail isValid() are dropped silently.
     */
    public final static ArrayList<DownloadBookInfo> parseBookItemList(String jsonStr) throws JSONException {
        if (StringUtil.isEmpty(jsonStr))
            return null;

        JSONArray jsonArray = new JSONArray(jsonStr);
        ArrayList<DownloadBookInfo> bookInfoList = new ArrayList<DownloadBookInfo>();
        int size = jsonArray.length();
        DownloadBookInfo bookInfo;
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject == null)
                continue;
            bookInfo = new DownloadBookInfo();
            bookInfo.bookId = Integer.parseInt(jsonObject.getString("id"));
            bookInfo.name = jsonObject.getString("name");
            bookInfo.url = jsonObject.getString("url");
            bookInfo.fileName = jsonObject.getString("fileName");

            JSONObject jsonBookCatalog = jsonObject.optJSONObject("bookCatalog");
            if (jsonBookCatalog != null) {
                bookInfo.catalogType = jsonBookCatalog.optInt("type");
                JSONObject jsonBookCatalogData = jsonBookCatalog.optJSONObject("data");
                if (jsonBookCatalogData != null) {
                    bookInfo.genreId = jsonBookCatalogData.optInt("genreId");
                    bookInfo.genreName = jsonBookCatalogData.optString("genreName");
                    bookInfo.orderId = jsonBookCatalogData.optInt("orderId");
                }
            }
            if (bookInfo.isValid())
                bookInfoList.add(bookInfo);
        }
        return bookInfoList;
    }

    /**
     * The welcome "action" is a numeric string matched against the ACTION_ constants. A missing or
     * non-numeric action throws from Integer.valueOf, and the exception ends in
     * handleLaunchIntent's catch.
     */
    private final static void handleWelcomeBundle(Activity activity, Bundle bundle) throws JSONException {
        String action = bundle.getString("action");
        String data = bundle.getString("data");

        boolean needStartBookShelf = bundle.getBoolean("needStartBookShelf"); // 是否需要返回书架
        switch (Integer.valueOf(action)) {
            case ACTION_OPEN_TOP_PAGE:
                openTopPage(activity);
                break;
            case ACTION_OPEN_ENTRANCE:
                openPluginCenter(activity);
                break;
            case ACTION_START_CAPTURE: // 启动二维码扫描界面
                startCaptureActivity(activity);
                break;
            // The "data" extra must be JSON here. Without a "url" key the online homepage opens.
            case ACTION_OPEN_WEB_PAGE: // 打开网页
                JSONObject pushData = new JSONObject(data);
                String url = pushData.optString("url", URL.URL_ONLINE_HOMEPAGE);
                EntranceRouter.openWebPage(activity, url, needStartBookShelf, false, 0);
                break;
            case ACTION_START_PLUGIN: // 去插件
                startPlugin(activity);
                break;
            case ACTION_OPEN_BOOK_LIST: // 打开书单频道
                openBookListChannel(activity);
                break;
            case ACTION_OPEN_SETTINGS: // 进入设置页面
                openSettingsPage(activity);
                break;
            case ACTION_OPEN_LINK:
                // Same default as the web-page action, but the link is opened through LinkHelper
                // instead of the web page route.
                JSONObject jsonObject = new JSONObject(data);
                String noticeUrl = jsonObject.optString("url", URL.URL_ONLINE_HOMEPAGE); // 给出默认链接
                openLinkInReader(activity, noticeUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Push clicks carry a numeric "action" and a JSON "data" string. A null bundle returns
     * quietly, but a missing or non-numeric action throws NumberFormatException, and the caller
     * catches it.
     */
    private static final void handleClickPushBundle(final Activity activity, Bundle bundle) throws JSONException {
        if (bundle == null) {
            return;
        }
        String action = bundle.getString("action");
        String data = bundle.getString("data");

        boolean needStartBookShelf = bundle.getBoolean("needStartBookShelf"); // 是否需要返回书架

        switch (Integer.parseInt(action)) {
            // A non-empty inner "url" opens in the browser. In addition, a payload of type 6 opens
            // the given chapter when the book is on the shelf, or the online detail page
            // otherwise, so one click can start both.
            case -8: { // 打开书籍更新
                JSONObject pushData = new JSONObject(data);
                JSONObject pushContentData = pushData.optJSONObject("data");
                if (pushContentData != null) {
                    String linkUrl = pushContentData.optString("url", "");
                    if (!"".equals(linkUrl)) {
                        EntranceRouter.openBrowser(activity, linkUrl, false);
                    }
                    if (pushData.optInt("type") == 6) {
                        int bookId = pushContentData.optInt("book_id");
                        int chapterId = pushContentData.optInt("chapter_id");
                        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
                        if (book != null) {
                            EntranceHelper2.openBookChapter(book, chapterId);
                            ArrayMap<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("cli_res_type", "update_push");
                            PluginRely.clickEvent(eventMap, true, null);
                        } else {
                            String detailUrl = URL.URL_BOOK_ONLINE_DETAIL + bookId;
                            DyncLauncher.open(PluginRely.getCurrActivity(), detailUrl, null);
                        }
                    }
                }
                break;
            }
            case -5: { // 打开链接走浏览器
                JSONObject jsonObject = new JSONObject(data);
                openInBrowser(activity, jsonObject.optString("url", ""));
                break;
            }
            case -4: { // 软件更新下载
                FileDownloadInfor bundleInfor = ApkTaskFactory.fromJson(data);
                downloadApk(activity, bundleInfor);
                break;
            }
            case -3:
                handlePushShelfAction(activity, data);
                break;
            case 1: // 打开链接走阅读器
                openLinkInReader(activity, UserLoginHelper.parseUrl(data));
                break;
            case 2: { // 打开网页
                JSONObject jsonObject = new JSONObject(data);
                String noticeUrl = jsonObject.optString("url", "");
                if (StringUtil.isBlank(noticeUrl)) {
                    // getJSONObject throws when the inner "data" object is missing. That exception
                    // leaves this method, and handleLaunchIntent catches it.
                    JSONObject noticeJSO = jsonObject.getJSONObject("data");
                    if (noticeJSO != null) {
                        noticeUrl = noticeJSO.optString("url",
                                URL.URL_ONLINE_HOMEPAGE);
                    }
                }
                // needStartBookShelf comes from the bundle, so the pusher decides whether closing
                // the page returns to the bookshelf.
                EntranceRouter.openWebPage(activity, noticeUrl, needStartBookShelf, false, 0);
                break;
            }
            case 4:
                // The raw data string goes straight to the JavaScript command handler without
                // being parsed here.
                PluginRely.invokeJavascriptActionDoCommend(data);
                break;
            case 5: { // 打开书架中的书
                // Tries, in order: the local file for the URL's bookId, then the read history for
                // that id, then opening the URL itself. Each successful open breaks out, so the
                // URL is only opened when neither local source exists or there is no bookId.
                String url = extractUrl(data);
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                // The current open-read source fields are cleared so that this push-driven open is
                // not credited to an earlier source.
                APP.mCurOpenReadFrom = null;
                APP.mCurOpenReadBillboard = null;
                Uri uri = Uri.parse(url);
                String bookId = uri.getQueryParameter("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    // A non-numeric bookId query value throws NumberFormatException here, which
                    // the outer handler catches.
                    String bookPath = PluginRely.getBookItemFile(Integer.parseInt(bookId));
                    if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                        PluginRely.openBook(bookPath, true);
                        break;
                    } else {
                        final ReadHistoryModel model = PluginRely.getBookReadHistory(bookId);
                        if (model != null) {
                            PluginRely.openBook(model);
                            break;
                        }
                    }
                }
                EntranceHelper2.openUrl(url, "");
                break;
            }
            case 6: {
                JSONObject dataObj = new JSONObject(data);
                // A payload without "tab" does nothing. Otherwise the tab name goes to jumpToTab,
                // which resolves it to an index.
                if (dataObj.has("tab")) {
                    jumpToTab(activity, dataObj.optString("tab"));
                }
                break;
            }
            default:
                break;
        }
    }
}
