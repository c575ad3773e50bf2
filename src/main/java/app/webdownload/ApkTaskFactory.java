/*
 * Turns page JSON or a Bundle into an app download entry. The public entry points gather the keys,
 * with fromJson using an empty object for null, and hand them to build(). build() refuses an entry
 * without a url, chooses a file name, and adds package info only when a package name is given.
 * first() picks the first non-empty value among alternative keys.
 */
package app.webdownload;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.apk.ApkDownloader;

import org.json.JSONObject;

/**
 * Builds an app download entry (type 6) from page or push data. Keys: ApkName (file name),
 * ApkUrl/Url/URL, PackageName, VersionCode, AppName/Name, Icon, Size, Desc, CRC. Without ApkName
 * the file is named after the package, else after the url.
 */
public class ApkTaskFactory {

    public static FileDownloadInfor fromJson(JSONObject json) {
        return fromJson(json, null);
    }

    /**
     * Text that does not parse as JSON yields null instead of an exception.
     */
    public static FileDownloadInfor fromJson(String json) {
        try {
            return fromJson(new JSONObject(json), null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-empty url argument takes precedence over the url keys; VersionCode reads as -1 when it
     * is absent.
     */
    public static FileDownloadInfor fromJson(JSONObject json, String url) {
        if (json == null) {
            json = new JSONObject();
        }
        if (TextUtils.isEmpty(url)) {
            url = first(json.optString("ApkUrl"), json.optString("Url"), json.optString("URL"));
        }
        return build(json.optString("ApkName"), url, json.optString("PackageName"), json.optInt("VersionCode", -1),
                first(json.optString("AppName"), json.optString("Name")), json.optString("Icon"),
                json.optInt("Size"), json.optString("Desc"), json.optString("CRC"));
    }

    public static FileDownloadInfor fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Unlike fromJson, this path reads only "ApkUrl" then "URL" for the address and never
        // "Url".
        return build(bundle.getString("ApkName"), first(bundle.getString("ApkUrl"), bundle.getString("URL")),
                bundle.getString("PackageName"), bundle.getInt("VersionCode", -1),
                first(bundle.getString("AppName"), bundle.getString("Name")), bundle.getString("Icon"),
                bundle.getInt("Size"), bundle.getString("Desc"), bundle.getString("CRC"));
    }

    private static FileDownloadInfor build(String apkName, String url, String packageName, int versionCode,
                                           String showName, String icon, int size, String desc, String crc) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(apkName)) {
            if (!TextUtils.isEmpty(packageName)) {
                apkName = packageName + ".apk";
            } else {
                String last = Uri.parse(url).getLastPathSegment();
                apkName = TextUtils.isEmpty(last) ? String.valueOf(url.hashCode()) + ".apk" : last;
            }
        }
        // Package name and version go into the entry only when there is a package name.
        FileDownloadInfor.FileInforExt ext = TextUtils.isEmpty(packageName) ? null
                : new FileDownloadInfor.FileInforExt(packageName, versionCode);
        // The display name falls back to the file name when no app name was given.
        return new FileDownloadInfor(ApkDownloader.TYPE_APK, FileDownloadConfig.getDownloadFullPath(apkName), size,
                url, icon, apkName, desc, "", crc, null, 0, TextUtils.isEmpty(showName) ? apkName : showName,
                false, ext);
    }

    /**
     * Returns "" when every value is empty, so callers never receive null from it.
     */
    private static String first(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
