/*
 * Shows a 30-day-task red-envelope dialog whose layout and analytics depend on whether the bound
 * task data marks a new user. bindTaskData fills the amount and picks the layout. Tapping open
 * either sends a logged-in user to the welfare tab or starts a login, and treats any account
 * switch during that login as failure. The dialog registers as a global account-change listener in
 * onCreate and unregisters when dismissed. Showing it sets a shared global-dialog flag and a
 * persisted "has shown" preference; dismissing it clears the flag.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import app.recommend.guide.GuideTaskManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ThirtyTaskDialog extends BaseTaskDialog implements View.OnClickListener, IAccountChangeCallback {
    /**
     * Set only through bindTaskData and may be null; the tracking methods return early in that
     * case.
     */
    private ThirtyTaskData taskData;
    /**
     * Keeps at most one decimal and drops a trailing zero, e.g. 12.0f formats as "12" and 12.56f
     * as "12.6".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.#");
    /**
     * Set by onAfterAccountChange and read by the login callback; nothing in this class resets it
     * to false.
     */
    private boolean accountChanged;

    public ThirtyTaskDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Any failure while dismissing is logged and ignored so navigation still happens. The same
     * parameter goes both in the bundle for the main page and in a local broadcast, so a receiver
     * registered for that action also gets it.
     */
    private void jumpToWelfareTab(){
        try {
            if (this.isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore");
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"));
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The new-user coin amount goes into the login bundle only for new users, while the month
     * amount is always added.
     */
    private void onOpenRedEnvelope() {
        if (PluginRely.isLoginSuccess()) {
            jumpToWelfareTab();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "30日任务关书弹窗");
            if(taskData.isNewUser()){
                bundle.putFloat("newUser_red_envelope_coin",taskData.amount);
            }
            bundle.putFloat("newUser_red_envelope_month_coin",taskData.monthAmount);
            // This runs once the login flow completes; by then onAfterAccountChange has had the
            // chance to set accountChanged.
            MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                @Override
                public void run() {
                    if (!accountChanged) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");
                        }
                        jumpToWelfareTab();
                    } else {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");
                        }
                        // A changed account ends the flow with a toast and a dismissal instead of
                        // opening the welfare tab.
                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }
                }
            }, null);
        }
    }

    /**
     * The two groups are always swapped together: the new-user header, amount and tip are shown
     * exactly when the app name and default tip are hidden, and the reverse.
     */
    private void updateViewsVisibility(boolean hasNewUser) {
        if (hasNewUser) {
            Util.showViews(
                getNewUserHeaderView(),
                getAmountView(),
                getAmountUnitView(),
                getNewUserTipView()
            );
            Util.invisibleView(
                getAppNameView(),
                getDefaultTipView()
            );
        } else {
            Util.invisibleView(
                getNewUserHeaderView(),
                getAmountView(),
                getAmountUnitView(),
                getNewUserTipView()
            );
            Util.showViews(
                getAppNameView(),
                getDefaultTipView()
            );
        }
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        // Any switch to a different account makes the reward invalid
        if (TextUtils.isEmpty(oldAccount) || !oldAccount.equalsIgnoreCase(newAccount)) {
            accountChanged = true;
        }
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // A tap that counts as a quick repeat is still reported to the click tracker but does
        // nothing else.
        if(PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if(view == getCloseView()){
            dismiss();
            trackClick("关闭");
        }else if(view == getOpenView()){
            onOpenRedEnvelope();
            trackClick("打开红包");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        getAppNameView().setText(PluginRely.getAppName());
        getCloseView().setOnClickListener(this);
        getOpenView().setOnClickListener(this);
        // Clears the global-dialog flag set in show(), drops the account callback added below, and
        // then lets the guide task manager finish any pending step.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskDialog.this);
                GuideTaskManager.INSTANCE.completeIfNeeded();
            }
        });
        // Registering at creation means an account switch made during a login started from this
        // dialog reaches onAfterAccountChange.
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void trackClick(@NonNull String position) {
        // With no task data there is no position_id to report, so no event is sent; JSON or
        // tracking errors below are swallowed.
        if (taskData == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "window");
            json.put("position", "30日任务首日关书弹窗");
            json.put("button", position);
            json.put("position_id", taskData.isNewUser() ? 1 : 2);
            SensorsDataHelper.trackEvent2("click_Window", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "点击事件：" + json.toString());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void trackExposure() {
        if (taskData == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "window");
            json.put("position", "30日任务首日关书弹窗");
            json.put("position_id", taskData.isNewUser() ? 1 : 2);
            SensorsDataHelper.trackEvent2("popup_Window", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "曝光事件：" + json.toString());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() and cleared by the dismiss listener, so the flag follows the
        // dialog's visible lifetime.
        GlobalFieldRely.isShowingGlobalDialog = true;
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
    }

    /**
     * A null argument clears the stored data but leaves the views and animation untouched.
     */
    public void bindTaskData(ThirtyTaskData taskData) {
        this.taskData = taskData;
        if (taskData != null) {
            if (taskData.isNewUser()) {
                try {
                    getAmountView().setText(amountFormat.format(taskData.amount));
                } catch (Exception e) {
                    // If formatting throws, the raw float text is used instead, e.g. "12.0".
                    getAmountView().setText(String.valueOf(taskData.amount));
                }
            }
            updateViewsVisibility(taskData.isNewUser());
            // The show animation starts each time non-null data is bound.
            if (getShowAnimation() != null) {
                getShowAnimation().start();
            }
        }
    }
}
