package bookshelf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.PushLaunchRouter;

/**
 * Deep links that start or reach the main screen. A link that arrived before the main screen
 * could open it (kept under "pending_deep_link") is the default one, opened after the first
 * start or the select guide.
 */
public class DeepLinkHandler {

    public static final String KEY_PENDING_LINK = "pending_deep_link";

    public static boolean isDeepLink(Intent intent) {
        return intent != null && intent.getData() != null
                && (PushLaunchRouter.isAppSchemeIntent(intent) || !TextUtils.isEmpty(intent.getDataString()));
    }

    public static void handle(Activity activity, Intent intent) {
        if (activity == null || !isDeepLink(intent)) {
            return;
        }
        PushLaunchRouter.handleLaunchIntent(activity, intent);
    }

    public static void handleDefault(Activity activity) {
        String link = SPHelper.getInstance().getString(KEY_PENDING_LINK, "");
        if (TextUtils.isEmpty(link) || activity == null) {
            return;
        }
        SPHelper.getInstance().removeKey(KEY_PENDING_LINK);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PushLaunchRouter.handleLaunchIntent(activity, intent);
    }
}
