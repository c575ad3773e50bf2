package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for the Huawei HMS push SDK, which is not available here: on Huawei devices getToken
 * hands back a local token, elsewhere it fails with ApiException.
 */
public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!maker.contains("huawei")) {
            throw new ApiException(907135000, "HMS not available");
        }
        return "local-" + UUID.randomUUID();
    }
}
