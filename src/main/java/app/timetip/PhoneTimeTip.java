/*
 * Shows a dialog that prompts the user to change the phone's date setting, at most once for each
 * time canShowTip is set. showIfEligible applies the gates: canShowTip, the persisted never-show
 * preference, and a main tab fragment on top with nothing covering it. It then posts showDialog to
 * the UI thread, which applies further gates and builds the dialog. Two static flags hold the
 * shared state: showing the dialog clears canShowTip, and isDialogShowing stays true until the
 * dialog is dismissed. Clicks and exposure are reported as window events named 修改时间弹窗.
 */
package app.timetip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import readerstatus.ReaderStatusManager;

/**
 * @Description: 修改时间弹窗
 */
public class PhoneTimeTip {
    /**
     * 取消显示弹窗的 key
     */
    public static final String NEVER_SHOW_KEY = "phone_time_tip_never";
    /**
     * 弹窗是否正在显示
     */
    public static boolean isDialogShowing;

    /**
     * 是否允许显示弹窗
     */
    public static boolean canShowTip;

    /**
     * 满足条件时在主页显示修改时间弹窗
     *
     * @param fragment
     */
    public static void showIfEligible(BaseFragment fragment) {
        // showDialog clears canShowTip after each display, so later calls return here until
        // something sets it true again.
        if (!canShowTip) return;

        //当前prefs为true，则不显示弹窗
        if (SPHelperTemp.getInstance().getBoolean(NEVER_SHOW_KEY, false)) {
            return;
        }
        // 当fragment为空时，尝试获取当前的顶层的 fragment 补充修复
        if (fragment == null) {
            // Without a fragment, the top fragment of the current ActivityBase is used; any other
            // activity ends the attempt.
            Activity curActivity = APP.getCurrActivity();
            if (curActivity instanceof ActivityBase) {
                fragment = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
            }
            if (fragment == null) {
                return;
            }
        }

        // 获取 CoverFragmentManager，用于后续判断弹窗
        CoverFragmentManager manager = fragment.getCoverFragmentManager();
        if (manager == null) return;

        // Only shown when the main tab fragment is on top and nothing is stacked over it, i.e. the
        // fragment count is at most one.
        if (manager.getTopFragment() instanceof MainTabFragment && manager.getFragmentCount() <= 1) {
            // showDialog always runs on the UI thread, whichever thread calls showIfEligible.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    public static void reportClick(String resType) {
        // Only forwards to sendClickEvent.
        sendClickEvent(resType);
    }

    public static void sendClickEvent(String resType) {
        EventMapData eData = new EventMapData();
        eData.page_type = "window";
        eData.cli_res_type = resType;
        eData.block_type = "window";
        eData.block_name = "修改时间弹窗";
        Util.clickEvent(eData);
    }

    public static void showDialog() {
        // Skipped while another global dialog is showing, or while the shelf tab is focused and
        // the reader status is editing or busy.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return;
        }
        if (MainTabConfig.isShelfTabFocused() && (ReaderStatusManager.getInstance().isEditing() || ReaderStatusManager.getInstance().isBusy())) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null || !(activity instanceof ActivityBase)) return;

        AlertDialogController alerController = ((ActivityBase) activity).getAlertDialogController();
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_phone_time_tip, null);
        Util.applyAlertDialogCenterMargin(view);

        // The checkbox writes NEVER_SHOW_KEY both ways, so unchecking it allows the dialog again;
        // each toggle reports "prompt_no".
        CheckBox checkBox = view.findViewById(R.id.delete_source_checkbox);
        //勾选 不再提示
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPHelperTemp.getInstance().setBoolean(NEVER_SHOW_KEY, true);
                } else {
                    SPHelperTemp.getInstance().setBoolean(NEVER_SHOW_KEY, false);
                }
                sendClickEvent("prompt_no");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int forWhat, Object eventData) {
                // forWhat 11 opens the system date settings and reports "set_time", 12 only
                // reports "cancel", and any other value does nothing.
                switch (forWhat) {
                    case 12:
                        sendClickEvent("cancel");
                        break;
                    case 11:
                        // 去设置修改时间
                        Intent dataIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        activity.startActivity(dataIntent);
                        sendClickEvent("set_time");
                        break;

                    default:
                        break;
                }
            }
        };
        // The dismiss listener is the only place here that resets isDialogShowing.
        alerController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface, Object o) {
                isDialogShowing = false;
            }
        });
        alerController.setListenerResult(listener);


        alerController.showDialog(activity, view, activity.getString(R.string.ask_tital),
                activity.getString(R.string.btn_cancel),
                activity.getString(R.string.phone_time_modify), true, false);
        // Both flags are updated only after showDialog on the controller has been called.
        isDialogShowing = true;
        canShowTip = false;
        sendExposeEvent();
    }

    public static void sendExposeEvent() {
        // Same fields as the click event, but with "expose" sent through Util.showEvent.
        EventMapData eData = new EventMapData();
        eData.page_type = "window";
        eData.cli_res_type = "expose";
        eData.block_type = "window";
        eData.block_name = "修改时间弹窗";
        Util.showEvent(eData);
    }

}
