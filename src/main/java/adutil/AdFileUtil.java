package adutil;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.security.MessageDigest;

/**
 * Where downloaded ad creatives are cached.
 */
public class AdFileUtil {

    public static String getCacheDir() {
        return PATH.getCacheDir() + "ad/";
    }

    /**
     * The cache file of the creative at url: named by the url's MD5, with ".img" for an image
     * (type 0) and ".anim" for an animation (type 2). Null for an empty url.
     */
    public static File getCacheFile(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String ext = type == 2 ? ".anim" : ".img";
        return new File(getCacheDir() + md5(url) + ext);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
