package reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

/** Tells the reader how many coins a red envelope brought; reports its show and close. */
public class RedEnvelopeRewardDialog {

    private final Activity activity;
    private final String coin;
    private AlertDialog dialog;
    private String page, position, adPosition;

    public RedEnvelopeRewardDialog(Activity activity, String coin) {
        this.activity = activity;
        this.coin = coin;
    }

    public void setTrackParams(String page, String position, String adPosition) {
        this.page = page;
        this.position = position;
        this.adPosition = adPosition;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage("+" + coin + "金币")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        track("click_Item");
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
        track("show_Item");
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void track(String event) {
        try {
            JSONObject data = new JSONObject();
            data.put("page", page);
            data.put("position", position);
            data.put("ad_position", adPosition);
            data.put("content", coin);
            MineRely.sensorsTrack(event, data);
        } catch (Exception e) {
        }
    }
}
