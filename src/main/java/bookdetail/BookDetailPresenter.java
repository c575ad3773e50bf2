/*
 * Builds the detail request for one book id, runs it on its own HttpChannel and turns each error
 * or string event into one call on the listener, delivered through a main-looper Handler. Both
 * HTTP errors and beans that parse but are not valid become onLoadFailed; events of other types
 * are ignored.
 */
package bookdetail;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.net.URLEncoder;

/**
 * Loads the detail card of a book for the read page:
 * GET /api/book/detail?bid= -> {"code":0,"body":{"bookInfo":{...},"commentSwitch":1,"commentList":{...}}}
 * (parsed by BookDetailBean.parse). The listener is called on the main thread.
 */
public class BookDetailPresenter {

    public static final String URL_BOOK_DETAIL = URL.URL_BASE + "/api/book/detail";

    public interface BookDetailListener {
        void onBookDetailLoaded(BookDetailBean bookDetail);

        void onLoadFailed();
    }

    /**
     * Bound to the main looper at construction, so the presenter may be built on any thread while
     * listener calls still run on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public void requestBookDetail(String bookId, final BookDetailListener listener) {
        // The id is URL-encoded first; a null id becomes an empty bid value rather than the text
        // null.
        String url = URL_BOOK_DETAIL + "?bid=" + encode(bookId);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    post(listener, null);
                } else if (type == HttpEvent.EVENT_STRING) {
                    BookDetailBean bean = new BookDetailBean();
                    bean.parse(data);
                    // Only a bean whose isValid flag is set reaches onBookDetailLoaded; post turns
                    // null into onLoadFailed.
                    post(listener, bean.isValid ? bean : null);
                }
            }
        });
        channel.request(URL.appendURLParam(url));
    }

    private void post(final BookDetailListener listener, final BookDetailBean bean) {
        // A null listener drops the result quietly, so callers that don't need the answer may pass
        // null.
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bean != null) {
                    listener.onBookDetailLoaded(bean);
                } else {
                    listener.onLoadFailed();
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
