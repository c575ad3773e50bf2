package common;

public class NetworkUtils {
}
