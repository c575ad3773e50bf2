package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat API object, registered once with the "weixin" app id from the manifest
 * meta-data (see ThirdPlatformKeys).
 */
public class WXApiHelper {

    private static IWXAPI sApi;

    public static synchronized IWXAPI getApi(Context context) {
        if (sApi == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String appId = ThirdPlatformKeys.getAppKey(app, "weixin");
            sApi = WXAPIFactory.createWXAPI(app, appId, true);
            sApi.registerApp(appId);
        }
        return sApi;
    }
}
