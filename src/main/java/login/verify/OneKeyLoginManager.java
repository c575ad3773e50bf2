/*
 * Runs the one-tap phone-number login built on the Umeng verify SDK, and lets the user leave it
 * for phone or third-party login from the same page. A caller sets a LoginCallback and calls init,
 * which wires a new OneKeyLoginHelper to this object's listener fields and starts the token flow:
 * a verify helper is created, the SDK page is styled with custom views, and a token is requested.
 * SDK results land in handleToken, which on success passes the token through loginWithType to the
 * login helper. Failures and the switch button send the user to phone login through the callback.
 * Login results return through the listener fields into onLoginResult, which saves the last login
 * type, clears state with reset and broadcasts the finish after a delay.
 */
package login.verify;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.login.LoginDelayHelper;
import app.login.VerifyResultListener;

import login.auth.LoginTypeHelper;
import login.auth.OneKeyLoginHelper;

import login.listener.ThirdLoginListener;

import network.NetworkUtil;

public class OneKeyLoginManager {
    public static final String UMENG_VERIFY_KEY = "umeng_verify";
    /**
     * Caps preloadLoginPage attempts for the whole process; once preloadCount reaches 5, calls do
     * nothing even if every attempt failed.
     */
    public static final int MAX_PRELOAD_RETRY = 5;

    /**
     * Single shared instance returned by getInstance; a flow's state lives on it, so a second init
     * replaces the context, helpers and token listener of the first.
     */
    public static OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public Context context;
    /**
     * Set only from a 600000 result in handleToken and sent by loginWithType for UMVerifyLogin;
     * reset clears it.
     */
    public String token;
    public UMVerifyHelper verifyHelper;
    public UMTokenResultListener tokenListener;
    public OneKeyLoginHelper loginHelper;
    public LoginType loginType;
    public String loginSource;
    /**
     * Bound to the looper of the thread that builds INSTANCE, which is the thread that first loads
     * this class; onLoginResult posts the finish broadcast through it.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public LoginCallback loginCallback;
    /**
     * Mirrors the page's privacy checkbox via the 700003 click event; loginWithType refuses to
     * start while it is false. reset does not clear it, so it carries over into later flows.
     */
    public boolean agreementChecked = false;

    /**
     * preloading rejects overlapping attempts, preloadSucceeded stops further ones, and
     * preloadCount counts every attempt started.
     */
    public static boolean preloadSucceeded;
    public static int preloadCount;
    public static boolean preloading;

    /**
     * Warms up the SDK login page before init, with a 3000 ms timeout. Example: after three failed
     * attempts preloadCount is 3, so two more calls may still try; a call made while an attempt is
     * in flight returns at once.
     */
    public static void preloadLoginPage() {
        if (preloadSucceeded || preloading || preloadCount >= MAX_PRELOAD_RETRY) {
            return;
        }

        // createVerifyHelper needs a token listener, but preload only uses the accelerate
        // callback, so this one ignores results.
        UMTokenResultListener dummyListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {

            }

            @Override
            public void onTokenFailed(String s) {

            }
        };
        UMVerifyHelper helper = createVerifyHelper(APP.getAppContext(), dummyListener);
        // Both are set before the async call, so a second call made before the callback runs is
        // rejected; the count rises even if this attempt later fails.
        preloading = true;
        preloadCount++;
        helper.accelerateLoginPage(3000, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                preloadSucceeded = true;
                preloading = false;
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                // Failure leaves preloadSucceeded false, so later calls may retry until the cap is
                // reached.
                preloadSucceeded = false;
                preloading = false;
            }
        });
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The int argument is applied as the badge's background drawable resource; text size is 9.33
     * dip.
     */
    public static View createLastLoginTip(Context context, int topMargin) {
        // 上次使用
        TextView tip = new TextView(context);
        tip.setText("上次使用");
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
        tip.setBackgroundResource(topMargin);
        return tip;
    }

    /**
     * Must run after context is set, as init does; the helper's verification, login-state and UI
     * events are routed to the listener fields below.
     */
    private void initAuthHelper() {
        loginHelper = new OneKeyLoginHelper(context);
        loginHelper.setVerifyResultListener(verifyResultListener);
        loginHelper.setLoginStateListener(loginEventListener);
        loginHelper.setUiActionListener(pageListener);
    }

    /**
     * Shared by preloadLoginPage and startTokenFlow: gets the SDK helper for the given listener,
     * sets the SDK key that DouYinAuthCallbackHelper returns for "umeng_verify", starts the
     * environment check and turns SDK logging off.
     */
    public static UMVerifyHelper createVerifyHelper(Context context, UMTokenResultListener tokenListener) {
        UMVerifyHelper helper = UMVerifyHelper.getInstance(context, tokenListener);
        helper.setAuthSDKInfo(DouYinAuthCallbackHelper.getSdkKey(context, UMENG_VERIFY_KEY));
        helper.checkEnvAvailable(2);
        helper.setLoggerEnable(false);
        return helper;
    }

    /**
     * Success and failure strings both go to handleToken, which branches on the code inside the
     * JSON. The page is configured before getLoginToken so it opens with the custom views; the
     * token request waits up to 5000 ms.
     */
    private void startTokenFlow() {
        tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String jsonString) {
                handleToken(jsonString);
            }

            @Override
            public void onTokenFailed(String code) {
                handleToken(code);
            }
        };

        verifyHelper = createVerifyHelper(context, tokenListener);
        configAuthUi();
        verifyHelper.getLoginToken(context, 5000);
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                LOG.I(UMENG_VERIFY_KEY, "onClick：,code:" + code + ",jsonObjectStr:" + jsonObj);
                // Code 700002 carries the checkbox state in jsonObj; when it is false the app
                // shows its own agreement toast, since configAuthUi hides the SDK's toast for an
                // unchecked agreement.
                if ("700002".equals(code)) {
                    JSONObject jsonObject = JSON.parseObject(jsonObj);
                    boolean isChecked = jsonObject.getBooleanValue("isChecked");
                    if (!isChecked) {
                        APP.showToast(R.string.user_login_disallow_agreement_tips);
                    }
                } else if ("700001".equals(code)) {
                    // 切换其他登录方式
                    LoginCallback callback = OneKeyLoginManager.this.loginCallback;
                    if (callback != null) {
                        callback.onSwitchLogin(LoginType.Phone, OneKeyLoginManager.this.isAgreementChecked());
                    }

                } else if ("700003".equals(code)) {
                    // Keeps agreementChecked in step with the page's checkbox, which gates
                    // loginWithType and is passed on with every onSwitchLogin.
                    JSONObject jsonObject = JSON.parseObject(jsonObj);
                    boolean isChecked = jsonObject.getBooleanValue("isChecked");
                    OneKeyLoginManager.this.setAgreementChecked(isChecked);
                }
            }
        });
    }

    /**
     * Only 600000 goes on to log in, by storing the token and calling loginWithType; 700000
     * reports a cancel. For any other code, when offline the loading indicator is hidden but the
     * page is not quit; when online the page is quit through hideLoadingAndReset and phone login
     * is requested with the current agreement state. A parse or handling exception falls back the
     * same way as an online failure.
     */
    private void handleToken(String jsonString) {
        try {
            UMTokenRet tokenRet = UMTokenRet.fromJson(jsonString);
            if ("600024".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "终端支持认证：" + jsonString);
            } else if ("600001".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "唤起授权页成功：" + jsonString);
            } else if ("600000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "获取token成功");
                token = tokenRet.getToken();
                loginWithType(LoginType.UMVerifyLogin);
            } else if ("700000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "用户取消登录：" + jsonString);
                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onLoginCancel(LoginType.UMVerifyLogin);
                }
            } else if ("700001".equals(tokenRet.getCode())) {
                // Switching is handled in the click listener's 700001 branch, so this result is
                // only logged and no second onSwitchLogin is made.
                LOG.I(UMENG_VERIFY_KEY, "用户切换其他登录方式：" + jsonString);
            } else {
                LOG.I(UMENG_VERIFY_KEY, "一键登录失败：" + jsonString);
                if (NetworkUtil.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    hideLoading();
                } else {
                    hideLoadingAndReset();
                    LoginCallback callback = loginCallback;
                    if (callback != null) {
                        callback.onSwitchLogin(LoginType.Phone, isAgreementChecked());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I(UMENG_VERIFY_KEY, "一键登录失败：" + jsonString);
            hideLoadingAndReset();
            LoginCallback callback = loginCallback;
            if (callback != null) {
                callback.onSwitchLogin(LoginType.Phone, isAgreementChecked());
            }
        }
    }

    /**
     * Both events from the login helper's UI are ignored.
     */
    public OneKeyLoginHelper.UiActionListener pageListener = new OneKeyLoginHelper.UiActionListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onShowMessage(String s) {

        }
    };

    /**
     * A failure hides loading and toasts msg only when it is non-empty; tip is not used. Results
     * go to onLoginResult, and a stop only hides loading.
     */
    public OneKeyLoginHelper.LoginStateListener loginEventListener = new OneKeyLoginHelper.LoginStateListener() {
        @Override
        public void onLoginFailed(int loginType, String msg, String tip) {
            hideLoading();
            if (!TextUtils.isEmpty(msg)) {
                APP.showToast(msg);
            }
        }

        @Override
        public void onLoginResult(boolean b) {
            OneKeyLoginManager.this.onLoginResult(b);
        }

        @Override
        public void onLoginStop(boolean b) {
            hideLoading();
        }
    };

    /**
     * A positive verification finishes the login through onLoginResult(true); a negative one only
     * shows a toast and leaves the page, state and callback untouched.
     */
    public VerifyResultListener verifyResultListener = new VerifyResultListener() {
        @Override
        public void onVerifyStart() {

        }

        @Override
        public void onVerifyEnd() {

        }

        @Override
        public void onVerifyResult(boolean b, int i, String s) {
            if (b) {
                onLoginResult(b);
            } else {
                APP.showToast(R.string.authorize_failure);
            }
        }
    };


    /**
     * Clears custom views and XML configs left by an earlier flow before adding three new ones:
     * the title bar into root 1, and the content and multi-platform views into root 0. The privacy
     * box starts unchecked, matching agreementChecked's initial false. Images are given by
     * drawable name strings, not resource ids.
     */
    private void configAuthUi() {
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();

        verifyHelper.addAuthRegistViewConfig("title_bar", new UMAuthRegisterViewConfig.Builder()
                .setView(createTitleBarView())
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
        verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder().setStatusBarHidden(false)
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(context.getResources().getColor(R.color.verify_login_statusbar_bg))
                .setNavReturnImgPath("login_close")
                .setNavReturnImgWidth(28)
                .setNavReturnImgHeight(28)
                .setNavText("")
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setNumberColor(0xff333333)
                .setNumberSize(24)
                .setNumFieldOffsetY(130)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(APP.getResources().getColor(R.color.verify_login_btn_font_color))
                .setLogBtnTextSize(15)
                .setLogBtnHeight(44)
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnOffsetY(192)
                .setLogBtnBackgroundPath("bg_login_btn")
                .setSwitchAccHidden(true) //隐藏切换其他登录方式
                .setPrivacyState(false) //设置隐私未勾选
                .setWebNavTextColor(0xff333333)
                .setWebNavReturnImgPath("ic_nav_back_black")
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyTextSize(11)
                .setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyOne("《用户协议》", URL.URL_USE_PROTOCOL)
                .setAppPrivacyTwo("《隐私政策》", URL.URL_PRIVACY_AGREEMENT)
                .setAppPrivacyColor(0xff999999, 0xffff5a00)
                .setUncheckedImgPath("ic_unallow_agreement2")
                .setCheckedImgPath("ic_allow_agreement2")
                .setPrivacyOffsetY(316)
                .setPrivacyMargin(20)
                .setLogBtnToastHidden(true) //隐私未勾选不显示toast
                .create());
    }

    /*
     * 自定义授权页标题部分
     */
    private View createTitleBarView() {
        // Fills its whole root, so only the background drawable shows.
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        parent.setBackgroundResource(R.drawable.bg_title_bar_login);
        return parent;
    }

    /*
     *  自定义授权页内容部分
     */
    private View createContentView() {
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // top background
        ImageView bg = new ImageView(context);
        // The image gets an id so the title's BELOW rule can anchor to it.
        bg.setId(com.kwad.sdk.R.id.image);
        bg.setImageResource(R.drawable.bg_content_top_login);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        bg.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        parent.addView(bg);
        // title view
        TextView title = new TextView(context);
        title.setText("登录账号解锁更多功能");
        title.setTextColor(0xff333333);
        title.setTextSize(15);
        title.setId(R.id.content_view);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, com.kwad.sdk.R.id.image);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 38.33 dp is converted to pixels by Util.dipToPixel2, like every margin in these views.
        titleParams.topMargin = Util.dipToPixel2(38.33f);
        title.setLayoutParams(titleParams);
        parent.addView(title);
        return parent;
    }

    /*
     *  自定义其他登录方式布局
     */
    private View createMultiPlatformView() {
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // other phone login
        TextView otherPhone = new TextView(context);
        otherPhone.setText("其他手机号登录");
        otherPhone.setTextColor(0xff333333);
        otherPhone.setTextSize(15);
        otherPhone.setGravity(Gravity.CENTER);

        otherPhone.setBackgroundDrawable(Util.getShapeRoundBg(Util.dipToPixel2(1), 0xff333333,
                Util.dipToPixel2(22), Color.TRANSPARENT));
        otherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // When Util.inQuickClick(200L) reports a quick repeat, the tap only reaches click
                // tracking. Otherwise the page is quit and state cleared before phone login is
                // requested.
                if (Util.inQuickClick(200L)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                hideLoadingAndReset();
                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onSwitchLogin(LoginType.Phone, isAgreementChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        RelativeLayout.LayoutParams otherPhoneParams = new RelativeLayout.LayoutParams(MATCH_PARENT, Util.dipToPixel2(44));
        otherPhoneParams.topMargin = Util.dipToPixel2(254);
        otherPhoneParams.leftMargin = otherPhoneParams.rightMargin = Util.dipToPixel2(20);

        parent.addView(otherPhone, otherPhoneParams);
        // multi-platforms login
        MultiPlatformLogin login = new MultiPlatformLogin(context);
        // Phone is preselected; a tapped type goes through loginWithType, so nothing starts while
        // the agreement is unchecked.
        login.selectLoginType(LoginType.Phone);
        login.setThirdLoginClickListener(new ThirdLoginListener() {
            @Override
            public void onLoginTypeClick(LoginType type) {
                LOG.I(UMENG_VERIFY_KEY, "登录方式：" + type);
                if (Util.inQuickClick(200L)) {
                    return;
                }
                loginWithType(type);
            }
        });
        RelativeLayout.LayoutParams multiPlatformParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value that turns the rule on.
        multiPlatformParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        multiPlatformParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        multiPlatformParams.bottomMargin = Util.dipToPixel2(40);
        login.setLayoutParams(multiPlatformParams);
        parent.addView(login, multiPlatformParams);

        // The badge shows only when the last completed login, saved by onLoginResult, was one-tap.
        if (LoginTypeHelper.getLastLoginType() == LoginType.UMVerifyLogin) {
            // 上次使用
            View lastLoginTip = createLastLoginTip(context, R.drawable.bg_last_login_down);
            RelativeLayout.LayoutParams lastTipParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lastTipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lastTipParams.topMargin = Util.dipToPixel2(168);
            lastTipParams.rightMargin = Util.dipToPixel2(67);
            parent.addView(lastLoginTip, lastTipParams);
        }
        return parent;
    }

    /**
     * loginType is recorded so onLoginResult can save and report it. QQ, Weixin and TikTok map to
     * platform strings for loginByThirdPlatform; UMVerifyLogin sends the stored token with the
     * app's package name. Any other type, such as Phone, sets loginType but starts nothing.
     */
    private void loginWithType(LoginType type) {
        if (!agreementChecked) {
            // 如果不是本机登录，还是需要给出一个toast提示的
            if (LoginType.UMVerifyLogin != type) {
                APP.showToast(R.string.user_login_disallow_agreement_tips);
            }
            return;
        }

        loginType = type;

        if (LoginType.ThirdPlatformQQ == type) {
            loginHelper.loginByThirdPlatform("qq", loginSource);
        } else if (LoginType.ThirdPlatformWeixin == type) {
            loginHelper.loginByThirdPlatform("weixin", loginSource);
        } else if (LoginType.TikTok == type) {
            loginHelper.loginByThirdPlatform("tiktok", loginSource);
        } else if (LoginType.UMVerifyLogin == type) {
            loginHelper.loginByToken(LoginType.UMVerifyLogin, token, APP.getPackageName(), "", loginSource);
        }
    }

    /**
     * Returns early unless both the bundle and its nested "launcherExtraParam" bundle exist;
     * "loginFromSource" is then read from the outer bundle, and it may be null.
     */
    public void readLoginSource(Bundle bundle) {
        if (bundle == null || bundle.getBundle("launcherExtraParam") == null) {
            return;
        }
        loginSource = bundle.getString("loginFromSource");
    }

    public void setAgreementChecked(boolean agreementChecked) {
        this.agreementChecked = agreementChecked;
    }

    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * In the code shown, onSwitchLogin always gets LoginType.Phone, and onLoginFinish gets the
     * type captured before reset, which is null if loginWithType never ran.
     */
    public interface LoginCallback {

        void onLoginCancel(LoginType loginType);

        void onLoginFinish(LoginType loginType, boolean success);

        void onSwitchLogin(LoginType loginType, boolean isAgreementChecked);

    }

    /**
     * Ends the SDK page and drops per-flow data. agreementChecked, loginSource, the callback and
     * both helpers are kept.
     */
    public void reset() {
        context = null;
        token = null;
        loginType = null;
        if (verifyHelper != null) {
            verifyHelper.quitLoginPage();
        }
    }

    public void hideLoading() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    public void hideLoadingAndReset() {
        hideLoading();
        reset();
    }


    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    public void init(Context context) {
        this.context = context;
        initAuthHelper();
        startTokenFlow();
    }

    /**
     * The order matters: the last type is saved and loginType captured before reset clears it, and
     * the callback runs before the broadcast. The broadcast is posted, then delayed by
     * LoginDelayHelper's value. Example: success with a delay of 0 sends loginSuccess=true and
     * needFinishAnimation=true at once.
     */
    public void onLoginResult(boolean success) {
        if (loginType != null) {
            LoginTypeHelper.saveLastLoginType(loginType.getValue());
        }
        hideLoading();
        LoginType finishedType = loginType;
        reset();
        if (loginCallback != null) {
            loginCallback.onLoginFinish(finishedType, success);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int delay = LoginDelayHelper.getFinishDelay(success);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", success);
                        intent.putExtra("needFinishAnimation", delay == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delay);
            }
        });

    }

}
