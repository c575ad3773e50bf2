package vip;

/**
 * Whether the user has a membership now (logged in or not).
 */
public class VipHelper {

    public static boolean isVip() {
        return PermissionManager.getInstance().isVip(false);
    }
}
