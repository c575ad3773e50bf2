package util;

/**
 * Network state; same as com.torbedor.iReader.tools.NetworkUtil.
 */
public class NetworkUtil extends com.torbedor.iReader.tools.NetworkUtil {
}
