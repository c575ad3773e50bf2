/*
 * Receives WeChat pay results: onCreate and onNewIntent hand the current intent to the registered
 * API, which calls onResp on this activity. For pay-type responses the outcome is broadcast, with
 * success as one action without extras and failure as another carrying a result JSON from
 * OnlineHelper. The activity finishes after any response, and incoming requests are ignored.
 */
package com.vellelor.iReader.dj.speed.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import login.verify.WxApiHelper;

public class WXPayEntryActivity extends ActivityOnlineBase implements IWXAPIEventHandler {

	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		WxApiHelper.registerWxApi(getApplicationContext()).handleIntent(getIntent(), this);
		ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onCreate", false);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent on the next line returns the new one.
		setIntent(intent);
		WxApiHelper.registerWxApi(getApplicationContext()).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types produce no broadcast but still finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			 if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				//微信注册支付失败
				Intent intult = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
				// Every failure other than a user cancel reports -8000; a cancel reports -9000.
				int code = -8000;
				if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
					//用户取消
					code = -9000;
				}
				// Only the failure broadcast carries the result JSON extra.
				intult.putExtra("KEY_PAY_RESULT_JSON", OnlineHelper.getPayResultJson(code));
				sendBroadcast(intult);
			} else {
				//微信注册支付成功
				Intent intult = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
				sendBroadcast(intult);
			}
		} 
		// Runs for every response so this activity closes once the result has been handled.
		finish();
	}

	@Override
	public void onRestart() {
		 // These lifecycle overrides surround the super call with trace calls, true before and
		 // false after.
		 ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onRestart", true);
		super.onRestart();
		 ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onRestart", false);
	}

	@Override
	public void onResume() {
		 ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onResume", true);
		super.onResume();
		 ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onResume", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXPayEntryActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
