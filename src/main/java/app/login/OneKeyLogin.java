/*
 * Runs a one-tap phone-number login through the Umeng verify SDK, with buttons for other login
 * methods placed on the same authorization page. init stores the Context, wires the
 * LoginStatistics listeners, builds the verify helper, registers custom views and UI config, and
 * then requests a login token. SDK results go through handleTokenResult into startLogin, which
 * hands the request to LoginStatistics. A successful result returns through the auth or login
 * listener into onLoginResult, which saves the login type, clears per-session state, notifies the
 * LoginCallback and broadcasts completion. The static pre-login flags let the SDK warm up before
 * any instance is initialised.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import auth.AuthListener;
import auth.LoginAnimation;

import login.LoginStatistics;

import thirdlogin.ThirdLoginListener;

import network.NetworkState;

//一键登录
public class OneKeyLogin {
    /**
     * Used as the log tag and as the key passed to ChannelConfig.getAuthSdkInfo, so both the
     * pre-login and the full login use the same SDK credentials.
     */
    public static final String UMENG_KEY = "umeng_verify";

    /**
     * Mirrors the SDK agreement checkbox. Only the 700003 click callback sets it, and reset clears
     * it. startLogin refuses to continue while it is false.
     */
    public boolean agreementChecked;
    /**
     * Set only when a 600000 token result arrives, read by startLogin for the one-tap type, and
     * cleared by reset.
     */
    public String token;
    public Context context;
    public LoginCallback callback;

    /**
     * Because INSTANCE is created during static initialisation, this handler is bound to the
     * looper of the thread that loads the class.
     */
    public Handler handler = new Handler(Looper.myLooper());

    /**
     * Process-wide state used only by preLogin. preLoginCount is never reset, so a process gets at
     * most MAX_PRE_LOGIN_COUNT attempts. A new attempt is allowed only after a failure.
     */
    public static boolean preLoginSuccess = false;
    public static boolean preLoginRunning = false;
    public static int preLoginCount = 0;
    public static final int MAX_PRE_LOGIN_COUNT = 5;


    /**
     * Starts an SDK pre-login unless one has already succeeded or one is in flight. The token
     * listener does nothing because only the pre-login result is used. For example, after five
     * failed attempts preLoginCount is 5, and later calls do nothing for the rest of the process.
     */
    public static void preLogin() {
        if (!preLoginSuccess && !preLoginRunning && preLoginCount < MAX_PRE_LOGIN_COUNT) {
            UMTokenResultListener tokenListener = new UMTokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {

                }

                @Override
                public void onTokenFailed(String s) {

                }
            };
            UMVerifyHelper helper = createVerifyHelper(APP.getAppContext(), tokenListener);
            // Both flags change before the asynchronous call, so a second call that arrives before
            // the callback is ignored.
            preLoginRunning = true;
            preLoginCount++;
            // The timeout is 3000 ms. Either callback clears preLoginRunning. After a failure a
            // later call may retry; after a success later calls skip.
            helper.accelerateLoginPage(3000, new UMPreLoginResultListener() {
                @Override
                public void onTokenFailed(String s, String s1) {
                    preLoginSuccess = false;
                    preLoginRunning = false;
                }

                @Override
                public void onTokenSuccess(String s) {
                    preLoginSuccess = true;
                    preLoginRunning = false;
                }
            });
        }
    }

    /**
     * Set by startLogin before it dispatches. onLoginResult reads it to save and report the
     * method, and reset sets it back to null.
     */
    public LoginType loginType;
    /**
     * Passed to every LoginStatistics login call. Only readLaunchExtras sets it, and reset leaves
     * it unchanged.
     */
    public String fromSource;


    public UMTokenResultListener tokenListener;
    public UMVerifyHelper verifyHelper;

    /**
     * A successful third-party authorization completes the login through onLoginResult. A failure
     * only shows a toast and leaves the authorization page open.
     */
    public AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthStart() {

        }

        @Override
        public void onAuthResult(boolean isSuccess, int responseCode, String str) {
            if (isSuccess) {
                onLoginResult(isSuccess);
            } else {
                APP.showToast(R.string.authorize_failure);
            }
        }

        @Override
        public void onAuthEnd() {

        }
    };
    /**
     * onFinish and onFailure both remove the SDK loading indicator. A failure description is shown
     * only when it is non-empty.
     */
    public LoginStatistics.LoginListener loginListener = new LoginStatistics.LoginListener() {
        @Override
        public void onSuccess(boolean isFirstLogin) {
            onLoginResult(isFirstLogin);
        }

        @Override
        public void onFinish(boolean success) {
            hideLoading();
        }

        @Override
        public void onFailure(int errCode, String desc, String msg) {
            hideLoading();
            if (!TextUtils.isEmpty(desc)) {
                APP.showToast(desc);
            }
        }
    };

    public LoginStatistics.PageListener pageListener = new LoginStatistics.PageListener() {
        @Override
        public void onPageEnter(String s) {

        }

        @Override
        public void onPageExit() {

        }
    };

    /**
     * A new instance is created on each init. startLogin dereferences it, so init must run before
     * any login starts.
     */
    public LoginStatistics statistics;

    public OneKeyLogin() {

    }

    /**
     * getInstance always returns this shared instance, although the public constructor still
     * allows separate ones.
     */
    public static OneKeyLogin INSTANCE = new OneKeyLogin();

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public static OneKeyLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the value that onLoginResult saved. When nothing has been saved, the default 0 is
     * passed to LoginType.valueOf.
     */
    private LoginType getLastLoginType() {
        return LoginType.valueOf(SPHelperTemp.getInstance().getInt("login_type", 0));
    }

    private void initLoginHelper() {
        statistics = new LoginStatistics(context);
        statistics.setAuthListener(authListener);
        statistics.setLoginListener(loginListener);
        statistics.setPageListener(pageListener);
    }

    /**
     * Clears the per-session fields and closes the authorization page. It keeps callback,
     * fromSource, statistics and verifyHelper, so init can run again on the same instance.
     */
    public void reset() {
        this.context = null;
        this.token = null;
        this.loginType = null;
        this.agreementChecked = false;
        if (verifyHelper != null) {
            verifyHelper.quitLoginPage();
        }
    }

    public void hideLoading() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    public void dismissLogin() {
        hideLoading();
        reset();
    }

    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    /**
     * The order matters. statistics must exist before initVerify requests a token, because a token
     * result can reach startLogin, which uses statistics.
     */
    public void init(Context mContext) {
        this.context = mContext;
        initLoginHelper();
        initVerify();
    }


    /**
     * Builds the banner image and puts the prompt text centred below it. The BELOW rule refers to
     * the image by its id, so the image and the text must keep different ids.
     */
    private View createContentView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeParams);

        ImageView ivTxt = new ImageView(context);
        ivTxt.setId(com.kwad.sdk.R.id.image);
        ivTxt.setImageResource(R.drawable.bg_content_top_login);
        ivTxt.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams manualParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivTxt.setLayoutParams(manualParams);
        relativeLayout.addView(ivTxt);

        TextView textView = new TextView(context);
        textView.setText("登录账号解锁更多功能");
        textView.setTextColor(0xFF333333);
        textView.setTextSize(15);
        textView.setId(R.id.content_view);
        RelativeLayout.LayoutParams promptParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        promptParams.addRule(RelativeLayout.BELOW, com.kwad.sdk.R.id.image);
        promptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 38.33 dp gap is converted to pixels before it is used as a margin.
        promptParams.topMargin = Util.dipToPixel2(38.33f);
        textView.setLayoutParams(promptParams);
        relativeLayout.addView(textView);

        return relativeLayout;
    }

    /**
     * A full-size layout whose background drawable is registered as the title bar view.
     */
    private View createTitleBar() {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(relativeParams);
        layout.setBackgroundResource(R.drawable.bg_title_bar_login);
        return layout;
    }

    /**
     * Success and failure both go to handleTokenResult, because each delivers a JSON status and
     * the code inside decides what happens. The UI config is registered before getLoginToken opens
     * the page, and the token request uses a 5000 ms timeout.
     */
    private void initVerify() {
        tokenListener = new UMTokenResultListener() {

            @Override
            public void onTokenSuccess(String s) {
                handleTokenResult(s);
            }

            @Override
            public void onTokenFailed(String s) {
                handleTokenResult(s);
            }
        };

        verifyHelper = createVerifyHelper(context, tokenListener);
        setAuthUiConfig();

        verifyHelper.getLoginToken(context, 5000);
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                LOG.I(UMENG_KEY, "onClick：,code:" + code + ",jsonObjectStr:" + jsonString);
                // For 700002 the only action is a toast when the payload's isChecked is false.
                // 700001 hands off to phone login. 700003 copies isChecked into agreementChecked,
                // the flag that startLogin checks.
                if ("700002".equals(code)) {
                    //勾选协议点击回调
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    if (!jsonObject.getBooleanValue("isChecked")) {
                        APP.showToast(R.string.user_login_disallow_agreement_tips);
                    }
                } else if ("700001".equals(code)) {
                    //切换其他方式（点击其他登录按钮）点击事件回调
                    if (callback != null) {
                        callback.onSwitchToOtherLogin(LoginType.Phone);
                    }
                } else if ("700003".equals(code)) {
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    // fastjson's getBooleanValue yields false for a missing key, so a payload
                    // without isChecked blocks login.
                    agreementChecked = jsonObject.getBooleanValue("isChecked");
                }
            }
        });
    }

    /**
     * Shared by preLogin and initVerify. It gets the SDK instance bound to the given listener,
     * applies the channel's auth info, runs the environment check with argument 2 and turns SDK
     * logging off.
     */
    public static UMVerifyHelper createVerifyHelper(Context mContext, UMTokenResultListener umTokenResultListener) {
        UMVerifyHelper umVerifyHelper = UMVerifyHelper.getInstance(mContext, umTokenResultListener);
        umVerifyHelper.setAuthSDKInfo(ChannelConfig.getAuthSdkInfo(mContext, UMENG_KEY));
        umVerifyHelper.checkEnvAvailable(2);
        umVerifyHelper.setLoggerEnable(false);
        return umVerifyHelper;
    }

    /**
     * Builds the bottom area of the page: an outlined "other phone number" button, a row of
     * third-party login buttons, and a "last login" tip when the previous login used the one-tap
     * type.
     */
    private View createMultiPlatformView() {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(relativeParams);

        TextView tvOtherPhone = new TextView(context);
        tvOtherPhone.setText("其他手机号登录");
        tvOtherPhone.setTextColor(0xFF333333);
        tvOtherPhone.setTextSize(15);
        tvOtherPhone.setGravity(Gravity.CENTER);
        tvOtherPhone.setBackgroundDrawable(Util.getShapeRoundBg(Util.dipToPixel2(1), 0xFF333333, Util.dipToPixel2(22), 0));
        tvOtherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 200 ms of the previous one are dropped, which prevents a double
                // switch.
                if (Util.inQuickClick(200)) {
                    return;
                }
                // Closes the page and clears the session before the callback switches to phone
                // login.
                dismissLogin();
                if (callback != null) {
                    callback.onSwitchToOtherLogin(LoginType.Phone);
                }
            }
        });
        RelativeLayout.LayoutParams loginBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44));
        // These margins are absolute positions within a full-size layout. They must stay in step
        // with the offsets set in setAuthUiConfig, or the button will overlap the SDK's own
        // controls.
        loginBtnParams.topMargin = Util.dipToPixel2(254);
        loginBtnParams.leftMargin = Util.dipToPixel2(20);
        loginBtnParams.rightMargin = Util.dipToPixel2(20);
        layout.addView(tvOtherPhone, loginBtnParams);


        MultiPlatformLogin multiPlatformLogin = new MultiPlatformLogin(context);
        multiPlatformLogin.setThirdLoginClickListener(new ThirdLoginListener() {
            @Override
            public void onThirdLoginClick(LoginType loginType) {
                LOG.I(UMENG_KEY, "登录方式：" + loginType);
                if (Util.inQuickClick(200)) {
                    return;
                }
                // Third-party logins also go through startLogin's agreement check.
                startLogin(loginType);
            }
        });
        RelativeLayout.LayoutParams multiPlatformParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        multiPlatformParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        multiPlatformParams.bottomMargin = Util.dipToPixel2(17);
        multiPlatformLogin.setLayoutParams(multiPlatformParams);

        layout.addView(multiPlatformLogin, multiPlatformParams);

        // The tip is added only when the saved type equals UMVerifyLogin. It is placed 168 dp from
        // the top and 67 dp from the right.
        if (getLastLoginType() == LoginType.UMVerifyLogin) {
            View view = MultiPlatformLogin.createTipView(context, R.drawable.bg_last_login_down);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = Util.dipToPixel2(168);
            params.rightMargin = Util.dipToPixel2(67);
            layout.addView(view, params);
        }

        return layout;
    }

    /**
     * Parses the SDK JSON and branches on its code. Only 600000 continues to login, and 700000
     * reports a cancel. Any other code counts as a failure: with no network it shows a toast and
     * keeps the page open; with a network it closes the page and falls back to phone login.
     */
    private void handleTokenResult(String result) {
        try {
            UMTokenRet ret = UMTokenRet.fromJson(result);
            if ("600024".equals(ret.getCode())) {
                //终端支持认证
                LOG.I(UMENG_KEY, "终端支持认证：" + result);
            } else if ("600001".equals(ret.getCode())) {
                //唤起授权页成功
                LOG.I(UMENG_KEY, "唤起授权页成功：" + result);
            } else if ("600000".equals(ret.getCode())) {
                //获取token成功
                LOG.I(UMENG_KEY, "获取token成功：" + result);
                // The token must be stored before startLogin runs. If the agreement is unchecked,
                // startLogin returns without a toast for this type.
                token = ret.getToken();
                startLogin(LoginType.UMVerifyLogin);
            } else if ("700000".equals(ret.getCode())) {
                //用户取消登录
                LOG.I(UMENG_KEY, "用户取消登录：" + result);
                if (callback != null) {
                    callback.onCancel(LoginType.UMVerifyLogin);
                }
            } else if ("700001".equals(ret.getCode())) {
                //切换其他登录方式
                LOG.I(UMENG_KEY, "用户切换其他登录方式：" + result);
            } else {
                //一键登录失败
                LOG.I(UMENG_KEY, "一键登录失败：" + result);
                if (!NetworkState.isNetworkAvailable()) {
                    APP.showToast(R.string.no_net_tip);
                    hideLoading();
                    // Returning here keeps the page and session open, so the user can retry once
                    // the network is back.
                    return;
                }
                dismissLogin();
                if (callback != null) {
                    callback.onSwitchToOtherLogin(LoginType.Phone);
                }
            }
        } catch (Exception e) {
            // A parse error, or any other exception, takes the phone-login fallback without the
            // network check.
            e.printStackTrace();
            LOG.I(UMENG_KEY, "一键登录失败：" + result);
            dismissLogin();
            if (callback != null) {
                callback.onSwitchToOtherLogin(LoginType.Phone);
            }
        }

    }

    /**
     * Nothing happens until the agreement is checked. Third-party types show a toast in that case;
     * the one-tap type returns silently. loginType is recorded before dispatch so onLoginResult
     * can save it. Any other type only sets loginType.
     */
    private void startLogin(LoginType type) {
        if (!agreementChecked) {
            if (LoginType.UMVerifyLogin != type) {
                APP.showToast(R.string.user_login_disallow_agreement_tips);
            }
            return;
        }
        loginType = type;
        if (LoginType.ThirdPlatformQQ == type) {
            statistics.loginByThird("qq", fromSource);
        } else if (LoginType.ThirdPlatformWeixin == type) {
            statistics.loginByThird("weixin", fromSource);
        } else if (LoginType.TikTok == type) {
            statistics.loginByThird("tiktok", fromSource);
        } else if (LoginType.UMVerifyLogin == type) {
            /**
             * 一键登录
             */
            statistics.loginByUMVerify(type, token, APP.getPackageName(), "", fromSource);
        }
    }

    /**
     * Removes any previously registered XML and view configs first, so a repeated init does not
     * stack duplicate views. It then registers the title bar with root id 1 and the other two
     * views with root id 0.
     */
    private void setAuthUiConfig() {
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();

        verifyHelper.addAuthRegistViewConfig("title_bar", new UMAuthRegisterViewConfig.Builder()
                .setView(createTitleBar())
                .setRootViewId(1)
                .build());

        verifyHelper.addAuthRegistViewConfig("content_view", new UMAuthRegisterViewConfig.Builder()
                .setView(createContentView())
                .setRootViewId(0)
                .build());

        verifyHelper.addAuthRegistViewConfig("multi_platform_login", new UMAuthRegisterViewConfig.Builder()
                .setView(createMultiPlatformView())
                .setRootViewId(0)
                .build());

        // The number field, login button and privacy line sit at vertical offsets 130, 192 and
        // 316. Drawable paths given as plain strings must match real resource names.
        verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setStatusBarHidden(false)
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(context.getResources().getColor(R.color.verify_login_statusbar_bg))
                .setNavReturnImgPath(context.getResources().getResourceName(R.drawable.ic_close_login)) //设置返回按钮的图片
                .setNavText("")
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setNumberColor(0xFF333333)
                .setNumberSize(24)
                .setNumFieldOffsetY(130)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(APP.getResources().getColor(R.color.verify_login_btn_font_color))
                .setLogBtnTextSize(15)
                .setLogBtnHeight(44)
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnOffsetY(192)
                .setLogBtnBackgroundPath("bg_login_btn")
                .setSwitchAccHidden(true)
                //配置授权页webView
                .setWebNavTextColor(0xFF333333) //设置导航栏标题文字颜色
                .setWebNavReturnImgPath("ic_nav_back_black") //设置返回按钮图片
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyTextSize(11)
                .setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyOne("《用户协议》", URL.URL_USE_PROTOCOL)
                .setAppPrivacyTwo("《隐私政策》", URL.URL_PRIVACY_AGREEMENT)
                .setAppPrivacyColor(0xFF999999, 0xFFFF5A00)
                .setUncheckedImgPath("ic_unallow_agreement2")
                .setCheckedImgPath("ic_allow_agreement2")
                .setPrivacyOffsetY(316)
                .setPrivacyMargin(20)
                .setLogBtnToastHidden(true)
                .create());
    }

    /**
     * Stored in callback. Every call site checks it for null, so login works without one.
     */
    public interface LoginCallback {

        void onSwitchToOtherLogin(LoginType type);

        void onSuccess(LoginType type, boolean isFirstLogin);

        void onCancel(LoginType type);
    }

    /**
     * Saves loginType's value before reset sets it to null. The callback runs synchronously, and
     * the broadcast is posted afterwards. For example, if LoginAnimation.getDelay returns 0, the
     * intent is sent on the next handler pass with needFinishAnimation set to true; any other
     * delay sends it with false after that many milliseconds.
     */
    public void onLoginResult(boolean isFirstLogin) {
        if (loginType != null) {
            SPHelperTemp.getInstance().setInt("login_type", loginType.getValue());
        }
        // Captured here because reset clears loginType before the callback runs.
        final LoginType resultType = loginType;
        hideLoading();
        reset();
        if (callback != null) {
            callback.onSuccess(resultType, isFirstLogin);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int delay = LoginAnimation.getDelay(isFirstLogin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", isFirstLogin);
                        intent.putExtra("needFinishAnimation", (delay == 0 ? true : false));
                        //登录完成后发送有序广播
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delay);
            }
        });
    }

    /**
     * fromSource changes only when the outer bundle holds a launcherExtraParam bundle; the string
     * itself is read from the outer bundle. A null bundle leaves fromSource unchanged.
     */
    public void readLaunchExtras(Bundle mBundle) {
        if (mBundle != null) {
            Bundle bundle = mBundle.getBundle("launcherExtraParam");
            if (bundle != null) {
                fromSource = mBundle.getString("loginFromSource");
            }
        }
    }
}
