package util;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Where the video cache keeps its chunk files and the content length of each video. */
public class CacheDirs {

    /** The video cache folder (created when missing), or null without a context. */
    public static File getCacheDir() {
        if (APP.getAppContext() == null) {
            return null;
        }
        File dir = new File(APP.getAppContext().getCacheDir(), "video_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() ? dir : null;
    }

    /** The file holding the content length of url. */
    public static File getLengthFile(String url) {
        File dir = getCacheDir();
        return dir == null ? null : new File(dir, KeyUtil.getKey(url) + ".len");
    }
}
