package readlog;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens book pages from the read history and records where they were opened from.
 */
public class ReadLogReporter {

    /** Opens the detail page of bookId; from names the page it was opened from. */
    public static void openBookDetail(String bookId, String from) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "reading_log");
        params.put("cli_res_type", "book_detail");
        params.put("cli_res_id", bookId);
        params.put("from", from == null ? "" : from);
        BEvent.clickEvent(params, true, null);
        PluginRely.openBookDetail(bookId);
    }
}
