/*
 * Hosts a horizontal RecyclerView, built in code, that lists third-party sign-in platforms for the
 * WeChat login type. When a user picks a platform, the choice is forwarded to a ThirdLoginListener
 * set by the caller. Callers can also preselect a platform through the adapter, get a "last used"
 * badge view from a static factory, and drop the held Context through release.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.account.LoginType;

import login.LoginPlatformRegistry;

import loginui.LoginPlatformAdapter;
import loginui.SpaceItemDecoration;
import loginui.ThirdLoginListener;

public class MultiPlatformLogin extends RelativeLayout {
	public Context					context;
	public RecyclerView				recyclerView;
	public LoginPlatformAdapter		adapter;
	public ThirdLoginListener		thirdLoginListener;
	/**
	 * Field initializers run after super and before the constructor body, so this is already set
	 * when initRecyclerView reads it.
	 */
	public LoginType				loginType	= LoginType.ThirdPlatformWeixin;

	public MultiPlatformLogin(Context context) {
		this(context, null);
	}

	public MultiPlatformLogin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All constructors end here; the shorter ones pass null attrs and style 0.
	 */
	public MultiPlatformLogin(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initRecyclerView();
	}

	private void initRecyclerView() {
		// The list view is created in code and added as the only child; no layout file is
		// inflated.
		recyclerView = new RecyclerView(context);

		adapter = new LoginPlatformAdapter(context, loginType);
		adapter.setPlatformSelectListener(platformSelectListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// The spacing decoration is sized by how many platforms the registry lists for loginType,
		// the same type the adapter was built with.
		recyclerView.addItemDecoration(new SpaceItemDecoration(LoginPlatformRegistry.getLoginTypes(loginType).size()));
		recyclerView.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		recyclerView.setLayoutParams(params);
		addView(recyclerView);
	}

	/**
	 * Selections are dropped while no ThirdLoginListener is set.
	 */
	public LoginPlatformAdapter.PlatformSelectListener platformSelectListener = new LoginPlatformAdapter.PlatformSelectListener() {
		@Override
		public void onPlatformSelect(LoginType type) {
			if (thirdLoginListener != null) {
				thirdLoginListener.onLoginClick(type);

			}

		}
	};

	/** The "last used" badge for a sign-in way; backgroundRes is its background. */
	public static android.view.View createTipView(Context context, int backgroundRes) {
		// Delegates entirely to OneKeyLoginManager, passing the caller's context and background
		// resource through.
		return login.verify.OneKeyLoginManager.createLastLoginTip(context, backgroundRes);
	}

	public void setThirdLoginClickListener(ThirdLoginListener listener) {
		this.thirdLoginListener = listener;
	}

	public void selectLoginType(LoginType loginType) {
		if (adapter != null) {
			adapter.selectLoginType(loginType);
		}
	}

	/**
	 * Clears only this view's own context field; the adapter and RecyclerView built from it are
	 * left as they are.
	 */
	public void release() {
		context = null;
	}
}
