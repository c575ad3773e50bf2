package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Build;

import app.push.HuaweiPushAgent;
import app.push.UmengPushAgent;

/**
 * Fallback after OPPO push: it registers nothing itself but hands over at once to the agent for
 * the device's maker (Honor, Huawei, Xiaomi/Redmi), or to the Umeng agent on any other device.
 */
public class PushAgentV2 extends PushAgent2 {

    @Override
    public app.push.PushAgent2 createAgent() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("honor")) {
            return new HonorPushAgent();
        }
        if (maker.contains("huawei")) {
            return new HuaweiPushAgent();
        }
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return new MiPushAgent();
        }
        return new UmengPushAgent();
    }

    @Override
    public void register(Context context) {
        onRegisterFailed();
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getChannelName() {
        return "auto";
    }
}
