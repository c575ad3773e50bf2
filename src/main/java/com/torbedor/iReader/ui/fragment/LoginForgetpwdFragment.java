/*
 * Forgotten-password screen built on a login view that works with verification codes: the user
 * asks for a code, then submits account and password. Both listeners forward to the presenter,
 * which is created in onAttach, so they only work once the fragment is attached. The presenter
 * reports back through fillSmsCode, showCodeFailed and setCodeButtonState, which fill in the code,
 * show a failure or update the get-code button.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import login.LoginListener;
import login.PcodeListener;

import presenter.LoginForgetpwdPresenter;

/**
 * 忘记密码
 */
public class LoginForgetpwdFragment extends BaseFragment<LoginForgetpwdPresenter> {

    public View rootView;
    public LoginViewPcode loginView;

    /**
     * The type passed by the view is ignored; every submit from this screen reaches the presenter
     * as LoginType.Forget.
     */
    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onLogin(LoginType type, String account, String password) {
            mPresenter.submit(LoginType.Forget, account, password);
        }
    };
    public PcodeListener pcodeListener = new PcodeListener() {
        @Override
        public void onGetCode(String account, int type) {
            mPresenter.requestPcode(account, type, "1");
        }
    };

    @Override
    public String getFragmentScreenName() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    public String getFragmentTitle() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here instead of in a constructor, so mPresenter is null until the fragment is
        // attached.
        setPresenter(new LoginForgetpwdPresenter(this));
    }

    @SuppressLint("InflateParams") @Override public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.account_forgetpwd, null);
        loginView = (LoginViewPcode) rootView.findViewById(R.id.login_view);
        // Both listeners and the submit label ("提交", Submit) are applied before setupView is
        // called.
        loginView.setLoginListener(loginListener);
        loginView.setPcodeListener(pcodeListener);
        loginView.setSubmitName("提交");
        loginView.setupView();
        return rootView;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.forget_pwd_title);
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // Returns one animation resource for entering and another for leaving.
        if (enter) {
            return R.anim.push_bottom_in;
        } else {
            return R.anim.options_panel_exit;
        }
    }

    @Override
    public void onNavigationClick(View v) {
        // Back navigation is left to the presenter.
        mPresenter.onBack();
    }

    /**
     * When a code arrives it is placed in the field, the get-code button is reset to not sending
     * and enabled with empty text, and the form is submitted with no further user action.
     */
    public void fillSmsCode(String sms){
        loginView.setSMSCode(sms);
        loginView.setGetCode(false, true,"");
        loginView.submit();
    }

    public void showCodeFailed() {
        // Makes the view's code-failure indicator visible; nothing here hides it again.
        loginView.setCodeFailVisible(View.VISIBLE);
    }

    public void setCodeButtonState(boolean sending, boolean enable, String text) {
        loginView.setGetCode(sending, enable, text);
    }
}
