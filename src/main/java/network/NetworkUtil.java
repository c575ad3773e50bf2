package network;

public class NetworkUtil {
}
