package store;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import router.ActivityRouter;

/** Opens a page of the book store from a link. */
public class StoreLauncher {

    /** from: the position that sent the reader there, for the store's statistics. */
    public static void launch(String url, String from) {
        if (TextUtils.isEmpty(url) || APP.getCurrActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(from)) {
            args.putString("from_page", from);
        }
        ActivityRouter.open(true, APP.getCurrActivity(), url, args, -1, true);
    }
}
