package listener;

import com.torbedor.iReader.account.LoginType;

/** The WeChat panel's sign-in button was pressed. */
public interface ThirdLoginListener {

    void onThirdLogin(LoginType type);
}
