package login.auth;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.LoginType;

/** The way the user signed in last time (LoginType value), kept for the "last used" badges. */
public class LoginTypeHelper {

    public static final String KEY_LAST_LOGIN_TYPE = "login_type";

    public static void saveLastLoginType(int type) {
        SPHelperTemp.getInstance().setInt(KEY_LAST_LOGIN_TYPE, type);
    }

    /** Null when nobody has signed in on this device yet. */
    public static LoginType getLastLoginType() {
        int value = SPHelperTemp.getInstance().getInt(KEY_LAST_LOGIN_TYPE, -1);
        return value < 0 ? null : LoginType.valueOf(value);
    }
}
