package network;

import com.torbedor.iReader.app.Device;

/** Whether the device has a network connection now. */
public class NetworkState {

    public static boolean isNetworkAvailable() {
        return Device.getNetType() != Device.NET_NONE;
    }
}
