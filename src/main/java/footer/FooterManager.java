package footer;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The fixed footer page the backend adds after a chapter of a store book (author's word,
 * notices). GET /api/chapter/footer?bid=&cid= answers {"code":0,"body":{"html":"..."}}; an empty
 * html means no footer. Footers are kept per chapter id for the open book.
 */
public class FooterManager {

    public static final String URL_CHAPTER_FOOTER = URL.URL_BASE + "/api/chapter/footer";

    private final String bookId;
    private final SparseArray<String> footers = new SparseArray<>();
    private final SparseArray<Boolean> loading = new SparseArray<>();
    private int index;

    public FooterManager(String bookId) {
        this.bookId = bookId;
    }

    /** Loads the footer of chapterId and of the chapter after it. */
    public void load(int chapterId) {
        index = chapterId;
        fetch(chapterId);
        fetch(chapterId + 1);
    }

    /** Loads again around chapterId, dropping what was kept. */
    public void refresh(int chapterId) {
        synchronized (footers) {
            footers.clear();
        }
        load(chapterId);
    }

    /** The chapter being read, so that loads stay near it. */
    public void setIndex(int chapterId) {
        if (chapterId != index) {
            load(chapterId);
        }
    }

    /** The footer page of chapterId, or null when it has none or it is not loaded yet. */
    public JNIChapterPatchItem getFooterItem(int chapterId) {
        String html;
        synchronized (footers) {
            html = footers.get(chapterId);
        }
        if (html == null) {
            fetch(chapterId);
            return null;
        }
        if (html.isEmpty()) {
            return null;
        }
        return new JNIChapterPatchItem("", "", html.getBytes(StandardCharsets.UTF_8));
    }

    private void fetch(final int chapterId) {
        synchronized (footers) {
            if (TextUtils.isEmpty(bookId) || chapterId <= 0 || footers.get(chapterId) != null
                    || loading.get(chapterId) != null) {
                return;
            }
            loading.put(chapterId, Boolean.TRUE);
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type != HttpEvent.EVENT_ERROR && type != HttpEvent.EVENT_STRING) {
                    return;
                }
                synchronized (footers) {
                    loading.remove(chapterId);
                    if (type == HttpEvent.EVENT_STRING) {
                        footers.put(chapterId, parse((String) data));
                    }
                }
            }
        });
        channel.request(URL.appendURLParam(URL_CHAPTER_FOOTER + "?bid=" + bookId + "&cid=" + chapterId));
    }

    private static String parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONObject body = json.optJSONObject("body");
            return body == null ? "" : body.optString("html", "");
        } catch (Exception e) {
            return "";
        }
    }
}
