/*
 * agreementChecked, getActivity, setAgreementChecked and onCloseClick are inherited from
 * presenter.LoginPresenter. onViewCreated turns the launch arguments into launchType and the first
 * page. User actions then go through doLogin, sendPcode, loginWithType or loginWithPcode, and the
 * code and login answers are posted to mainHandler. Every successful sign-in or password change
 * ends in finishScreen, which acts once per presenter. The SMS and login requests are kept in
 * fields so onDestroy can cancel them.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.thirdAuthor.ThirdPlatformKeys;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;

import java.util.HashMap;
import java.util.Map;

import app.login.LocationUtils;
import app.login.LoginHelper;
import app.login.LoginRequest;
import app.login.PasswordRequest;
import app.login.SmsCodeListener;
import app.login.SmsCodeRequest;
import app.login.VerifyResultListener;
import login.auth.LoginTypeHelper;
import login.auth.OneKeyLoginHelper;
import login.verify.OneKeyLoginManager;
import loginui.LoginPlatformAdapter;

/**
 * The login screen's flow: picks the first page from the launch extras, asks for SMS codes, signs
 * in by phone code, one-key, WeChat, checks a phone, changes the password, and tells the activity
 * the result (LoginBroadReceiver.LoginResultListener). Network answers come back on the main
 * thread.
 */
public class LoginPresenter extends presenter.LoginPresenter<LoginFragment> {

    /**
     * The countdown in seconds shown when a successful send reports no remaining time.
     */
    public static final int DEFAULT_CODE_INTERVAL = 60;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced in onViewCreated by the launch type, or by LoginByPhone when there is none.
     */
    private LauncherForType launchType = LauncherForType.LoginByPhone;
    /**
     * Set by doLogin and markLoginType; startThirdLogin takes a copy when it starts.
     */
    private LoginType loginType;
    private String loginSource;
    /**
     * Recorded only after a number passes isPhoneValid, so resendPcode repeats the last real
     * request.
     */
    private String lastPhone;
    private int lastSendType = SmsCodeRequest.TYPE_SMS;
    private SmsCodeRequest smsRequest;
    private LoginRequest loginRequest;
    /**
     * Set by the first finishScreen call, so any later success callback does nothing.
     */
    private boolean finished;

    public LoginPresenter(LoginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = mView.getArguments();
        LauncherForType type = null;
        String phone = null;
        if (args != null) {
            // A missing extra, or one of another type, leaves type null, which leads to the plain
            // login branch.
            Object launchFor = args.getSerializable(LoginActivity.EXTRA_LAUNCHER_FOR);
            if (launchFor instanceof LauncherForType) {
                type = (LauncherForType) launchFor;
            }
            // Passed to setEnabledState at the end of this method and to the one-key manager
            // later.
            agreementChecked = args.getBoolean(LoginActivity.EXTRA_CHECKED_AGREEMENT, false);
            loginSource = args.getString(LoginActivity.EXTRA_LOGIN_SOURCE);
            phone = args.getString(LoginActivity.EXTRA_PHONE_NUM);
        }
        if (type == LauncherForType.ChangePwd) {
            launchType = type;
            // the change-password form has no agreement box (the account agreed when signing in)
            agreementChecked = true;
            // With no phone extra, the form is filled with the signed-in account's phone.
            mView.initChangePwdView(TextUtils.isEmpty(phone) ? Account.getInstance().getPhone() : phone);
        } else if (type == LauncherForType.BindPhone) {
            launchType = type;
            mView.showSafeBindTip();
        } else {
            // A plain login offers WeChat first with the platform bar to switch to phone.
            launchType = type == LauncherForType.LoginByWx ? type : LauncherForType.LoginByPhone;
            // Any type other than ChangePwd, BindPhone or LoginByWx, null included, starts as
            // LoginByPhone.
            mView.initView(launchType);
        }
        mView.setEnabledState(agreementChecked);
    }

    @Override
    public void onDestroy() {
        // Both requests are cancelled before super.onDestroy clears mView. Only the latest SMS and
        // login requests are held, so only those are cancelled.
        if (smsRequest != null && smsRequest.request != null) {
            smsRequest.request.cancel();
        }
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        super.onDestroy();
    }

    public LauncherForType getLaunchType() {
        return launchType;
    }

    public String getWxAppId() {
        Activity activity = getActivity();
        // The key is looked up under "weixin", and is "" when there is no activity.
        return activity == null ? "" : ThirdPlatformKeys.getAppKey(activity, "weixin");
    }

    /** The app secret stays on the backend; the device never holds it. */
    public String getWxSecret() {
        return "";
    }

    public void markLoginType(LoginType type) {
        loginType = type;
    }

    public String getLoginTypeName(LoginType type) {
        return LoginPlatformAdapter.getName(type);
    }

    /**
     * login_type and window are always put, null included. button is left out when null.
     */
    public void trackEvent(String event, String loginTypeName, String window, String button) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginTypeName);
        params.put("window", window);
        if (button != null) {
            params.put("button", button);
        }
        BEvent.event(event, params);
    }

    @Override
    public void onPhoneLoginClick() {
        if (isViewAttached()) {
            mView.showPhoneLogin();
        }
    }

    /** Starts the sign-in way picked on a page or the platform bar. */
    public void doLogin(LoginType type) {
        // When detached, loginType is left unchanged as well.
        if (!isViewAttached()) {
            return;
        }
        loginType = type;
        if (type == LoginType.Phone) {
            // Phone only switches pages; the request itself is sent later by loginWithType.
            mView.showPhoneLogin();
        } else if (type == LoginType.PlatformPhone || type == LoginType.UMVerifyLogin) {
            startOneKeyLogin();
        } else if (type == LoginType.ThirdPlatformWeixin) {
            startThirdLogin(OneKeyLoginHelper.PLATFORM_WEIXIN);
        } else {
            APP.showToast("暂不支持该登录方式");
        }
    }

    private void startOneKeyLogin() {
        final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        // The manager is shared, so the current agreement state and this callback are set before
        // init.
        manager.setAgreementChecked(agreementChecked);
        manager.setLoginCallback(new OneKeyLoginManager.LoginCallback() {
            @Override
            public void onLoginCancel(LoginType type) {
                // Each outcome first takes this presenter's callback off the shared manager.
                manager.setLoginCallback(null);
            }

            @Override
            public void onLoginFinish(LoginType type, boolean success) {
                manager.setLoginCallback(null);
                if (success) {
                    onLoginSuccess(LoginType.UMVerifyLogin, null);
                }
            }

            @Override
            public void onSwitchLogin(LoginType type, boolean isAgreementChecked) {
                manager.setLoginCallback(null);
                // The state ticked in the one-key screen carries over to the phone page.
                setAgreementChecked(isAgreementChecked);
                if (isViewAttached()) {
                    mView.setEnabledState(isAgreementChecked);
                    mView.showPhoneLogin();
                }
            }
        });
        manager.init(getActivity());
    }

    private void startThirdLogin(String platform) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Taken now so the callbacks report the way that was started, even if loginType changes
        // before they run.
        final LoginType type = loginType;
        OneKeyLoginHelper helper = new OneKeyLoginHelper(activity);
        helper.setVerifyResultListener(new VerifyResultListener() {
            @Override
            public void onVerifyStart() {
            }

            @Override
            public void onVerifyEnd() {
            }

            @Override
            public void onVerifyResult(boolean success, int code, String msg) {
                // The verify listener and the login state listener can both report success. Both
                // reach onLoginSuccess, and finishScreen's flag keeps it to one finish.
                if (success) {
                    onLoginSuccess(type, null);
                } else {
                    APP.showToast(TextUtils.isEmpty(msg) ? "授权失败" : msg);
                }
            }
        });
        helper.setLoginStateListener(new OneKeyLoginHelper.LoginStateListener() {
            @Override
            public void onLoginFailed(int loginType, String msg, String tip) {
                APP.showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }

            @Override
            public void onLoginResult(boolean success) {
                if (success) {
                    onLoginSuccess(type, null);
                }
            }

            @Override
            public void onLoginStop(boolean cancelled) {
            }
        });
        // loginSource from the launch arguments goes along with the platform.
        helper.loginByThirdPlatform(platform, loginSource);
    }

    /** 11 digits starting with 1. */
    public static boolean isPhoneValid(String phone) {
        // A null number is false. "12345678901" passes, while 10 digits, 12 digits, a leading "+"
        // or a first digit other than 1 fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Asks for an SMS code; an empty or malformed number is refused without a request. */
    public void sendPcode(String phone, int type) {
        if (!isPhoneValid(phone)) {
            APP.showToast(TextUtils.isEmpty(phone) ? "请输入手机号" : "请输入正确的手机号");
            if (isViewAttached()) {
                // The code button is put back to its ready state, the same as after a failed send.
                mView.updatePcodeState(false, true, "");
            }
            return;
        }
        // Kept so resendPcode can repeat this request.
        lastPhone = phone;
        lastSendType = type;
        // A fresh request replaces the field each time, so onDestroy can only cancel the latest
        // one.
        smsRequest = new SmsCodeRequest();
        smsRequest.setListener(new SmsCodeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final boolean success, int code, final String msg, int sendType, final int remains) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer may arrive after the fragment is destroyed, and then nothing
                        // is updated.
                        if (!isViewAttached()) {
                            return;
                        }
                        if (success) {
                            // remains 45 shows "45"; remains 0 or less falls back to 60.
                            int seconds = remains > 0 ? remains : DEFAULT_CODE_INTERVAL;
                            mView.updatePcodeState(true, false, String.valueOf(seconds));
                        } else {
                            APP.showToast(TextUtils.isEmpty(msg) ? "验证码发送失败" : msg);
                            mView.updatePcodeState(false, true, "");
                        }
                    }
                });
            }
        });
        // The change-password launch asks for codes with typeCode2, and every other launch uses
        // typeCode1.
        String flag = launchType == LauncherForType.ChangePwd ? SmsCodeRequest.SmsRequestKeys.typeCode2
                : SmsCodeRequest.SmsRequestKeys.typeCode1;
        smsRequest.requestCode(phone, type, flag);
    }

    public void resendPcode() {
        // Does nothing until sendPcode has accepted a number.
        if (!TextUtils.isEmpty(lastPhone)) {
            sendPcode(lastPhone, lastSendType);
        }
    }

    /**
     * Signs in (or checks the phone, for ChangePwd and binding) with the phone and SMS code, or
     * (TorbedorId) with account and password.
     */
    public void loginWithType(final LoginType type, String phone, String pcode, String bindPhone) {
        // The password login takes any account name; the code logins need a phone number.
        boolean byPassword = type == LoginType.TorbedorId;
        // For TorbedorId, phone holds any non-empty account name and pcode holds the password. The
        // other types need a valid phone number and a code.
        if (byPassword ? TextUtils.isEmpty(phone) : !isPhoneValid(phone)) {
            APP.showToast(TextUtils.isEmpty(phone) ? "请输入手机号" : "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(pcode)) {
            APP.showToast(byPassword ? "请输入密码" : "请输入验证码");
            return;
        }
        // Copied for the callback, which saves it as the login record on success.
        final String account = phone;
        loginRequest = new LoginRequest();
        loginRequest.setLoginSource(loginSource);
        loginRequest.setListener(new LocationUtils() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final boolean success, String json, int code, final String msg, String userId, boolean loginToken, boolean extraInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            APP.showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
                        } else if (type == LoginType.ChangePwd || type == LoginType.Forget) {
                            showSetPassword(type == LoginType.Forget);
                        } else {
                            onLoginSuccess(type, account);
                        }
                    }
                });
            }
        });
        // bindPhone is passed through unchanged; the checks above do not cover it.
        loginRequest.login(type, phone, pcode, bindPhone);
    }

    /** The change-password form: old and new password. */
    public void loginWithPcode(String oldPassword, String newPassword) {
        // When either field is empty, it returns without a message or request.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            return;
        }
        new PasswordRequest().changePassword(oldPassword, newPassword, new PasswordRequest.Listener() {
            @Override
            public void onResult(final boolean success, int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(success ? "密码修改成功" : (TextUtils.isEmpty(msg) ? "密码修改失败" : msg));
                        if (success) {
                            // Only a successful change closes the screen. A failure shows the
                            // message and keeps the form.
                            finishScreen(true);
                        }
                    }
                });
            }
        });
    }

    private void showSetPassword(boolean isForget) {
        // Without a cover fragment manager, the set-password page is not opened.
        if (isViewAttached() && mView.getCoverFragmentManager() != null) {
            mView.getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(null, isForget));
        }
    }

    public void onPhoneLost() {
        Activity activity = getActivity();
        if (activity != null) {
            // Opens URL.URL_MY_FEEDBACK through PluginLauncher; nothing happens without an
            // activity.
            PluginLauncher.open(activity, URL.URL_MY_FEEDBACK, null, -1, true);
        }
    }

    /** Back inside the screen: from the phone page to the first page. True when handled. */
    public boolean handleBack() {
        // Only a WeChat-first launch has a first page to go back to from the phone page.
        if (isViewAttached() && launchType == LauncherForType.LoginByWx && mView.isPhonePage()) {
            mView.showFirstPage();
            return true;
        }
        return false;
    }

    public void onNavigationBack() {
        if (!handleBack()) {
            // When back was not handled in the screen, the login state is cleared before the
            // inherited close runs.
            LoginHelper.setLoginState(false);
            onCloseClick();
        }
    }

    private void onLoginSuccess(LoginType type, String account) {
        // A null type records nothing. The one-key and third-party paths pass a null account, so
        // they save only the last login type and no login record.
        if (type != null) {
            LoginTypeHelper.saveLastLoginType(type.getValue());
            if (!TextUtils.isEmpty(account)) {
                Account.getInstance().saveLoginRecord(account, type);
            }
        }
        finishScreen(true);
    }

    /** Tells the login activity the result; it closes itself. */
    private void finishScreen(boolean success) {
        // A second success, for example from the other WeChat listener, returns here.
        if (finished) {
            return;
        }
        finished = true;
        LoginHelper.setLoginState(false);
        Activity activity = getActivity();
        // An activity implementing the listener gets the result. Any other activity is simply
        // finished.
        if (activity instanceof LoginBroadReceiver.LoginResultListener) {
            ((LoginBroadReceiver.LoginResultListener) activity).onLoginResult(success);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
