package login;

import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;
import java.util.List;

/** The sign-in ways offered in the platform bar, leaving out the one the page itself shows. */
public class LoginPlatformRegistry {

    private static final LoginType[] ALL = {LoginType.Phone, LoginType.ThirdPlatformWeixin};

    public static List<LoginType> getLoginTypes(LoginType current) {
        List<LoginType> types = new ArrayList<>();
        for (LoginType type : ALL) {
            if (type != current) {
                types.add(type);
            }
        }
        return types;
    }
}
