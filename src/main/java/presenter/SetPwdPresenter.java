/*
 * Reads whether this is the forgot-password flow from the fragment's arguments and sends the new
 * password through PasswordRequest. The reply is posted to the main thread, which shows a toast
 * and, on success, finishes the activity.
 */
package presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.login.PasswordRequest;

/** Sets the new password of the signed-in account (after a code check), then closes the screen. */
public class SetPwdPresenter extends FragmentPresenter<LoginSetpwdFragment> {

    /**
     * The request's reply is posted through this handler, so the toast and finish run on the main
     * thread whichever thread calls the listener.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SetPwdPresenter(LoginSetpwdFragment view) {
        super(view);
    }

    public void submitPassword(String password) {
        Bundle args = mView.getArguments();
        // Missing arguments or a missing key both count as not the forgot-password flow.
        boolean isForget = args != null && args.getBoolean("isForgetPwd");
        new PasswordRequest().setPassword(password, isForget, new PasswordRequest.Listener() {
            @Override
            public void onResult(final boolean success, int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the server's msg is shown; an empty msg falls back to the
                        // fixed failure text.
                        APP.showToast(success ? "密码设置成功" : (TextUtils.isEmpty(msg) ? "密码设置失败" : msg));
                        // The view may have detached while the post waited, so this is checked
                        // again here.
                        if (success && isViewAttached() && mView.getActivity() != null) {
                            mView.getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    public void onNavigationClick() {
        if (isViewAttached()) {
            mView.finish();
        }
    }
}
