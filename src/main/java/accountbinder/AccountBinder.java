/*
 * Answers plugin requests by the command stored under COMMAND: get_user_name fills user_name, and
 * is_login fills is_login.
 */
package accountbinder;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * What the account module offers the plugins: the user name and the login state.
 */
public class AccountBinder {
    public static final String COMMAND = "transact_command";

    public Bundle transact(Bundle param, Callback callback) {
        Bundle out = new Bundle();
        // A null param counts as no command. An unknown or missing command returns an empty
        // Bundle, and callback is never used.
        String command = param == null ? null : param.getString(COMMAND);
        if ("get_user_name".equals(command)) {
            out.putString("user_name", Account.getInstance().getUserName());
        } else if ("is_login".equals(command)) {
            out.putBoolean("is_login", PluginRely.isLoginSuccess());
        }
        return out;
    }
}
