/*
 * Runs the account screen: sign-in via a two-page pager, phone binding or identity checks, and a
 * password-change page, depending on which init method the presenter calls after the view exists.
 * User actions arrive through the listener fields and are forwarded to LoginPresenter, which then
 * calls back the public show/update methods. Before any login goes out, two gates may interrupt
 * it: the confirmation check (needsConfirm, then confirmLogin or the merge dialog) and the
 * agreement check (ensureAgreed, then the privacy dialog). Each dialog's accept button re-enters
 * the flow through onLoginConfirmed or onLoginTypeSelected. The skipConfirm flag ties these passes
 * together.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginStateStore;
import com.torbedor.iReader.account.Login.ui.ChangePwdListener;
import com.torbedor.iReader.account.Login.ui.LoginActionListener;
import com.torbedor.iReader.account.Login.ui.LoginPageView;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.PcodeSendListener;
import com.torbedor.iReader.account.Login.ui.PlatformSelectListener;
import com.torbedor.iReader.account.Login.ui.ResendListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.tools.DeviceNumberHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.DialogButtonListener;
import com.torbedor.iReader.ui.view.PrivacyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

import privilege.PermissionManager;

/**
 * 登录Fragment, 处理登录，验证，手机号登录等逻辑
 */
public class LoginFragment extends BaseFragment<LoginPresenter> {

    /**
     * Pager positions. In the initView layout, position 0 holds wxView and position 1 holds
     * pcodeView. In the initChangePwdView layout, 0 is pcodeView and 1 is changePwdView.
     */
    public static final int PAGE_LOGIN = 0;
    public static final int PAGE_PHONE = 1;

    /**
     * Set by initView or initChangePwdView, or looked up from the layout by initBindPhoneView. It
     * stays null until one of them runs, so the methods that use it without a null check need one
     * of those to have run first.
     */
    private LoginViewPcode pcodeView;
    private LoginViewDefaultWX wxView;
    //登录的账号密码输入
    private LoginViewPassword passwordView;
    //修改密码登录中的修改密码
    private LoginViewChangePwdByPwd changePwdView;

    /**
     * Found only by initView, so it is null on the bind-phone and change-password layouts.
     * onDestroy checks for null, but showPhoneLogin does not.
     */
    private MultiPlatformLogin multiPlatformView;

    /**
     * Stays null on the bind-phone layout. The pager helpers and onSaveInstanceState check for
     * null for that reason.
     */
    private ZYViewPager contentPager;
    /**
     * Last index passed to setCurrentPage. isPcodePage, isPhonePage, refreshCurrentPage and
     * notifyPageShown read this value, not the pager's current item, so it does not follow
     * onViewStateRestored.
     */
    private int currentIndex;
    //是否当前页面为能滑动返回
    private boolean gestureEnabled = false;
    //已确认登录提醒时跳过再次确认
    private boolean skipConfirm = false;

    // 登录操作回调
    private LoginActionListener loginListener = new LoginActionListener() {

        @Override
        public void onLogin(LoginType type, String pd, String randomId) {
            // When confirmation is needed and not yet given, only the confirmation dialog is shown
            // here. Its accept path sets skipConfirm and starts the login again. Once skipConfirm
            // is true, this branch is never taken again for this fragment, because nothing shown
            // here sets the flag back to false.
            if (!skipConfirm && needsConfirm()) {
                skipConfirm = false;
                confirmLogin(type);
            } else {
                // The type is recorded before the agreement check, so the presenter knows the type
                // even when the privacy dialog stops the flow here.
                mPresenter.markLoginType(type);
                if (!ensureAgreed(type)) return;
                // The last argument is always an empty string on this path.
                mPresenter.loginWithType(type, pd, randomId, "");
            }
        }
    };

    /**
     * Passes the request straight to the presenter, which holds the phone number and type needed
     * to send the code again.
     */
    private ResendListener resendListener = new ResendListener() {

        @Override
        public void onResend() {
            // 重新发送
            mPresenter.resendPcode();
        }
    };

    /**
     * phone and type come from pcodeView, and the presenter performs the send and later reports
     * back through updatePcodeState.
     */
    private PcodeSendListener pcodeListener = new PcodeSendListener() {

        @Override
        public void onSendPcode(String phone, int type) {
            // 发送验证码
            mPresenter.sendPcode(phone, type);
        }
    };

    /**
     * Receives choices from both multiPlatformView and wxView, so both entry points go through the
     * same confirmation and agreement gates in doLoginFlow.
     */
    private PlatformSelectListener platformListener = new PlatformSelectListener() {

        @Override
        public void onPlatformSelected(final LoginType type) {
            // If Util.inQuickClick(200L) returns true the selection is dropped, so a quick second
            // tap does not start a second flow.
            if (Util.inQuickClick(200L)) return;
            mPresenter.markLoginType(type);
            doLoginFlow(type);
        }
    };

    private TextView tipView;

    private TextView newDeviceTipView;

    private TextView lostPhoneView;

    /**
     * Used only on the password-change layout. The new password and the code go to loginWithPcode
     * in that order.
     */
    private ChangePwdListener changePwdListener = new ChangePwdListener() {

        @Override
        public void onChangePwd(String password, String code) {
            mPresenter.loginWithPcode(password, code);
        }
    };
    private View rootView;

    /**
     * Shared by the privacy and merge dialogs. The back key is swallowed and outside touches are
     * ignored, so only the dialog's own buttons can close it.
     */
    private void showDialog(AlertDialog dialog) {
        // Returning true for KEYCODE_BACK consumes both the down and the up event. Any other key
        // falls through to the default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        dialog.setCanceledOnTouchOutside(false);
        // GlobalFieldRely.isShowingGlobalDialog is true from show() until dismissal. Every
        // dismissal path, including button presses, resets it through this listener.
        dialog.setOnDismissListener(dialog12 -> GlobalFieldRely.isShowingGlobalDialog = false);
        dialog.show();
        // The width is applied after show(). At 80 percent of the display width, a 1080 px wide
        // screen gives a dialog 864 px wide.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(p);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Interrupts a login when the agreement box is unchecked. Agreeing ticks the box, updates both
     * pages, and resumes the same login type. Declining only closes the dialog and records the
     * choice.
     */
    private void showPrivacyDialog(final LoginType type) {
        /* 设置显示授权提示 */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        final PrivacyDialogView privacyDialogView = new PrivacyDialogView(APP.getAppContext());
        // The empty first text is passed for the dialog's title slot. The other two label the
        // decline and accept buttons.
        privacyDialogView.setTexts("", "不同意", "同意并登录");
        TextView textView = privacyDialogView.getContentView();
        // The tip resource must contain both terms and their bracketed forms. setPrivacyLinks
        // throws if any of them is missing.
        setPrivacyLinks(APP.getString(R.string.login_privacy_dialog_tips_new), textView);

        builder.setView(privacyDialogView);
        final AlertDialog dialog = builder.create();
        privacyDialogView.setButtonListener(new DialogButtonListener() {

            @Override
            public void onClickLeftBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Each button press sends a click_Window event with the chosen login type's name
                // and the button label.
                if(mPresenter!=null){
                    mPresenter.trackEvent("click_Window", mPresenter.getLoginTypeName(type),"登录页隐私协议弹窗","不同意");
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                //同意逻辑
                if(mPresenter!=null){
                    mPresenter.trackEvent("click_Window", mPresenter.getLoginTypeName(type),"登录页隐私协议弹窗","同意");
                }
                // If the box was already checked, the press only dismisses and tracks. The login
                // is resumed only when this press is what flips the agreement.
                if (!mPresenter.isAgreementChecked()) {
                    mPresenter.setAgreementChecked(true);
                    setEnabledState(mPresenter.isAgreementChecked());
                    //同意后继续登录
                    if (getHandler() != null) {
                        // The resume is posted 200 ms later, after the dialog's dismissal. It is
                        // skipped entirely when getHandler() returns null.
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                onLoginTypeSelected(type);
                            }
                        }, 200L);
                    }

                }
            }

            @Override
            public void onClickClose(View v) {
            }

        });
        showDialog(dialog);
        if(mPresenter!=null){
            mPresenter.trackEvent("popup_Window", mPresenter.getLoginTypeName(type),"登录页隐私协议弹窗",null);
        }
    }

    /**
     * Returns true only when a presenter exists and its agreement flag is set. Otherwise it opens
     * the privacy dialog and returns false, so the caller stops and the dialog restarts the flow
     * later.
     */
    private boolean ensureAgreed(LoginType type) {
        if (mPresenter != null && mPresenter.isAgreementChecked()) return true;
        showPrivacyDialog(type);
        return false;
    }

    /**
     * Runs the same confirmation gate as onLogin, then calls presenter.doLogin. Both phone types
     * skip the agreement check; every other type needs it.
     */
    private void doLoginFlow(final LoginType type) {
        if (!skipConfirm && needsConfirm()) {
            skipConfirm = false;
            confirmLogin(type);
            return;
        }
        // 手机号登录不需要处理是否同意隐私政策
        if (type == LoginType.PlatformPhone || type == LoginType.Phone) {
            mPresenter.doLogin(type);
        } else {
            if (!ensureAgreed(type)) return;
            mPresenter.doLogin(type);
        }
    }

    /**
     * Copies the caller's bundle into a new one, so later changes to the caller's bundle are not
     * seen in getArguments(). A null argument leaves the fragment with no arguments at all.
     */
    public static LoginFragment newInstance(Bundle arg) {
        LoginFragment fragment = new LoginFragment();
        if (arg != null) {
            Bundle args = new Bundle();
            args.putAll(arg);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Turns the privacy and user-agreement terms into tappable links. The bracketed forms of the
     * same terms get the same colour.
     */
    private void setPrivacyLinks(String privacyTip, TextView textView) {
        SpannableStringBuilder style = new SpannableStringBuilder(privacyTip);
        // indexOf finds the first occurrence, which may sit inside the bracketed form. For
        // example, with 《 at index 10, the word starts at 11 and its clickable span covers 11 to
        // 15, while the colour span covers 10 to 16.
        int startPrivacy = privacyTip.indexOf("隐私政策");
        int startUseProtocol = privacyTip.indexOf("用户协议");

        int startPrivacyBracket = privacyTip.indexOf("《隐私政策》");
        int startUseProtocolBracket = privacyTip.indexOf("《用户协议》");

        // Parsed once and shared by both link spans and both colour spans, so links and brackets
        // draw in one colour.
        int privacyColor = Color.parseColor("#FF222222");
        style.setSpan(new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                // Opening is skipped when there is no current activity, but the click is still
                // tracked on every path.
                if (APP.getCurrActivity() != null) {
                    PluginLauncher.open(APP.getCurrActivity(), URL.URL_PRIVACY_AGREEMENT, null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super.updateDrawState because ClickableSpan's version
                // paints with ds.linkColor and turns underline on. The underline is then switched
                // off afterwards.
                ds.linkColor = privacyColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, startPrivacy, startPrivacy + "隐私政策".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The tip text is not edited after this point, so the inclusive and exclusive flags have
        // no visible effect.
        style.setSpan(new ForegroundColorSpan(privacyColor), startPrivacyBracket, startPrivacyBracket + "《隐私政策》".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PluginLauncher.open(APP.getCurrActivity(), URL.URL_USE_PROTOCOL, null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = privacyColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, startUseProtocol, startUseProtocol + "用户协议".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(privacyColor), startUseProtocolBracket, startUseProtocolBracket + "《用户协议》".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so tapping a link leaves no highlight box
        // behind. LinkMovementMethod on the line above is what makes the ClickableSpans respond to
        // taps.
        textView.setHighlightColor(0);
    }

    /**
     * Same scheme as setPrivacyLinks, but for one term. The clickable span and the colour span
     * cover the same range, and this link keeps its underline. The tip string must contain the
     * term, or setSpan gets a start of -1 and throws.
     */
    private void setMergeRuleLink(String privacyTip, TextView textView) {
        SpannableStringBuilder style = new SpannableStringBuilder(privacyTip);
        int startPrivacy = privacyTip.indexOf("合并账号规则");

        int privacyColor = Color.parseColor("#FF222222");
        ClickableSpan mergeRuleSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PluginLauncher.open(APP.getCurrActivity(), APP.getString(R.string.account_merge_rule_url), null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = privacyColor;
                super.updateDrawState(ds);
                //添加下划线
                ds.setUnderlineText(true);
            }
        };
        style.setSpan(mergeRuleSpan, startPrivacy, startPrivacy + "合并账号规则".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(privacyColor), startPrivacy, startPrivacy + "合并账号规则".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    /**
     * Swipe-back is off for the sign-in pages. The bind-phone and identity-check screens switch it
     * on.
     */
    @Override
    protected boolean enableGesture() {
        return gestureEnabled;
    }

    /**
     * Fills the phone field only when a device number is available, pcodeView exists and the field
     * is still empty. A number the user already typed is never overwritten.
     */
    public void fillPhoneFromDevice() {
        String phone = DeviceNumberHelper.getDeviceNumber(getActivity());
        if (!TextUtils.isEmpty(phone) && pcodeView != null && TextUtils.isEmpty(pcodeView.getPhone())) {
            pcodeView.setPhone(phone);
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.login_fragment_title);
    }

    /**
     * The init methods each inflate the same ViewStub, and a ViewStub can be inflated only once.
     * At most one of initBindPhoneView, initView and initChangePwdView can run per created view,
     * so showSafeBindTip and showIdentifyCode also exclude each other.
     */
    public void initBindPhoneView() {
        mToolbar.setTitle(getResources().getString(R.string.account_phone_bind));
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_bindphone);
        stub.inflate();

        // On this layout pcodeView comes from the inflated XML rather than being constructed, and
        // no pager is set up.
        pcodeView = rootView.findViewById(R.id.login_pcode);
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginActionListener(loginListener);
        pcodeView.setPcodeSendListener(pcodeListener);
        pcodeView.setSubmitText(getResources().getString(R.string.btn_ok));
        newDeviceTipView = rootView.findViewById(R.id.login_new_divice_tip);
        tipView = rootView.findViewById(R.id.login_new_divice_verify_tip);
        lostPhoneView = rootView.findViewById(R.id.login_phone_lost);
    }

    /**
     * 初始化手机号或微信登录的view
     */
    public void initView(LauncherForType type) {
        // The toolbar is hidden and then given a title, so the title shows only if something later
        // makes the toolbar visible.
        mToolbar.setVisibility(View.GONE);
        rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        mToolbar.setTitle(R.string.login_title);
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_login);
        stub.inflate();
        stub.requestFocus();
        multiPlatformView = rootView.findViewById(R.id.login_multi_platform);
        // The platform chooser's visibility follows the presenter's launch type. The type
        // parameter below chooses only the starting page.
        if (mPresenter.getLaunchType() == LauncherForType.LoginByPhone) {
            multiPlatformView.setVisibility(View.VISIBLE);
            multiPlatformView.selectLoginType(LoginType.ThirdPlatformWeixin);
            multiPlatformView.setThirdLoginClickListener(platformListener);
        } else {
            multiPlatformView.setVisibility(View.GONE);
        }
        // Both pages are built in code with the application context and share the presenter.
        // pcodeView gets a reference to this fragment as well.
        pcodeView = new LoginViewPcode(APP.getAppContext());
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginActionListener(loginListener);
        pcodeView.setPcodeSendListener(pcodeListener);
        pcodeView.setFragment(this);

        wxView = new LoginViewDefaultWX(APP.getAppContext());
        wxView.setPresenter(mPresenter);
        wxView.setThirdLoginClickListener(platformListener);
        wxView.setWxInfo(mPresenter.getWxAppId(), mPresenter.getWxSecret());
        if (getIsImmersive()) {
            wxView.setTopPadding(PluginRely.getStatusBarHeight());
        } else {
            wxView.setTopPadding(0);
        }
        // List order fixes the page indexes: wxView is 0 (PAGE_LOGIN) and pcodeView is 1
        // (PAGE_PHONE).
        ArrayList<View> pageViews = new ArrayList<>();
        pageViews.add(wxView);
        pageViews.add(pcodeView);

        contentPager = rootView.findViewById(R.id.login_content);
        // Swiping is disabled, so pages change only through setCurrentPage or setCurrentItem.
        contentPager.setCanScroll(false);
        contentPager.setAdapter(new LoginViewPagerAdapter(pageViews));
        // The listener is created with true so that page selection resets the agreement and
        // retitles the toolbar.
        contentPager.setOnPageChangeListener(new PageChangeListener(true));

        // LoginByPhone and the default case both end on page 0. Only the default case first calls
        // pcodeView.initLoginState. LoginByWx leaves the page as it is and starts the
        // ThirdPlatformWeixin flow instead.
        if (type == LauncherForType.LoginByPhone) {
            showFirstPage();
        } else if (type == LauncherForType.LoginByWx) {
            // Posted with a 50 ms delay, so the flow runs after initView has returned and the
            // pager is in place.
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doLoginFlow(LoginType.ThirdPlatformWeixin);
                }
            }, 50);
        } else {
            showPcodeLoginPage();
        }
        LoginStateStore.setLoginState(0);
    }

    /**
     * Requires rootView, so it must come after onCreateView. It inflates the bind layout, so no
     * other init method may have run on this view.
     */
    public void showSafeBindTip() {
        initBindPhoneView();
        newDeviceTipView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.account_safe_bind_tip));
        // Swipe-back is enabled from here on, because enableGesture reads this flag.
        gestureEnabled = true;
        EventMapData map = new EventMapData();
        map.page_type = "account_phone";
        map.page_name = "手机号校验账号";
        map.cli_res_type = "show";
        Util.showEvent(map);
    }

    /**
     * Same preconditions as showSafeBindTip. A null or empty phone is shown as an empty, read-only
     * field.
     */
    public void showIdentifyCode(String phone) {
        initBindPhoneView();
        mToolbar.setTitle(getResources().getString(R.string.account_phone_identify));

        phone = TextUtils.isEmpty(phone) ? "" : phone;
        pcodeView.setPhone(phone);
        // The number cannot be edited, so the code goes to the given phone. A user without that
        // phone takes the lost-phone link, which goes to presenter.onPhoneLost.
        pcodeView.setPhoneEditable(false);
        gestureEnabled = true;
        newDeviceTipView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.account_safe_identify_tip));
        lostPhoneView.setVisibility(View.VISIBLE);
        lostPhoneView.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                mPresenter.onPhoneLost();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        EventMapData map = new EventMapData();
        map.page_type = "account_code";
        map.page_name = "验证码校验账号";
        map.cli_res_type = "show";
        Util.showEvent(map);
    }

    /**
     * Works only after initView, because multiPlatformView is used without a null check. It marks
     * Phone in the chooser and moves to pager index 1.
     */
    public void showPhoneLogin() {
        multiPlatformView.selectLoginType(LoginType.Phone);
        setCurrentPage(PAGE_PHONE);
    }

    public void showFirstPage() {
        setCurrentPage(PAGE_LOGIN);
    }

    /**
     * initLoginState is called on pcodeView, but the page shown is index 0.
     */
    public void showPcodeLoginPage() {
        pcodeView.initLoginState();
        setCurrentPage(PAGE_LOGIN);
    }

    /**
     * currentIndex is recorded even when the pager is null, so the helpers that read it see the
     * requested page either way.
     */
    public void setCurrentPage(int index) {
        this.currentIndex = index;
        if (contentPager != null) {
            contentPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Does nothing without a pager or adapter, or when the page at currentIndex is not a
     * LoginPageView.
     */
    public void refreshCurrentPage() {
        if (contentPager == null || contentPager.getAdapter() == null) return;
        PagerAdapter adapter = contentPager.getAdapter();
        if (adapter instanceof LoginViewPagerAdapter) {
            View view = ((LoginViewPagerAdapter)adapter).getViewAt(getCurrentIndex());
            if (view != null && view instanceof LoginPageView) {
                ((LoginPageView)view).refresh();
            }
        }
    }

    public void resetPcode() {
        pcodeView.resetPcode(0);
    }

    /** The fragment's presenter, as PrivacyDialogRightClickListener reads it. */
    static FragmentPresenter getBindPresenter(LoginFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns the same presenter as getBindPresenter. It is null until onAttach has run.
     */
    static FragmentPresenter getPasswordPresenter(LoginFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns the same presenter as getBindPresenter. It is null until onAttach has run.
     */
    static FragmentPresenter getStatePresenter(LoginFragment fragment) {
        return fragment.mPresenter;
    }

    /** Shows the privacy box state: the login buttons follow it. */
    public void applyThemeState(boolean privacyChecked) {
        setEnabledState(privacyChecked);
    }

    /**
     * Pushes one agreement state to whichever of the two pages exist. The two views take it
     * through differently named setters.
     */
    public void setEnabledState(boolean enabled) {
        if (wxView != null) {
            wxView.setAllowChecked(enabled);
        }
        if (pcodeView != null) {
            pcodeView.setAgreementChecked(enabled);
        }
    }

    /**
     * Requires pcodeView. It sets the number, moves the code state to its sent form with empty
     * text, then starts the login.
     */
    public void startPhoneVerify(String phone) {
        pcodeView.setVerifyPhone(phone);
        pcodeView.updatePcodeState(false, true, "");
        pcodeView.startLogin();
    }

    public void updatePcodeState(boolean sendPcodeText, boolean sendSuccess, String pcodeText) {
        pcodeView.updatePcodeState(sendPcodeText, sendSuccess, pcodeText);
    }

    public void setPasswordPhone(String phone) {
        if (passwordView != null) {
            passwordView.setPhoneNum(phone);
        }
    }

    /**
     * Holds the page views that were built up front; it never creates views. instantiateItem adds
     * the stored view itself, so a page must be destroyed before it can be instantiated again.
     * Otherwise addView throws, because the view still has a parent.
     */
    private class LoginViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;

        public LoginViewPagerAdapter(ArrayList<View> views) {
            pageViews = views;
        }

        /**
         * Returns null when there is no list or the position is past the end. A negative position
         * would still make ArrayList.get throw.
         */
        public View getViewAt(int position) {
            if (pageViews != null && position < pageViews.size()) {
                return pageViews.get(position);
            }
            return null;
        }

        /**
         * Positions past the end are ignored rather than throwing.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = pageViews.get(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The presenter is created here, before onCreateView. Every later use of mPresenter relies on
     * this having run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginPresenter(this));
    }

    /**
     * Shown by confirmLogin for tourists. Accepting continues the login as confirmed; declining
     * only closes the dialog, and nothing is tracked.
     */
    public void showMergeAccountDialog(final LoginType type) {
        /* 设置显示授权提示 */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        final PrivacyDialogView privacyDialogView = new PrivacyDialogView(APP.getAppContext());
        privacyDialogView.setTexts("", "不同意", "同意并登录");
        TextView textView = privacyDialogView.getContentView();
        setMergeRuleLink(APP.getString(R.string.login_merge_account_privilege_rule), textView);

        builder.setView(privacyDialogView);
        final AlertDialog dialog = builder.create();
        privacyDialogView.setButtonListener(new DialogButtonListener() {

            @Override
            public void onClickLeftBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                //同意逻辑
                onLoginConfirmed(type);
            }

            @Override
            public void onClickClose(View v) {
            }

        });
        showDialog(dialog);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in rootView because the init methods look up the stub and child views from it after
        // this returns.
        rootView = inflater.inflate(R.layout.account_main, null);
        return rootView;
    }

    /**
     * The argument is passed to pcodeView.setPhone, so it fills the phone field despite its name.
     * Page 0 is the code page and page 1 is the new-password page, both built with the activity
     * context.
     */
    public void initChangePwdView(String pcode) {
        mToolbar.setTitle("修改密码");
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_changepwd);
        stub.inflate();
        stub.requestFocus();
        pcodeView = new LoginViewPcode(getActivity());
        changePwdView = new LoginViewChangePwdByPwd(getActivity());
        contentPager = rootView.findViewById(R.id.login_content);
        contentPager.setCanScroll(false);
        ArrayList<View> pageViews = new ArrayList<>();
        pageViews.add(pcodeView);
        pageViews.add(changePwdView);
        contentPager.setAdapter(new LoginViewPagerAdapter(pageViews));
        pcodeView.setPhone(pcode);
        pcodeView.setChangePwdMode();
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginActionListener(loginListener);
        pcodeView.setPcodeSendListener(pcodeListener);
        changePwdView.setListener(changePwdListener);
        // The listener is created with false, so switching pages here neither resets the agreement
        // nor changes the title.
        contentPager.setOnPageChangeListener(new PageChangeListener(false));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The presenter decides whether the back press is consumed; its result is returned unchanged.
     */
    @Override
    public boolean onBackPress() {
        return mPresenter.handleBack();
    }

    /**
     * Created with true for the sign-in pager and false for the password-change pager. When false,
     * onPageSelected does nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean enabled;

        public PageChangeListener(boolean enable) {
            enabled = enable;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * On the sign-in pager, each page switch clears the agreement in the presenter and on the
         * new page. The user must agree again after every switch.
         */
        @Override
        public void onPageSelected(int index) {
            if (enabled) {
                // The page is found with getChildAt(index), which is the pager's child order
                // rather than the adapter position. The reset runs only when that child is a
                // LoginPageView and a presenter exists.
                if (contentPager.getChildAt(index) instanceof LoginPageView) {
                    if (mPresenter != null) {
                        mPresenter.setAgreementChecked(false);
                        ((LoginPageView)contentPager.getChildAt(index)).setAgreementChecked(false);
                        ((LoginPageView)contentPager.getChildAt(index)).setShown(true);
                        ((LoginPageView)contentPager.getChildAt(index)).refresh();
                    }
                }
                // Index 0 gets the 登录 title and every other index gets 手机号登录. Returning to page 0
                // also calls onHide on pcodeView.
                mToolbar.setTitle(index == 0 ? "登录" : "手机号登录");
                if (index == 0) {
                    pcodeView.onHide();
                }
            }
        }
    }

    /**
     * Same lookup as refreshCurrentPage, but it only marks the page at currentIndex as shown.
     */
    public void notifyPageShown() {
        if (contentPager == null || contentPager.getAdapter() == null) return;
        PagerAdapter adapter = contentPager.getAdapter();
        if (adapter instanceof LoginViewPagerAdapter) {
            View view = ((LoginViewPagerAdapter)adapter).getViewAt(getCurrentIndex());
            if (view != null && view instanceof LoginPageView) {
                ((LoginPageView)view).setShown(true);
            }
        }
    }

    /**
     * Either view may be null depending on which init method ran, hence the checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (multiPlatformView != null) {
            multiPlatformView.release();
        }
        if (pcodeView != null) {
            pcodeView.release();
            pcodeView.clearFocus();
        }
    }

    /**
     * The request and result codes are ignored. Any non-null result's phone extra goes to
     * passwordView when that view exists.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (passwordView != null) {
                passwordView.setPhoneNum(data.getStringExtra("phone"));
            }
        }
    }

    /**
     * Called by both confirmation dialogs on accept. Setting skipConfirm first lets doLoginFlow
     * and onLogin pass the confirmation gate from now on.
     */
    public void onLoginConfirmed(LoginType type) {
        skipConfirm = true;
        if (type == LoginType.Phone) {
            pcodeView.startLogin();
        } else {
            doLoginFlow(type);
        }
    }

    /**
     * Same routing as onLoginConfirmed, but skipConfirm is left alone. The privacy dialog uses it
     * to resume after agreement.
     */
    public void onLoginTypeSelected(LoginType type) {
        if (type == LoginType.Phone) {
            pcodeView.startLogin();
        } else {
            doLoginFlow(type);
        }
    }

    /**
     * Toolbar navigation goes to the presenter's own back handling, not to onBackPress.
     */
    @Override
    public void onNavigationClick(View v) {
        mPresenter.onNavigationBack();
    }

    /**
     * Both names are assigned before super.onResume(), so any use of them there already sees the
     * login-page values.
     */
    @Override
    public void onResume() {
        mPageType = "登录页面";
        mPage = "登录页面";
        super.onResume();
    }

    /**
     * Saved under the key index only when a pager exists. The bind-phone layout saves nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentPager != null) {
            outState.putInt("index", contentPager.getCurrentItem());
        }
    }

    /**
     * A missing key reads as 0. currentIndex is not updated here, so the helpers that read it can
     * differ from the restored page.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && contentPager != null) {
            contentPager.setCurrentItem(savedInstanceState.getInt("index"), false);
        }
    }

    /**
     * Both checks compare currentIndex with a page constant. On the initView layout, PAGE_LOGIN is
     * the wxView page.
     */
    public boolean isPcodePage() {
        return currentIndex == PAGE_LOGIN;
    }

    public boolean isPhonePage() {
        return currentIndex == PAGE_PHONE;
    }

    /**
     * The debug log line is written only in debuggable builds and does not affect the result.
     */
    public boolean needsConfirm() {
        if (PluginRely.isDebuggable()) {
            LOG.D("login_show_confirm", "是否有特权：" + PermissionManager.getInstance().hasPermission(false) + "--当前是否已经登录：" + PluginRely.isLoginSuccess());
        }
        // Confirmation is needed only when PermissionManager reports a permission for false and
        // the user is not already logged in.
        return PermissionManager.getInstance().hasPermission(false) && ! PluginRely.isLoginSuccess();
    }

    /**
     * Tourists get the merge-account dialog; everyone else gets the activity's shared content
     * dialog. Both accept paths end in onLoginConfirmed. The host activity must be an
     * ActivityBase, or these casts throw ClassCastException.
     */
    public void confirmLogin(final LoginType type) {
        if (PluginRely.isDebuggable()) {
            LOG.D("login_show_confirm", "是否游客：" + MineRely.isTourist());
        }
        if (MineRely.isTourist()) {
            showMergeAccountDialog(type);
        } else {
            ((ActivityBase)getActivity()).setDialogEventListener(new IDefaultFooterListener() {

                @Override
                public void onEvent(int eventCode, Object msg) {
                    // 登录
                    if (eventCode == 11) {
                        // Only event code 11 continues the login. Other codes, such as the cancel
                        // button's, leave the flow stopped.
                        onLoginConfirmed(type);
                    }
                }
            }, null);
            ((ActivityBase)getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(), "登录提醒", "登录后特权有丢失风险，有问题请联系客服", "取消", "登录", true, true, false);
        }
    }
}
