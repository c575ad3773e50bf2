package res;

import com.torbedor.iReader.app.APP;

/** Texts the reading screen shows while it waits. */
public class ReadStrings {
    public static String loading = APP.getString("opening_tip", "");
}
