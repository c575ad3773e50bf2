package analytics;

/**
 * State of the Appic ad SDK. The SDK is not part of this build, so nothing starts it and it is
 * never ready.
 */
public class AppicAdHelper {
    private static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }
}
