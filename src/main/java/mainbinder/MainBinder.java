/*
 * Handles plugin requests by the "transact_command" string in the param bundle. Each known command
 * posts its dialog work to the UI thread through PluginRely and returns at once with a "result"
 * flag. An unknown command, or a null param, returns an empty bundle. The static currentDialog
 * links the commands: show sets it, while refresh and dismiss read it.
 */
package mainbinder;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.driver.main.dialog.ExemptAdDialog;
import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeDialog;
import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeNewDialog;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * What the main module offers the ad plugin: the no-ad time dialogs. Requests name a
 * "transact_command"; the reply bundle says whether it was done.
 */
public class MainBinder {
    public static final String COMMAND = "transact_command";
    /** Opens the no-ad time dialog; "DIALOG_STYLE" "new" picks the centred variant. */
    public static final String COMMAND_SHOW_EXEMPT_AD_DIALOG = "command_show_exempt_ad_dialog";
    /** Passes a countdown tick ("param_exempt_ad_read_time_tick_time") to the open dialog. */
    public static final String COMMAND_REFRESH_NO_AD_TIME = "command_refresh_no_ad_time";
    public static final String COMMAND_DISMISS_EXEMPT_AD_DIALOG = "command_dismiss_exempt_ad_dialog";

    private static ExemptAdDialog currentDialog;

    public Bundle transact(final Bundle param, final Callback callback) {
        Bundle out = new Bundle();
        String command = param == null ? null : param.getString(COMMAND);
        if (COMMAND_SHOW_EXEMPT_AD_DIALOG.equals(command)) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExemptAdDialog(param, callback);
                }
            });
            // True only means the show was scheduled. Whether the dialog actually displayed is not
            // known at this point.
            out.putBoolean("result", true);
        } else if (COMMAND_REFRESH_NO_AD_TIME.equals(command)) {
            // The showing check runs on the calling thread before the post. Refresh reaches only a
            // dialog on screen, and "result" is false when there is none.
            final ExemptAdDialog dialog = currentDialog != null && currentDialog.isShowing() ? currentDialog : null;
            if (dialog != null) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.refreshNoAdTime(param);
                    }
                });
            }
            out.putBoolean("result", dialog != null);
        } else if (COMMAND_DISMISS_EXEMPT_AD_DIALOG.equals(command)) {
            // Unlike refresh, dismiss acts on any kept dialog, shown or not, and leaves the field
            // set.
            final ExemptAdDialog dialog = currentDialog;
            if (dialog != null) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
            out.putBoolean("result", dialog != null);
        }
        return out;
    }

    /**
     * Runs on the UI thread. param is non-null here because the show command was read from it. Any
     * kept dialog is dismissed first, so at most one is kept. Only a "DIALOG_STYLE" of "new" picks
     * the new dialog; absent or other values pick the older one. The field is set only when
     * display returns true, otherwise it becomes null, so a later refresh or dismiss reports
     * false.
     */
    private static void showExemptAdDialog(Bundle param, Callback callback) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        ExemptAdDialog dialog = TextUtils.equals("new", param.getString("DIALOG_STYLE"))
                ? new ExemptReadTimeNewDialog() : new ExemptReadTimeDialog();
        currentDialog = dialog.display(param, callback) ? dialog : null;
    }
}
