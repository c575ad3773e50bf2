/*
 * Answers the ad SDK's privacy queries by gating each device identifier on the user's choices as
 * PluginRely reports them. Android ID and OAID come back only after the privacy agreement is
 * accepted, and IMEI only when IMEI access is allowed. Each String getter returns the empty
 * default instead of null when it is blocked or the value is unavailable. App list, location and
 * MAC address are never supplied, and their permission flags report false.
 */
package com.torbedor.iReader.adThird;

import android.location.Location;

import com.zaltelio.core.api.UMNPrivacyConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UbixPrivacyConfig extends UMNPrivacyConfig {

    UbixPrivacyConfig() {
    }

    @Override
    @NotNull
    public String getA() {
        String str = "";
        // Example: if the agreement is not accepted, DeviceInfor is never queried and the empty
        // default is returned; if it is accepted but the ID comes back null, the result is the
        // same.
        if (PluginRely.isAllowPrivacyAndAgreement()) {
            String androidId = DeviceInfor.getAndroidId();
            if (androidId != null) {
                str = androidId;
            }
        }
        return str;
    }

    @Override
    @NotNull
    public String getDevImei() {
        String str = "";
        if (PluginRely.isAllowIMEI()) {
            String imei = PluginRely.getIMEI(false);
            if (imei != null) {
                str = imei;
            }
        }
        return str;
    }

    @Override
    @NotNull
    public String getO() {
        String str = "";
        if (PluginRely.isAllowPrivacyAndAgreement()) {
            String oaid = PluginRely.getOaid();
            if (oaid != null) {
                str = oaid;
            }
        }
        return str;
    }

    /**
     * isA and isO repeat the agreement check that gates getA and getO, so each flag agrees with
     * whether its getter may return an identifier.
     */
    @Override
    public boolean isA() {
        return PluginRely.isAllowPrivacyAndAgreement();
    }

    @Override
    public boolean isCanUsePhoneState() {
        return PluginRely.isAllowIMEI();
    }

    @Override
    public boolean isO() {
        return PluginRely.isAllowPrivacyAndAgreement();
    }

    @Override
    @Nullable
    public List<String> getAppList() {
        return null;
    }

    @Override
    @Nullable
    public Location getLocation() {
        return null;
    }

    @Override
    @NotNull
    public String getMacAddress() {
        return "";
    }

    @Override
    public boolean isCanUseMacAddress() {
        return false;
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return false;
    }

    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }

    /**
     * Unlike every other boolean answer here, this one is fixed at true and does not depend on
     * consent.
     */
    @Override
    public boolean isProgrammaticRecommend() {
        return true;
    }

    @Override
    public boolean appList() {
        return false;
    }

    @Override
    public boolean isW() {
        return false;
    }
}
