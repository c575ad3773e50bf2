/*
 * Turns a creative identifier into a platform name and SDK version. It checks the identifier,
 * ignoring case, for known package prefixes in a fixed order and asks the matching SDK for its
 * version; anything unmatched or failing yields UNKNOWN with "Unknown".
 */
package com.torbedor.sls.tech

import cn.jy.ad.sdk.jyapi.AdSdk
import cn.vlion.ad.inland.base.util.init.VlionSDkManager
import com.alimm.tanx.core.SdkConstant
import com.anythink.core.api.ATSDK
import com.baidu.mobads.sdk.api.AdSettings
import com.kwad.sdk.api.KsAdSDK
import com.maplehaze.adsdk.MaplehazeSDK
import com.qq.e.comm.managers.status.SDKStatus
import com.qumeng.advlib.api.AiClkAdManager
import com.zaltelio.core.api.UMNAdManager

object AdSdkResolver {

    /**
     * Null or empty input returns UNKNOWN at once. Otherwise the first matching branch wins, so
     * order matters: "com.kwad.sdk.Foo" gives KS with KsAdSDK.getSDKVersion(), and a string
     * holding both "com.qq" and "com.anythink" gives GDT, which is checked earlier.
     */
    fun resolvePlatform(originCreative: String?): PlatformVersion {
        if (originCreative.isNullOrEmpty()) {
            return PlatformVersion(AdPlatform.UNKNOWN.getPlatformName(), "Unknown")
        }
        // Any Exception thrown while a matched SDK reports its version is caught below and turned
        // into the UNKNOWN result.
        return try {
            when {
                // The true argument makes contains ignore case, so "COM.QUMENG" matches too.
                originCreative.contains(
                    "com.qumeng",
                    true
                ) -> PlatformVersion(AdPlatform.QM.getPlatformName(), AiClkAdManager.getSdkVersion())

                originCreative.contains(
                    "com.baidu",
                    true
                ) -> PlatformVersion(AdPlatform.BD.getPlatformName(), AdSettings.getSDKVersion())

                originCreative.contains(
                    "com.evvolin",
                    true
                ) -> PlatformVersion(AdPlatform.UBIX.getPlatformName(), UMNAdManager.getSdkVersion())

                originCreative.contains(
                    "com.kwad",
                    true
                ) -> PlatformVersion(AdPlatform.KS.getPlatformName(), KsAdSDK.getSDKVersion())

                // CSJ is the only branch whose version is a fixed literal rather than read from
                // its SDK at call time.
                originCreative.contains(
                    "com.byted",
                    true
                ) -> PlatformVersion(AdPlatform.CSJ.getPlatformName(), "6.4.1.1")

                originCreative.contains(
                    "com.qq",
                    true
                ) -> PlatformVersion(AdPlatform.GDT.getPlatformName(), SDKStatus.getIntegrationSDKVersion())

                originCreative.contains(
                    "com.anythink",
                    true
                ) -> PlatformVersion(AdPlatform.TAKU.getPlatformName(), ATSDK.getSDKVersionName())

                // The string template turns whatever getSdkVersion returns into its text form.
                originCreative.contains(
                    "cn.jy.ad",
                    true
                ) -> PlatformVersion(AdPlatform.ZGHD.getPlatformName(), "${AdSdk.getAdManager().getSdkVersion()}")

                originCreative.contains(
                    "cn.vlion",
                    true
                ) -> PlatformVersion(AdPlatform.RS.getPlatformName(), VlionSDkManager.getInstance().getSdkVersionName())

                originCreative.contains(
                    "com.alimm",
                    true
                ) -> PlatformVersion(AdPlatform.AL.getPlatformName(), SdkConstant.getSdkVersion())

                originCreative.contains(
                    "com.maplehaze",
                    true
                ) -> PlatformVersion(AdPlatform.FL.getPlatformName(), MaplehazeSDK.getVersion())

                else -> PlatformVersion(AdPlatform.UNKNOWN.getPlatformName(), "Unknown")
            }
        } catch (e: Exception) {
            PlatformVersion(AdPlatform.UNKNOWN.getPlatformName(), "Unknown")
        }
    }
}
