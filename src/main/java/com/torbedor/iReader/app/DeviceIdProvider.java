package com.torbedor.iReader.app;

/**
 * Device ids for ad tracking, as DeviceInfor reads them.
 */
public class DeviceIdProvider {

    public static String getImei() {
        return DeviceInfor.getOriginIMEI();
    }

    public static String getImeiV2() {
        return DeviceInfor.getOriginIMEI2();
    }
}
