package com.torbedor.iReader.module.idriver.ad.exception;

/**
 * Decides whether an exception raised while starting an activity may be swallowed: only those that
 * come from ad SDK code are, since an ad landing page that fails to open must not crash the app.
 */
public class ExceptionInterceptor {

    public static final ExceptionInterceptor INSTANCE = new ExceptionInterceptor();

    private static final String[] AD_SDK_PACKAGES = {
            "com.bytedance.sdk.openadsdk", "com.qq.e.", "com.kwad.", "com.baidu.mobads",
            "com.anythink.", "com.alimm.tanx", "cn.jy.ad", "cn.vlion.", "com.maplehaze.",
            "com.qumeng.", "com.ap.android.trunk.sdk", "com.zaltelio.", "com.zalroro.ad",
            "com.evrovan.feedads", "com.evvolin.ssp", "com.huawei.hms.ads", "com.miui.zeus"
    };

    private ExceptionInterceptor() {
    }

    /**
     * Returns normally when e was thrown from ad SDK code, and rethrows e otherwise.
     */
    public void handleException(Throwable e) throws Throwable {
        if (!isFromAdSdk(e)) {
            throw e;
        }
    }

    private static boolean isFromAdSdk(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                String className = element.getClassName();
                for (String prefix : AD_SDK_PACKAGES) {
                    if (className.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
