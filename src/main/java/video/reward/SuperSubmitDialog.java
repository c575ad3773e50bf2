/*
 * Helpers for one reward-video position plus a small notice dialog. getType maps the position to a
 * fee unit: 100 for VIDEOVIPEXPIRE and 20 for anything else, including null. checkVideoAvailable
 * and getVideoText both pass that unit on, so the availability check and the text request use the
 * same unit. getVideoText sends a get_video_data command through the ad proxy's bundle-based
 * transact and reads the text from the reply. showSuperSubmitDialog builds a one-button dialog
 * from a SuperSubmitBean and needs no earlier calls.
 */
package video.reward;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SuperSubmitBean;

import abtest.AbTestHelper;

public class SuperSubmitDialog {
    private int getType(String position) {
        return "VIDEOVIPEXPIRE".equals(position) ? 100 : 20;
    }

    public boolean checkVideoAvailable(String position) {
        return AbTestHelper.isPositionVideoAvailable(position, getType(position));
    }

    public String getVideoText(String position) {
        String text = "";
        AdProxy aAdProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        // With no ad proxy the empty default text is returned and nothing is sent.
        if (aAdProxy != null) {
            Bundle bd = new Bundle();
            bd.putString("transact_command", "get_video_data");
            bd.putString("reward_video_position", position);
            bd.putString("param_video", "param_get_text");
            int feeUnit = getType(position);
            bd.putInt("param_fee_unit", feeUnit);
            // The reply bundle carries the text under the same param_get_text key used as the
            // request value.
            Bundle resolveBd = aAdProxy.transact(bd, null);
            text = (String) resolveBd.get("param_get_text");
        }
        return text;
    }

    public void showSuperSubmitDialog(SuperSubmitBean bean, Activity activity) {
        // A null bean shows nothing.
        if (bean == null) {
            return;
        }
        String content = bean.getContent();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View v = View.inflate(activity, R.layout.super_submit_dialog, null);
        final View knowBtn = v.findViewById(R.id.super_know);
        TextView titleTv = (TextView) v.findViewById(R.id.super_title);
        TextView contentTv = (TextView) v.findViewById(R.id.super_content);
        titleTv.setText(bean.getTitle());
        NightShadowLinearLayout layout = (NightShadowLinearLayout) v.findViewById(R.id.Id_read_shadow_layout);
        layout.setRxRy(Util.dipToPixel(APP.getResources(), 7), Util.dipToPixel(APP.getResources(), 7));
        // Empty content keeps the text the layout already has.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
        }
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Only the know button dismisses the dialog; every click is passed to the tracking
                // helper afterwards.
                if (knowBtn == v) {
                    dialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        knowBtn.setOnClickListener(onClickListener);
        dialog.show();
        // After show(), the window width is overridden to 66% of the display width. For example, a
        // 1080 px display gives (int) 712.8 = 712.
        WindowManager.LayoutParams wmlayoutParams = dialog.getWindow().getAttributes();
        wmlayoutParams.width = (int) (DeviceInfor.DisplayWidth() * 0.66f);
        dialog.getWindow().setAttributes(wmlayoutParams);

    }

}
