package textutil;

public class StringUtils {
}
