package compress;

/**
 * Gzip in memory; same as com.torbedor.iReader.tools.GzipUtil.
 */
public class GzipUtil extends com.torbedor.iReader.tools.GzipUtil {
}
