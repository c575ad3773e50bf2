package app.params;

import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Access to the advertising id (OAID) the app has saved.
 */
public class OaidUtils {

    private static final AtomicBoolean ENABLED = new AtomicBoolean(true);

    /** Whether the OAID may be collected; callers can switch it off. */
    public static AtomicBoolean enabled() {
        return ENABLED;
    }

    /** The saved OAID; "" when none has been obtained. */
    public static String getOaid(Context context) {
        if (context == null) {
            return "";
        }
        return DeviceInfor.getOaid();
    }
}
