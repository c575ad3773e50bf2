/*
 * Drives the forgotten-password page in two steps. requestPcode checks the phone number and asks
 * SmsCodeRequest for a code. submit then sends the phone and code through LoginRequest and, on
 * success, opens the new-password page. Both results arrive through listeners and are posted to
 * the main looper, where they are dropped once the view is detached.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.login.LocationUtils;
import app.login.LoginRequest;
import app.login.SmsCodeListener;
import app.login.SmsCodeRequest;

/**
 * Forgotten password: asks for an SMS code, checks phone and code (which signs the user in) and
 * then opens the new-password page.
 */
public class LoginForgetpwdPresenter extends FragmentPresenter<LoginForgetpwdFragment> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginForgetpwdPresenter(LoginForgetpwdFragment view) {
        super(view);
    }

    public void requestPcode(String phone, int type, String typeCode) {
        // Accepts only 11 digits starting with 1, for example 13800000000. A null or empty phone
        // gets the toast asking for a number; any other mismatch gets the toast asking for a valid
        // one.
        if (phone == null || !phone.matches("1\\d{10}")) {
            APP.showToast(TextUtils.isEmpty(phone) ? "请输入手机号" : "请输入正确的手机号");
            // Puts the code button into the same state used after a failed send.
            mView.setCodeButtonState(false, true, "");
            return;
        }
        SmsCodeRequest request = new SmsCodeRequest();
        request.setListener(new SmsCodeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final boolean success, int code, final String msg, int sendType, final int remains) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (success) {
                            // Shows the server's remaining count, or 60 when it is 0 or less. For
                            // example, remains 45 shows "45" and remains 0 shows "60".
                            mView.setCodeButtonState(true, false, String.valueOf(remains > 0 ? remains : 60));
                        } else {
                            // Prefers the server's message; an empty one falls back to a fixed
                            // failure text.
                            APP.showToast(TextUtils.isEmpty(msg) ? "验证码发送失败" : msg);
                            mView.setCodeButtonState(false, true, "");
                            mView.showCodeFailed();
                        }
                    }
                });
            }
        });
        request.requestCode(phone, type, typeCode);
    }

    public void submit(LoginType type, String phone, String pcode) {
        // Both fields are required; no request is sent while either is empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pcode)) {
            APP.showToast("请输入手机号和验证码");
            return;
        }
        LoginRequest request = new LoginRequest();
        request.setListener(new LocationUtils() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final boolean success, String json, int code, final String msg, String userId, boolean loginToken, boolean extraInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (success) {
                            // Only a successful check moves on. The new-password page is started
                            // through the cover fragment manager with null and true.
                            mView.getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(null, true));
                        } else {
                            APP.showToast(TextUtils.isEmpty(msg) ? "验证失败" : msg);
                        }
                    }
                });
            }
        });
        request.login(type, phone, pcode, null);
    }

    /**
     * Closes the page only while the view is attached.
     */
    public void onBack() {
        if (isViewAttached()) {
            mView.finish();
        }
    }
}
