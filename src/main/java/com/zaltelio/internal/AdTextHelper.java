package com.zaltelio.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Display names of the ad platforms, for the logo shown on rendered ads.
 */
public class AdTextHelper {
    public static final AdTextHelper INSTANCE = new AdTextHelper();

    private final Map<String, String> names = new HashMap<>();

    private AdTextHelper() {
        names.put("gdt", "优量汇");
        names.put("tencent", "优量汇");
        names.put("ylh", "优量汇");
        names.put("csj", "穿山甲");
        names.put("toutiao", "穿山甲");
        names.put("pangle", "穿山甲");
        names.put("ks", "快手");
        names.put("kuaishou", "快手");
        names.put("bd", "百度");
        names.put("baidu", "百度");
        names.put("jd", "京东");
        names.put("huawei", "华为");
        names.put("mimo", "小米");
        names.put("xiaomi", "小米");
        names.put("oppo", "OPPO");
        names.put("vivo", "vivo");
        names.put("ubix", "UBiX");
    }

    /**
     * The display name for a source code such as "gdt"; unknown sources keep their own name and
     * an empty source gives "".
     */
    public String getPlatformName(String sourceName) {
        if (TextUtils.isEmpty(sourceName)) {
            return "";
        }
        String name = names.get(sourceName.toLowerCase(Locale.ROOT));
        return name != null ? name : sourceName;
    }
}
