package bookdetail;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.PluginLauncher;

import org.json.JSONObject;

import java.util.Iterator;

/** Opens the book detail page (the book detail plugin). */
public class BookDetailHelper {

    public static final String URL_BOOK_DETAIL = "plugin://pluginwebdiff_djbookdetail/BookDetailFragment";

    /**
     * bookId names the book; statJson, a JSON object of statistics fields (such as
     * previous_page), is handed to the page as string arguments.
     */
    public static void openBookDetail(String bookId, String statJson) {
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookId);
        if (!TextUtils.isEmpty(statJson)) {
            try {
                JSONObject json = new JSONObject(statJson);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, json.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PluginLauncher.startPluginFragment(APP.getCurrActivity(), URL_BOOK_DETAIL, bundle, -1, true);
    }
}
