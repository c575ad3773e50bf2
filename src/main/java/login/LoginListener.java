package login;

import com.torbedor.iReader.account.LoginType;

/** Submit of a code form: the phone and the SMS code (or password) as typed. */
public interface LoginListener {

    void onLogin(LoginType type, String account, String password);
}
