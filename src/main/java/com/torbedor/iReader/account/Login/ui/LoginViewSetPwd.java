/*
 * Builds a password field and a submit button in code. A click reads the field, rejects passwords
 * under MIN_LENGTH with a toast, and otherwise hands the text to the single OnSubmitPwdListener.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/** New-password form: the password (8 to 16 characters) and submit. */
public class LoginViewSetPwd extends LinearLayout {

    /**
     * The two limits are enforced in different places. MIN_LENGTH is checked only on submit, where
     * 7 characters get a toast and 8 pass. MAX_LENGTH is kept by the input filter, so a 17th
     * character cannot be typed.
     */
    public static final int MIN_LENGTH = 8;
    public static final int MAX_LENGTH = 16;

    public interface OnSubmitPwdListener {
        void onSubmitPwd(String pwdValue);
    }

    public EditText pwdEdit;
    public TextView submitView;
    public OnSubmitPwdListener listener;

    public LoginViewSetPwd(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewSetPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);
        pwdEdit = new EditText(context);
        pwdEdit.setHint("请设置8-16位密码");
        // The text class combined with the password variation masks the typed characters.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        addView(pwdEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        submitView = new TextView(context);
        submitView.setText("完成");
        submitView.setGravity(Gravity.CENTER);
        submitView.setTextColor(Color.WHITE);
        submitView.setBackgroundColor(Color.parseColor("#FFFF5A00"));
        submitView.setPadding(0, padding / 2, 0, padding / 2);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so spaces count toward the 8-character minimum.
                String pwd = pwdEdit.getText().toString();
                if (pwd.length() < MIN_LENGTH) {
                    APP.showToast("密码至少8位");
                    return;
                }
                // With no listener set, a valid submit does nothing.
                if (listener != null) {
                    listener.onSubmitPwd(pwd);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        addView(submitView, params);
    }

    public void setOnClickSubmitPwdListener(OnSubmitPwdListener listener) {
        // Replaces any earlier listener; passing null turns off forwarding.
        this.listener = listener;
    }
}
