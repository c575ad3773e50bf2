/*
 * Gathers the device, SIM, screen, network, Wi-Fi, locale and memory values used by the parameter
 * collection. Each value is read from a system service, system property or /proc file on every
 * call, with nothing cached. Network naming is layered: getConnectionType classifies the active
 * network, using RadioTypeUtils for cellular generations, and getNetworkType and getNetName turn
 * that code into a label. The screen size helpers share getDisplayMetrics, and the telephony
 * lookups share one helper that gives null without a context.
 */
package app.params;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, network and locale values read from the Android APIs. Every lookup that can fail
 * (missing permission, no service) answers "" or 0 instead of throwing.
 */
public class PhoneUtils {

    /**
     * These are the labels getNetworkType returns for code 1 and for its default branch, which
     * covers 0 and any code outside 1 to 6.
     */
    public static final String NET_WIFI = "WIFI";
    public static final String NET_NONE = "NONE";

    /**
     * A null context gives null, which every caller treats as a missing value instead of throwing.
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // getImei needs READ_PHONE_STATE and is refused to ordinary apps on newer Android. The
            // resulting SecurityException lands in the catch and becomes an empty string.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // As with the IMEI, a refused or absent subscriber id yields an empty string. If that
            // is passed to getCarrier, the length check treats it as too short.
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** Carrier name from the IMSI's MCC+MNC; the SIM's operator name when the IMSI is unknown. */
    public static String getCarrier(Context context, String imsi) {
        // The first five digits are taken as MCC+MNC and matched against a fixed table, so an IMSI
        // starting 46001 hits the second group. Shorter or unlisted prefixes fall through to the
        // SIM operator name.
        if (imsi != null && imsi.length() >= 5) {
            String code = imsi.substring(0, 5);
            switch (code) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return "中国移动";
                case "46001":
                case "46006":
                case "46009":
                    return "中国联通";
                case "46003":
                case "46005":
                case "46011":
                    return "中国电信";
                default:
                    break;
            }
        }
        try {
            TelephonyManager tm = telephony(context);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            // A null context makes getContentResolver throw, which the catch turns into an empty
            // string.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** 1 for a phone, 2 for a tablet (smallest width of 600dp or more). */
    public static int getDeviceType(Context context) {
        try {
            // smallestScreenWidthDp ignores rotation, so a tablet stays type 2 in portrait. On any
            // error the phone value 1 is assumed.
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            // Shared by the width and height getters; a null here makes them answer 0.
            return context.getResources().getDisplayMetrics();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? 0 : dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? 0 : dm.heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        // Width and height follow the current orientation, so a 1080x2340 phone turned sideways
        // gives {2340, 1080}.
        return new int[]{getScreenWidth(context), getScreenHeight(context)};
    }

    public static boolean isLandscape(Context context) {
        try {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // True for any code from 1 to 6, including unclassified mobile transports.
        return getConnectionType(context) != 0;
    }

    /** 0 none/unknown, 1 WIFI (or ethernet), 2 2G, 3 3G, 4 4G, 5 5G, 6 other mobile. */
    @SuppressLint("MissingPermission")
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null capabilities result gives code 0, and so does any exception during the
            // lookup.
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc == null) {
                return 0;
            }
            // Ethernet is folded into the Wi-Fi code, so a wired device reports WIFI.
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return 1;
            }
            // Any other transport, such as Bluetooth, is reported as 6, the same code as an
            // unrecognized radio type.
            if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 6;
            }
            // Cellular networks are sorted by data radio type. NETWORK_TYPE_LTE gives 4, and the
            // unknown type 0 from RadioTypeUtils falls to the default branch and gives 6.
            switch (RadioTypeUtils.getRadioType(context)) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                default:
                    return 6;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" or "NONE". */
    public static String getNetworkType(Context context) {
        switch (getConnectionType(context)) {
            case 1:
                return NET_WIFI;
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 5:
                return "5G";
            case 6:
                return "MOBILE";
            default:
                return NET_NONE;
        }
    }

    public static String getNetName(Context context) {
        return getNetworkType(context);
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        try {
            // The Wi-Fi service is taken from the application context. Without location
            // permission, newer Android may return placeholder values for the SSID and BSSID.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** SSID without the surrounding quotes; "" when unknown. */
    public static String getSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        // getSSID wraps UTF-8 names in double quotes, so "Home" becomes Home. The length check
        // stops a lone quote character from making substring(1, 0) throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /** Hardware address of wlan0 as "aa:bb:..."; "" when it can't be read. */
    public static String getMac(Context context) {
        try {
            // The interface is looked up only by the name wlan0, so a Wi-Fi interface under
            // another name gives an empty string. Each byte becomes two hex digits joined by
            // colons, so 6 bytes give 17 characters.
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] addr = ni == null ? null : ni.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** First IPv4 address of an up, non-loopback interface; "" when there is none. */
    public static String getLocalIp() {
        try {
            // Interfaces are scanned in enumeration order and the first IPv4 match wins, so with
            // both Wi-Fi and cellular up the result depends on that order. IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /** The device's own address on its network (the same as the local IP here). */
    public static String getBaseIp() {
        return getLocalIp();
    }

    public static String getUserAgent(Context context) {
        try {
            // WebSettings.getDefaultUserAgent can throw when WebView is unavailable, hence the
            // catch on Throwable. The JVM http.agent property is the fallback.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            String ua = System.getProperty("http.agent");
            return ua == null ? "" : ua;
        }
    }

    /** MCC+MNC of the SIM, e.g. "46001"; "" when there is no SIM. */
    public static String getMccMnc(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /** Raw offset of the default time zone in hours. */
    public static int getTimezone() {
        // Integer division truncates toward zero, so a +5:30 zone (19800000 ms) reports 5 and a
        // -3:30 zone reports -3. Daylight saving is not part of the raw offset.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    public static String getTimezoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Returns each locale in the user's list, in preference order, as a BCP 47 tag such as en-US.
     */
    public static String[] getPreferredLanguages() {
        LocaleList list = LocaleList.getDefault();
        String[] tags = new String[list.size()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = list.get(i).toLanguageTag();
        }
        return tags;
    }

    /** Wall-clock time of the last boot, in milliseconds. */
    public static long getBootTime() {
        // elapsedRealtime counts from boot including deep sleep, so subtracting it from the wall
        // clock gives the boot instant. The result shifts if the user changes the clock.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /** Total memory in bytes from /proc/meminfo; 0 when it can't be read. */
    public static long getPhysicalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit from a line such as MemTotal: 3809244 kB to get the
                    // kilobyte count, then multiplies by 1024, giving 3900665856 bytes.
                    String kb = line.replaceAll("\\D+", "");
                    return kb.isEmpty() ? 0 : Long.parseLong(kb) * 1024L;
                }
            }
        } catch (Exception e) {
            // unreadable
        }
        return 0;
    }
}
