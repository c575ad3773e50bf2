package common;

import network.NetworkState;

/** Whether the device is online. */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return NetworkState.isNetworkAvailable();
    }
}
