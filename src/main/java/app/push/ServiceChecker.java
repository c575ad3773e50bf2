/*
 * Reports whether a class can be loaded through Class.forName; two shortcut methods each check one
 * fixed class name.
 */
package app.push;

public final class ServiceChecker {

    public static boolean isCloudTechAvailable() {
        return isClassAvailable("com.cloudtech.ads.core.CTService");
    }

    /**
     * Only ClassNotFoundException maps to false. Other errors from loading or initialising the
     * class propagate to the caller.
     */
    public static boolean isClassAvailable(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ignored) {
        }
        return result;
    }

    public static boolean isBloodSimpleAvailable() {
        return isClassAvailable("com.blood.a.SimpleService");
    }
}
