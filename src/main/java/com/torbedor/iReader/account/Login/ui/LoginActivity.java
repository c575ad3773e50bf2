/*
 * Hosts the login fragment in a bare frame and reports how the login ended. onCreate reads launch
 * extras, registers LoginBroadReceiver for the login-finish action and shows the fragment. The
 * receiver's two callbacks both lead to finishLogin, which aborts the broadcast and sets the
 * activity result by launcher type. It then broadcasts "action_login" with isLogin and feeKey and
 * logs the outcome. One-key login events arrive through a weakly held callback that either
 * finishes the activity or switches to the fragment, and onDestroy undoes the registration and the
 * callback.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.share.IdentityUtils;

import app.cover.CoverUrlBuilder;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

import login.verify.OneKeyLoginManager;

import app.login.LoginHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.ad.AdStatusTracker;

import app.account.AccountRefresher;

/**
 * 账号注册登录主界面
 */
public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginResultListener {
    public static final String TAG                 = "LoginActivity";

    public static final String EXTRA_DATA          = "data";
    public static final String EXTRA_LAUNCHER_BY   = "LauncherBy";
    public static final String EXTRA_LAUNCHER_FOR  = "LauncherFor";
    public static final String EXTRA_PHONE_NUM     = "LoginPhoneNum";
    public static final String EXTRA_USER_NAME     = "LoginUserName";
    public static final String EXTRA_LAUNCHER_PARAM= "launcherExtraParam";
    public static final String EXTRA_CHECKED_AGREEMENT = "isCheckedAgreement";
    public static final String EXTRA_LOGIN_SOURCE  = "loginFromSource";
    /**
     * Result code for a failed login when the launcher is ORDER, used instead of RESULT_CANCELED.
     */
    public static final int    RESULT_CODE_ORDER   = 2;

    public LoginBroadReceiver broadcastReceiver;

    public FrameLayout rootLayout;
    public LoginFragment loginFragment;
    public boolean fragmentShown;


    public String dataExtra;
    public LauncherByType launcherBy;
    public LauncherForType launcherFor;
    public String userName;

    /**
     * Set by finishLogin and read when finishing, to decide on an account refresh and to fill the
     * isLogin extra.
     */
    public boolean loggedIn;
    public String feeKey;
    @Override
    public void finish() {
        super.finish();
        if (loggedIn) {
            AccountRefresher.getInstance().refresh();
        }
        Intent local = new Intent("action_login");
        local.putExtra("isLogin", loggedIn);
        local.putExtra("feeKey", feeKey);
        sendBroadcast(local);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new WrapNoSaveStateFrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dataExtra = bundle.getString(EXTRA_DATA);
            Serializable launcherByObj = bundle.getSerializable(EXTRA_LAUNCHER_BY);
            Serializable launcherForObj = bundle.getSerializable(EXTRA_LAUNCHER_FOR);
            // Missing extras fall back to Unknow and LOGIN; with no bundle at all, both fields
            // stay null.
            launcherBy = null == launcherByObj ? LauncherByType.Unknow : ((LauncherByType) launcherByObj);
            launcherFor = null == launcherForObj ? LauncherForType.LOGIN : ((LauncherForType) launcherForObj);
            feeKey = bundle.getString("feeKey");
        }
        // The user name from before login, compared in finishLogin to detect a change of user.
        userName = Account.getInstance().getUserName();

        // 注册广播
        broadcastReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter(LoginBroadReceiver.LOGIN_FINISH_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(broadcastReceiver, filter);

        showLoginFragmentDefault();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the manager's reference to this activity's callback and nulls the field. Pending
        // login state is cleared only when the activity is really finishing, not when it is
        // recreated.
        OneKeyLoginManager.getInstance().hideLoadingAndReset();
        ActionManager.unregisterBroadcastReceiver(broadcastReceiver);
        OneKeyLoginManager.getInstance().setLoginCallback(null);
        loginManagerCallback = null;
        tryDismissDialog();
        if (isFinishing()) {
            AccountHelper.clearPendingLogin();
        }
    }

    @Override
    public void onNavigationClick(View v) {
        // The fragment gets the first chance to handle the button; only if it declines does the
        // activity handle it and reset the login state to false.
        if(loginFragment == null || !loginFragment.onBackPress()){
            super.onNavigationClick(v);
            LoginHelper.setLoginState(false);
        }
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onLoginResultAnimated(boolean success){
        finishLogin(success, true);
    }

    @Override
    public void onLoginResult(boolean success){
        finishLogin(success, false);
    }

    private void finishLogin(boolean success,boolean animated) {
        try {
            // A failure here is only logged, and the result is still processed.
            broadcastReceiver.abortBroadcastImp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (success) {
            // Cloud launches report to AdStatusTracker and set no result. Other launchers get
            // RESULT_OK with the launcher type and original data, and SwitchUser also sets the
            // switch flag on APP.
            if (launcherBy == LauncherByType.Cloud) {
                AdStatusTracker.onCloudLogin(this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LAUNCHER_BY, launcherBy);
                intent.putExtra("data", dataExtra);
                setResult(RESULT_OK, intent);
            }
            // 如果登录用相同用户则不修改
            if (userName == null || !userName.equals(Account.getInstance().getUserName()))
                CoverUrlBuilder.getInstance().onUserChanged(launcherBy);
        }
        else {
            if (launcherBy == LauncherByType.ORDER) {
                setResult(RESULT_CODE_ORDER);
            } else {
                setResult(RESULT_CANCELED);// 默认取消Result
            }
        }
        
        // The Share base is told the login finished only when it is an IdentityUtils.
        if (Share.getInstance().getmBase() != null
                && Share.getInstance().getmBase() instanceof IdentityUtils) {
            ((IdentityUtils) Share.getInstance().getmBase()).onLoginFinished();
        }
        this.loggedIn = success;
        // Calling super.finish bypasses the overridden finish, so the refresh and the action_login
        // broadcast below run once here, with the slide-out animation instead of none.
        super.finish();
        if (success) {
            AccountRefresher.getInstance().refresh();
        }
        Util.overridePendingTransition(LoginActivity.this, 0, R.anim.push_right_out);
        Intent local = new Intent("action_login");
        local.putExtra("isLogin", loggedIn);
        local.putExtra("feeKey", feeKey);
        sendBroadcast(local);
        // Logs launchLogin.Result with tg "1" for success and "0" for failure.
        ArrayMap<String, String> Ma = new ArrayMap<>();
        Ma.put("tg", success ? "1" : "0");
        BEvent.event("launchLogin.Result", Ma);
    }
    
    /**
     * Forwards one-key login events through a weak reference, so the manager singleton does not
     * keep the activity from being collected. Each event first hides the progress dialog.
     */
    public static class LoginActivityCallback implements OneKeyLoginManager.LoginCallback{

        public WeakReference<LoginActivity> activityRef = null;

        public LoginActivityCallback(LoginActivity login){
            activityRef = new WeakReference<>(login);
        }

        @Override
        public void onLoginCancel(LoginType loginType) {
            if(activityRef != null && activityRef.get() != null){
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }

        @Override
        public void onSwitchLogin(LoginType loginType, boolean is_weixin_login) {
            if(activityRef != null && activityRef.get() != null){
                activityRef.get().hideProgressDialog();
                // Switching to the regular form carries over whether the agreement was already
                // checked in the one-key flow.
                activityRef.get().showLoginFragment(
                        OneKeyLoginManager.getInstance().isAgreementChecked());
            }
        }

        @Override
        public void onLoginFinish(LoginType loginType, boolean success) {
            if(activityRef != null && activityRef.get() != null){
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }
    }

    public OneKeyLoginManager.LoginCallback loginManagerCallback = new LoginActivityCallback(this);

    private void showLoginFragmentDefault(){
        showLoginFragment(false);
    }

    private void showLoginFragment(boolean agreementChecked){
        // The fragment is started at most once, whether from onCreate or a one-key switch.
        if(fragmentShown){
            return;
        }
        fragmentShown = true;

        Bundle extras = getIntent().getExtras();
        if(extras == null){
            extras = new Bundle();
        }
        // The fragment gets the launch extras plus the agreement flag; with no extras, a new
        // bundle is used.
        extras.putBoolean(EXTRA_CHECKED_AGREEMENT, agreementChecked);
        loginFragment = LoginFragment.newInstance(extras);
        getCoverFragmentManager().startFragment(loginFragment, rootLayout);

    }

    private void initLoginManager(){
        // Order: init with the application context, read the login source from the launch extras,
        // then attach the callback.
        OneKeyLoginManager.getInstance().init(APP.getAppContext());

        OneKeyLoginManager.getInstance().readLoginSource(getIntent().getExtras());

        OneKeyLoginManager.getInstance().setLoginCallback(loginManagerCallback);
    }
}
