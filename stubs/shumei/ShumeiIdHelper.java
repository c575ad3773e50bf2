package shumei;

/** Stand-in for the Shumei device-fingerprint SDK, which is not available here: there is no device id. */
public class ShumeiIdHelper {

    public static String getShumeiId() {
        return "";
    }
}
