package statistics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Counts views of the login screens. */
public class LoginStatistics {

    public static final String EVENT_SET_PWD_SHOW = "login_set_pwd_show";

    /** from: 1 after a code login, 2 from forgot-password. */
    public static void onSetPwdShow(int from) {
        BEvent.event(EVENT_SET_PWD_SHOW, from);
    }
}
