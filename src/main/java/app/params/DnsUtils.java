/*
 * Asks ConnectivityManager for the active network's link properties and copies each DNS server's
 * host address into an array, in the order the list gives.
 */
package app.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.List;

/**
 * DNS servers of the active network.
 */
public class DnsUtils {

    /** Host addresses of the active network's DNS servers; empty when unknown. */
    public static String[] getDnsServers(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            // No active network, or no link properties for it, counts as unknown and yields an
            // empty array rather than null. The catch does the same for a missing service or
            // permission.
            LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
            if (lp == null) {
                return new String[0];
            }
            List<InetAddress> servers = lp.getDnsServers();
            String[] result = new String[servers.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = servers.get(i).getHostAddress();
            }
            return result;
        } catch (Exception e) {
            return new String[0];
        }
    }
}
