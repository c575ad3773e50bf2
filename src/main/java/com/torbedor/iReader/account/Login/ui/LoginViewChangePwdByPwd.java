/*
 * A form view for changing the password from the old one. It inflates two inputs and a submit
 * button and keeps the button enabled only while the form passes isFormValid. A click or a call to
 * submit hands both raw texts to the ChangePwdListener. Focus changes mark the parent row of the
 * focused input as selected.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

import app.password.ChangePwdListener;

public class LoginViewChangePwdByPwd extends LinearLayout {

    public ChangePwdListener       listener;
    public Button              submitButton;
    public DeleteEditText      oldPwdInput, newPwdInput;
    public TextWatcher         pwdTextWatcher       = new TextWatcher() {
                                                                @Override
                                                                public void onTextChanged(CharSequence s,
                                                                        int start, int before, int count) {
                                                                }

                                                                @Override
                                                                public void beforeTextChanged(CharSequence s,
                                                                        int start, int count, int after) {
                                                                }

                                                                @Override
                                                                public void afterTextChanged(Editable e) {
                                                                    // Runs after every edit of either field, so the
                                                                    // button always matches the current form state.
                                                                    if(isFormValid()){
                                                                        submitButton.setEnabled(true);
                                                                    }else{
                                                                        submitButton.setEnabled(false);
                                                                    }
                                                                }
                                                            };

    public OnClickListener     submitClickListener  = new OnClickListener() {
                                                                @Override
                                                                @SensorsDataInstrumented
                                                                public void onClick(View v) {
                                                                    // Only a click on the submit button reaches the
                                                                    // listener; with no listener the click is only
                                                                    // tracked.
                                                                    if (v.equals(submitButton)) {
                                                                        if(listener != null){
                                                                            listener.onChangePwd(
                                                                                    oldPwdInput.getInputText()
                                                                                    .toString(),
                                                                                    newPwdInput.getInputText()
                                                                                    .toString());
                                                                        }
                                                                    }
                                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                                }
                                                            };

    public OnFocusChangeListener              focusChangeListener  = new OnFocusChangeListener() {

                                                                @Override
                                                                public void onFocusChange(View v,
                                                                        boolean hasFocus) {
                                                                    ViewGroup vp = (ViewGroup) v.getParent();
                                                                    // The parent row shows as selected only while its
                                                                    // field is both enabled and focused.
                                                                    vp.setSelected(v.isEnabled() && hasFocus);
                                                                }
                                                            };

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Example: old "a" with an 8-character new password is valid; a 7-character new password, or
     * an empty old one, is not. With the 16-character cap set in initView, accepted new passwords
     * are 8 to 16 characters.
     */
    private boolean isFormValid(){
        String oldPwd = oldPwdInput.getInputText().toString();
        String newPwd = newPwdInput.getInputText().toString();
        if (TextUtils.isEmpty(newPwd)
                || newPwd.length() < 8
                || TextUtils.isEmpty(oldPwd)
                ) {
            return false;
        }
        return true;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_changepwd_bypwd, this);

        oldPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_oldpwd);
        // The old password input is capped at 20 characters, the new one at 16.
        oldPwdInput.setMaxLength(20);
        oldPwdInput.setHint("输入原密码");

        newPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_newpwd);
        newPwdInput.setMaxLength(16);
        newPwdInput.setHint("输入新密码");

        submitButton = (Button) findViewById(R.id.account_block_password_change_submit);

        // One watcher serves both fields because it rechecks the whole form.
        newPwdInput.addTextWatcher(pwdTextWatcher);
        oldPwdInput.addTextWatcher(pwdTextWatcher);

        submitButton.setOnClickListener(submitClickListener);

        oldPwdInput.setOnFocusChangeListener(focusChangeListener);
        newPwdInput.setOnFocusChangeListener(focusChangeListener);

        submitButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector));

    }

    /**
     * Sends the current inputs to the listener without consulting isFormValid; nothing happens
     * when there is no listener.
     */
    public void submit(){
        if(listener != null){
            listener.onChangePwd(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
        }
    }

    /**
     * The listener can be replaced, or cleared with null, at any time; clicks and submit read it
     * when they run.
     */
    public void setListener(ChangePwdListener l){
        listener = l;
    }
}
