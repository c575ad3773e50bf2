package privilege;

import vip.PermissionManager;

/**
 * The reader's entry to the membership (privilege) purchase page.
 */
public class PrivilegeManager {

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param screen    half or full screen page (PrivilegeConstants)
     * @param needLogin whether a user who is not logged in logs in first
     * @param from      where the page was opened from
     */
    public void openPrivilege(int screen, boolean needLogin, int from) {
        PermissionManager.getInstance().openVipPage(screen, needLogin, from, null);
    }
}
