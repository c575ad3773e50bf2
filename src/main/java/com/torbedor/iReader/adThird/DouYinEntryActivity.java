/*
 * Receives the result intent of a Douyin authorization request and hands it to the open API, which
 * calls back onResp or onErrorIntent. Either way, the outcome is passed to
 * DouYinAuthCallbackHelper and the activity finishes. It also supplies fixed screen-name and title
 * properties for analytics tracking.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;

import login.verify.DouYinAuthCallbackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音返回Activity
 */
public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler, ScreenAutoTracker {

	public DouYinOpenApi openApi;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openApi = DouYinOpenApiFactory.create(this);
		// If the factory gives no API object, the intent is not handled and no callback fires.
		if (null != openApi) {
			openApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void onErrorIntent(@Nullable Intent intent) {
		// Null is passed in place of a response when the intent could not be handled.
		DouYinAuthCallbackHelper.onAuthResult(null);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Finishing right after forwarding leaves nothing of this activity on screen.
		DouYinAuthCallbackHelper.onAuthResult(baseResp);
		finish();
	}

	@Override
	public String getScreenUrl() {
		return null;
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		// Any failure while building the properties returns null instead of throwing.
		JSONObject properties = null;
		try {
			properties = new JSONObject();
			properties.put("$screen_name", "抖音授权页");
			properties.put("$title", "抖音授权页");
		} catch (Exception e) {
			properties = null;
		}
		return properties;
	}
}
