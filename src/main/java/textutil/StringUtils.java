package textutil;

/**
 * String checks; same as util.StringUtils.
 */
public class StringUtils extends util.StringUtils {
}
