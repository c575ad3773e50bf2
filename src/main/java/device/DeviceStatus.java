/*
 * Static checks the app reads to choose device-specific behaviour: manufacturer tests, a system
 * property probe, and the privacy-consent gate for ads.
 */
package device;

import android.os.Build;

import com.vellelor.iReader.ui.activity.ActivityUtil;

/**
 * 按机型、系统和用户授权决定的设备相关开关。
 */
public class DeviceStatus {

    /** 荣耀机型 */
    public static boolean isSpecialModel() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 荣耀自有系统（不带 EMUI） */
    public static boolean isSpecialSystem() {
        // An empty EMUI property counts as no EMUI, and that includes a failed read.
        return isSpecialModel() && getSystemProperty("ro.build.version.emui").isEmpty();
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            // Reflection on android.os.SystemProperties; any throwable or a null value gives the
            // empty string.
            Object value = props.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** 用户同意隐私协议后才可初始化广告 */
    public static boolean isAdAllowed() {
        return ActivityUtil.isAllowPrivacyAndAgreement();
    }

    /** 通知的大布局作为展开视图（系统标准做法） */
    public static boolean useBigContentView() {
        return true;
    }

    /** 小米、红米设备走小米推送 */
    public static boolean shouldUseMiPush() {
        String m = Build.MANUFACTURER;
        // The comparison ignores case, so "XIAOMI" or "redmi" match too.
        return "Xiaomi".equalsIgnoreCase(m) || "Redmi".equalsIgnoreCase(m);
    }
}
