package util;

public class NetworkUtil {
}
