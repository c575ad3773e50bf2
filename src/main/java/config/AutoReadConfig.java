package config;

import ad.control.PrivilegeManager;

/** Reading state read by the statistics: whether the user is a member. */
public class AutoReadConfig {

    private static final AutoReadConfig INSTANCE = new AutoReadConfig();

    public static AutoReadConfig getInstance() {
        return INSTANCE;
    }

    /** Any membership is active; with checkLogin the user must also be signed in. */
    public boolean isVip(boolean checkLogin) {
        return PrivilegeManager.getInstance().isVipActive(checkLogin);
    }
}
