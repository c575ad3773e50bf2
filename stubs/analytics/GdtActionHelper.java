package analytics;

/**
 * Stand-in for the Tencent GDT user-action reporting SDK, which is not available here: the
 * reader's actions are not reported anywhere.
 */
public class GdtActionHelper {

    public static void logViewContent() {
    }

    public static void logAddToWishlist() {
    }
}
