package login;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Click counts of the password login form. */
public class AdStatusTracker {

    public static void trackForgetPasswordClick() {
        BEvent.event("login_forget_password_click");
    }

    /** type: "1" account and password. */
    public static void trackPasswordLoginClick(String type) {
        BEvent.event("login_password_click", type);
    }
}
