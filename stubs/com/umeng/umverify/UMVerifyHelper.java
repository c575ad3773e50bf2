package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * Stand-in for the Umeng one-key (carrier) login SDK, which is not available here. The carrier
 * check is never passed: every token or pre-login request fails, on the main thread, with code
 * 600002 ("not available"); no auth page is shown.
 */
public class UMVerifyHelper {

    public static final String CODE_NOT_AVAILABLE = "600002";
    public static final String FAIL_RESULT = "{\"code\":\"" + CODE_NOT_AVAILABLE + "\",\"msg\":\"one-key login not available\"}";

    private final UMTokenResultListener tokenListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMVerifyHelper(UMTokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener tokenListener) {
        return new UMVerifyHelper(tokenListener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", FAIL_RESULT);
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        if (tokenListener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tokenListener.onTokenFailed(FAIL_RESULT);
            }
        });
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String name, UMAuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
