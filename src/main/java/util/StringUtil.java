package util;

/**
 * String checks; same as com.torbedor.iReader.tools.StringUtil.
 */
public class StringUtil extends com.torbedor.iReader.tools.StringUtil {
}
