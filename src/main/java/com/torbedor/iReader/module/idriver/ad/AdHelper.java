/*
 * Keeps one static flag shared process-wide, true until changed; since the field is public, writes
 * can bypass the setter.
 */
package com.torbedor.iReader.module.idriver.ad;

public class AdHelper {
    public static boolean isShowPageOpenAd = true;//是否可以显示开屏广告

    public static boolean isShowPageOpenAd() {
        return isShowPageOpenAd;
    }

    public static void setShowPageOpenAd(boolean showPageOpenAd) {
        isShowPageOpenAd = showPageOpenAd;
    }
}
