/*
 * Turns a login-finished broadcast into a callback on the listener given at construction.
 * onReceive reads two boolean extras and calls either the animated or the plain result method.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {
    public static final String  LOGIN_FINISH_ACTION         = "MSG_NOTIFIY_LOGIN_FINISH";
    public static final String  CHANGE_PWD_SUCCESS_ACTION   = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";

    public static final String  EXTRA_LOGIN_SUCCESS         = "loginSuccess";
    public static final String  EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";

    public LoginResultListener listener;

    public LoginBroadReceiver(LoginResultListener l){
        super();
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the broadcast is ignored. Both extras default to false, so an intent
        // without them reports a failed login with no animation.
        if(listener != null){
            boolean loginSuccess = intent.getBooleanExtra(EXTRA_LOGIN_SUCCESS, false);
            boolean needFinishAnimation = intent.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION, false);

            if(needFinishAnimation){
                listener.onLoginResultAnimated(loginSuccess);
            }else{
                listener.onLoginResult(loginSuccess);
            }
        }
    }

    public interface LoginResultListener {
        void onLoginResultAnimated(boolean success);

        void onLoginResult(boolean success);
    }

}
