package listener;

import com.torbedor.iReader.account.LoginType;

/** Submit of the account/password form. */
public interface LoginListener {

    void onLogin(LoginType type, String account, String password);
}
