package fileutil;

import android.text.TextUtils;

import java.io.File;

/** Small file checks. */
public class FileUtils {

    /** True when path names an existing file or folder. */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
