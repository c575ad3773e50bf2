package app.params;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile radio technology of the data connection.
 */
public class RadioTypeUtils {

    /** TelephonyManager.NETWORK_TYPE_* of the data connection; 0 (unknown) when it can't be read. */
    public static int getRadioType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
