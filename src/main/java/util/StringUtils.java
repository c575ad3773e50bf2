package util;

import java.io.File;

/**
 * String checks of com.torbedor.iReader.tools.StringUtil, and a few more.
 */
public class StringUtils extends com.torbedor.iReader.tools.StringUtil {

    /** part as a percentage of total, 0 when total is not positive. */
    public static float getPercent(int part, int total) {
        if (total <= 0) {
            return 0f;
        }
        return part * 100f / total;
    }

    /** The path names a file that exists and is not empty. */
    public static boolean isFileReady(String path) {
        if (isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
