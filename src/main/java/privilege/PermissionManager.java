package privilege;

import ad.control.PrivilegeManager;

/**
 * 会员特权查询入口（网页、登录页、书架使用），转给 ad.control.PrivilegeManager。
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** checkLogin 为 true 时未登录视为没有特权 */
    public boolean hasPrivilege(boolean checkLogin) {
        return PrivilegeManager.getInstance().hasPrivilege(checkLogin, false);
    }

    public boolean hasPermission(boolean checkLogin) {
        return hasPrivilege(checkLogin);
    }

    /** 向服务端重新拉取特权信息 */
    public void requestPrivilege() {
        PrivilegeManager.getInstance().fetchPrivilege();
    }

    public void refreshPrivilege() {
        PrivilegeManager.getInstance().fetchPrivilege();
    }
}
