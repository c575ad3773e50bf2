/*
 * Adapts OneKeyLoginHelper's three listener interfaces to the three listeners a caller sets here.
 * Verify events go to AuthListener, login state goes to LoginListener, and page events go to
 * PageListener. The adapters are installed once in the constructor and read the fields at each
 * callback, so listeners can be set or swapped at any time; an unset listener simply drops its
 * events. The two login methods pass straight through to the helper.
 */
package login;

import android.content.Context;

import com.torbedor.iReader.account.LoginType;

import app.login.VerifyResultListener;
import auth.AuthListener;
import login.auth.OneKeyLoginHelper;

/**
 * Sign-in with a third-party account or a one-key token for the one-key login page; the work is
 * done by OneKeyLoginHelper, whose results come back through these listeners.
 */
public class LoginStatistics {

    /**
     * On success, onSuccess comes first and onFinish(true) follows; every failure or stop ends in
     * onFinish(false), except onLoginFailed, which calls only onFailure.
     */
    public interface LoginListener {
        void onSuccess(boolean isFirstLogin);

        void onFinish(boolean success);

        void onFailure(int errCode, String desc, String msg);
    }

    public interface PageListener {
        void onPageEnter(String msg);

        void onPageExit();
    }

    /**
     * Each instance owns its own helper, created with the constructor's context.
     */
    private final OneKeyLoginHelper helper;
    private AuthListener authListener;
    private LoginListener loginListener;
    private PageListener pageListener;

    public LoginStatistics(Context context) {
        helper = new OneKeyLoginHelper(context);
        // The helper's verify start, end and result map one to one onto authListener's start, end
        // and result.
        helper.setVerifyResultListener(new VerifyResultListener() {
            @Override
            public void onVerifyStart() {
                if (authListener != null) {
                    authListener.onAuthStart();
                }
            }

            @Override
            public void onVerifyEnd() {
                if (authListener != null) {
                    authListener.onAuthEnd();
                }
            }

            @Override
            public void onVerifyResult(boolean success, int code, String msg) {
                if (authListener != null) {
                    authListener.onAuthResult(success, code, msg);
                }
            }
        });
        helper.setLoginStateListener(new OneKeyLoginHelper.LoginStateListener() {
            @Override
            public void onLoginFailed(int loginType, String msg, String tip) {
                if (loginListener != null) {
                    loginListener.onFailure(loginType, msg, tip);
                }
            }

            @Override
            public void onLoginResult(boolean success) {
                if (loginListener != null) {
                    // isFirstLogin is always reported true here.
                    if (success) {
                        loginListener.onSuccess(true);
                    }
                    loginListener.onFinish(success);
                }
            }

            @Override
            public void onLoginStop(boolean cancelled) {
                // The cancelled flag is dropped: a cancel and any other stop both read as an
                // unsuccessful finish.
                if (loginListener != null) {
                    loginListener.onFinish(false);
                }
            }
        });
        // The helper shows a message only when a failure carries non-empty text, and it dismisses
        // when a login stops; these map to onPageEnter and onPageExit.
        helper.setUiActionListener(new OneKeyLoginHelper.UiActionListener() {
            @Override
            public void onDismiss() {
                if (pageListener != null) {
                    pageListener.onPageExit();
                }
            }

            @Override
            public void onShowMessage(String msg) {
                if (pageListener != null) {
                    pageListener.onPageEnter(msg);
                }
            }
        });
    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * The helper supports only "weixin"; other platforms fail at once through onFailure.
     */
    public void loginByThird(String platform, String loginSource) {
        helper.loginByThirdPlatform(platform, loginSource);
    }

    /**
     * An empty token fails at once through onFailure.
     */
    public void loginByUMVerify(LoginType type, String token, String packageName, String extra, String loginSource) {
        helper.loginByToken(type, token, packageName, extra, loginSource);
    }
}
