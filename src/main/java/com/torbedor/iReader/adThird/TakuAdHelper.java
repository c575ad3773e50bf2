/*
 * Starts the Taku ad SDK once on a pool thread through the singleton INSTANCE. init returns early
 * when the SDK is already initialized, and otherwise queues initSdk on the priority or normal pool
 * chosen by AdSdkSwitch. initSdk checks AdUtil permission, device support and the flag, sets the
 * flag, then turns off network logging, initializes ATSDK and starts it, in that order.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;

import com.anythink.core.api.ATSDK;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 塔库广告 SDK 初始化 helper。
 */
public final class TakuAdHelper {

    @NotNull
    private static final String TAG = "TATUAdHelper";

    @NotNull
    private static final String APP_ID = "YOUR_TAKU_APP_ID";

    @NotNull
    private static final String APP_KEY = "YOUR_TAKU_APP_KEY";

    private static volatile boolean initialized;

    @NotNull
    public static final TakuAdHelper INSTANCE = new TakuAdHelper();

    private TakuAdHelper() {}

    /**
     * Devices matching the listed manufacturer or brand strings (compared case-insensitively) are
     * supported only above API 27. For example, a matching brand on API 27 returns false, while
     * any other brand returns true on every API level.
     */
    private final boolean isSupportedDevice() {
        boolean isHuawei = StringsKt.equals(Build.MANUFACTURER, "HUAWEI", true)
                || StringsKt.equals(Build.BRAND, "HUAWEI", true)
                || StringsKt.equals(Build.BRAND, "HONOR", true);
        return !isHuawei || Build.VERSION.SDK_INT > 27;
    }

    private final void initSdk() {

        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (!AdUtil.canInitAdSdk((""+getSdkName()))) {
            LOG.E(TAG, "canInitAdSdk: false");
            return;
        }
        if (!isSupportedDevice()) {
            LOG.E(TAG, "device is huawei and android level is low P");
            return;
        }
        if (initialized) {
            return;
        }
        // The flag is set before the SDK calls, so any initSdk that runs after this point returns
        // early instead of starting the SDK again.
        initialized = true;
        LOG.E(TAG, "init");

        ATSDK.setNetworkLogDebug(false);
        ATSDK.init(APP.getAppBaseContext(),APP_ID,APP_KEY);
        ATSDK.start();

    }

    /**
     * Both wrappers run the same initSdk; the only difference is the pool that init chooses.
     */
    private static final void runInitPriority() {
        INSTANCE.initSdk();
    }

    private static final void runInit() {
        INSTANCE.initSdk();
    }

    public final void init() {
        if (initialized) {
            return;
        }
        if (AdSdkSwitch.getInstance().isPriorityInit(getSdkName())) {
            ThreadPoolUtil.executePriority(() -> runInitPriority());
        } else {
            ThreadPoolUtil.execute(() -> runInit());
        }
    }

    @NotNull
    public final String getSdkName(){
        return "TAKU";
    }

}
