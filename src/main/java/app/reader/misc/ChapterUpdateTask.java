/*
 * Posts a book's metadata to an update service and reports the reply through the UpdateCallback
 * inherited from UpdateTask. Callers set the chapter count and feature tags first, because
 * buildParamsJson reads them when update runs. update gathers the book's name, id, type and file
 * size and wraps them as a JSON parameter in a form-encoded body. It sends the body through a
 * PostChannel wired to the listener built in the constructor, and that listener reports the result
 * against the stored book file path.
 */
package app.reader.misc;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于增量更新的任务类
 */
public class ChapterUpdateTask extends UpdateTask {
    private int chapCount; //书籍总章节数
    /**
     * Optional tags copied into the JSON features array; null yields an empty array.
     */
    private ArrayList<String> features;
    private PostChannel channel;

    public ChapterUpdateTask(String url) {
        super(url);
        initListener();
    }

    /**
     * Json格式如下:<pre>
     * {
     *     "head": {
     *         "bookname": "小说名字",
     *         "booktype": "小说类型",
     *         "booksize": "小说文件大小",
     *         "chapcount": "小说的总章节数",
     *         "version": 0
     *     },
     *     "features": ["标签1", "标签2", "标签3", "标签4"]
     * }
     * </pre>
     *
     * @param bookName 书名
     * @param bookSize 书籍文件大小
     * @param type     书籍类型
     * @return JSON字符串
     */
    private String buildParamsJson(String bookName, long bookSize, int type) {
        // Any JSON failure is printed and becomes a null return, which makes update stop without
        // sending. The JSON version is always 0, whatever version update was given; that argument
        // goes only into the form body.
        try {
            JSONObject root = new JSONObject();
            JSONObject head = new JSONObject();
            JSONArray featuresArr = new JSONArray();

            head.put(BookParamKeys.KEY_BOOK_NAME, bookName);
            head.put(BookParamKeys.KEY_BOOK_TYPE, type);
            head.put(BookParamKeys.KEY_BOOK_SIZE, bookSize);
            head.put(BookParamKeys.KEY_CHAP_COUNT, chapCount);
            head.put(BookParamKeys.KEY_VERSION, 0);
            root.put(JsonKeys.KEY_HEAD, head);
            if (features != null) {
                for (int i = 0; i < features.size(); i++) {
                    featuresArr.put(features.get(i));
                }
            }
            root.put(JsonKeys.KEY_FEATURES, featuresArr);
            return root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initListener() {
        // Sets the inherited httpListener. An error event calls onError and a file event calls
        // onSuccess, both with the bookFile recorded by the latest update. Other event types are
        // ignored.
        httpListener = new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object progress) {
                switch (type) {
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        if (callback != null) {
                            callback.onError(bookFile);
                        }
                        break;

                    case com.torbedor.net.HttpEvent.EVENT_FILE:
                        if (callback != null) {
                            callback.onSuccess(bookFile);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    public void setChapCount(int chapCount) {
        this.chapCount = chapCount;
    }

    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }

    @Override
    public void update(BookItem item, String savePath, int version) {
        if (item == null) {
            return;
        }
        // Both values are kept on the task: the listener reports against bookFile, and savePath is
        // handed to the channel.
        this.savePath = savePath;
        bookFile = item.mFile;
        String name = item.mName;
        int bookId = item.mBookID;
        int type = item.mType;
        long bookSize = FILE.getSize(item.mFile);
        String body = "";
        // Type 1 sends an empty bookid and type 10 sends the book's id. Example: type 10, id 42
        // and version 3 give bookid=42&booktype=10&version=3&parameter= followed by the
        // URL-encoded JSON. For any other type the body stays empty.
        if (type == 1) {
            String params = buildParamsJson(name, bookSize, type);
            if (params == null) {
                return;
            }
            body = "bookid=&booktype=" + type + "&version=" + version;
            body += "&parameter=" + URLEncoder.encode(params);
        } else if (type == 10) {
            String params = buildParamsJson(name, bookSize, type);
            if (params == null) {
                return;
            }
            body = "bookid=" + bookId + "&booktype=" + type + "&version=" + version;
            body += "&parameter=" + URLEncoder.encode(params);
        }

        try {
            // A new channel is made on every call and the body goes out as UTF-8 bytes. An
            // exception while opening or sending is only printed, so no callback fires in that
            // case.
            channel = new PostChannel();
            channel.open(url, savePath, httpListener);
            channel.send(body.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper over HttpChannel. open must come before send, because send uses the channel,
     * url and value that open saved.
     */
    public class PostChannel {
        private HttpChannel channel;
        private String url;
        private String encoding;

        public void open(String url, String encoding, HttpEventListener httpListener) {
            this.url = url;
            this.encoding = encoding;
            channel = new HttpChannel();
            channel.setOnHttpEventListener(httpListener);
        }

        /**
         * A null payload is ignored. The base url passes through URL.appendURLParam before
         * posting, and the value open saved as encoding becomes the third argument of postUrlFile.
         */
        public void send(byte[] dats) {
            if (dats == null) {
                return;
            }
            String postUrl = URL.appendURLParam(url);
            channel.addHeader("Content-Type", "application/x-www-form-urlencoded");
            channel.postUrlFile(postUrl, dats, encoding);
        }


    }

    /**
     * Json中的Key
     */
    public class JsonKeys {
        public static final String KEY_HEAD = "head";
        public static final String KEY_FEATURES = "features";
    }

    public class BookParamKeys {
        public static final String KEY_BOOK_NAME = "bookname";
        public static final String KEY_BOOK_ID = "bookid";
        public static final String KEY_BOOK_TYPE = "booktype";
        public static final String KEY_BOOK_SIZE = "booksize";
        public static final String KEY_CHAP_COUNT = "chapcount";
        public static final String KEY_VERSION = "version";
    }

}
