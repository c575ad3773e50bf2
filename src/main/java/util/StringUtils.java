package util;

public class StringUtils {
}
