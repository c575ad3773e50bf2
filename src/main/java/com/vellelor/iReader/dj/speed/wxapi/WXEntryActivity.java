/*
 * Receives callbacks from the WeChat SDK: onCreate and onNewIntent pass the current intent to the
 * registered API, which dispatches back to onReq or onResp on this activity. A show-message
 * request carries a file path and a name; the file is renamed to a path built from FILE.getPath
 * and that name, then opened in WelcomeActivity as the intent data, and WelcomeActivity opens
 * without data when that fails. Responses not claimed by ShareResultChecker update the Share
 * singleton and show a toast. The handled requests and every response end by finishing the
 * activity.
 */
package com.vellelor.iReader.dj.speed.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.dj.speed.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdAuthor.ShareResultChecker;
import login.verify.WxApiHelper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Accepts a name only when it has no directory part: "book.txt" passes, "../book.txt" fails
     * because getName returns "book.txt", and "." or ".." are rejected explicitly. Callers must
     * ensure name is non-null.
     */
    private static boolean isPlainFileName(String name) {
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    private void launchWelcome() {
        Intent intent = new Intent(WXEntryActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        try {
            // A mediaObject of any other type throws ClassCastException here, which the catch
            // below absorbs.
            WXAppExtendObject appdata = (WXAppExtendObject) req.message.mediaObject;
            String fileName = appdata.extInfo;
            boolean isError;
            // Both path and name must be present and the name must be plain; otherwise
            // WelcomeActivity opens with no data.
            if (!TextUtils.isEmpty(appdata.filePath) && !TextUtils.isEmpty(fileName) && isPlainFileName(fileName)) {
                File temp = new File(appdata.filePath);
                isError = true;
                if (temp.exists()) {
                    // The target path is FILE.getPath of the received path followed by the name.
                    String newPath = FILE.getPath(appdata.filePath) + fileName;
                    // Skipping the rename when the paths are equal avoids renaming a file onto
                    // itself.
                    if (!appdata.filePath.equals(newPath)) {
                        temp.renameTo(new File(newPath));
                    }

                    // Success is judged by re-checking the target path, not by the return value of
                    // renameTo.
                    temp = new File(newPath);
                    if (temp.exists()) {
                        isError = false;
                        Intent intent = new Intent(WXEntryActivity.this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(temp));
                        startActivity(intent);
                    }

                    // Reached when the file existed but nothing is found at the target path
                    // afterwards.
                    if (isError) {
                        startActivity(new Intent(WXEntryActivity.this, WelcomeActivity.class));
                    }
                } else {
                    // The received file is gone, so a file already present at the target path is
                    // opened instead.
                    String newPath = FILE.getPath(appdata.filePath) + fileName;
                    File newFile = new File(newPath);
                    if (newFile.exists()) {
                        isError = false;
                        Intent intent = new Intent(WXEntryActivity.this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(newFile));
                        startActivity(intent);
                    }

                    if (isError) {
                        startActivity(new Intent(WXEntryActivity.this, WelcomeActivity.class));
                    }
                }
            } else {
                startActivity(new Intent(WXEntryActivity.this, WelcomeActivity.class));
            }
        } catch (Exception e) {
            // Failures are only logged; the finally block still closes the activity.
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so the activity never lingers after
            // handling the message.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // The SDK reads the intent and calls onReq or onResp on this activity.
        WxApiHelper.registerWxApi(getApplicationContext()).handleIntent(getIntent(), this);
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onCreate", false);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first launched the
        // activity.
        setIntent(intent);
        WxApiHelper.registerWxApi(getApplicationContext()).handleIntent(getIntent(), this);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case 3:
                launchWelcome();
                break;
            // Type 4 is handled as a show-message request; its cast assumes the SDK delivered that
            // request class.
            case 4:
                handleShowMessage((ShowMessageFromWX.Req) req);
        }

    }

    public void onResp(BaseResp baseResp) {

        // When the checker consumes the response, no status update or toast happens, but the
        // activity still finishes.
        boolean consumed = ShareResultChecker.consumeResp(baseResp);
        if (!consumed) {
            String result = "";
            switch (baseResp.errCode) {
                // ERR_AUTH_DENIED and any unlisted code produce the same failure text; only ERR_OK
                // notifies Share of success.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = APP.getString(R.string.share_fail);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = APP.getString(R.string.user_cancel);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = APP.getString(R.string.share_success);
                    Share.getInstance().onShareWxSuccess();
                    break;
                default:
                    result = APP.getString(R.string.share_fail);
                    break;
            }

            // The raw error code is recorded before recycle is called on the singleton.
            Share.getInstance().setSharedStatus(baseResp.errCode);
            Share.getInstance().recycle();
            APP.showToast(result);
        }
        finish();
    }

    public void onRestart() {
        // These lifecycle methods bracket the super call with trace calls, true before and false
        // after.
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onRestart", false);
    }

    public void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onResume", false);
    }

    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onStart", false);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.dj.speed.wxapi.WXEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
