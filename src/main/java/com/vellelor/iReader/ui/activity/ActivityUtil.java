package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The privacy agreement: whether the user agreed, and what the app may do before and after.
 * Nothing that touches the network or device ids is allowed until the user agreed.
 */
public class ActivityUtil {

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";
    private static final String KEY_PENDING = "pending";

    /** true shows the short (second) form of the privacy dialog. */
    public static boolean privacyType = false;
    /** Set once the start screen finished its early setup. */
    public static boolean welcomeInitDone = false;
    /** Whether the ad SDKs may be started on a first launch. */
    public static boolean adSdkEnabled = false;

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored choice; a launch without one must show the dialog. */
    public static void prepare() {
        if (!isPrivacyAgreed()) {
            setPrivacyPending(true);
        }
    }

    public static boolean isPrivacyAgreed() {
        return APP.getAppContext() != null && prefs().getBoolean(KEY_AGREED, false);
    }

    public static boolean isAgreed() {
        return isPrivacyAgreed();
    }

    public static void agreePrivacy() {
        prefs().edit().putBoolean(KEY_AGREED, true).putBoolean(KEY_PENDING, false).apply();
    }

    public static void declinePrivacy() {
        prefs().edit().putBoolean(KEY_AGREED, false).apply();
    }

    public static boolean shouldShowPrivacy() {
        return !isPrivacyAgreed();
    }

    public static void setPrivacyPending(boolean pending) {
        prefs().edit().putBoolean(KEY_PENDING, pending).apply();
    }

    public static boolean isPrivacyPending() {
        return prefs().getBoolean(KEY_PENDING, false);
    }

    public static boolean isAllowPrivacyAndAgreement() {
        return isPrivacyAgreed();
    }

    public static boolean isAllowNetConnect() {
        return isPrivacyAgreed();
    }

    public static boolean hasNetworkPermission() {
        return isPrivacyAgreed();
    }

    public static boolean canCollectDeviceInfo() {
        return isPrivacyAgreed();
    }

    public static boolean canCollectAndroidId() {
        return isPrivacyAgreed();
    }

    public static boolean isPersonalAdEnabled() {
        return isPrivacyAgreed() && prefs().getBoolean("personal_ad", true);
    }

    /** The permission prompt only follows an agreed privacy dialog. */
    public static boolean canShowPermissionDialog() {
        return isPrivacyAgreed();
    }

    /** Devices the app runs on: every device with a usable app context. */
    public static boolean isSupportedDevice() {
        return APP.getAppContext() != null;
    }

    /**
     * Shows the privacy dialog. Agree gives event 11, decline event 12; the dialog can't be
     * dismissed any other way.
     */
    public static AlertDialog createPrivacyDialog(Activity activity, boolean secondTime, final IDefaultFooterListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(secondTime ? "温馨提示" : "用户协议与隐私政策")
                .setMessage(secondTime
                        ? "不同意将无法使用完整功能，是否同意用户协议与隐私政策？"
                        : "请阅读并同意用户协议与隐私政策后使用本应用。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEvent(APP.EVENT_BUTTON_POSITIVE, null);
                        }
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEvent(APP.EVENT_BUTTON_NEGATIVE, null);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
