/*
 * Builds and sends analytics events for app launch, splash-ad display and click, reading, TTS and
 * listening time, attribution scenes and upload errors, through MineRely.sensorsTrack or
 * SensorsDataAPI. Most trackers start from buildCommonProps, which gathers device identifiers and
 * app constants, and then add their own event fields. Launch and time events raised while Account
 * has no user name are copied into pendingEvents with an extra eventName key, and
 * flushPendingEvents sends them later. Events for a logged-in user are sent and flushed at once.
 * Static timestamps such as lastReadTime hold the start of the current reading, TTS or listening
 * span between calls to trackBookTime.
 */
package com.torbedor.iReader.adThird;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.util.SensorsDataUtils;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceIdEncoder;
import com.torbedor.iReader.app.DeviceIdProvider;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationStatusUtil;

import shumei.ShumeiIdHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTrackHelper {

    // ==================== Event Constants ====================

    private static final String EVENT_PREFIX = "task_dejianbus_";

    // 通用属性 Key
    private static final String REQUEST_ID_KEY = "request_id";
    private static final String ERR_MSG_KEY = "err_msg";
    private static final String UUID_KEY = "uuid";
    private static final String EXTRA_KEY = "extra";

    // 埋点事件名称（命名规则：task_dejianbus_*）
    public static final String FLUSH_ERROR_EVENT = EVENT_PREFIX + "flush_error";
    public static final String COMPRESS_ERROR_EVENT = EVENT_PREFIX + "compress_error";
    public static final String UPLOAD_ERROR_EVENT = EVENT_PREFIX + "upload_error";
    public static final String UPLOAD_SUCCESS_EVENT = EVENT_PREFIX + "upload_success";

    // 应用来源
    public static final String SOURCE_PUSH = "push";               // 推送
    public static final String SOURCE_LINK = "link";               // 链接
    public static final String SOURCE_OTHER = "other";

    // 启动方式
    public static final String START_HOT = "hot";                  // 热启
    public static final String START_COLD = "cold";                // 冷启
    public static final String START_OTHER = "other";              // 其他

    // 激活场景
    public static final int SCENE_TYPE_1 = 1;
    public static final int SCENE_TYPE_2 = 2;
    public static final int SCENE_TYPE_3 = 3;
    public static final int SCENE_TYPE_4 = 4;
    public static final int SCENE_TYPE_5 = 5;
    public static final int SCENE_TYPE_6 = 6;

    // ==================== Static Fields ====================

    public static long lastReadTime = 0L;
    public static long lastTtsTime = 0L;
    public static long lastListenTime = 0L;
    public static boolean launchTracked = false;
    public static boolean flushPending = false;

    public static String lastPageName;
    public static String lastSource;
    public static String lastStartType;
    public static String lastAdName;
    public static String lastAdType;
    public static String lastBookId;

    public static int readCount;
    public static int ttsCount;
    public static int listenCount;

    /**
     * Events held while no user name is set; each entry is the full property set plus an eventName
     * key, which flushPendingEvents strips off before sending.
     */
    public static List<JSONObject> pendingEvents = new ArrayList<>();

    /**
     * Delays used by scheduleDelayedFlush, each counted from the moment of that call rather than
     * from the previous entry: 10 s, 30 s, 50 s, 70 s, 90 s, 110 s, 15 min and 30 min.
     */
    private static final long[] DELAY_INTERVALS = {
            10 * 1000L,
            30 * 1000L,
            50 * 1000L,
            70 * 1000L,
            90 * 1000L,
            110 * 1000L,
            15 * 60 * 1000L,
            30 * 60 * 1000L
    };

    /**
     * Bound to the main looper, so the runnables that scheduleDelayedFlush posts run trackScene on
     * the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ==================== Internal Methods ====================

    /**
     * 上报带 uuid 与 extra 属性的事件
     */
    private static void trackEvent(String eventName, String eventRequestId, String eventExtra) {
        try {
            // uuid and extra are added only when non-empty, so a null request id or message yields
            // an event without that key; any exception, including one from sensorsTrack, is
            // printed and dropped.
            JSONObject ext = new JSONObject();
            if (!TextUtils.isEmpty(eventRequestId)) {
                ext.put("uuid", eventRequestId);
            }
            if (!TextUtils.isEmpty(eventExtra)) {
                ext.put("extra", eventExtra);
            }
            MineRely.sensorsTrack(eventName, ext);
            LOG.I("adEventBatchTrack", "eventName: " + eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报异常埋点。
     *
     * @param scene     事件名
     * @param requestId 写入 uuid
     * @param throwable 异常对象，extra 取异常信息及完整堆栈
     */
    public static void trackError(String scene, String requestId, Throwable throwable) {
        // extra becomes the throwable's toString, then a line separator, then the full stack trace
        // with its frames.
        String stack = throwable + System.lineSeparator()
                + android.util.Log.getStackTraceString(throwable);
        trackEvent(scene, requestId, stack);
    }

    /**
     * Sends each queued event under the name stored in its eventName key, and removes that key
     * first so it is not sent as a property. A JSON error on one entry is printed and the loop
     * moves on; a single flush follows, and only when the list had entries.
     */
    public static void flushPendingEvents() {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                try {
                    String eventName = pendingEvents.get(i).getString("eventName");
                    pendingEvents.get(i).remove("eventName");
                    MineRely.sensorsTrack(eventName, pendingEvents.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            AdTrackHelper.flush();
        }
    }

    /**
     * Reports a click on the splash-page ad with the common properties, ad name and type, the
     * application attach time, and connsum_usetime, the milliseconds since that attach time. It
     * also sets isNotReplacePage___, the flag trackSensorsEvent checks before replacing page and
     * page_type.
     */
    public static void trackAdClick(String adName, String adType) {
        try {
            JSONObject properties = buildCommonProps();
            properties.put("page", "启动页");
            properties.put("page_type", "firing");
            properties.put("ad_name", adName);
            properties.put("ad_type", adType);
            properties.put("launch_time", PluginRely.getApplicationAttachTime());
            properties.put("connsum_usetime", getConnectedUseTime());
            properties.put("connsum_usetime", getConnectedUseTime());
            properties.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_click", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same property set as trackAdClick, reported as task_ad_show.
     */
    public static void trackAdShow(String adName, String adType) {
        try {
            JSONObject properties = buildCommonProps();
            properties.put("page", "启动页");
            properties.put("page_type", "firing");
            properties.put("ad_name", adName);
            properties.put("ad_type", adType);
            properties.put("launch_time", PluginRely.getApplicationAttachTime());
            properties.put("connsum_usetime", getConnectedUseTime());
            properties.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_show", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first non-empty identifier in this order: encoded IMEI, OAID, Android ID. When
     * all three are empty it returns a fixed string of f characters.
     */
    public static String getDeviceId() {
        String imei = DeviceIdProvider.getImei();

        if (!TextUtils.isEmpty(imei)) {
            return DeviceIdEncoder.encode(imei);
        }

        if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
            return DeviceInfor.getOaid();
        }

        if (!TextUtils.isEmpty(DeviceInfor.getAndroidId())) {
            return DeviceInfor.getAndroidId();
        }

        return "ffffffffffffffffffffffff";
    }

    /**
     * Milliseconds since PluginRely.getApplicationAttachTime(), e.g. attach at 1000 and now at
     * 4500 gives 3500.
     */
    private static long getConnectedUseTime() {
        return System.currentTimeMillis() - PluginRely.getApplicationAttachTime();
    }

    /**
     * Reports init_app with start type, source, the new-user flag and whether notifications are
     * enabled. Without a user name, the properties are copied key by key into a new object that
     * also carries eventName, and that object is queued for flushPendingEvents; otherwise the
     * event is sent and flushed right away. Exceptions are logged and the event is lost.
     */
    public static void trackAppInit(String startType, String source) {
        try {
            JSONObject properties = buildCommonProps();
            properties.put("start_type", startType);
            properties.put("start_source", source);
            properties.put("tracking_type", "init");
            properties.put("is_reload", APP.isNewUserFirstLaunch);
            properties.put("is_notification_status", NotificationStatusUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));

            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventName", "init_app");
                Iterator<String> it_key = properties.keys();
                while (it_key.hasNext()) {
                    String key = it_key.next();
                    Object value = properties.get(key);
                    jsonObject.put(key, value);
                }
                pendingEvents.add(jsonObject);
            } else {
                MineRely.sensorsTrack("init_app", properties);
                flush();
            }

        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Follows the same queue-or-send rule as trackAppInit, for task_toufang_newlaunch with only
     * the common properties and tracking_type.
     */
    public static void trackToufangNewLaunch() {
        try {
            JSONObject properties = buildCommonProps();
            properties.put("tracking_type", "toufang");
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventName", "task_toufang_newlaunch");
                Iterator<String> it_key = properties.keys();
                while (it_key.hasNext()) {
                    String key = it_key.next();
                    Object value = properties.get(key);
                    jsonObject.put(key, value);
                }
                pendingEvents.add(jsonObject);
            } else {
                MineRely.sensorsTrack("task_toufang_newlaunch", properties);
                flush();
            }

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports a stay without plugin fields: the empty plugin_name means plugin_name and plugin_ver
     * are left out.
     */
    public static void trackBookStay(long end_time, String book_type, String book_id, String book_name, int cid) {
        trackBookTime(end_time, book_type, book_id, book_name, cid, "", "");
    }

    /**
     * Reports one reading, TTS or listening span, from the stored start timestamp to end_time. Any
     * book_type other than read or tts is treated as listening.
     */
    public static void trackBookTime(long end_time, String book_type, String book_id, String book_name, int cid, String plugin_name, String engine_core) {
        try {
            long start_time = 0L;
            if (TextUtils.equals(book_type, "read")) {
                start_time = AdTrackHelper.lastReadTime;
            } else if (TextUtils.equals(book_type, "tts")) {
                start_time = AdTrackHelper.lastTtsTime;
            } else {
                start_time = AdTrackHelper.lastListenTime;
            }

            // With no stored start or a non-positive chapter id, nothing is reported and the
            // stored timestamp is left unchanged.
            if (start_time <= 0) return;
            if (cid <= 0) return;

            JSONObject properties = buildCommonProps();
            properties.put("start_time", start_time);
            properties.put("end_time", end_time);
            properties.put("stay_time", end_time - start_time);

            properties.put("book_type", book_type);
            properties.put("book_id", book_id);
            properties.put("book_name", book_name);
            properties.put("cid", cid);
            // cid_name is built from the chapter id, e.g. cid 12 gives 第12章.
            properties.put("cid_name", String.format("第%d章", cid));
            properties.put("tracking_type", "time");
            properties.put("is_reload", APP.isNewUserFirstLaunch);

            if (!TextUtils.isEmpty(plugin_name)) {
                properties.put("plugin_name", plugin_name);
                properties.put("plugin_ver", PluginManager.getPluginVersion(plugin_name));
            }

            // Without a user name, the event is queued under its type's name and the method
            // returns before the start timestamp is moved, so the next call measures from the same
            // start.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject jsonObject = new JSONObject();
                if (TextUtils.equals(book_type, "read")) {
                    jsonObject.put("eventName", "read_time");
                } else if (TextUtils.equals(book_type, "tts")) {
                    jsonObject.put("eventName", "tts_time");
                } else {
                    jsonObject.put("eventName", "listen_time");
                }
                Iterator<String> it_key = properties.keys();
                while (it_key.hasNext()) {
                    String key = it_key.next();
                    Object value = properties.get(key);
                    jsonObject.put(key, value);
                }
                pendingEvents.add(jsonObject);
                return;
            } else {
                // A span that crosses the boundary given by DATE.getDayBegin() is split into two
                // events. Example: start 1000, day begin 5000 and end 6000 give one event with
                // end_time 5000 and stay_time 4000, then one with start_time 5000 and stay_time
                // 1000.
                if (DATE.isSameDayOfMillis(start_time, end_time)) {
                    //同一天
                    if (TextUtils.equals(book_type, "read")) {
                        MineRely.sensorsTrack("read_time", properties);
                    } else if (TextUtils.equals(book_type, "tts")) {
                        MineRely.sensorsTrack("tts_time", properties);
                    } else {
                        MineRely.sensorsTrack("listen_time", properties);
                    }
                } else {
                    // The properties are copied into a separate object, so the first event keeps
                    // its own end_time and stay_time while the original object is rewritten for
                    // the second event.
                    JSONObject oldProperties = new JSONObject();
                    Iterator<String> it_key = properties.keys();
                    while (it_key.hasNext()) {
                        String key = it_key.next();
                        Object value = properties.get(key);
                        oldProperties.put(key, value);
                    }
                    oldProperties.put("end_time", DATE.getDayBegin());
                    oldProperties.put("stay_time", DATE.getDayBegin() - start_time);

                    if (TextUtils.equals(book_type, "read")) {
                        MineRely.sensorsTrack("read_time", oldProperties);
                    } else if (TextUtils.equals(book_type, "tts")) {
                        MineRely.sensorsTrack("tts_time", oldProperties);
                    } else {
                        MineRely.sensorsTrack("listen_time", oldProperties);
                    }

                    properties.put("start_time", DATE.getDayBegin());
                    properties.put("stay_time", end_time - DATE.getDayBegin());
                    if (TextUtils.equals(book_type, "read")) {
                        MineRely.sensorsTrack("read_time", properties);
                    } else if (TextUtils.equals(book_type, "tts")) {
                        MineRely.sensorsTrack("tts_time", properties);
                    } else {
                        MineRely.sensorsTrack("listen_time", properties);
                    }
                }

                flush();
            }

            // Only the logged-in path reaches this point. The end becomes the start of the next
            // span for this book type, so consecutive calls report back-to-back intervals.
            if (TextUtils.equals(book_type, "read")) {
                AdTrackHelper.lastReadTime = end_time;
            } else if (TextUtils.equals(book_type, "tts")) {
                AdTrackHelper.lastTtsTime = end_time;
            } else {
                AdTrackHelper.lastListenTime = end_time;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends task_toufang_read30s and flushes at once whatever the login state, unlike the launch
     * and time events, which are queued when there is no user name.
     */
    public static void trackReadThirtySeconds(String book_type, String book_id, String book_name) {
        try {
            JSONObject properties = buildCommonProps();
            properties.put("book_type", book_type);
            properties.put("book_id", book_id);
            properties.put("book_name", book_name);
            properties.put("tracking_type", "toufang");
            MineRely.sensorsTrack("task_toufang_read30s", properties);
            flush();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Asks the SensorsData SDK to send what it has buffered; the trackers call it right after each
     * immediate report.
     */
    public static void flush() {
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Returns a new object of device and app properties. The carrier is added, and
     * screen-orientation tracking is enabled, only after privacy consent; imei, imei_v2, oaid and
     * shumei_id are included only when non-empty. A JSONException stops the filling and returns
     * what was set so far.
     */
    private static JSONObject buildCommonProps() {
        JSONObject pro = new JSONObject();

        try {
            if (ActivityUtil.isPrivacyAgreed()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    pro.put("$carrier", carrier);
                }
            }
            pro.put("device_id", AdTrackHelper.getDeviceId());
            pro.put("app_platform", "501656");
            pro.put("inner_version", Device.APP_UPDATE_VERSION);
            pro.put("version_code", String.valueOf(25152256));

            if (!TextUtils.isEmpty(DeviceIdProvider.getImei())) {
                pro.put("imei", DeviceIdEncoder.encode(DeviceIdProvider.getImei()));
            }
            pro.put("app_id", DeviceInfor.getApkPackageName());
            pro.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                pro.put("oaid", DeviceInfor.getOaid());
            }
            pro.put("brand", android.os.Build.BRAND);
            if (!TextUtils.isEmpty(DeviceIdProvider.getImeiV2())) {
                pro.put("imei_v2", DeviceIdEncoder.encode(DeviceIdProvider.getImeiV2()));
            }
            String shumeiViewId = ShumeiIdHelper.getShumeiId();
            if (!TextUtils.isEmpty(shumeiViewId)) {
                pro.put("shumei_id", shumeiViewId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }

    /**
     * Writes the same keys as buildCommonProps into the given object in place, overwriting any
     * existing values for those keys, and returns that object; a null argument gets a new object
     * instead.
     */
    private static JSONObject fillCommonProps(JSONObject properties) {
        JSONObject pro;
        if (properties != null) {
            pro = properties;
        } else {
            pro = new JSONObject();
        }

        try {
            if (ActivityUtil.isPrivacyAgreed()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    pro.put("$carrier", carrier);
                }
            }
            pro.put("device_id", AdTrackHelper.getDeviceId());
            pro.put("app_platform", "501656");
            pro.put("inner_version", Device.APP_UPDATE_VERSION);
            pro.put("version_code", String.valueOf(25152256));

            if (!TextUtils.isEmpty(DeviceIdProvider.getImei())) {
                pro.put("imei", DeviceIdEncoder.encode(DeviceIdProvider.getImei()));
            }
            pro.put("app_id", DeviceInfor.getApkPackageName());
            pro.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                pro.put("oaid", DeviceInfor.getOaid());
            }
            pro.put("brand", android.os.Build.BRAND);
            if (!TextUtils.isEmpty(DeviceIdProvider.getImeiV2())) {
                pro.put("imei_v2", DeviceIdEncoder.encode(DeviceIdProvider.getImeiV2()));
            }
            String shumeiViewId = ShumeiIdHelper.getShumeiId();
            if (!TextUtils.isEmpty(shumeiViewId)) {
                pro.put("shumei_id", shumeiViewId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }


    /**
     * Posts one trackScene(SCENE_TYPE_6) call for each entry in DELAY_INTERVALS, eight in all.
     * Each call of this method adds another full set, so calling it twice doubles the reports.
     */
    public static void scheduleDelayedFlush() {
        for (long delay : DELAY_INTERVALS) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trackScene(SCENE_TYPE_6);
                }
            }, delay);
        }
    }

    // 场景 6 在当前线程直接上报，其余场景交给任务线程上报
    public static void trackScene(int sceneType) {
        // Scene 6 arrives from the main-thread runnables of scheduleDelayedFlush and runs there;
        // every other scene is handed to TaskDispatcher.
        if (sceneType != SCENE_TYPE_6) {
            TaskDispatcher.execute(new Runnable() {
                @Override
                public void run() {
                    trackAscribeScene(sceneType);
                }
            });
        } else {
            trackAscribeScene(sceneType);
        }
    }

    /**
     * Sends task_toufang_ascribe with the launch time, the scene and any OAID error message, only
     * for a logged-in user; nothing is queued when the user name is empty.
     */
    public static void trackAscribeScene(int sceneType) {
        try {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) return;

            long launch_time = IreaderApplication.getLaunchTime();
            JSONObject properties = buildCommonProps();
            properties.put("scene_type", sceneType);
            properties.put("launch_time", launch_time);
            if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
                properties.put("err_msg", PluginRely.oiadErrMsg);
            }
            properties.put("tracking_type", "toufang");
            properties.put("is_reload", APP.isNewUserFirstLaunch);

            // The event is sent when no background time is recorded (0 or less), when now falls on
            // the same day as the background time, or when TTS is running. Otherwise nothing is
            // sent, e.g. when the app returns on a later day with TTS stopped.
            if (APP.backgroundTime <= 0
                    || (DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime)
                      || com.torbedor.iReader.read.TtsNew.TtsController.isRunning())) {
                MineRely.sensorsTrack("task_toufang_ascribe", properties);
                flush();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Adds the common properties to the caller's object. SensorsDataHelper.putPageParam then fills
     * page and page_type, unless the page is one of three fixed names or isNotReplacePage___ is
     * true; from_page and from_page_type always go through putPageParam.
     */
    public static void trackSensorsEvent(String eventName, JSONObject properties) {
        try {
            fillCommonProps(properties);
            if (!"视频频道页".equals(properties.optString("page"))
                    && !"广告点击行为会员插页".equals(properties.optString("page"))
                    && !"体验会员到期提醒会员插页".equals(properties.optString("page")) && !properties.optBoolean("isNotReplacePage___")) {
                SensorsDataHelper.putPageParam(properties, "page_type");
                SensorsDataHelper.putPageParam(properties, "page");
            }
            SensorsDataHelper.putPageParam(properties, "from_page_type");
            SensorsDataHelper.putPageParam(properties, "from_page");
            // The internal marker is dropped before tracking so it never appears as an event
            // property.
            properties.remove("isNotReplacePage___");
            // Calls SensorsDataAPI.track directly rather than MineRely, and does not flush
            // afterwards.
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
