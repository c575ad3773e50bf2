/*
 * Coordinates getting a device id through the SmAntiFraud SDK and uploading it to the app server
 * for the logged-in account. init() leads to tryLoadBoxId, which checks network and privacy
 * consent and then runs a BoxIdLoader. BoxIdCallback fills the shared volatile fields loadSuccess,
 * loading, boxInfo and lastBoxId and then calls reportBoxId. Uploads are serialised by SEND_LOCK
 * and guarded by the uploading and uploaded flags, and retryUploadOnLaunch clears those flags when
 * the last upload was not accepted or is at least 24 hours old. Diagnostic events are sent only
 * from device models in the allowed list.
 */
package app.boxid;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.EventTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import box.BoxIdentifier;
import net.UrlQuery;

public class BoxIdManager {
    private static final String TAG = "shumei_SMInitManager";

    private static final Object SEND_LOCK = new Object();

    private static final String ORGANIZATION = "YOUR_ORGANIZATION";
    private static final String PUBLIC_KEY = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv";

    /**
     * Device models whose reportDevEvent calls are sent; on any other model those events are
     * dropped.
     */
    private static final Set<String> ALLOWED_DEVICES = new HashSet<>(Arrays.asList("124302", "131131"));

    /**
     * uploaded becomes true only after the server returns code 0 for an id that came from the
     * server callback; uploadTime is stamped on every code 0 reply.
     */
    private static volatile boolean uploaded;
    private static volatile boolean uploading;
    private static volatile long uploadTime;
    /**
     * These fields are shared with BoxIdLoader and BoxIdCallback in this package and are read and
     * written from different threads.
     */
    static volatile boolean loadSuccess;
    static volatile boolean loading;
    static volatile String lastBoxId;

    static final Object LOAD_LOCK = new Object();
    /**
     * The id to upload; it stays null until a callback supplies one.
     */
    static volatile BoxIdInfo boxInfo;
    /**
     * Counts onSuccess calls and is used only in log and event text.
     */
    static final AtomicInteger callbackCount = new AtomicInteger();

    /**
     * 已成功上报过一次，则不用再上报
     */
    public static void reportBoxId(final String source) {
        // Runs as a dispatched task, so the caller returns at once and every check below happens
        // later.
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // SEND_LOCK makes checking and setting uploading one step across concurrent
                // reportBoxId tasks.
                synchronized (SEND_LOCK) {
                    String userName = Account.getInstance().getUserName();

                    LOG.I(TAG, "sendBoxId_userName: " + userName);
                    if (TextUtils.isEmpty(userName)) {
                        LOG.I(TAG, "sendBoxId cancel: 无账号");
                        reportDevEvent("无法上传数美id", "无账号-" + source);
                        return;
                    }
                    // Read once into a local so the request and its listener use the same
                    // snapshot, even if a later callback replaces boxInfo.
                    final BoxIdInfo info = boxInfo;
                    if (info == null) {
                        LOG.I(TAG, "sendBoxId cancel: 无数美id");
                        reportDevEvent("无法上传数美id", "无数美id");
                        return;
                    }
                    LOG.I(TAG, "sendBoxId_smboxid: " + info.id);

                    // An upload still in progress, or one already accepted for a server-backed id,
                    // stops a duplicate; retryUploadOnLaunch clears both flags to allow another
                    // try.
                    if (uploading || uploaded) {
                        LOG.I(TAG, "sendBoxId_cancel: " + uploading + ", " + uploaded);
                        return;
                    }
                    uploading = true;

                    HttpChannel channel = new HttpChannel();

                    Map<String, String> map = new HashMap<>();

                    map.put("usr", userName);
                    PluginRely.addSignParam(map);

                    // The account name goes in the query string, together with the signing
                    // parameters that PluginRely adds, and the id goes in the POST body.
                    final String url = URL.appendURLParam(URL.URL_SM_REPORT + "?" + UrlQuery.buildQuery(map, "user"));

                    LOG.I(TAG, "sendBoxId_开始上传数美id: " + source);
                    final String postData = "smboxid=" + URLEncoder.encode(info.id);
                    channel.setEventListener(new HttpEventListener() {
                        @Override
                        public void onHttpEvent(HttpEvent httpEvent, int event, Object msg) {
                            switch (event) {
                                case HttpEvent.EVENT_STRING:
                                    LOG.I(TAG, "sendBoxId_success: " + msg);
                                    try {
                                        final JSONObject jsonRoot = new JSONObject(String.valueOf(msg));
                                        // A reply without a code field reads as -10101 here, so it
                                        // is not treated as success.
                                        int code = jsonRoot.optInt("code", -10101);

                                        if (code == 0) {
                                            // uploaded takes fromServer, so an accepted upload of
                                            // the fallback id from onError leaves it false and a
                                            // later reportBoxId can still send the server id.
                                            uploaded = info.fromServer;
                                            uploadTime = System.currentTimeMillis();
                                            reportDevEvent("上传数美id成功", "");
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                    // uploading is cleared whether or not parsing worked; when
                                    // uploaded is still false, including after a code 0 reply for
                                    // a fallback id, the failure reports below are sent.
                                    uploading = false;

                                    if (!uploaded) {
                                        reportUploadFailure("上报数美ID失败", url, String.valueOf(msg), postData, null);
                                        reportDevEvent("上传数美id失败", String.valueOf(msg));
                                    }
                                    break;
                                // On a transport error only uploading is cleared; the failure goes
                                // to EventTracker with the url and body instead of
                                // reportUploadFailure.
                                case HttpEvent.EVENT_ERROR:
                                    LOG.W(TAG, "sendBoxId_fail: " + msg);
                                    uploading = false;
                                    reportDevEvent("上传数美id失败", String.valueOf(msg));
                                    EventTracker.trackEvent("EVENT_ON_ERROR", "boxid_obtain_failure", url, postData, (String) msg);
                                    break;
                            }
                        }
                    });

                    LOG.I(TAG, "sendBoxId_开始上传数美id: " + source);
                    try {
                        // The body is sent as UTF-8 bytes, and the start event is reported only if
                        // post() did not throw.
                        channel.post(url, postData.getBytes("UTF-8"));
                        reportDevEvent("开始上传数美id", source);
                    } catch (final Throwable e) {
                        reportUploadFailure("上报数美ID失败", url, "请求时触发异常", postData, e);
                    }
                }
            }
        });
    }

    //数美上报事件
    public static void reportDevEvent(final String result, final String errMsg) {
        // The model check runs on the caller's thread, before any task is queued.
        if (!ALLOWED_DEVICES.contains(Device.deviceModel)) {
            return;
        }
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("block", "dev");
                    jsonObject.put("position", "客户端");
                    jsonObject.put("content", "数美id上报");
                    jsonObject.put("result", result);

                    // err_msg is left out of the event when the message is null or empty.
                    if (!TextUtils.isEmpty(errMsg)) {
                        jsonObject.put("err_msg", errMsg);
                    }

                    SensorsDataHelper.trackEvent2("dev_receive", jsonObject);
                } catch (Throwable ignore) {
                }
            }
        });
    }


    public static void retryUploadOnLaunch() {
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // uploadTime starts at 0, so before any accepted upload sendFail is already true;
                // isNotToday uses a rolling 24-hour window, for example 25 hours after an upload
                // gives true.
                boolean sendFail = !uploaded;
                boolean isNotToday = isMoreThan24Hours(uploadTime, System.currentTimeMillis());
                if (sendFail || isNotToday) {
                    //重置状态
                    uploading = false;
                    uploaded = false;
                    reportBoxId("热启动-" + (sendFail ? "sendFail" : "isNotToday"));
                }
            }
        });
    }


    public static boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Sends an error record of type error_type under the boxid_obtain_failure tag, with msg stored
     * as error_msg.
     */
    static void reportLoadFailure(String error_type, String msg) {
        HashMap<String, String> data = new HashMap<>();
        data.put("error_msg", msg);

        //上报异常
        PluginRely.reportCustomErr(error_type, "boxid_obtain_failure", data);
    }

    private static void reportUploadFailure(String error_type, String url, String msg, String postData, Throwable throwable) {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", url);
        data.put("net_result", msg);
        data.put("post_data", postData);

        //上报异常
        PluginRely.reportCustomErr(error_type, "boxid_obtain_failure", throwable, data);
    }

    /**
     * Checks run in order: already loaded, then network consent, then privacy consent; only the
     * two consent refusals emit a dev event.
     */
    private static void tryLoadBoxId(Context context) {
        LOG.I(TAG, "tryLoadBoxId");
        if (loadSuccess) {
            LOG.I(TAG, "tryLoadBoxId cancel: loadBoxSuccess");
            return;
        }

        if (!ActivityUtil.isAllowNetConnect()) {
            LOG.I(TAG, "tryLoadBoxId cancel: isAllowNetConnect nooo");
            reportDevEvent("无法请求数美", "未同意联网");
            return;
        }
        if (!ActivityUtil.isAllowPrivacyAndAgreement()) {
            LOG.I(TAG, "tryLoadBoxId cancel: isAllowPrivacyAndAgreement nooo");
            reportDevEvent("无法请求数美", "未同意隐私");
            return;
        }

        Runnable runnable = new BoxIdLoader(context);
        // On the main thread the loader is queued on the dispatcher so create() does not block it;
        // on any other thread it runs inline, and that thread becomes loadThread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            TaskDispatcher.execute(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * 缓存boxid, 为了上报使用
     */
    public static String getBoxId() {
        // Returns an empty string until loadSuccess is set; after that it returns whatever
        // getDeviceId gives, valid or not, and only a value that passes the format check updates
        // lastBoxId.
        String boxData = "";
        if (loadSuccess) {
            boxData = SmAntiFraud.getDeviceId();
            if (BoxIdentifier.instance.isBoxIdFormat(boxData)) {
                lastBoxId = boxData;
                LOG.I(TAG, "getBoxId：" + "sLastId : " + lastBoxId);
            } else {
                LOG.I(TAG, "getBoxId：" + "boxData : " + boxData);
            }
        }

        return boxData;
    }

    /**
     * 提供数美接口的id
     * 长度超过128，不返回数美id
     */
    public static String getBoxIdTruncated() {
        String boxId = getBoxId();
        // A 129-character id is replaced by an empty string, while one of exactly 128 characters
        // is returned as is.
        if (boxId.length() > 128) {
            reportDevEvent("无法上传数美id", "数美id长度过长: " + boxId);
            boxId = "";
        }
        return boxId;
    }

    /**
     * May still be null if no valid id has been seen yet; it is set by onSuccess and by getBoxId.
     */
    public static String getLastBoxId() {
        return lastBoxId;
    }

    public static void init(Context context) {
        LOG.I(TAG, "init");
        tryLoadBoxId(context);
    }

    //判断两个时间毫秒时间戳是否相差24小时及以上
    public static boolean isMoreThan24Hours(long preTime, long nowTime) {
        // abs makes the argument order irrelevant, and integer division rounds down, so 23h59m
        // gives 23 hours and false while exactly 24h gives true; equal times return false.
        long diffInMillis = Math.abs(preTime - nowTime);
        if (diffInMillis > 0) {
            long diffInHours = diffInMillis / (60 * 60 * 1000);
            LOG.E(TAG, "isDifferenceMoreThan24H: diffInMillis : " + diffInMillis + " ,diffInHours: " + diffInHours);
            if (diffInHours >= 24) {
                return true;
            }
        }
        return false;
    }


    /**
     * Pairs an id with whether it came from the server callback (true) or from the getDeviceId
     * fallback in onError (false).
     */
    static class BoxIdInfo {
        String id;
        boolean fromServer;

        public BoxIdInfo(String id, boolean fromServer) {
            this.id = id;
            this.fromServer = fromServer;
        }
    }
}
