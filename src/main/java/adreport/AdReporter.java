package adreport;

import android.app.Activity;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

/** Sends ad events of the reading page (shown, clicked) to the app's backend. */
public class AdReporter {
    public static final String URL_AD_REPORT = URL.URL_BASE + "/api/ad/report";

    private static final AdReporter INSTANCE = new AdReporter();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    /** action: 0 shown, 1 clicked, 4 rewarded video watched; params go on the query string. */
    public void report(Activity activity, int action, ArrayMap<String, String> params) {
        Uri.Builder builder = Uri.parse(URL_AD_REPORT).buildUpon();
        builder.appendQueryParameter("action", String.valueOf(action));
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                builder.appendQueryParameter(params.keyAt(i), params.valueAt(i));
            }
        }
        new HttpChannel().getUrlString(builder.build().toString());
    }
}
