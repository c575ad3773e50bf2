/*
 * Drives the core start-up sequence, with all of its state in static fields, so one process holds
 * a single set of IDs, counters and callbacks. init resets the session and token, stores the IDs,
 * makes sure a CoreConfig exists locally and then requests it remotely. Once a non-empty
 * CoreConfig is cached, loadToken fetches a token from the API URL in that config. A token
 * triggers the token broadcast, marks initialization done and runs the debug check. Failures are
 * retried through CoreHandler with delayed messages, and module configs are loaded on demand and
 * reported back by broadcast.
 */
package com.ap.android.trunk.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.RefUtils;

import params.AdHelper2;
import app.params.ApiUtils;
import params.AppConfig;
import app.params.ConfigHolder;
import app.params.DeviceUtils;
import params.InitCallback;
import app.params.OaidUtils;
import app.params.ParamsHolder;
import app.params.ResultCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.HttpApi;
import net.StringCallback;

import org.json.JSONObject;

/**
 * 核心模块，提供core公共能力
 *
 */
public class APCore {
    public static final String tokenRequestAction = "com.ap.android.trunk.sdk.core.TOKEN_REQUESTED";
    public static final String configLoadAction = "com.ap.android.trunk.sdk.core.CONFIG_LOAD_RESULT";
    public static final String configTypeKey = "configType";
    public static final String configResultKey = "configResult";
    /**
     * Message codes handled by CoreHandler. init clears the two retry codes, so pending retries
     * from an earlier init do not fire.
     */
    public static final int MSG_RETRY_CORE_CONFIG = 0;
    public static final int MSG_RETRY_TOKEN = 1;
    public static final int MSG_LOAD_CONFIG = 2;
    public static final String TAG = "APCore";
    /**
     * Caps both the token fetches and each config type's remote loads at ten attempts per init.
     */
    public static final int MAX_RETRY_COUNT = 10;
    public static final int MAX_RETRY_LIMIT = 3;
    public static String appId;
    public static String channelId;
    public static Context appContext;
    public static String sessionId;
    public static InitCallback initCallback;
    /**
     * Attempt counts per config type, created at zero on first lookup and cleared by init.
     */
    public static Map<String, Integer> retryCounts = new HashMap<>();
    public static int tokenRetryCount = 0;
    /**
     * Created during class initialization with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that first loads APCore, and that thread needs a Looper.
     */
    public static CoreHandler handler = new CoreHandler();
    /**
     * Once set it stays true, because init does not reset it, and getInitSdkState exposes this
     * same instance.
     */
    public static AtomicBoolean initialized;

    static {
        ParamsHolder.getInstance().getDeviceMap(false);
        initialized = new AtomicBoolean(false);
    }

    /**
     * 初始化公用部分
     *
     * @param context
     * @param appID         接入方平台ID
     * @param channelID     应用渠道ID
     * @param initCallback
     */
    public synchronized static void init(Context context, String appID, String channelID, InitCallback initCallback) {
        LogUtils.i(TAG, "apCore init...appID:" + appID + ",channelID:" + channelID);
        APCore.initCallback = initCallback;
        sessionId = UUID.randomUUID().toString();
        setContext(context.getApplicationContext());
        tokenRetryCount = 0;
        retryCounts.clear();
        handler.removeMessages(MSG_RETRY_CORE_CONFIG);
        handler.removeMessages(MSG_RETRY_TOKEN);
        APCore.appId = appID;
        APCore.channelId = channelID;
        DeviceUtils.saveAppId(context, appID);
        DeviceUtils.saveChannelId(context, channelID);
        ParamsHolder.getInstance().setToken(null);
        ApiUtils.prepare();
        ConfigHolder configHolder = ApiUtils.getConfig(context, "CoreConfig");
        // When no CoreConfig is cached yet, the default one is loaded before the remote request
        // starts.
        if (!configHolder.isNotEmpty()) {
            ApiUtils.loadDefaultConfig(context);
        }
        loadCoreConfig();
    }

    public static void requestConfig(String type) {
        loadConfig(type);
    }

    /**
     * Reads a counter and also inserts zero for an unseen type, so incrementRetryCount works for
     * new keys.
     */
    public static int getRetryCount(String str) {
        Integer retry = retryCounts.get(str);
        if (retry == null) {
            retryCounts.put(str, 0);
            retry = 0;
        }
        return retry;
    }

    public static String getTokenRequestAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }
        // The action is the package name with the constant appended, which makes it specific to
        // the app.
        return packageName + tokenRequestAction;
    }

    public static String getConfigLoadAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }
        return packageName + configLoadAction;
    }

    public static void incrementRetryCount(String str) {
        retryCounts.put(str, getRetryCount(str) + 1);
    }

    /**
     * 获取渠道ID
     *
     * @param context 上下文
     * @return 渠道ID
     */
    @Keep
    public static String getChannelID(Context context) {
        return getChannel();
    }

    /**
     * 获取安卓上下文
     *
     * @return Context
     */
    public static Context getContext() {
        if (appContext == null) {
            setContext(null);
        }
        return appContext;
    }

    /**
     * SDK初始化
     *
     * @return AtomicBoolean true:初始化完成，false:初始化未完成
     */
    @Keep
    public static AtomicBoolean getInitSdkState() {
        return initialized;
    }

    /**
     * Counts attempts per type. Calls that see counts 0 through 9 go ahead and bump the count, so
     * the eleventh call after init returns early and sends no broadcast.
     */
    public static void loadConfig(final String configType) {
        LogUtils.v(TAG, "load " + configType + " config from remote...");
        int retry = getRetryCount(configType);
        if (retry >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load " + configType + " config from remote exceeds limit ,ignore...");
            return;
        }
        incrementRetryCount(configType);
        // Success and unchanged both report true, and listeners such as APFuncModule decide what a
        // false result means.
        ApiUtils.loadConfig(getContext(), configType, new ResultCallback() {
            private void sendConfigResult(boolean isOk) {
                LogUtils.i(TAG, "send load " + configType + " config result: " + isOk);
                Intent intent = new Intent(getConfigLoadAction());
                intent.putExtra(configResultKey, isOk);
                intent.putExtra(configTypeKey, configType);
                // Sent through the application context, where the receivers that APFuncModule
                // registers for this action pick it up.
                getContext().sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String content) {
                sendConfigResult(true);
            }

            @Override
            public void onFailure(String error) {
                sendConfigResult(false);
            }

            @Override
            public void onUnchanged() {
                sendConfigResult(true);
            }
        });
    }

    public static void onCoreConfigReady() {
        loadToken();
    }

    /**
     * 获取核心调度Handler
     *
     * @return handler
     */
    public static CoreHandler getHandler() {
        return handler;
    }

    public static void onInitFinished() {
        markInitialized();
    }

    /**
     * 获取平台应用ID
     *
     * @return 应用ID
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * 获取应用渠道ID
     *
     * @return 应用渠道ID
     */
    public static String getChannel() {
        return channelId;
    }

    /**
     * 获取token
     *
     * @return token
     */
    public static String getToken() {
        return ParamsHolder.getInstance().getToken();
    }

    public static void onTokenReady() {
        checkDebugMode();
    }

    public static void retryCoreConfig() {
        loadCoreConfig();
    }

    /**
     * Only a non-empty cached CoreConfig moves on to the token step. A failure whose message
     * contains NetworkError schedules another attempt after 3000 ms, and other failures end the
     * sequence here.
     */
    public static void loadCoreConfig() {
        LogUtils.v(TAG, "load core config from remote...");
        ApiUtils.loadConfig(getContext(), "CoreConfig", new ResultCallback() {
            @Override
            public void onSuccess(String content) {
                LogUtils.v(TAG, "load core config success...");
                onLocalConfigAvailable();
            }

            private void onLocalConfigAvailable() {
                ConfigHolder configHolder = ApiUtils.getConfig(getContext(), "CoreConfig");
                if (configHolder.isNotEmpty()) {
                    onCoreConfigReady();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "load core config failed：" + error);
                if (error != null && error.contains("NetworkError")) {
                    scheduleRetry();
                }
            }

            private void scheduleRetry() {
                LogUtils.v(TAG, "core config load failed and no local config found, send retry msg...");
                getHandler().sendEmptyMessageDelayed(MSG_RETRY_CORE_CONFIG, 3000);
            }

            @Override
            public void onUnchanged() {
                // An unchanged reply still needs a non-empty cached copy before the token step.
                onLocalConfigAvailable();
            }
        });
    }

    /**
     * Each call uses one of the ten attempts allowed per init. The request goes to the API URL
     * read from the cached CoreConfig, so it must run after that config is present.
     */
    public static void loadToken() {
        LogUtils.v(TAG, "load token...");
        if (tokenRetryCount >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load token retry count exceeds the limit, ignore...");
            return;
        }
        tokenRetryCount++;
        ConfigHolder configHolder = ApiUtils.getConfig(getContext(), "CoreConfig");
        AppConfig appConfig = new AppConfig(configHolder);
        HttpApi.request(getContext(), appConfig.getApiUrl(), true, null, new StringCallback() {
            @Override
            public void before() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public void error(String error) {
            }

            @Override
            public void success(Object response) {
                String string = (String) response;
                parseToken(string);
            }

            // A reply without a token field throws inside the try, leaving the stored token as it
            // was, which is null after init.
            public void parseToken(String tokenJson) {
                String token = null;
                try {
                    JSONObject jsonObject = new JSONObject(tokenJson);
                    token = jsonObject.getString("token");
                    ParamsHolder.getInstance().setToken(token);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                    CoreUtils.handleExceptions(e);
                }
            }

            @Override
            public void after() {
                if (ParamsHolder.getInstance().getToken() != null) {
                    LogUtils.v(TAG, "token get, core init success");
                    Intent intent = new Intent();
                    intent.setAction(getTokenRequestAction());
                    getContext().sendBroadcast(intent);
                    onInitFinished();
                    onTokenReady();
                } else {
                    LogUtils.v(TAG, "token load failed, send token load retry msg...");
                    getHandler().sendEmptyMessageDelayed(MSG_RETRY_TOKEN, 3000);
                }
            }
        });
    }

    /**
     * 设置Context
     *
     * @param context 安卓上下文
     */
    @Keep
    public static void setContext(Context context) {
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            } else {
                if (AdHelper2.getContext() != null) {
                    try {
                        appContext = AdHelper2.getContext();
                        if (appContext != null) {
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.w(TAG, "", e);
                        CoreUtils.handleExceptions(e);
                    }
                }
            }
        }
    }

    /**
     * Only acts while the flag is false: it sets the flag, fires the stored callback and drops it.
     */
    public static void markInitialized() {
        if (!initialized.get()) {
            initialized.set(true);
            if (initCallback != null) {
                initCallback.onFinished();
                initCallback = null;
            }
        }
    }

    /**
     * Debug mode applies when the IMEI, Android ID or OAID is listed as a debug ID in CoreConfig,
     * or when the config's debug switch is on. The debug module is then driven by reflection, and
     * it is skipped with a log line when its class is absent.
     */
    public static void checkDebugMode() {
        ConfigHolder coreConfigHolder = ApiUtils.getConfig(appContext, "CoreConfig");
        AppConfig appConfig = new AppConfig(coreConfigHolder.getConfigObject(), coreConfigHolder.getConfigMD5());
        String iMEI = CoreUtils.getIMEI(getContext());
        String androidID = CoreUtils.getAndroidID(getContext());
        String oaid = OaidUtils.getOaid(appContext);
        boolean isDebugId = appConfig.isDebugId(iMEI) || appConfig.isDebugId(androidID) || appConfig.isDebugId(oaid);
        boolean needShowNotification = isDebugId || appConfig.isDebugEnabled();
        if (needShowNotification) {
            Class<?> debugClazz = RefUtils.getClass("com.ap.android.trunk.sdk.debug.DebugUtils");
            if (CoreUtils.isNotEmpty(debugClazz)) {
                LogUtils.i(TAG, "in debug mode, show debug notification");
                Toast.makeText(getContext(), "已经进入测试模式，如果没有看到通知栏的弹窗，请检查应用是否被允许弹出通知", Toast.LENGTH_LONG).show();
                Method debugMethod = RefUtils.getMethod(debugClazz, "showDebugNotification");
                if (CoreUtils.isNotEmpty(debugMethod)) {
                    RefUtils.invokeMethod(debugClazz, debugMethod);
                }
                Method registerDebugReceiverMethod = RefUtils.getMethod(debugClazz, "registerCoreDebugReceiver");
                if (CoreUtils.isNotEmpty(registerDebugReceiverMethod)) {
                    RefUtils.invokeMethod(debugClazz, registerDebugReceiverMethod);
                }
            } else {
                LogUtils.i(TAG, "No Debug module added.");
            }
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return String
     */
    public static String getSdkVersion() {
        return "4.4.6.1";
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * The delay is in seconds: 15 becomes a 15000 ms delayed message, and 0 posts at once. The
     * message carries the config type for CoreHandler.
     */
    public static void scheduleConfigLoad(String moduleConfigType, int delay) {
        Message message = new Message();
        message.what = MSG_LOAD_CONFIG;
        message.obj = moduleConfigType;
        if (delay == 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay * 1000);
        }
    }

    /**
     * A core config retry goes back to loadCoreConfig, and a token retry re-enters loadToken
     * through onCoreConfigReady. Config loads go to loadConfig with the type taken from msg.obj.
     */
    public static class CoreHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY_CORE_CONFIG:
                    LogUtils.v(TAG, "receive retry load core config msg...");
                    retryCoreConfig();
                    break;
                case MSG_RETRY_TOKEN:
                    onCoreConfigReady();
                    break;
                case MSG_LOAD_CONFIG:
                    requestConfig((String) msg.obj);
                    break;
            }
        }
    }
}
