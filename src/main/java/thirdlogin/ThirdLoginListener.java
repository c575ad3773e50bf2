package thirdlogin;

import com.torbedor.iReader.account.LoginType;

/** A sign-in platform on the one-key login page was pressed. */
public interface ThirdLoginListener extends loginui.ThirdLoginListener {

    void onThirdLoginClick(LoginType type);

    @Override
    default void onLoginClick(LoginType type) {
        onThirdLoginClick(type);
    }
}
