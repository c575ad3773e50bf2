/*
 * Starts the QM ad SDK once on a pool thread. It hands the SDK a custom control that withholds
 * IMSI, MAC address, location and the installed-app list, and supplies Android ID, OAID and IMEI
 * gated by PluginRely permission flags. init checks the initialized flag, then picks the priority
 * or normal pool according to AdSdkSwitch. initSdk rechecks the flag and AdUtil.canInitAdSdk on
 * the worker thread and sets the flag once the SDK init call returns.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.IQLocation;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class QmAdHelper {

    private static final String TAG = "ad_SdkInit_qtt";

    /**
     * volatile, so a flag set on a pool thread is seen by later init calls on other threads.
     */
    private static volatile boolean initialized;

    public static void init(final Context context) {

        if (initialized) {
            return;
        }
        if (AdSdkSwitch.getInstance().isPriorityInit(getSdkName())) {
            ThreadPoolUtil.executePriority(new Runnable() {
                @Override
                public void run() {
                    initSdk(context);
                }
            });
        } else {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    initSdk(context);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void initSdk(Context context) {

        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // When canInitAdSdk is false the flag stays false, so a later init call dispatches the
        // work again.
        if (!initialized && AdUtil.canInitAdSdk(getSdkName())) {
            AiClkAdManager.getInstance().init(
                    new QMConfig.Builder().customControl(new QMCustomControl() {
                        @Override
                        public String getDevImsi() {
                            return "";
                        }

                        @Override
                        public String getMacAddress() {
                            return "";
                        }

                        @Override
                        public IQLocation getQLocation() {
                            return null;
                        }

                        // An empty list, together with isCanUseAppList returning false, keeps
                        // installed packages from reaching the SDK.
                        @Override
                        public List<PackageInfo> getAppList() {
                            return new ArrayList<PackageInfo>();
                        }

                        @Override
                        public String getAndroidId() {
                            return DeviceInfor.getAndroidId();
                        }

                        @Override
                        public String getOaid() {
                            return DeviceInfor.getOaid();
                        }

                        @Override
                        public boolean isCanUseAppList() {
                            return false;
                        }

                        // These flags tell the SDK whether it may use Android ID and phone state,
                        // following PluginRely's allow settings; the getters above return values
                        // either way.
                        @Override
                        public boolean isCanUseAndroidId() {
                            return PluginRely.isAllowAndroid();
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return PluginRely.isAllowIMEI();
                        }

                        @Override
                        public String getDevImei() {
                            return DeviceInfor.getIMEI();
                        }
                    })
                            .versionName("5.5.0.2")
                            .build(context)
            );
            initialized = true;
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "QTTAdHelper init:" );
            }
        }


    }

    /**
     * Key passed to AdSdkSwitch and AdUtil to look up this SDK's settings.
     */
    public static String getSdkName() {
        return "QM";
    }

}
