package app.account;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

/** Reloads the stored account after a login so every screen reads the new one. */
public class AccountRefresher {

    private static final AccountRefresher INSTANCE = new AccountRefresher();

    public static AccountRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        if (APP.getAppContext() != null) {
            Account.getInstance().checkLogin(APP.getAppContext(), null);
        }
    }
}
