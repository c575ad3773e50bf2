package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

/** Stand-in for the Huawei HMS messaging switch, which is not available here: the calls complete at once. */
public class HmsMessaging {

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return new Task<>(true);
    }

    public Task<Void> turnOffPush() {
        return new Task<>(true);
    }
}
