/*
 * Collects device, display, network and app facts into static fields and on-demand getters for the
 * rest of the app. Most getters reach the application context through APP.getAppContext() and
 * return empty strings, 0 or system display metrics when it is null. initTelepone caches the
 * telephony ids in static fields, and fetchTFReportIMEI simply re-runs it. The advertising id is
 * held in memory and in a private SharedPreferences file; setOaid writes it and getOaid reads it
 * lazily. getBaseParams combines the Build-derived fields with a network reading taken at call
 * time.
 */
package com.torbedor.iReader.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

/**
 * Device facts read from Build, Settings, TelephonyManager and the display. Every value has a
 * safe fallback (empty string, 0 or the phone defaults) when it can't be read.
 */
public class DeviceInfor {

    public enum ScreenType {PHONE, PAD}

    public enum ScreenInch {THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN}

    private static final String PREFS = "device_infor";

    /**
     * Captured from Build when the class loads, and refreshed by every initTelepone call,
     * including one with a null context.
     */
    public static String mBrand = Build.BRAND;
    public static String mModelNumber = Build.MODEL;
    public static String mAndroidVersion = Build.VERSION.RELEASE;
    /**
     * Stays PHONE until initTelepone runs with a non-null context, which then sets it from
     * isTabletDevice.
     */
    public static ScreenType mScreenType = ScreenType.PHONE;

    /**
     * Empty until initTelepone reads them. sImei2 is filled only on API 26+ devices that report
     * more than one phone slot, so single-slot devices keep it empty.
     */
    private static String sImei = "";
    private static String sImei2 = "";
    /**
     * Null means not loaded yet: getOaid reads preferences on first use and setOaid replaces the
     * value. sAndroidId also stays null until a non-null id is read, so a failed read is retried
     * on the next call.
     */
    private static String sOaid;
    private static String sAndroidId;

    public static void initTelepone() {
        initTelepone(APP.getAppContext());
    }

    /** Reads the telephony ids (only with READ_PHONE_STATE and below Q) and the screen type. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void initTelepone(Context context) {
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        if (context == null) {
            return;
        }
        // The screen type is set before the permission check, so it is refreshed even when no ids
        // can be read.
        mScreenType = isTabletDevice() ? ScreenType.PAD : ScreenType.PHONE;
        // From Android 10 on, or without READ_PHONE_STATE, the id fields keep whatever they held
        // before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(),
                        android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Any throw from the telephony service, such as a SecurityException, is printed. Ids read
        // before the throw stay stored.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getImei(slot) exists from API 26; older versions only offer getDeviceId(). A
                // null id is stored as empty.
                String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(0) : tm.getDeviceId();
                sImei = id == null ? "" : id;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tm.getPhoneCount() > 1) {
                    String id2 = tm.getImei(1);
                    sImei2 = id2 == null ? "" : id2;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getIMEI() {
        return getOriginIMEI();
    }

    public static String getOriginIMEI() {
        return sImei == null ? "" : sImei;
    }

    public static String getOriginIMEI2() {
        return sImei2 == null ? "" : sImei2;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // The id is cached only once it is non-null. A null context or a failed lookup returns
        // empty without caching, so the next call tries again.
        if (sAndroidId == null) {
            Context ctx = APP.getAppContext();
            String id = null;
            try {
                id = ctx != null ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
            } catch (Throwable e) {
                id = null;
            }
            if (id == null) {
                return "";
            }
            sAndroidId = id;
        }
        return sAndroidId;
    }

    /** The advertising id saved by setOaid; empty when none has been obtained. */
    public static String getOaid() {
        if (sOaid == null) {
            Context ctx = APP.getAppContext();
            // A missing key and a missing context both give "", and that empty value is cached
            // too. Only setOaid or fetchTFReportOAID replace it.
            sOaid = ctx == null ? "" : prefs(ctx).getString("oaid", "");
        }
        return sOaid;
    }

    public static void setOaid(String oaid) {
        // Null is stored as empty. The memory copy is updated even when there is no context to
        // persist it to.
        sOaid = oaid == null ? "" : oaid;
        Context ctx = APP.getAppContext();
        if (ctx != null) {
            prefs(ctx).edit().putString("oaid", sOaid).apply();
        }
    }

    /** Loads the device ids used by install reports: the IMEI ... */
    public static void fetchTFReportIMEI() {
        initTelepone(APP.getAppContext());
    }

    /** ... and the saved advertising id. */
    public static void fetchTFReportOAID() {
        // Clearing the cached copy forces getOaid to read the saved value from preferences again.
        sOaid = null;
        getOaid();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- display ----

    private static DisplayMetrics metrics() {
        Context ctx = APP.getAppContext();
        // Without an application context, the system-wide display metrics are used instead.
        return ctx != null ? ctx.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int DisplayWidth() {
        return metrics().widthPixels;
    }

    public static int DisplayHeight() {
        return metrics().heightPixels;
    }

    /** Screen diagonal rounded to whole inches, clamped to 3..10. */
    public static ScreenInch getScreenInch() {
        DisplayMetrics dm = metrics();
        // Pixels divided by dots per inch give inches per side; dpi is floored at 1 so the
        // division never uses zero. Example: 1080x2340 at 400 dpi gives 2.7 and 5.85 inches, a
        // diagonal of about 6.44, rounded to 6, which maps to SIX.
        double w = dm.widthPixels / (double) Math.max(1f, dm.xdpi);
        double h = dm.heightPixels / (double) Math.max(1f, dm.ydpi);
        int inch = (int) Math.round(Math.sqrt(w * w + h * h));
        // Clamping keeps inch - 3 in 0..7, which picks one of the eight ScreenInch constants by
        // position, so the enum's order decides the result.
        inch = Math.max(3, Math.min(10, inch));
        return ScreenInch.values()[inch - 3];
    }

    public static boolean isTabletDevice() {
        Context ctx = APP.getAppContext();
        if (ctx == null) {
            return false;
        }
        // The masked size class is compared numerically, so large and xlarge screens count as
        // tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Density bucket name sent with cover requests (e.g. "xhdpi"). */
    public static String getLCDType() {
        int dpi = metrics().densityDpi;
        // Each bucket takes every density up to its nominal value, so in-between densities round
        // up. For example, 280 dpi is above 240 (HIGH) and at most 320, so it gives "xhdpi".
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /** Immersive (hidden bars) reading works from KitKat on. */
    public static boolean isCanImmersive(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Context ctx = activity != null ? activity : APP.getAppContext();
        if (ctx == null) {
            return 0;
        }
        Resources res = ctx.getResources();
        // Reads the platform's own dimen resource by name and returns 0 when it is not found. The
        // size is returned whether or not a bar is currently shown.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // ---- system and app ----

    /** The vendor ROM version where the system exposes one, else empty. */
    public static String getRomId() {
        // Returns Build.DISPLAY unchanged, with null mapped to empty.
        String display = Build.DISPLAY;
        return display == null ? "" : display;
    }

    public static boolean isHarmonyOs() {
        try {
            // The class is looked up by reflection, so on devices without it the lookup throws and
            // the method returns false. getOsBrand is invoked with the class object as receiver,
            // and its result is compared to the literal without regard to case.
            Class<?> c = Class.forName("com.huawei.system.BuildEx");
            Object os = c.getMethod("getOsBrand").invoke(c);
            return os != null && "harmony".equalsIgnoreCase(os.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getApkPackageName() {
        Context ctx = APP.getAppContext();
        return ctx != null ? ctx.getPackageName() : "";
    }

    public static String getAppId() {
        return getApkPackageName();
    }

    public static String getAppVersionName() {
        // Taken from Device's constant, not from the package manager as in getAppVersionCode.
        return Device.APP_UPDATE_VERSION;
    }

    public static Integer getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On API 28+ the long version code is narrowed to int. Any failure, including a null
            // context, gives 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    /** -1 without a connection, 3 on Wi-Fi, 1 on any other network; read now, never cached. */
    public static int getNetTypeImmediately(Context context) {
        return Device.readNetType(context);
    }

    /** The network type plus the carrier code (MCC+MNC) where known, e.g. "1_46000". */
    public static String getNetAndApnType(Context context) {
        // When the operator string is empty or cannot be read, only the type is returned, e.g. "3"
        // on Wi-Fi.
        int net = getNetTypeImmediately(context);
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            op = tm != null ? tm.getNetworkOperator() : "";
        } catch (Throwable e) {
            op = "";
        }
        return TextUtils.isEmpty(op) ? String.valueOf(net) : net + "_" + op;
    }

    /** Parameters every request carries: channel, version, model, brand, system and network. */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("channel_id", Device.CHANNEL_ID);
        params.put("version_id", Device.APP_UPDATE_VERSION);
        params.put("model", mModelNumber);
        params.put("brand", mBrand);
        params.put("os_version", mAndroidVersion);
        // model, brand and os_version come from the static fields, so they reflect class load or
        // the last initTelepone call. net is read fresh, using the application context when none
        // is passed.
        params.put("net", String.valueOf(getNetTypeImmediately(context != null ? context : APP.getAppContext())));
        return params;
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // If encoding throws, the raw value is returned unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Throwable e) {
            return value;
        }
    }
}
