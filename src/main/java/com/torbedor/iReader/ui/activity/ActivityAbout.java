/*
 * Shows the About screen: the installed version string, a column of slide-text entries that open
 * web pages, a network diagnosis screen or DG fragments, a customer-service phone entry that opens
 * the dialer, and a logout button. onCreate binds every view and listener and sets the default
 * visibility. onResume then re-evaluates the plugin-info entry from the one-shot
 * AppEnvironment.dgViewVisible flag, and the logout button from Account.hasKenParam. One listener
 * instance serves all slide entries and picks its action by comparing the clicked view with each
 * stored field, so those fields must be assigned before any click arrives. Logout first shows a
 * confirmation dialog, and the dialog's listener runs the teardown.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginStateStore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppEnvironment;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 关于页面
 */
public class ActivityAbout extends ActivityBase {

    /**
     * Hidden right after a confirmed logout, and shown or hidden again on every onResume according
     * to Account.hasKenParam.
     */
    private TextView logoutButton;
    /**
     * The only customer-service view that gets a click listener; phoneClickListener compares the
     * tapped view with it to decide whether to dial.
     */
    private TextView kefuPhoneView;
    private TextView kefuWechatView;
    private TextView kefuQqView;

    private Line_SlideText legalProvisionItem;    // 用户协议
    private Line_SlideText networkDiagnoseItem;    // 网络诊断
    private Line_SlideText privacyPolicyItem;        // 隐私政策
    private Line_SlideText licenseInfoItem;        // 证照信息
    private Line_SlideText businessCooperationItem;   // 商务合作
    /**
     * Forced GONE in onCreate; nothing in this class makes it visible again.
     */
    private Line_SlideText dgConfigItem;          // DG环境配置页面
    /**
     * Hidden in onCreate, then shown in onResume only when AppEnvironment.dgViewVisible is set.
     */
    private Line_SlideText dgViewItem;            // 插件信息页面

    /**
     * Shared by all seven slide entries. The branch is chosen by identity comparison of the
     * clicked view with the item fields, so a view that matches no field does nothing.
     */
    private ListenerSlideText slideClickListener = new ListenerSlideText() {
        @Override
        public void onSlideClick(View v) {
            // When PluginRely.inQuickClick() returns true, the click is ignored before any branch
            // runs.
            if (PluginRely.inQuickClick()) {
                return;
            }
            if (legalProvisionItem == v) {
                EntranceRouter.openUrl(URL.URL_USE_PROTOCOL);
            } else if (v == networkDiagnoseItem) {
                // Reports event mu0801 with set=4 before the diagnosis screen is started, so the
                // event is sent first.
                ArrayMap<String, String> argMap = new ArrayMap<>();
                argMap.put("set", "4");
                BEvent.event("mu0801", argMap);
                Intent intent = new Intent(ActivityAbout.this, NetworkDiagnoseActivity.class);
                startActivity(intent);
                // Applies the push-left pair to this launch, mirroring the push-right pair that
                // finish() uses when this screen closes.
                Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
            } else if (v == privacyPolicyItem) {
                EntranceRouter.openUrl(URL.URL_PRIVACY_AGREEMENT_SUMMARY);
            } else if (v == dgConfigItem) {
                // Both DG pages open as fragments on this activity's cover fragment manager rather
                // than as new activities.
                DgConfigFragment configFragment = new DgConfigFragment();
                getCoverFragmentManager().startFragment(configFragment);
            } else if (v == dgViewItem) {
                DgViewFragment dgViewFragment = new DgViewFragment();
                getCoverFragmentManager().startFragment(dgViewFragment);
            } else if (v == businessCooperationItem) {
                EntranceRouter.openUrl(URL.URL_BUSINESS_COOPERATION);
            } else if (v == licenseInfoItem) {
                // The license page is started through PluginRely, from the activity it reports as
                // current, with a name title and newActivity=true in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("name", "证照信息");
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), URL.URL_LICENSE_INFORMATION, bundle);
            }
        }
    };
    /**
     * Acts only on taps of the phone entry; any other view passed in is still tracked but starts
     * nothing.
     */
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == kefuPhoneView) {
                // Starting ACTION_DIAL can throw, for example ActivityNotFoundException when no
                // dialer exists; any exception becomes the telphone_null toast instead of a crash.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // The dialed number comes from the about_telphone string resource, prefixed
                    // with the tel: scheme.
                    intent.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                    startActivity(intent);
                    Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    APP.showToast(R.string.telphone_null);
                }
            }
            // Sits outside the try block, so the tap is tracked even when dialing fails.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 设置页事件上报
     *
     * @param type
     */
    private void reportSettingEvent(String type) {
        // Tags the click with page type setting and the given type as cli_res_type; logout passes
        // logoff.
        EventMapData map = new EventMapData();
        map.page_type = "setting";
        map.cli_res_type = type;
        Util.clickEvent(map);
    }

    /**
     * Builds the version line as the about_version label, a full-width colon, the version name,
     * then in parentheses VERSION_DETAIL, followed by a comma and the ROM id when that id is
     * non-empty. Example: versionName 1.2, VERSION_DETAIL d and ROM id r give label：1.2 (d,r);
     * with no ROM id the result is label：1.2 (d).
     */
    private void showVersionInfo() {
        TextView aboutVersion = findViewById(R.id.aboutVersion);
        PackageManager pm = getPackageManager();
        // Fallback kept only when the package lookup throws NameNotFoundException; otherwise the
        // installed versionName replaces it.
        String verName = Device.APP_UPDATE_VERSION;
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.about_version));
        builder.append("：");
        builder.append(verName);
        builder.append(" (");
        if (!StringUtil.isEmpty(DeviceInfor.getRomId())) {
            builder.append(Device.VERSION_DETAIL + "," + DeviceInfor.getRomId());
        } else {
            builder.append(Device.VERSION_DETAIL);
        }
        builder.append(")");
        aboutVersion.setText(builder.toString());
    }

    /**
     * 根据登录状态更新条目可见性
     */
    public void updateLoginItemsVisibility() {
        // Reads the login state once per call. It is called from onCreate here, so the two entries
        // do not follow login changes made while the screen is open unless this method is called
        // again.
        if (LoginStateStore.isLoggedIn()) {
            // 已登录：隐藏用户协议和隐私政策
            legalProvisionItem.setVisibility(View.GONE);
            privacyPolicyItem.setVisibility(View.GONE);
        } else {
            // 未登录：显示用户协议和隐私政策
            legalProvisionItem.setVisibility(View.VISIBLE);
            privacyPolicyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Logs exit_login as soon as the dialog is requested, before the user answers;
        // reportSettingEvent at the end also fires regardless of the answer.
        BEvent.event("exit_login");
        // The listener is registered before the dialog is shown, so the user's choice is delivered
        // to it.
        setDialogEventListener(new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventType, Object data) {
                // Only event type 11 runs the logout steps; any other event type leaves the
                // account and the UI unchanged.
                if ((eventType == 11)) {
                    // Downloads are stopped before Account.logout clears the account. The button
                    // is then hidden, and the bookshelf sync manager is told the shelf is exiting.
                    BatchDownloaderManager.instance().stopAllDownloads();
                    Account.getInstance().logout();

                    logoutButton.setVisibility(View.GONE);
                    BookshelfSyncManager.getInstance().onShelfExit();


                }
            }
        }, null);

        // Shows the logout_account_tip message with cancel and confirm labels; the three trailing
        // booleans are passed through as given.
        getAlertDialogController().showBaseContentTxtAndBtnDialog(
                this,
                APP.getString(R.string.logout_account_tip),
                "取消",
                "确定",
                true,
                true,
                false);
        reportSettingEvent("logoff");
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.about_back_title);
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish() so that it replaces the default closing
        // animation for this activity.
        super.finish();
        Util.overridePendingTransition(
                this, com.torbedor.app.net.R.anim.push_right_in, com.torbedor.app.net.R.anim.push_right_out);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace calls with true on entry and false on exit bracket the lifecycle body.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Needs only the content view, so it can run before the item fields are looked up.
        showVersionInfo();
        // Every item field must be assigned here before its listener is attached, because
        // slideClickListener resolves clicks by comparing against these fields.
        legalProvisionItem = findViewById(R.id.about_legal_provision);
        networkDiagnoseItem = findViewById(R.id.about_network_diagnose);
        privacyPolicyItem = findViewById(R.id.about_privacy_policy);
        licenseInfoItem = findViewById(R.id.about_License_Information);
        businessCooperationItem = findViewById(R.id.about_Business_Cooperation);
        dgConfigItem = findViewById(R.id.about_dg_config);
        dgViewItem = findViewById(R.id.about_dg_view);
        kefuPhoneView = findViewById(R.id.kefu_phone);
        kefuWechatView = findViewById(R.id.kefu_wechat);
        kefuQqView = findViewById(R.id.kefu_qq);

        // 设置条目点击监听器
        legalProvisionItem.setListenerSlideText(slideClickListener);
        networkDiagnoseItem.setListenerSlideText(slideClickListener);
        privacyPolicyItem.setListenerSlideText(slideClickListener);
        dgConfigItem.setListenerSlideText(slideClickListener);
        licenseInfoItem.setListenerSlideText(slideClickListener);
        businessCooperationItem.setListenerSlideText(slideClickListener);
        dgViewItem.setListenerSlideText(slideClickListener);
// 设置客服电话点击监听
        kefuPhoneView.setOnClickListener(phoneClickListener);
        // 设置条目标题
        legalProvisionItem.setTexts(
                APP.getString(R.string.about_legal_provision),
                "");
        networkDiagnoseItem.setTexts(
                APP.getString(R.string.diagnose_network_button),
                "");
        privacyPolicyItem.setTexts(
                APP.getString(R.string.privacy_policy),
                "");
        // The license and business entries use literal titles, while the others read string
        // resources.
        licenseInfoItem.setTexts(
                "证照信息",
                "");
        businessCooperationItem.setTexts(
                "商务合作",
                "");
        dgConfigItem.setTexts(
                "DG环境配置",
                "");

        dgViewItem.setTexts(
                APP.getString(R.string.plugin_info),
                "");

        // 设置右侧箭头
        legalProvisionItem.setRightIcon(R.drawable.arrow_next);
        networkDiagnoseItem.setRightIcon(R.drawable.arrow_next);
        privacyPolicyItem.setRightIcon(R.drawable.arrow_next);
        dgConfigItem.setRightIcon(R.drawable.arrow_next);

        // 默认隐藏插件信息和DG环境配置条目
        dgConfigItem.setVisibility(View.GONE);
        dgViewItem.setVisibility(View.GONE);
        // The divider belonging to the DG entries is hidden together with them.
        findViewById(R.id.about_item_divider_dg).setVisibility(View.GONE);

        // 根据登录状态更新"用户协议"和"隐私政策"的可见性
        updateLoginItemsVisibility();

        // 设置注销按钮，点击时调用注销方法
        logoutButton = (TextView) findViewById(R.id.logout);
        // A tap only opens the confirmation dialog; the account is cleared later, inside the
        // dialog listener.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                logout();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", false);
    }



    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", true);
        super.onResume();
        // 根据开关控制插件信息条目的显示
        if (AppEnvironment.dgViewVisible) {
            dgViewItem.setVisibility(View.VISIBLE);
            AppEnvironment.dgViewVisible = false;   // 消费标志，下次进入默认隐藏
        } else {
            dgViewItem.setVisibility(View.GONE);
        }
        // Re-checked on every resume so the button reflects account changes made on other screens;
        // hasKenParam false hides it.
        if (!Account.getInstance().hasKenParam()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
