package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which ad SDKs start on the priority pool rather than the normal one. Names are the platform codes
 * of AdPlatform ("TAKU", "QM", "AL" ...); none is priority until a list is set.
 */
public class AdSdkSwitch {

    private static final AdSdkSwitch INSTANCE = new AdSdkSwitch();

    private volatile Set<String> prioritySdks = Collections.emptySet();

    private AdSdkSwitch() {
    }

    public static AdSdkSwitch getInstance() {
        return INSTANCE;
    }

    /**
     * Comma-separated platform codes, for example "TAKU,QM"; null or empty clears the list.
     */
    public void setPriorityList(String codes) {
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(codes)) {
            for (String code : codes.split(",")) {
                String name = code.trim();
                if (!name.isEmpty()) {
                    set.add(name.toUpperCase());
                }
            }
        }
        prioritySdks = set;
    }

    public boolean isPriorityInit(String sdkName) {
        return sdkName != null && prioritySdks.contains(sdkName.toUpperCase());
    }
}
