package app.params;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * VPN and HTTP proxy state of the device.
 */
public class ProxyDetector {

    /** True when a tunnel interface (tun/ppp/pptp) is up. */
    public static boolean isVpnOn() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && name != null
                        && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return false;
    }

    /** {host, port}: the system HTTP proxy; {"", "0"} when none is set. */
    public static String[] getProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host == null || host.isEmpty()) {
            return new String[]{"", "0"};
        }
        if (port == null || !port.matches("\\d+")) {
            port = "0";
        }
        return new String[]{host, port};
    }
}
