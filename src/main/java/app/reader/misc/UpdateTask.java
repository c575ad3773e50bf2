/*
 * Base for update tasks. It holds the request URL, HTTP listener, callback and paths that
 * subclasses fill in and report against.
 */
package app.reader.misc;

import com.torbedor.iReader.read.Book.BookItem;

import http.HttpEventListener;

/**
 * 包含一些公共的字段
 */
public abstract class UpdateTask {
    protected String url;
    protected HttpEventListener httpListener;
    protected UpdateCallback callback;
    protected String savePath; //zip包保存到本地的路径
    protected String bookFile; //书籍原文件的路径

    public UpdateTask(String url) {
        this.url = url;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Both shown implementations record savePath and the item's file before sending, so callbacks
     * name the right book.
     */
    public abstract void update(BookItem item, String savePath, int version);

    public interface UpdateCallback {
        void onSuccess(String bookFile);

        void onError(String bookFile);
    }
}
