/*
 * Starts the cash withdraw flow for a red envelope. startWithdraw first reports a start_withdraw
 * event with the source, page and position, and swallows any failure there so the page still
 * opens. Only if an activity is in front does it build the withdraw URL from encoded query values
 * and open it through PluginRely, flagged for a new activity.
 */
package withdraw;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.net.URLEncoder;

/** Opens the native cash withdraw page for a red envelope and reports where it came from. */
public class RedEnvelopeTracker {

    public static final String URL_WITHDRAW = URL.URL_BASE + "/withdraw";

    public static void startWithdraw(String source, int type, String fromPage, String position) {
        try {
            JSONObject data = new JSONObject();
            data.put("source", source);
            data.put("page", fromPage);
            data.put("position", position);
            MineRely.sensorsTrack("start_withdraw", data);
        } catch (Exception e) {
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        // Example: source "red packet", type 2 and a null fromPage give
        // ?source=red+packet&type=2&from_page= because encode turns null into an empty text and
        // spaces into '+'.
        String url = URL_WITHDRAW + "?source=" + encode(source) + "&type=" + type
                + "&from_page=" + encode(fromPage);
        Bundle bundle = new Bundle();
        bundle.putString("from_page", fromPage);
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(activity, url, bundle);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
