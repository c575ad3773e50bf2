package util;

import com.torbedor.iReader.tools.LOG;

/** Debug log of the video cache. */
public class Logger {

    public static void log(String tag, String msg) {
        LOG.D(tag, msg);
    }
}
