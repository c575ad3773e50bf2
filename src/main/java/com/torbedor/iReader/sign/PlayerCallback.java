package com.torbedor.iReader.sign;

import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

/** Day keys for once-a-day prompts. */
public class PlayerCallback {

    /** Today as yyyy-MM-dd, by the server-corrected clock. */
    public static String getTodayDate() {
        return Util.getTimeFormatStr(DATE.getFixedTimeStamp(), "yyyy-MM-dd");
    }
}
