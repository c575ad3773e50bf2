package r9;

/** Same as vip.PermissionManager (VIP state of the reader). */
public class PermissionManager extends vip.PermissionManager {
}
