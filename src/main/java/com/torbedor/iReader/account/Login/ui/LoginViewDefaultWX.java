/*
 * Builds a WeChat-only sign-in panel by inflating a layout into this LinearLayout, sizing a top
 * spacer to the status bar, and showing a last-login marker when the previous sign-in was WeChat.
 * The WeChat button reports to the ThirdLoginListener. The close button, the consent checkbox and
 * the agreement and policy links report to the LoginPresenter. Both collaborators arrive through
 * setters after construction, so each handler checks for null and does nothing if a click comes
 * first. Every click is then passed to SensorsDataAutoTrackHelper after its own handling.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import login.LoginTypeHelper;

import listener.TtsCallback;
import listener.ThirdLoginListener;

import presenter.LoginPresenter;

public class LoginViewDefaultWX extends LinearLayout implements TtsCallback {
    public final String TAG = "LoginViewDefaultWX";
    public View statusBarView;
    public View closeButton;
    public View lastLoginView;
    public View weixinLoginButton;
    public View policyView;
    public View agreementView;
    public CheckBox allowCheckBox;
    public View allowTextView;
    public LoginPresenter presenter;
    public ThirdLoginListener thirdLoginClickListener;
    public String wxAppId;
    public String wxSecret;

    public LoginViewDefaultWX(Context context) {
        super(context);
        // Both constructors run the same setup, so every view field is assigned before any setter
        // can be called.
        initView(context);
    }

    public LoginViewDefaultWX(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setAllowChecked(boolean checked) {
        if (allowCheckBox != null) {
            allowCheckBox.setChecked(checked);
        }
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            mInflater.inflate(R.layout.account_default_login_wx, this);
        }

        statusBarView = findViewById(R.id.default_status_bar);
        ViewGroup.LayoutParams statusLP = statusBarView.getLayoutParams();
        if (statusLP != null) {
            // Default spacer height; setTopPadding may later replace it, for example with 0.
            statusLP.height = PluginRely.getStatusBarHeight();
            statusBarView.setLayoutParams(statusLP);
        }

        closeButton = findViewById(R.id.default_login_wx_close_btn);
        closeButton.setOnClickListener(clickListener);

        lastLoginView = findViewById(R.id.default_wx_last_login);
        // The marker is only ever made visible here and is never hidden, so otherwise it keeps the
        // visibility the layout gives it.
        if (LoginType.ThirdPlatformWeixin == LoginTypeHelper.getLastLoginType()) {
            lastLoginView.setVisibility(View.VISIBLE);
        }

        weixinLoginButton = findViewById(R.id.default_weixin_login_button);
        // Shares clickListener with the close button; the listener tells the two apart by
        // reference.
        weixinLoginButton.setOnClickListener(clickListener);

        initAgreementViews();
    }

    private void initAgreementViews() {
        agreementView = findViewById(R.id.useAgreement);
        policyView = findViewById(R.id.privacyPolicy);
        allowCheckBox = (CheckBox) findViewById(R.id.Id_user_allow_check);
        allowTextView = findViewById(R.id.Id_user_allow_tv);
        allowCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Sends the state after the click has toggled it, so a tap on an unchecked box
                // reports true.
                if (allowCheckBox != null && presenter != null) {
                    presenter.onAllowCheckChanged(allowCheckBox.isChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The label's width is known only after its first layout, so the touch area is widened
        // again then; the listener removes itself to run only once.
        allowTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                allowTextView.removeOnLayoutChangeListener(this);

                // Extending the right edge by the label's measured width makes taps on the text
                // toggle the box, e.g. a 120px label adds 120px to the right.
                LoginTypeHelper.expandTouchArea(allowCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), allowTextView.getMeasuredWidth(), Util.dipToPixel2(3));
            }
        });
        // Initial expansion with no extra on the right, used until the label has been measured.
        LoginTypeHelper.expandTouchArea(allowCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));

        agreementView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 点击协议
                if (presenter != null)
                    presenter.onUserAgreementClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        policyView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 点击隐私政策
                if (presenter != null)
                    presenter.onPrivacyPolicyClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (weixinLoginButton == v) {
                if (thirdLoginClickListener != null)
                    thirdLoginClickListener.onThirdLogin(LoginType.ThirdPlatformWeixin);

            } else if (closeButton == v) {
                // Closing is ignored unless the presenter reports its view as attached.
                if (presenter!= null && presenter.isViewAttached()) {
                    presenter.onCloseClick();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /** The WeChat app id (and secret, when the device has one) the sign-in uses. */
    public void setWxInfo(String appId, String secret) {
        this.wxAppId = appId;
        this.wxSecret = secret;
    }

    /** Height of the spacer above the panel: the status bar height when immersive, else 0. */
    public void setTopPadding(int top) {
        // Overrides the height set in initView; if the spacer has no layout params, nothing
        // changes.
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        if (lp != null) {
            lp.height = top;
            statusBarView.setLayoutParams(lp);
        }
    }

    public void setThirdLoginClickListener(ThirdLoginListener listener) {
        this.thirdLoginClickListener = listener;
    }

}
