/*
 * Base for feature modules that load their own remote config once the core has a token.
 * Construction registers one broadcast receiver per config type, replacing any earlier one kept in
 * the shared static map. The token broadcast makes the receiver schedule the module's config load
 * through APCore. A result broadcast for its type either reschedules after 15 seconds, when the
 * load failed and nothing is cached, or unregisters the receiver and calls
 * stuffAfterConfigFetched. Subclasses supply the config type and the constructor, post-fetch and
 * activity hooks.
 */
package com.ap.android.trunk.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import app.params.ApiUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class APFuncModule extends Application {
    public static final String TAG = "APFuncModule";
    /**
     * Seconds, converted to milliseconds by APCore.scheduleConfigLoad.
     */
    public static final int RETRY_DELAY_SECONDS = 15;
    /**
     * Keyed by config type and shared by all instances, so a newer module of the same type
     * replaces the older module's receiver.
     */
    public static Map<String, BroadcastReceiver> receivers = new HashMap<>();
    public ActivityLifecycleCallbacks lifecycleCallbacks;
    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two action checks are independent, and the token case starts the load with no
            // delay.
            if (intent.getAction().equals(APCore.getTokenRequestAction())) {
                LogUtils.v(TAG, String.format("receive token fetched msg, start load %s module config...", getModuleConfigType()));
                scheduleModuleLoad(APFuncModule.this, 0);
            }
            if (intent.getAction().equals(APCore.getConfigLoadAction())) {
                String configType = intent.getStringExtra(APCore.configTypeKey);
                boolean configLoadResult = intent.getBooleanExtra(APCore.configResultKey, false);
                LogUtils.v(TAG, "receive config load result msg, configType:" + configType + ",configLoadResult:" + configLoadResult);
                // Result broadcasts for other types are ignored, since every module's receiver
                // hears all of them.
                if (configType != null && configType.equals(getModuleConfigType())) {
                    // A failed load still counts as done when a cached config of this type exists.
                    // Retries end once APCore.loadConfig reaches its ten-attempt limit, because it
                    // then returns without broadcasting.
                    if (!configLoadResult
                            && !ApiUtils.getConfig(APCore.getContext(), getModuleConfigType()).isNotEmpty()) {
                        LogUtils.v(TAG, getModuleConfigType() + " config load failed and no local config found, send retry load msg...");
                        scheduleModuleLoad(APFuncModule.this, RETRY_DELAY_SECONDS);
                    } else {
                        LogUtils.v(TAG, String.format("%s config load ok or local config exist, config load end.", getModuleConfigType()));
                        // The receiver is removed before the hook runs, so later result broadcasts
                        // for this type no longer reach this module.
                        resetModuleReceiver(APFuncModule.this);
                        stuffAfterConfigFetched();
                    }
                }
            }
        }
    };

    /**
     * The abstract getModuleConfigType runs here before the subclass constructor body, so it
     * should return a value that does not depend on subclass fields. stuffInConstructor runs last,
     * after the receiver is registered.
     */
    public APFuncModule(Context context, String appID, String channelID, boolean privacyViolationCheck) {
        unregisterModuleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(APCore.getConfigLoadAction());
        filter.addAction(APCore.getTokenRequestAction());
        APCore.getContext().registerReceiver(configReceiver, filter);
        receivers.put(getModuleConfigType(), configReceiver);
        stuffInConstructor();
    }

    public static void resetModuleReceiver(APFuncModule module) {
        module.unregisterModuleReceiver();
    }

    /**
     * 返回当前模块的配置类型
     *
     * @return 模块配置类型
     */
    @Keep
    public abstract String getModuleConfigType();

    /**
     * 模块结束，注销配置广播接收器
     */
    @Keep
    public void destroy() {
        // Unregistering a receiver that is no longer registered throws on Android, and that case
        // goes to handleExceptions.
        try {
            if (configReceiver != null) {
                APCore.getContext().unregisterReceiver(configReceiver);
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * 模块内构造函数中特有逻辑
     */
    @Keep
    public abstract void stuffInConstructor();

    /**
     * Used by the receiver; it only forwards to the instance's loadModuleConfig.
     */
    public static void scheduleModuleLoad(APFuncModule module, int delay) {
        module.loadModuleConfig(delay);
    }

    public static void handleActivityDestroyed(APFuncModule module, Activity activity) {
        module.unregisterLifecycleCallbacks(activity);
    }

    /**
     * A failed unregister, for example after destroy already removed the receiver, is logged, and
     * the map entry is still dropped.
     */
    private void unregisterModuleReceiver() {
        if (receivers.containsKey(getModuleConfigType())) {
            try {
                APCore.getContext().unregisterReceiver(receivers.get(getModuleConfigType()));
                LogUtils.i(TAG, "remove previously registered broadcast receiver for module: " + getModuleConfigType());
            } catch (Exception e) {
                LogUtils.i(TAG, "remove previously registered broadcast receiver failed.");
                CoreUtils.handleExceptions(e);
            }
            receivers.remove(getModuleConfigType());
        }
    }

    @Deprecated
    private void registerLifecycleCallbacks(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == context) {
                        activityOnResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == context) {
                        activityOnPause(activity);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == context) {
                        handleActivityDestroyed(APFuncModule.this, activity);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Deprecated
    private void unregisterLifecycleCallbacks(Activity activity) {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Negative delays are clamped to zero, so -5 schedules an immediate load.
     */
    private void loadModuleConfig(int delay) {
        LogUtils.v(TAG, "load  " + getModuleConfigType() + "from remote...");
        int validDelay = Math.max(0, delay);
        APCore.scheduleConfigLoad(getModuleConfigType(), validDelay);
    }

    /**
     * 获取到模块配置文件后作一些操作
     */
    @Keep
    public abstract void stuffAfterConfigFetched();

    /**
     * Activity resume
     */
    @Keep
    public abstract void activityOnResume(Activity activity);

    /**
     * Activity pause
     */
    @Keep
    public abstract void activityOnPause(Activity activity);
}
