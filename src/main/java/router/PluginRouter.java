/*
 * Opens recommendation targets with the current activity as the starting point.
 */
package router;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceHelper2;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.PluginLauncher;

/**
 * 从推荐位打开书或页面。
 */
public class PluginRouter {

    /** 打开推荐条目的 url（插件页、网页） */
    public static void open(String url, Bundle args) {
        // A null or empty url is dropped without any message.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses requestCode -1 (no result) with animation.
        PluginLauncher.open(APP.getCurrActivity(), url, args, -1, true);
    }

    /** 打开书：本地有就阅读，否则进详情页；source 为点击位置 */
    public static void openBook(String bookId, String encStr, String source) {
        EntranceHelper2.gotoRead(bookId, encStr, source);
    }
}
