package compress;

public class GzipUtil {
}
