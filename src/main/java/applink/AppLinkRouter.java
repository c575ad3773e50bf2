package applink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an "iReaderApp://" link of an ad in chapters: the rest of the link is the address the
 * system opens (another app's deep link or a web page).
 */
public class AppLinkRouter {

    public static final String SCHEME = "iReaderApp://";

    public static boolean open(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String target = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
