/*
 * Shows a password-setting screen and passes the entered password to a SetPwdPresenter. The
 * presenter is created in onAttach, before onCreateView wires the view's submit listener to it. As
 * a result, both password submissions and toolbar navigation clicks reach an existing presenter.
 * newInstance packs the session id and forgot-password flag into the fragment's arguments Bundle.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import statistics.LoginStatistics;

import presenter.SetPwdPresenter;

public class LoginSetpwdFragment extends BaseFragment<SetPwdPresenter> {

    public LoginViewSetPwd.OnSubmitPwdListener setPwdListener= new LoginViewSetPwd.OnSubmitPwdListener() {
        @Override
        public void onSubmitPwd(String pwdValue) {
            // mPresenter is non-null here because onAttach runs before the view, and so its submit
            // control, exists.
            mPresenter.submitPassword(pwdValue);
        }
    };

    /**
     * Use this factory instead of the constructor, because the framework restores the arguments
     * Bundle when it re-creates the fragment.
     */
    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean isForgetPwd) {
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        Bundle args = new Bundle();
        args.putString("pcodeSid", pcodeSid);
        args.putBoolean("isForgetPwd", isForgetPwd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("设置密码");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This must happen before onCreateView, since the submit listener and navigation handler
        // both dereference mPresenter.
        setPresenter(new SetPwdPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.account_main_setpwd, null);
        LoginViewSetPwd setPwdView = (LoginViewSetPwd)root.findViewById(R.id.setpwd);
        setPwdView.setOnClickSubmitPwdListener(setPwdListener);
        // This is recorded on every view creation, not once per fragment instance.
        LoginStatistics.onSetPwdShow(1);
        return root;
    }

    @Override
    public boolean enableGesture() {
        // Returning false opts this screen out of the base fragment's gesture handling.
        return false;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.onNavigationClick();
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // Entering slides the screen in from the bottom, and any exit uses the options panel exit
        // animation.
        if (enter) {
            return R.anim.push_bottom_in;
        }
        return R.anim.options_panel_exit;
    }

    @Override
    public String getFragmentScreenName() {
        return "设置密码";
    }

    @Override
    public String getFragmentTitle() {
        return "设置密码";
    }
}
