/*
 * Requests the user info document from the server, extracts its vipInfo part as a PrivilegeData,
 * and reports it to a TtsCallback on the main thread. fetch builds a signed request whose HTTP
 * listener routes failures to notifyFailure and received text through parseInfo to notifySuccess.
 * parseInfo also hands the whole JSON to a single-thread executor, which writes it to a cache file
 * named after the info URL's hash. The fetching flag, set in fetch and cleared by both notify
 * methods, drops repeat calls while a request is outstanding.
 */
package ad.control;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import app.login.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 从服务器上获取用户权限信息
 */
public class PrivilegeFetcher {
    /**
     * 是否正在向服务器获取用户信息
     */
    public boolean fetching;

    /**
     * 获取VIP特权信息结果的回调
     */
    public TtsCallback<PrivilegeData> callback;

    /**
     * 缓存用户特权数据的线程
     */
    public ExecutorService cacheExecutor;

    /**
     * The single-thread executor runs cache writes one at a time in submission order, so two
     * responses arriving close together are never written concurrently.
     */
    public PrivilegeFetcher(TtsCallback<PrivilegeData> callback) {
        this.callback = callback;
        cacheExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取存放缓存的文件路径
     *
     * @return 存放缓存的文件路径
     */
    private String getCachePath() {
        String url = URL.URL_MINE_INFO;
        // The file name is the hash code of the info URL appended to the plugin cache directory,
        // so every fetch overwrites the same file.
        return PluginRely.getCacheDir() + url.hashCode();
    }

    /**
     * 通过主线程的handler，通知回调获取信息失败了
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    private void notifyFailure(final int errorCode, final String errorMessage) {
        // Cleared before posting, so a new fetch can start even before the callback has run on the
        // main thread.
        fetching = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 通过主线程的handler，通知回调获取用户信息成功了
     *
     * @param privilegeInfo 获取成功了的用户信息
     */
    private void notifySuccess(final PrivilegeData privilegeInfo) {
        fetching = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(privilegeInfo);
                }
            }
        });
    }

    /**
     * 解析用户信息的 json 字符串，解析完成后将json保存成文件（以便下次启动直接读取使用），
     * 并提取出VIP权限信息，返回权限数据
     *
     * @param info 保存用户信息的json字符串
     * @return 用户特权信息
     */
    private PrivilegeData parseInfo(String info) {
        PrivilegeData privilegeInfo;
        try {
            // 整个用户信息的json
            JSONObject jsonInfo = new JSONObject(info);
            // 异步缓存用户信息数据
            cacheInfo(jsonInfo);
            // 接下来开始提取出VIP相关的信息
            int code = jsonInfo.optInt("code");
            // The cache was written before this check, so responses with a non-zero code are
            // stored too. Only code 0 with body.userInfo present yields data; any other shape
            // falls through to return null, which notifySuccess still delivers and
            // PrivilegeStateHolder.onSuccess ignores.
            if (code == 0) {
                JSONObject body = jsonInfo.optJSONObject("body");
                if (body != null) {
                    JSONObject userInfo = body.optJSONObject("userInfo");
                    if (userInfo != null) {
                        JSONObject vipJsonObject = userInfo.optJSONObject("vipInfo");
                        privilegeInfo = PrivilegeData.fromJson(vipJsonObject);
                        return privilegeInfo;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON is recorded as a custom crash under PRIVILEGE_CRASH, and the method
            // returns null instead of throwing.
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
        }
        return null;
    }

    /**
     * 异步保存用户信息的json，下次启动直接读取使用
     *
     * @param jsonInfo 用户信息的json
     */
    private void cacheInfo(JSONObject jsonInfo) {
        final String path = getCachePath();
        final String content = jsonInfo.toString();
        // Content is turned into a string on the calling thread, so the background task writes
        // that fixed snapshot; the directory is created before the write.
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FILE.createDirWithFile(path);
                FILE.writeFile(content.getBytes(), path);
            }
        });
    }

    /**
     * 向服务器获取用户信息
     */
    public void fetch() {
        // A call made while a request is in flight returns at once without any callback; the
        // caller only hears the result of the earlier request.
        if (fetching) {
            return;
        }
        fetching = true;
        Map<String, String> params = new HashMap<>();
        String userName = com.torbedor.iReader.account.Account.getInstance().getUserName();
        params.put("usr", userName);
        // The user name goes into the map before addSignedParams runs, and the whole map, as that
        // call leaves it, becomes the query string below.
        PreferenceStore.addSignedParams(params);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                // 0: 请求失败，5: 收到数据
                switch (eventType) {
                    // Only event 0 (failure) and event 5 (data) are handled; any other event
                    // leaves fetching set until one of these arrives.
                    case 0:
                        notifyFailure(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    case 5:
                        if (param == null) {
                            notifyFailure(-1, APP.getString(R.string.tip_internet_error));
                        } else {
                            String info = (String) param;
                            // A non-null payload always ends in notifySuccess, even when parseInfo
                            // returns null for an unexpected or failed response.
                            notifySuccess(parseInfo(info));
                        }
                        break;
                }
            }
        });
        // The sorted query string is appended to the info URL, and URL.appendURLParam then adds
        // its own common parameters before loading.
        String urlKey = URL.URL_MINE_INFO + "?" + Util.getSortedParamStr(params);
        String url = URL.appendURLParam(urlKey);
        httpChannel.loadUrl(url, 2, 1);
    }

}
