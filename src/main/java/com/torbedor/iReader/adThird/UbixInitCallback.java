/*
 * Receives the outcome of the start call made by UbixHelper.initSdk. On success it only logs; on
 * failure it also resets UbixHelper's initialized flag so that initSdk can run again.
 */
package com.torbedor.iReader.adThird;

import com.zaltelio.core.api.UMNInitCallBack;
import com.torbedor.iReader.tools.LOG;

import org.jetbrains.annotations.Nullable;

public final class UbixInitCallback implements UMNInitCallBack {
    UbixInitCallback() {
    }

    @Override
    public void onSucc() {
        LOG.I("ad_UBIXHelper", "UBIXHelper 初始化成功");
    }

    @Override
    public void onFail(int code, @Nullable String msg) {
        UbixHelper.instance.setInitialized(false);
        LOG.I("ad_UBIXHelper", "UBIXHelper 初始化失败");
    }
}
