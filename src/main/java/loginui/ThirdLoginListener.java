package loginui;

import com.torbedor.iReader.account.LoginType;

/** A sign-in platform of the platform bar was pressed. */
public interface ThirdLoginListener {

    void onLoginClick(LoginType type);
}
