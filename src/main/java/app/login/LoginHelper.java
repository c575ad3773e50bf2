/*
 * Starts the login activity with optional extras and keeps a process-wide flag, set just before
 * the launch, that other code reads through isLoginShowing and can clear through setLoginState.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.account.Login.ui.LoginActivity;

/** Opens the login screen and remembers whether it is up. */
public class LoginHelper {

    /**
     * Volatile so a write from one thread is seen by reads on other threads without locking.
     */
    private static volatile boolean sLoginShowing;

    public static void setLoginState(boolean showing) {
        sLoginShowing = showing;
    }

    public static boolean isLoginShowing() {
        return sLoginShowing;
    }

    public static void showLogin(Activity activity, Bundle extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        setLoginState(true);
        activity.startActivity(intent);
    }
}
