package ma;

/**
 * Same as util.StringUtils.
 */
public class StringUtils extends util.StringUtils {
}
