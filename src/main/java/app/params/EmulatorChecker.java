package app.params;

/**
 * Environment checks for the parameter collection.
 */
public class EmulatorChecker {

    /** Whether the app is built on AndroidX (its core classes can be loaded). */
    public static boolean isAndroidX() {
        try {
            Class.forName("androidx.core.content.ContextCompat");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
