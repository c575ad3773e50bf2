/*
 * Results fan out to three optional listeners set by the caller, and every result is posted to a
 * main-looper Handler, so each listener field is read when the posted task runs. For WeChat,
 * loginByThirdPlatform registers a response listener on ShareResultChecker and sends SendAuth. A
 * returned code goes to requestThirdLogin, and parseThirdLogin hands the backend body to a
 * DelayHandler whose callback ends the verify. Token login goes through LoginRequest and reports
 * through the login-state listener instead.
 */
package login.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdAuthor.ShareResultChecker;
import login.verify.WxApiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.login.AppInfoUtils;
import app.login.DelayHandler;
import app.login.LocationUtils;
import app.login.LoginRequest;
import app.login.PreferenceStore;
import app.login.VerifyResultListener;
import gc.HttpCallback;
import gc.HttpRequest;

/**
 * Signs in with a third-party account or a one-key login token. WeChat asks the WeChat client for
 * an auth code (the answer comes back through WXEntryActivity) and trades it at the backend for an
 * iReader account; platforms without an SDK here fail at once. All results arrive on the main
 * thread.
 */
public class OneKeyLoginHelper {

    /**
     * Also sent to the backend as the platform parameter.
     */
    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String WX_SCOPE = "snsapi_userinfo";

    /** Shown while the sign-in page waits and when it goes away. */
    public interface UiActionListener {
        void onDismiss();

        void onShowMessage(String msg);
    }

    /**
     * Failures carry the LoginType value, or -1 when the platform is unknown, and the tip is
     * always null.
     */
    public interface LoginStateListener {
        void onLoginFailed(int loginType, String msg, String tip);

        void onLoginResult(boolean success);

        void onLoginStop(boolean cancelled);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VerifyResultListener verifyResultListener;
    private LoginStateListener loginStateListener;
    private UiActionListener uiActionListener;

    public OneKeyLoginHelper(Context context) {
        this.context = context;
    }

    public void setVerifyResultListener(VerifyResultListener listener) {
        verifyResultListener = listener;
    }

    public void setLoginStateListener(LoginStateListener listener) {
        loginStateListener = listener;
    }

    public void setUiActionListener(UiActionListener listener) {
        uiActionListener = listener;
    }

    /** platform: "weixin", "qq" or "tiktok". */
    public void loginByThirdPlatform(final String platform, final String loginSource) {
        // The type is resolved before the platform check, so "qq" and "tiktok" failures still
        // report their own type; an unknown string gives null and therefore -1.
        final LoginType type = toLoginType(platform);
        if (!PLATFORM_WEIXIN.equals(platform)) {
            failed(type, "暂不支持该登录方式");
            return;
        }
        IWXAPI api = WxApiHelper.registerWxApi(context);
        // Without the WeChat client, the login fails and the message reaches onShowMessage.
        if (!api.isWXAppInstalled()) {
            failed(type, "未安装微信");
            return;
        }
        // The listener is set before sendReq, so the reply delivered through WXEntryActivity finds
        // it.
        ShareResultChecker.setAuthRespListener(new ShareResultChecker.AuthRespListener() {
            @Override
            public void onAuthResp(SendAuth.Resp resp) {
                // An OK reply with a non-empty code goes to the backend trade; a user cancel
                // becomes stopped(true), giving onLoginStop then onDismiss; anything else fails
                // verify with WeChat's errCode and errStr.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(resp.code)) {
                    requestThirdLogin(platform, resp.code, loginSource);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    stopped(true);
                } else {
                    verifyResult(false, resp.errCode, resp.errStr);
                }
            }
        });
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WX_SCOPE;
        // The current time in milliseconds is used as the state value, which WeChat returns with
        // its reply.
        req.state = String.valueOf(System.currentTimeMillis());
        // onVerifyStart is called directly, not posted, so it runs on the caller's thread before
        // the request goes out.
        if (verifyResultListener != null) {
            verifyResultListener.onVerifyStart();
        }
        // If the request cannot be sent, the response listener is cleared and verify fails with
        // code -1 and no message.
        if (!api.sendReq(req)) {
            ShareResultChecker.setAuthRespListener(null);
            verifyResult(false, -1, null);
        }
    }

    /** Signs in with a token from the one-key (carrier) login. */
    public void loginByToken(final LoginType type, String token, String packageName, String extra, String loginSource) {
        // An empty token fails with a null message, so failed shows nothing on the page.
        if (TextUtils.isEmpty(token)) {
            failed(type, null);
            return;
        }
        LoginRequest request = new LoginRequest();
        request.setLoginSource(loginSource);
        request.setListener(new LocationUtils() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final boolean success, String json, int code, final String msg, String userId, boolean loginToken, boolean extraInfo) {
                // Only success and msg are used; success calls onLoginResult(true), and failure
                // goes through failed with the request's message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            if (loginStateListener != null) {
                                loginStateListener.onLoginResult(true);
                            }
                        } else {
                            failed(type, msg);
                        }
                    }
                });
            }
        });
        // An empty package name is sent as "-".
        request.login(type, token, TextUtils.isEmpty(packageName) ? "-" : packageName, extra);
    }

    /** Trades the platform's auth code for an iReader account. */
    private void requestThirdLogin(String platform, String authCode, String loginSource) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", platform);
        params.put("code", authCode);
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("device", DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
        params.put("imei", DeviceInfor.getIMEI());
        if (!TextUtils.isEmpty(loginSource)) {
            params.put("loginSource", loginSource);
        }
        PreferenceStore.addCommonParams(params);
        new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                // A string reply is parsed, an error fails verify with -1, and any other event
                // type is ignored.
                if (eventType == EVENT_STRING) {
                    parseThirdLogin((String) data);
                } else if (eventType == EVENT_ERROR) {
                    verifyResult(false, -1, null);
                }
            }
        }).send(URL.appendURLParamNoSign(URL.URL_ACCOUNT_THIRD_LOGIN), params);
    }

    private void parseThirdLogin(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing code makes getInt throw, which ends in the catch below as a -1 failure; a
            // nonzero code or a missing body fails with the backend's own code and msg.
            final int code = obj.getInt("code");
            final String msg = obj.optString("msg");
            JSONObject body = obj.optJSONObject("body");
            if (code != 0 || body == null) {
                verifyResult(false, code, msg);
                return;
            }
            // The handler's outcome ends the flow: a result reports its success with the backend
            // code and msg, a timeout fails with the same pair, and a cancel stops the login.
            DelayHandler handler = new DelayHandler();
            handler.setCallback(new AppInfoUtils() {
                @Override
                public void onResult(boolean success, int type, String url) {
                    verifyResult(success, code, msg);
                }

                @Override
                public void onTimeout() {
                    verifyResult(false, code, msg);
                }

                @Override
                public void onCancel() {
                    stopped(true);
                }
            });
            handler.parseBody(body);
        } catch (Exception e) {
            verifyResult(false, -1, null);
        }
    }

    /**
     * onVerifyEnd always comes just before onVerifyResult, and this path never reaches
     * loginStateListener; once sent, the WeChat route ends only here or in stopped.
     */
    private void verifyResult(final boolean success, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (verifyResultListener != null) {
                    verifyResultListener.onVerifyEnd();
                    verifyResultListener.onVerifyResult(success, code, msg);
                }
            }
        });
    }

    /**
     * The page message is shown only when msg is non-empty.
     */
    private void failed(final LoginType type, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginStateListener != null) {
                    loginStateListener.onLoginFailed(type == null ? -1 : type.getValue(), msg, null);
                }
                if (uiActionListener != null && !TextUtils.isEmpty(msg)) {
                    uiActionListener.onShowMessage(msg);
                }
            }
        });
    }

    /**
     * onLoginStop always runs before onDismiss.
     */
    private void stopped(final boolean cancelled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginStateListener != null) {
                    loginStateListener.onLoginStop(cancelled);
                }
                if (uiActionListener != null) {
                    uiActionListener.onDismiss();
                }
            }
        });
    }

    /**
     * Strings other than these three map to null.
     */
    private static LoginType toLoginType(String platform) {
        if (PLATFORM_WEIXIN.equals(platform)) {
            return LoginType.ThirdPlatformWeixin;
        } else if ("qq".equals(platform)) {
            return LoginType.ThirdPlatformQQ;
        } else if ("tiktok".equals(platform)) {
            return LoginType.TikTok;
        }
        return null;
    }
}
