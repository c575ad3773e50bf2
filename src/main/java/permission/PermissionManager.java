/*
 * A singleton that forwards privilege queries to PrivilegeManager and passes false as the second
 * argument of each call.
 */
package permission;

import ad.control.PrivilegeManager;

/**
 * 会员特权状态（书架广告、阅读菜单统计使用），转给 ad.control.PrivilegeManager。
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** checkLogin 为 true 时未登录视为没有特权 */
    public boolean hasPermission(boolean checkLogin) {
        return PrivilegeManager.getInstance().hasPrivilege(checkLogin, false);
    }

    /** 统计用的会员状态："1" 有会员权益，"0" 没有 */
    public String getCurrentState() {
        // Maps isVipActive(false) to the string "1" or "0".
        return PrivilegeManager.getInstance().isVipActive(false) ? "1" : "0";
    }
}
