/*
 * Gathers device, network, app and locale attributes into one shared holder and turns them into
 * request parameters, either as a flat map or as a map of nested JSON objects. Callers get the
 * singleton from getInstance, which also refreshes appId and channel on every call, then call
 * getDeviceJson or getDeviceMap. Each of those runs collectDeviceInfo until allParamsCollected is
 * set, then builds its output from the fields. Collection fills only fields that are still unset
 * and persists many of them through SpHelper so that later runs reuse them. Local IP, GAID and pbv
 * are fetched on pool threads that write back through static setters, so a build can run before
 * those fields arrive.
 */
package app.params;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.pool.APThreadPool;

import advertising.IdProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取设备信息类
 *
 */
public class ParamsHolder {

    public static final String TAG = "ParamsHolder";
    public static final String EMPTY = "" ;

    /**
     * Sent under idfa as well as device_id in the flat map.
     */
    public String androidId;
    public String imei;
    public String imeiMd5;
    public String androidIdMd5;
    public String imsi;
    public String oaid;
    public String gaid;
    public String brand;
    public String manufacture;
    public String model;
    public String osName = "android";
    /**
     * Zero means not yet collected, so each collection run asks PhoneUtils again until a nonzero
     * type comes back.
     */
    public int deviceType;
    public String osVersion;
    public String hardware;
    /**
     * density, densityDpi and the screen sizes are persisted, and a stored 0 counts as unknown and
     * is re-read from DisplayMetrics.
     */
    public float density;
    public int densityDpi;
    public int screenWidth;
    public int screenHeight;
    public String ssid;
    public String bssid;
    public String packageName;
    public String appVersion;
    public int appVersionCode;
    public String appName;
    public int apiVersion;
    public String carrier;
    public String operator;
    public String appSign;
    public String rsaSignature;
    public int connectionType;
    /**
     * Numeric zone from PhoneUtils.getTimezone, used by the flat map; the named zone lives
     * separately in timeZone and goes to the JSON locale block.
     */
    public int timezone;
    public String localIp;
    public String connection;
    public String userAgent;
    public long bootTime;
    public long physicalMemory;
    public String language;
    public String appId;
    public String channel;
    /**
     * Lazily created by getInstance under the class lock.
     */
    public static ParamsHolder instance;
    /**
     * Set only when no entry of REQUIRED_PERMISSIONS is missing at the end of a collection run;
     * from then on both getters skip collection and rebuild output from the stored fields.
     */
    public boolean allParamsCollected;
    /**
     * Created together with the singleton, although the shown code only calls PermissionUtils
     * through static methods.
     */
    public static PermissionUtils permissionUtils;
    /**
     * A missing permission here keeps allParamsCollected false, so collection repeats on every
     * getter call, for example after the user grants phone state later.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            // 读取设备识别码
            Manifest.permission.READ_PHONE_STATE,
            // 写入外部存储权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public String deviceKind;
    /**
     * Empty by default and sent as the device name in the JSON output.
     */
    public String deviceName = "";
    public String baseIp;
    public String macMd5;
    public double longitude;
    public double latitude;
    public String locale;
    public String[] preferredLanguages;
    public String[] userDefaultsLanguages;
    public String timeZone;
    /**
     * Set by collectDeviceInfo to 1 for portrait and 2 otherwise, and used by the JSON app block;
     * the flat map computes its own value instead.
     */
    public int orientation;
    public String systemName;
    public String mac;

    public String sdkVersion;
    public String tickVersion = "";
    public String radio;
    public String proxyIp;
    public int proxyPort;
    public String mcc;
    public String mnc;
    public String[] dnsServers;
    /**
     * 1 when ProxyDetector reports a VPN, else 0, recomputed on every collection run.
     */
    public int vpn;
    public String apiResourceId;
    public String apiDomain;
    public String apiRoute;
    public int reserved = 0;
    public int reserved2 = 0;
    /**
     * Sent as network.secure in the JSON output; nothing in this class changes it.
     */
    public int secureDefault = 0;
    public String token;
    /**
     * Holds ANDROID_X_TRUE or ANDROID_X_FALSE once detected; ANDROID_X_DEFAULT acts as the stored
     * "not detected yet" marker.
     */
    public String isAndroidX;
    /**
     * Filled asynchronously by a pool task started in collectDeviceInfo, so it may still be null
     * when params are built.
     */
    public String pbv;



    public static final String ANDROID_X_DEFAULT = "2";
    public static final String ANDROID_X_TRUE = "1";
    public static final String ANDROID_X_FALSE = "0";
    /**
     * Rebuilt on each collection run and sent whole as sdk_vers in the flat map.
     */
    public Map<String,String> sdkParams;
    public String sysCompilingTime;

    /**
     * The three values end up in the JSON api block, where null becomes an empty string.
     */
    public void setApiInfo(String apiResourceId, String apiDomain, String apiRoute) {
        this.apiResourceId = apiResourceId;
        this.apiDomain = apiDomain;
        this.apiRoute = apiRoute;
    }

    /**
     * The token appears only in the flat map, and only when it is non-null.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The same instance is always returned, but appId and channel are overwritten on every call,
     * preferring APCore values and falling back to DeviceUtils when APCore returns null.
     */
    public synchronized static ParamsHolder getInstance() {

        if (instance == null) {
            instance = new ParamsHolder();
            permissionUtils = new PermissionUtils();
        }
        instance.appId = APCore.getAppId() == null ? DeviceUtils.getAppId(APCore.getContext()) : APCore.getAppId();
        instance.channel = APCore.getChannel() == null ? DeviceUtils.getChannel(APCore.getContext()) : APCore.getChannel();

        return instance;
    }

    /**
     * Expects a non-null string, because calling isEmpty on null throws NullPointerException;
     * callers pass SpHelper reads that default to EMPTY.
     */
    private boolean isNonEmpty (String value) {
        return ! value.isEmpty() ;
    }

    /**
     * Lets the JSON builders write "" instead of a missing or empty value.
     */
    private String nullToEmpty (String value) {
        if (CoreUtils.isEmpty(value)) {
            value = EMPTY ;
        }
        return value ;
    }

    public Context getContext () {
        return APCore.getContext() ;
    }

    private String getAndroidXFlag() {
        return EmulatorChecker.isAndroidX()? ANDROID_X_TRUE : ANDROID_X_FALSE;
    }

    /**
     * Fills each unset field, mostly by reading a persisted value first and falling back to the
     * live system value, which is then persisted. An empty stored string or a stored 0 counts as
     * absent. Any exception thrown here propagates to the getters, which catch it, so fields after
     * the failing step stay as they were for that run.
     */
    private synchronized void collectDeviceInfo() {
        SpHelper sp = new SpHelper (APCore.getContext()) ;
        // IMEI, IMSI and carrier are read only while phone state permission is granted; without it
        // they stay null.
        if (PermissionUtils.hasPermission(APCore.getContext(), Manifest.permission.READ_PHONE_STATE)) {
            if (imei == null) {
                imei = sp.getString("imei", EMPTY) ;
                if (! isNonEmpty(imei)) {
                    imei = PhoneUtils.getImei(APCore.getContext()) ;
                    sp.putString("imei", imei);
                }
            }
            // carrier is filled only here, together with IMSI, so it stays null when IMSI was
            // already set or permission is missing.
            if (imsi == null) {
                imsi = PhoneUtils.getImsi(APCore.getContext()) ;
                //通过imsi获取运营商
                carrier = PhoneUtils.getCarrier(APCore.getContext(), imsi);
            }
        }
        // Android ID is cached regardless of permissions.
        if (androidId == null) {
            androidId = sp.getString("android_id", EMPTY);
            if (!isNonEmpty(androidId)) {
                androidId = PhoneUtils.getAndroidId(APCore.getContext());
                sp.putString("android_id", androidId);
            }
        }

        if (brand == null) {
            brand = sp.getString("brand", EMPTY) ;
            if (!isNonEmpty(brand)) {
                brand = Build.BRAND ;
                sp.putString("brand", brand);
            }
        }
        if (manufacture == null) {
            manufacture = sp.getString("manufacture", EMPTY) ;
            if (!isNonEmpty(manufacture)) {
                manufacture = Build.MANUFACTURER ;
                sp.putString("manufacture", manufacture);
            }
        }
        if (model == null) {
            model = sp.getString("model", EMPTY) ;
            if (!isNonEmpty(model)) {
                model = Build.MODEL ;
                sp.putString("model", model);
            }
        }
        // The OS version is never persisted, so an OS update is seen on the next run; the user
        // agent cache below depends on this.
        if (osVersion == null) {
            osVersion = Build.VERSION.RELEASE;
        }
        if (hardware == null) {
            hardware = sp.getString("hardware", EMPTY) ;
            if (!isNonEmpty(hardware)) {
                hardware = Build.HARDWARE ;
                sp.putString("hardware", hardware);
            }
        }
        if (deviceType == 0) {
            deviceType = PhoneUtils.getDeviceType(APCore.getContext());
        }

        // When DisplayMetrics is null, screen fields keep their previous values, which are 0 on a
        // first run.
        DisplayMetrics metrics = PhoneUtils.getDisplayMetrics(APCore.getContext()) ;
        if (metrics != null) {
            density = sp.getFloat("density", 0);
            if (density == 0) {
                density = metrics.density;
                sp.putFloat("density", density);
            }
            // The storage key spells DPI in capitals, so any other reader of this value must use
            // the same key.
            densityDpi = sp.getInt("densityDPI", 0);
            if (densityDpi == 0) {
                densityDpi = metrics.densityDpi;
                sp.putInt("densityDPI", densityDpi);
            }
            screenWidth = sp.getInt("screenWidth", 0);
            if (screenWidth == 0) {
                screenWidth = metrics.widthPixels;
                sp.putInt("screenWidth", screenWidth);
            }
            screenHeight = sp.getInt("screenHeight", 0);
            if (screenHeight == 0) {
                screenHeight = metrics.heightPixels;
                sp.putInt("screenHeight", screenHeight);
            }

        }

        // SSID and BSSID are refreshed only on WIFI; a placeholder "<unknown ssid>" is treated
        // like an empty value and fetched again.
        if (PhoneUtils.getNetworkType(APCore.getContext()).equals("WIFI")) {
            if (ssid == null || ssid.equals("") || ssid.equals("<unknown ssid>")) {
                ssid = PhoneUtils.getSsid(APCore.getContext());
            }
            if (bssid == null || bssid.equals("")) {
                bssid = PhoneUtils.getBssid(APCore.getContext());
            }
        }

        // Package name comes from storage first, and on failure the exception is logged and
        // packageName may stay empty for the version and name lookups below.
        if (packageName == null) {
            packageName = sp.getString("packageName", EMPTY) ;
            if (!isNonEmpty(packageName)) {
                try {
                    packageName = APCore.getContext().getPackageName();
                    sp.putString("packageName", packageName);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                    CoreUtils.handleExceptions(e);
                }
            }
        }
        // Version name and code are not persisted, so each run re-reads them for the current
        // package until they are set.
        if (appVersion == null) {
            appVersion = AppInfoUtils.getVersionName(APCore.getContext(), packageName);
        }
        if (appVersionCode == 0) {
            appVersionCode = AppInfoUtils.getVersionCode(APCore.getContext(), packageName);
        }
        if (appName == null) {
            appName = sp.getString("appName", EMPTY) ;
            if (!isNonEmpty(appName)) {
                appName = AppInfoUtils.getAppName(APCore.getContext(), packageName);
                sp.putString("appName", appName);
            }
        }

        // apiVersion is always re-read from storage, and only a stored 0 triggers reading SDK_INT.
        apiVersion = sp.getInt("apiVersion", 0) ;
        if (apiVersion == 0) {
            apiVersion = Build.VERSION.SDK_INT ;
            sp.putInt("apiVersion", apiVersion);
        }
        if (appSign == null) {
            appSign = sp.getString("appSign", EMPTY) ;
            if (!isNonEmpty(appSign)) {
                appSign = SignatureUtils.getSignature(APCore.getContext());
                sp.putString("appSign", appSign);
            }
        }
        if (connectionType == 0) {
            connectionType = PhoneUtils.getConnectionType(APCore.getContext());
        }
        if (timezone == 0) {
            timezone = PhoneUtils.getTimezone();
        }
        // The local IP is resolved on a pool thread and written through setLocalIp, so the current
        // run's output usually lacks it; the task is queued again on each run while the field is
        // still empty.
        if (localIp == null || localIp.equals("")) {
            APThreadPool.getInstance().exec(new Runnable() {
                @Override
                public void run() {
                    setLocalIp(ParamsHolder.this, PhoneUtils.getLocalIp());
                    try {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        CoreUtils.handleExceptions(e);
                    }
                }
            });
        }

        // The cached user agent is reused only when it was stored under the current OS version;
        // for example, with ua_version "10" and osVersion "11" it is fetched fresh and both keys
        // are rewritten.
        if (CoreUtils.isEmpty(userAgent)) {
            if (osVersion.equals(sp.getString("ua_version", ""))) {
                userAgent = sp.getString("ua", EMPTY) ;
                if (! isNonEmpty(userAgent)) {
                    userAgent = PhoneUtils.getUserAgent(APCore.getContext()) ;
                    sp.putString("ua", userAgent);
                    sp.putString("ua_version", osVersion);
                }
            } else {
                userAgent = PhoneUtils.getUserAgent(APCore.getContext()) ;
                sp.putString("ua", userAgent);
                sp.putString("ua_version", osVersion);
            }
        }
        // The chosen user agent is handed to ChannelUtils on every run, even when it was already
        // set.
        ChannelUtils.setUserAgent(userAgent);

        if (bootTime == 0) {
            bootTime = PhoneUtils.getBootTime();
        }
        if (physicalMemory == 0) {
            physicalMemory = PhoneUtils.getPhysicalMemory();
        }
        if (language == null || language.equals("")) {
            language = Locale.getDefault().toString() ;
        }

        // GAID arrives asynchronously, so it can be null in the output built right after this run.
        fetchGaid();

        loadRsaSignature();

        // MAC is persisted like the other identifiers, and its MD5 is derived further down.
        if (mac == null) {
            mac = sp.getString("mac", EMPTY) ;
            if (!isNonEmpty(mac)) {
                mac = PhoneUtils.getMac(APCore.getContext());
                sp.putString("mac", mac);
            }
        }

        // A stored ANDROID_X_DEFAULT means detection has not run yet, so EmulatorChecker is asked
        // and the result is stored; a stored "0" or "1" is reused as is.
        if (TextUtils.isEmpty(isAndroidX)) {
            isAndroidX = sp.getString("isAndroidX", ANDROID_X_DEFAULT);
            if (isAndroidX.equals(ANDROID_X_DEFAULT)) {
                isAndroidX = getAndroidXFlag();
                sp.putString("isAndroidX", isAndroidX);
            }
        }

        // A fresh map is made on each run, so an earlier reference to sdkParams no longer sees
        // later updates.
        sdkParams = new HashMap<>();
        sdkParams.put("isAndroidX", isAndroidX);
        // get oaid info if allowed
        if (OaidUtils.enabled().get() && TextUtils.isEmpty(oaid)) {
            oaid = OaidUtils.getOaid(getContext());
        }

        // pbv is fetched off the calling thread and set only once it is empty, so repeated runs do
        // not overwrite a value once one is present.
        APThreadPool.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getPbv(ParamsHolder.this))) {
                    setPbv(ParamsHolder.this, BuildVersionProvider.getVersion());
                }
            }
        });

        if (TextUtils.isEmpty(sysCompilingTime)) {
            sysCompilingTime = String.valueOf(Build.TIME);
        }

        // Hashes are taken only from non-empty values; otherwise the MD5 fields keep their
        // previous value, which is null on a first run.
        if (CoreUtils.isNotEmpty(imei)) {
            imeiMd5 =  CoreUtils.md5(imei);
        }
        if (CoreUtils.isNotEmpty(mac)) {
            macMd5 = CoreUtils.md5(mac);
        }
        if (CoreUtils.isNotEmpty(androidId)) {
            androidIdMd5 = CoreUtils.md5(androidId);
        }

        if (CoreUtils.isEmpty(systemName)) {
            systemName = Build.VERSION.CODENAME;
        }

        // A hardcoded SDK version fills this field when no other value was set.
        if (CoreUtils.isEmpty(sdkVersion)) {
            sdkVersion = "4.4.6.1" ;
        }

        // PhoneUtils device type 1 maps to "phone"; any other value, 0 included, maps to "tablet".
        if (CoreUtils.isEmpty(deviceKind)) {
            deviceKind = PhoneUtils.getDeviceType(getContext()) == 1 ? "phone" : "tablet" ;
        }

        if (CoreUtils.isEmpty(connection)) {
            connection = PhoneUtils.getNetworkType(getContext());
        }

        if (CoreUtils.isEmpty(baseIp)) {
            baseIp = PhoneUtils.getBaseIp();
        }

        // Uses the CoreUtils.isEmpty overload for arrays, so a null or empty array triggers a
        // lookup.
        if (CoreUtils.isEmpty(dnsServers)) {
            dnsServers = DnsUtils.getDnsServers(getContext());
        }

        vpn = ProxyDetector.isVpnOn() ? 1:0;

        // Index 0 is read as the proxy host and index 1 as its port; a port string that
        // Integer.parseInt cannot read throws and ends this run early.
        String proxy[] = ProxyDetector.getProxy(getContext());

        if (CoreUtils.isEmpty(proxyIp)) {
            proxyIp = proxy[0];
        }

        if (proxyPort == 0) {
            proxyPort = Integer.parseInt(proxy[1]);
        }

        String mccmnc = PhoneUtils.getMccMnc(getContext());

        // The first three characters become MCC and the next two MNC; for example "46001" yields
        // mcc "460" and mnc "01", and a string shorter than 5 characters makes substring throw.
        if (CoreUtils.isNotEmpty(mccmnc)) {
            mcc = mccmnc.substring(0, 3);
            mnc = mccmnc.substring(3, 5);
        }

        if (CoreUtils.isEmpty(radio)) {
            radio = String.valueOf(RadioTypeUtils.getRadioType(getContext()));
        }

        // Unlike carrier, operator is resolved from IMSI even when IMSI is null, whenever operator
        // is still empty.
        if (CoreUtils.isEmpty(operator)) {
            operator = PhoneUtils.getCarrier(getContext(), imsi);
        }

        try {
            // The configuration orientation is compared against the activity portrait constant,
            // giving 1 for portrait and 2 otherwise, and a failure keeps the previous value.
            orientation = APCore.getContext().getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 2;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }


        // Index 0 is taken as longitude and index 1 as latitude; with no location both keep their
        // previous values, 0.0 at first.
        double[] latlng = LocationUtils.getLocation(getContext());
        if (latlng != null) {
            longitude = latlng[0];
            latitude = latlng[1];
        }

        if (CoreUtils.isEmpty(timeZone)) {
            timeZone = PhoneUtils.getTimezoneName();
        }

        if (CoreUtils.isEmpty(locale)) {
            locale = PhoneUtils.getLocale();
        }

        if (CoreUtils.isEmpty(preferredLanguages)) {
            preferredLanguages = PhoneUtils.getPreferredLanguages();
        }

        // Only this check ends repeated collection, so a device lacking either permission is
        // collected again on every getter call.
        if (PermissionUtils.getMissingPermissions(APCore.getContext(), REQUIRED_PERMISSIONS).length == 0) {
            allParamsCollected = true;
        }

    }

    /**
     * The provider lookup runs on a pool thread and stores its id through setGaid; it is queued on
     * every run while gaid is null, and a failure only logs, leaving gaid null.
     */
    private void fetchGaid() {
        if (gaid == null) {
            APThreadPool.getInstance().exec(new Runnable() {
                @Override
                public void run() {
                    try {
                        IdProvider.IdResult result = IdProvider.getInfo(APCore.getContext());
                        setGaid(ParamsHolder.this, result.getId());
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                        CoreUtils.handleExceptions(e);
                    }
                }
            });
        }
    }

    /**
     * Static accessors give the anonymous pool tasks a way to read and write the holder's fields.
     */
    public static String getPbv(ParamsHolder paramsHolder) {
        return paramsHolder.pbv;
    }

    public static String setPbv(ParamsHolder paramsHolder, String pbv) {
        paramsHolder.pbv = pbv;
        return pbv;
    }

    public static String setGaid(ParamsHolder paramsHolder, String gaid) {
        paramsHolder.gaid = gaid;
        return gaid;
    }

    public static String setLocalIp(ParamsHolder paramsHolder, String localIp) {
        paramsHolder.localIp = localIp;
        return localIp;
    }

    /**
     * Finds the first non-directory META-INF entry whose name ends in RSA inside the app's own
     * APK, reads it fully and repacks it as the only entry of a new in-memory zip named
     * META-INF/CERT.RSA. The result is that zip in Base64. Null is returned when the application
     * cannot be reached, when no entry matches or when reading fails.
     */
    private String readCertSignature() {
        Application app = null;
        try {
            app = getCurrentApplication();
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            CoreUtils.handleExceptions(e);
        }
        if (app == null)
            return null;
        String path = app.getApplicationContext().getApplicationInfo().sourceDir;
        ZipFile zf = null;
        try {
            zf = new ZipFile(path);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/") && entryName.endsWith("RSA") && !entry.isDirectory()) {
                    BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry));
                    long offset = 0;
                    // getSize can be -1 when the size is unknown, which makes the array allocation
                    // throw; the catch below then returns null.
                    long size = entry.getSize();
                    byte[] signature = new byte[(int) size];

                    // A single read may return fewer bytes than asked for, so reading loops until
                    // size bytes are in or the stream ends; a short stream leaves trailing zero
                    // bytes.
                    do {
                        int c = bis.read(signature, (int) offset, (int) (size - offset));
                        if (c == -1) {
                            break;
                        }
                        offset += c;
                    } while (offset < size);
                    bis.close();

                    // repack the certificate as the only entry of an in-memory zip
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                    ZipEntry mZipEntry = new ZipEntry("META-INF/CERT.RSA");
                    zipOutputStream.putNextEntry(mZipEntry);
                    zipOutputStream.write(signature);
                    zipOutputStream.closeEntry();
                    zipOutputStream.finish();
                    zipOutputStream.flush();
                    zipOutputStream.close();
                    byte[] zipByte = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    // Flag 0 is Base64.DEFAULT, so the output contains line breaks.
                    return Base64.encodeToString(zipByte, 0);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                LogUtils.w(TAG, "", e);
                CoreUtils.handleExceptions(e);
            }
        }
        return null;
    }

    /**
     * The APK is scanned only while rsaSignature is null, so a failed scan is retried on the next
     * run.
     */
    private void loadRsaSignature() {
        if (rsaSignature == null) {
            rsaSignature = readCertSignature();
        }
    }

    /**
     * Reaches the process Application without a Context by calling the static
     * ActivityThread.currentApplication via reflection; any reflective failure is thrown to the
     * caller.
     */
    public static Application getCurrentApplication() throws Exception {
        Class<?> atClass = Class.forName("android.app.ActivityThread");
        Method method = atClass.getMethod("currentApplication");
        return (Application) method.invoke(null);
    }

    /**
     * Builds the flat parameter map straight from the fields without null filtering, so missing
     * values are stored as null.
     */
    private Map<String, Object> buildMapParams() {

        Map<String, Object> params = new HashMap<String, Object>();

        try {

            // When an EXTRA_IMEI value is stored, the collected IMEI wins unless it is null, empty
            // or the literal string "null", in which case the stored extra is sent. Without a
            // stored extra, the collected IMEI is sent as is.
            String extraImei = new SpHelper(APCore.getContext()).getString("EXTRA_IMEI", EMPTY) ;
            if (isNonEmpty(extraImei)) {
                if (imei != null && isNonEmpty(imei) && !imei.equals("null")) {
                    params.put("imei", imei);
                } else {
                    params.put("imei", extraImei);
                }
            } else {
                params.put("imei", imei);
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "extra_imei", e);
            CoreUtils.handleExceptions(e);
        }

        params.put("idfa", androidId);
        params.put("device_id", androidId);
        params.put("bundle_id", packageName);

        params.put("imsi", imsi);
        params.put("brand", brand);
        params.put("manufacture", manufacture);
        params.put("hw", model);

        params.put("os_version", osVersion);
        params.put("hardware", hardware);
        params.put("density", density);
        params.put("density_dpi", densityDpi);
        params.put("sw", screenWidth);
        params.put("sh", screenHeight);

        params.put("connection_type", connectionType);
        params.put("ssid", ssid);
        params.put("bssid", bssid);

        params.put("packageName", packageName);
        params.put("carrier", carrier);
        params.put("app_version", appVersion);
        params.put("app_version_code", appVersionCode);
        params.put("timezone", timezone);
        params.put("local_ip", localIp);

        params.put("ua", userAgent);
        params.put("user_agent", userAgent);
        params.put("boot_time", bootTime);
        params.put("physical_memory", physicalMemory);
        params.put("appid", appId);
        params.put("channel", channel);
        params.put("sdk_version", sdkVersion);
        params.put("os", "android");
        params.put("lang", language);
        params.put("mac", mac);
        params.put("device_type", deviceType);
        // build_version repeats the numeric app version code, not the OS build.
        params.put("build_version", appVersionCode);
        params.put("bundle_name", appName);
        params.put("bundle_display_name", appName);
        params.put("aapiv", apiVersion);
        params.put("gaid", gaid);
        params.put("oaid", oaid);
        params.put("app_sign", appSign);
        params.put("rsa_signature", rsaSignature);
        params.put("pbv", pbv);
        params.put("sys_compiling_time", sysCompilingTime);
        // Sent as a nested map holding the isAndroidX flag, or null before the first collection
        // run.
        params.put("sdk_vers", sdkParams);
        // Computed fresh here with 3, not 2, for non-portrait and 1 as the fallback when the
        // lookup throws, so it can differ from the orientation field used by the JSON builder.
        int orientation = 1;

        try {
            orientation = APCore.getContext().getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 3;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }
        params.put("orientation", orientation);
        // The key is omitted entirely when no token was set.
        if (token != null) {
           params.put("token", token);
        }
        return params;
    }

    /**
     * Returns a map of JSON objects keyed api, sdk, device, network, app, geo and locale plus a
     * numeric timestamp. Strings go through nullToEmpty, while numbers are written as stored, so
     * uncollected ones appear as 0. A JSONException inside a block is logged and the block is
     * added with whatever keys were put before the failure.
     */
    public Map<String, Object> buildJsonParams() {

        Map <String, Object> map = new HashMap<String,Object>() ;

        JSONObject apiJson = new JSONObject();
        try {
            apiJson.put("sys_resource_id", nullToEmpty(apiResourceId));
            apiJson.put("sys_api_domain", nullToEmpty(apiDomain));
            apiJson.put("sys_api_route", nullToEmpty(apiRoute));

        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("api", apiJson) ;

        JSONObject sdkJson = new JSONObject();
        try {
            sdkJson.put("appic_version", nullToEmpty(sdkVersion));
            sdkJson.put("tick_version", nullToEmpty(tickVersion));
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("sdk", sdkJson) ;

        JSONObject device = new JSONObject();
        try {
            device.put("name", deviceName);
            device.put("type", nullToEmpty(deviceKind));

            JSONObject did = new JSONObject();
            // openudid is always sent as an empty string.
            did.put("openudid", "");
            did.put("imei", nullToEmpty(imei));
            did.put("imei_md5", nullToEmpty(imeiMd5));
            did.put("mac", nullToEmpty(mac));
            did.put("mac_md5", nullToEmpty(macMd5));
            did.put("androidid", nullToEmpty(androidId));
            did.put("androidid_md5", nullToEmpty(androidIdMd5));
            did.put("oaid", nullToEmpty(oaid));
            did.put("gaid", nullToEmpty(gaid));
            device.put("did", did);

            JSONObject screen = new JSONObject();
            screen.put("width", screenWidth);
            screen.put("height", screenHeight);
            screen.put("dpi", densityDpi);
            screen.put("scale", density);
            device.put("screen", screen);

            JSONObject hardwareJson = new JSONObject();
            hardwareJson.put("name", nullToEmpty(hardware));
            hardwareJson.put("model", nullToEmpty(model));
            hardwareJson.put("brand", nullToEmpty(brand));
            hardwareJson.put("manufacture", nullToEmpty(manufacture));
            device.put("hardware", hardwareJson);

            JSONObject system = new JSONObject();
            system.put("os", osName);
            system.put("version", nullToEmpty(osVersion));
            system.put("user_agent", nullToEmpty(userAgent));
            system.put("name", nullToEmpty(systemName));
            device.put("system", system);

        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("device", device) ;

        JSONObject network = new JSONObject();
        try {

            network.put("connection", nullToEmpty(connection));
            network.put("base_ip", nullToEmpty(baseIp));
            network.put("local_ip", nullToEmpty(localIp));

            JSONArray dns = new JSONArray();
            // Null or empty DNS lists produce an empty JSON array rather than a missing key.
            if (dnsServers != null && dnsServers.length > 0) {
                for (int i = 0; i < dnsServers.length; i++) {
                    dns.put(i, dnsServers[i]);
                }
            }
            network.put("dns", dns);

            network.put("vpn", vpn);
            network.put("proxy_ip", nullToEmpty(proxyIp));
            network.put("proxy_port", proxyPort);
            network.put("bssid", nullToEmpty(bssid));
            network.put("ssid", nullToEmpty(ssid));
            network.put("radio", nullToEmpty(radio));
            network.put("mcc", nullToEmpty(mcc));
            network.put("mnc", nullToEmpty(mnc));
            network.put("carrier", nullToEmpty(carrier));
            network.put("secure", secureDefault);

        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("network", network) ;

        JSONObject app = new JSONObject();
        try {

            app.put("app_id", nullToEmpty(appId));
            app.put("name", nullToEmpty(appName));
            app.put("display_name", nullToEmpty(appName));
            // Uses the field set during collection, 1 for portrait and 2 otherwise, or 0 if
            // collection never reached that step.
            app.put("orientation", orientation);
            app.put("bundle_id", nullToEmpty(packageName));
            app.put("version", nullToEmpty(appVersion));
            // The numeric version code is sent as a string, for example "0" when it was never
            // collected.
            app.put("version_code", nullToEmpty(String.valueOf(appVersionCode)));

        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("app", app) ;

        JSONObject geo = new JSONObject();
        try {
            geo.put("longitude", longitude);
            geo.put("latitude", latitude);
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("geo", geo) ;

        JSONObject locale = new JSONObject();
        try {
            locale.put("timezone", nullToEmpty(timeZone));
            // Both timezone keys carry the same named zone.
            locale.put("timezone_local", nullToEmpty(timeZone));
            locale.put("locale", nullToEmpty(this.locale));

            JSONArray preferredLanguages = new JSONArray();
            if (this.preferredLanguages != null && this.preferredLanguages.length > 0) {
                for (int i = 0; i < this.preferredLanguages.length; i++) {
                    preferredLanguages.put(i, this.preferredLanguages[i]);
                }
            }
            locale.put("preferred_languages", preferredLanguages);

            JSONArray userDefaultsLanguages = new JSONArray();
            if (this.userDefaultsLanguages != null && this.userDefaultsLanguages.length > 0) {
                for (int i = 0; i < this.userDefaultsLanguages.length; i++) {
                    userDefaultsLanguages.put(i, this.userDefaultsLanguages[i]);
                }
            }
            locale.put("user_defaults_languages", userDefaultsLanguages);
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        map.put("locale", locale) ;

        // put timestamp of the request generated locally
        map.put("timestamp", System.currentTimeMillis());

        // The timestamp is taken at build time, so each call yields a new value even when the
        // stored fields are unchanged.
        return map ;
    }

    /**
     * 获取设备信息
     * @param isSlience 是否为静默模式
     * @return 采集的设备参数
     */

    public Map <String, Object> getDeviceJson (boolean isSlience) {
        // While collection is incomplete each call runs it again, and a failure is passed to
        // CoreUtils.handleExceptions before the JSON map is still built from the fields filled so
        // far.
        LogUtils.v(TAG, "collect device params, slience:" + isSlience);
        if (allParamsCollected) {
            LogUtils.v(TAG, "all device params has been retrieved before or in slience mode, no more collect, go straight into building params json...");
            return buildJsonParams();
        }
        try {
            collectDeviceInfo();
        } catch (Exception p_Ex) {
            CoreUtils.handleExceptions(p_Ex);
        }
        return buildJsonParams();
    }

    /**
     * Same flow as getDeviceJson, but it also logs a collection failure at error level and returns
     * the flat map from buildMapParams.
     */
    public Map<String, Object> getDeviceMap(boolean silence) {
        LogUtils.v(TAG, "collect device params, slience:" + silence);
        if (allParamsCollected) {
            LogUtils.v(TAG, "all device params has been retrieved before or in slience mode, no more collect, go straight into building params json...");
            return buildMapParams();
        }
        try {
            collectDeviceInfo();
        } catch (Exception p_Ex) {
            LogUtils.e(TAG, "collect params exception.", p_Ex);
            CoreUtils.handleExceptions(p_Ex);
        }
        return buildMapParams();
    }

    /**
     * Returns whatever setToken last stored, or null before any call.
     */
    public String getToken() {
        return token;
    }
}
