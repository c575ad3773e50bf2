/*
 * Builds its whole view tree in code in initView. Click handlers lead to requestCode or submit,
 * which pass the input to whichever listener has been set, preferring this package's listeners
 * over the login.* ones. The get-code button's state is driven by one CountDownTimer. resetPcode
 * and updatePcodeState start it, and stopCountDown and release cancel it. setChangePwdMode,
 * setupView and initLoginState switch the form between sign-in and the other flows by changing
 * submitType, the agreement box's visibility and the labels.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.login.SmsCodeRequest;

/**
 * Phone and SMS code form: "get code" with a countdown, the agreement box and submit. Used for
 * phone sign-in, phone checks, change and forgotten password. The number is checked (11 digits
 * starting with 1) before a code is asked for.
 */
public class LoginViewPcode extends LinearLayout implements LoginPageView {

    /**
     * Countdown length in seconds, used by updatePcodeState when its text is not a number.
     */
    public static final int DEFAULT_INTERVAL = 60;
    public static final String GET_CODE_TEXT = "获取验证码";

    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView getCodeView;
    public TextView codeFailView;
    public CheckBox agreementBox;
    public TextView submitView;

    public presenter.LoginPresenter presenter;
    public Object fragment;
    public LoginActionListener loginActionListener;
    public PcodeSendListener pcodeSendListener;
    public login.LoginListener loginListener;
    public login.PcodeListener pcodeListener;

    /** The type a submit goes out as: Phone, or ChangePwd in change-password mode. */
    public LoginType submitType = LoginType.Phone;
    public boolean shown;
    private CountDownTimer countDownTimer;

    public LoginViewPcode(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // 20dp converted to pixels. Half of it pads the get-code button and the submit button, and
        // all of it is the submit button's top margin.
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);

        phoneEdit = new EditText(context);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The 11-character limit matches the 11-digit check in requestCode, so longer numbers
        // cannot be typed at all.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        addView(phoneEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);
        codeEdit = new EditText(context);
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Width 0 with weight 1 lets the code field take all the row space the get-code button
        // does not use.
        codeRow.addView(codeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        getCodeView = new TextView(context);
        getCodeView.setText(GET_CODE_TEXT);
        getCodeView.setTextColor(Color.parseColor("#FFFF5A00"));
        getCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        getCodeView.setPadding(padding / 2, 0, 0, 0);
        getCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(SmsCodeRequest.TYPE_SMS);
            }
        });
        codeRow.addView(getCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(codeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        codeFailView = new TextView(context);
        codeFailView.setText("收不到验证码？");
        codeFailView.setTextColor(Color.parseColor("#FF999999"));
        // Stays hidden until a countdown runs out; onFinish then makes it visible.
        codeFailView.setVisibility(GONE);
        codeFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the code through TYPE_PHONE instead of TYPE_SMS, with the same phone
                // check as the get-code button.
                requestCode(SmsCodeRequest.TYPE_PHONE);
            }
        });
        addView(codeFailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        agreementBox = new CheckBox(context);
        agreementBox.setText("我已阅读并同意《用户协议》和《隐私政策》");
        agreementBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // A click listener, unlike a checked-change listener, fires only on user taps. So
        // setChecked calls from setPresenter, refresh and setAgreementChecked are not reported
        // back to the presenter.
        agreementBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAllowCheckChanged(agreementBox.isChecked());
                }
            }
        });
        addView(agreementBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        submitView = new TextView(context);
        submitView.setText("登录");
        submitView.setGravity(Gravity.CENTER);
        submitView.setTextColor(Color.WHITE);
        submitView.setBackgroundColor(Color.parseColor("#FFFF5A00"));
        submitView.setPadding(0, padding / 2, 0, padding / 2);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LayoutParams submitParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        submitParams.topMargin = padding;
        addView(submitView, submitParams);
    }

    /**
     * The phone must match the whole pattern: "13800000000" passes, while "1380000000" (10 digits)
     * or "23800000000" gets the second toast. The button is disabled before the listener is
     * called. It stays disabled until updatePcodeState or resetPcode enables it or a countdown
     * finishes, even if no listener is set.
     */
    private void requestCode(int type) {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone) || !phone.matches("1\\d{10}")) {
            APP.showToast(TextUtils.isEmpty(phone) ? "请输入手机号" : "请输入正确的手机号");
            return;
        }
        getCodeView.setEnabled(false);
        // When both listeners are set, only pcodeSendListener is called.
        if (pcodeSendListener != null) {
            pcodeSendListener.onSendPcode(phone, type);
        } else if (pcodeListener != null) {
            pcodeListener.onGetCode(phone, type);
        }
    }

    /** Sends phone and code to the listener of this form. */
    public void submit() {
        // Unlike requestCode, submit checks neither the phone nor the agreement box. The trimmed
        // texts are passed as they are, possibly empty, in the order phone then code.
        String phone = getPhone();
        String code = codeEdit.getText().toString().trim();
        // loginActionListener takes precedence; loginListener is used only when it is null.
        if (loginActionListener != null) {
            loginActionListener.onLogin(submitType, phone, code);
        } else if (loginListener != null) {
            loginListener.onLogin(submitType, phone, code);
        }
    }

    public void startLogin() {
        submit();
    }

    public void setPresenter(presenter.LoginPresenter presenter) {
        this.presenter = presenter;
        // With a null presenter the box keeps its current state.
        if (presenter != null) {
            agreementBox.setChecked(presenter.isAgreementChecked());
        }
    }

    public void setFragment(Object fragment) {
        this.fragment = fragment;
    }

    public void setLoginActionListener(LoginActionListener listener) {
        loginActionListener = listener;
    }

    public void setPcodeSendListener(PcodeSendListener listener) {
        pcodeSendListener = listener;
    }

    public void setLoginListener(login.LoginListener listener) {
        loginListener = listener;
    }

    public void setPcodeListener(login.PcodeListener listener) {
        pcodeListener = listener;
    }

    public void setSubmitText(String text) {
        submitView.setText(text);
    }

    public void setSubmitName(String text) {
        setSubmitText(text);
    }

    /** The form without the agreement box (forgotten password, phone checks). */
    public void setupView() {
        // Nothing in this class shows the agreement box again once it is hidden.
        agreementBox.setVisibility(GONE);
    }

    /** Checks the phone before the password is changed. */
    public void setChangePwdMode() {
        // The type is set first so that a later submit goes out as ChangePwd. The form also loses
        // its agreement box and gets the "next step" label.
        submitType = LoginType.ChangePwd;
        setupView();
        setSubmitText("下一步");
    }

    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    public void setPhone(String phone) {
        // null is shown as an empty field, and the cursor is moved to the end of the new text.
        phoneEdit.setText(phone == null ? "" : phone);
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    public void setVerifyPhone(String phone) {
        setPhone(phone);
        // Disabling the field keeps the number fixed while it is being verified.
        setPhoneEditable(false);
    }

    public void setPhoneEditable(boolean editable) {
        phoneEdit.setEnabled(editable);
    }

    public void setSMSCode(String code) {
        codeEdit.setText(code == null ? "" : code);
    }

    public void setCodeFailVisible(int visibility) {
        codeFailView.setVisibility(visibility);
    }

    /** Fresh sign-in form: code cleared, get-code button ready. */
    public void initLoginState() {
        // Resets submitType to Phone, undoing setChangePwdMode. resetPcode(0) cancels any
        // countdown and restores the enabled default label.
        submitType = LoginType.Phone;
        codeEdit.setText("");
        resetPcode(0);
    }

    public void resetPcode(int interval) {
        // A positive interval, for example 30, counts down 30 seconds. Zero or a negative value
        // stops any countdown and enables the button with the default label.
        if (interval > 0) {
            startCountDown(interval);
        } else {
            updatePcodeState(false, true, "");
        }
    }

    /**
     * sending: a code went out and the button counts down from text (seconds); otherwise the
     * button shows text (the default label when empty) and is enabled as given.
     */
    public void updatePcodeState(boolean sending, boolean enable, String text) {
        // Text "45" gives a 45-second countdown; "" or "abc" fails to parse and falls back to 60.
        // When sending is true, enable is ignored, because the countdown always disables the
        // button.
        if (sending) {
            int seconds = DEFAULT_INTERVAL;
            try {
                seconds = Integer.parseInt(text);
            } catch (Exception e) {
                // keep the default
            }
            startCountDown(seconds);
            return;
        }
        // The timer must be cancelled first, or its next onTick would overwrite the text set here.
        stopCountDown();
        getCodeView.setEnabled(enable);
        getCodeView.setText(TextUtils.isEmpty(text) ? GET_CODE_TEXT : text);
    }

    public void setGetCode(boolean sending, boolean enable, String text) {
        updatePcodeState(sending, enable, text);
    }

    private void startCountDown(int seconds) {
        // Cancels any earlier timer, so two countdowns never update the same label.
        stopCountDown();
        getCodeView.setEnabled(false);
        // Multiplying by 1000L makes the product a long, so a large seconds value cannot overflow
        // an int.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. A tick arriving at 59400 ms left shows (59400 + 999)
                // / 1000 = 60, where plain division would already show 59.
                getCodeView.setText((millisUntilFinished + 999) / 1000 + "s后重发");
            }

            @Override
            public void onFinish() {
                // Clearing the field means a later stopCountDown finds nothing to cancel.
                countDownTimer = null;
                getCodeView.setEnabled(true);
                getCodeView.setText("重新获取");
                codeFailView.setVisibility(VISIBLE);
            }
        };
        countDownTimer.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void refresh() {
        // Without a presenter, refresh leaves the box unchanged.
        if (presenter != null) {
            agreementBox.setChecked(presenter.isAgreementChecked());
        }
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        agreementBox.setChecked(checked);
    }

    @Override
    public void setShown(boolean shown) {
        // Only records the flag; onHide also clears it and closes the keyboard.
        this.shown = shown;
    }

    public void onHide() {
        shown = false;
        // Uses this view's window token, so the keyboard is closed only if it is open for this
        // window. The null check covers a missing system service.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void release() {
        // Cancelling the timer stops onTick and onFinish from touching the views after the form is
        // gone. presenter and fragment are not cleared here.
        stopCountDown();
        loginActionListener = null;
        pcodeSendListener = null;
        loginListener = null;
        pcodeListener = null;
    }
}
