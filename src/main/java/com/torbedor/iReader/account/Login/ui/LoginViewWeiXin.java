/*
 * Builds a sign-in panel from a layout with a WeChat button, a phone button and a close button,
 * and marks whichever of the two ways was used last. All clicks go through one shared listener.
 * WeChat clicks go to a ThirdLoginListener, and phone and close clicks go to a LoginPresenter.
 * Both handlers are handed in later through setters, so clicks made before they are set reach no
 * handler.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;

import login.LoginTypeHelper;

import loginui.ThirdLoginListener;

import presenter.LoginPresenter;

/**
 * 微信 登录
 */
public class LoginViewWeiXin extends LinearLayout {

	public View					closeButton;

	public View					weixinLoginButton;
	public View					phoneLoginButton;
	/**
	 * These tip views mark the last-used sign-in way; initView shows at most one of them.
	 */
	public View					weixinTipView;
	public View					phoneTipView;

	public ThirdLoginListener	thirdLoginListener;
	public LoginPresenter		presenter;

	public LoginViewWeiXin(Context context) {
		super(context);
		initView(context);
	}

	public LoginViewWeiXin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setPresenter(LoginPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Both constructors call this after super, and by then the clickListener field initializer has
	 * already run, so the buttons receive a non-null listener.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// Inflating with this as the root attaches the layout's children here, so the
			// findViewById calls below search them.
			inflater.inflate(R.layout.account_login_weixin, this);
		}
		closeButton = findViewById(R.id.close_btn);
		weixinLoginButton = findViewById(R.id.login_type_weixin);
		phoneLoginButton = findViewById(R.id.login_type_phone);
		phoneTipView = findViewById(R.id.login_type_tip_phone);
		weixinTipView = findViewById(R.id.login_type_tip_weixin);

		weixinLoginButton.setOnClickListener(clickListener);
		phoneLoginButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		// Hidden tips use INVISIBLE rather than GONE, so they keep their space. Any last type
		// other than WeChat or phone, including null, hides both tips.
		LoginType loginType = LoginTypeHelper.getLastLoginType();
		if (loginType == LoginType.ThirdPlatformWeixin) {
			weixinTipView.setVisibility(VISIBLE);
			phoneTipView.setVisibility(INVISIBLE);
		} else if (loginType == LoginType.Phone) {
			weixinTipView.setVisibility(INVISIBLE);
			phoneTipView.setVisibility(VISIBLE);
		} else {
			weixinTipView.setVisibility(INVISIBLE);
			phoneTipView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * The clicked view is compared by identity with the three stored buttons; a click from any
	 * other view only reaches the tracking call.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (weixinLoginButton == v) {
				if (thirdLoginListener != null) {
					thirdLoginListener.onLoginClick(LoginType.ThirdPlatformWeixin);
				}
			} else if (phoneLoginButton == v) {
				if (presenter != null) {
					presenter.onPhoneLoginClick();
				}
			} else if (closeButton == v) {
				// Close is forwarded only while the presenter reports that its view is attached.
				if (presenter != null && presenter.isViewAttached()) {
					presenter.onCloseClick();
				}
			}
			// This runs after every branch, so each click is reported to the analytics helper
			// whether or not a handler was set.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	public void setThirdLoginClickListener(ThirdLoginListener listener) {
		this.thirdLoginListener = listener;
	}
}
