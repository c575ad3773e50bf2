/*
 * Builds an account-and-password sign-in form by inflating a layout with two clearable text
 * fields, a forgot-password link and a submit button, then setting their hints, input types and
 * length limits. Each edit to either field recomputes whether submit is enabled. Submit hands both
 * raw texts to the LoginListener, and the forgot link calls the BuildVersionProvider. Both of
 * these listeners are set through setters. setPhoneNum lets callers prefill or clear the account
 * and moves focus to the field still to be typed.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.view.DeleteEditText;

import login.AdStatusTracker;

import listener.BuildVersionProvider;
import listener.LoginListener;

import util.StringUtils;

/**
 * 展示账号密码（手机号也作为账号）
 */
public class LoginViewPassword extends LinearLayout {
    public DeleteEditText phoneNumEdit;
    public DeleteEditText passwordEdit;
    public TextView forgetPasswordView;
    public TextView submitView;
    public LoginListener loginListener;
    public BuildVersionProvider forgetPasswordListener;

    public LoginViewPassword(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.account_login_pwd, this);

        phoneNumEdit = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_name);
        phoneNumEdit.setHint("手机号 / 账号");
        // Plain text rather than a phone type, since an account name may also go here; at most 16
        // characters.
        phoneNumEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        phoneNumEdit.setMaxLength(16);

        passwordEdit = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_password);
        passwordEdit.setHint("密码");
        // The password variation masks typed characters; at most 18 characters.
        passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setMaxLength(18);

        forgetPasswordView = (TextView) findViewById(R.id.account_block_phonenum_login_forget);
        submitView = (TextView) findViewById(R.id.account_block_phonenum_login_submit);
        // Watchers are attached after the fields are set up. Until the first edit, submit keeps
        // the enabled state the layout gives it.
        phoneNumEdit.addTextWatcher(phoneNumWatcher);
        passwordEdit.addTextWatcher(passwordWatcher);
        forgetPasswordView.setOnClickListener(forgetPasswordClickListener);
        submitView.setOnClickListener(submitClickListener);
    }

    public TextWatcher phoneNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does work in both watchers; the other callbacks are empty.
            updateSubmitEnabled();
        }
    };

    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    };

    public OnClickListener forgetPasswordClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // 点击忘记密码
            { // 登录页-忘记密码
                // The analytics event is recorded before the listener check, so it fires even when
                // no listener is set.
                AdStatusTracker.trackForgetPasswordClick();
            }
            if (forgetPasswordListener != null) {
                forgetPasswordListener.onForgetPassword();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public OnClickListener submitClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            { // 登录页-账号密码登录
                // As with forgot-password, the event is recorded whether or not a login listener
                // is set.
                AdStatusTracker.trackPasswordLoginClick("1");
            }
            // 点击登录
            if (loginListener != null) {
                // Sends both texts exactly as entered, with no trimming, under the TorbedorId
                // login type.
                loginListener.onLogin(LoginType.TorbedorId,
                        phoneNumEdit.getInputText().toString(),
                        passwordEdit.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void updateSubmitEnabled() {
        boolean phoneNumValid = isPhoneNumValid();
        boolean passwordValid = isPasswordValid();

        // Submit is enabled only when both fields pass; clearing either one disables it again.
        boolean show = phoneNumValid && passwordValid;

        submitView.setEnabled(show);
    }

    private boolean isPhoneNumValid() {
        String phoneText = phoneNumEdit.getInputText().toString();

        // True for any non-empty text, because the first operand already passes it: "a" returns
        // true, while "" fails both tests since its length 0 is below 6.
        return !TextUtils.isEmpty(phoneText) || phoneText.length() >= 6;
    }

    private boolean isPasswordValid() {
        String passwordText = passwordEdit.getInputText().toString();

        // Same rule as the account field: a single character is enough to pass.
        return !TextUtils.isEmpty(passwordText) || passwordText.length() >= 6;
    }

    public void setForgetPasswordListener(BuildVersionProvider listener) {
        forgetPasswordListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * Both branches call setText, so the watchers fire and submit ends up disabled because the
     * password is empty.
     */
    public void setPhoneNum(String phoneNum) {
        if (!StringUtils.isEmpty(phoneNum)) {
            phoneNumEdit.setText(phoneNum);
            // Puts the cursor after the last character, e.g. at 11 for an 11-digit number.
            phoneNumEdit.setSelection(phoneNum.length());
            passwordEdit.setText("");
            // With the account prefilled, focus goes straight to the password.
            passwordEdit.requestFocus();
        } else {
            phoneNumEdit.setText("");
            phoneNumEdit.requestFocus();
            passwordEdit.setText("");
        }
    }
}
