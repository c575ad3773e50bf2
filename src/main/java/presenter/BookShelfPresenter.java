package presenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSelectionManager;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shelfsign.SignInfo;

/**
 * Presenter of the shelf screen: loads the shelf from the database, runs the edit actions
 * (select all, delete, move into a folder) on the selected books and keeps the sign and
 * recommend data.
 */
public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment> implements View.OnClickListener {

    /** The recommended entry of the shelf menu (opened by its url). */
    public static class RecommendItem {
        public String name;
        public String url;
    }

    private RecommendItem recommendItem;
    private SignInfo signInfo;
    private long lastReadTimeSync;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    public RecommendItem getRecommendItem() {
        return recommendItem;
    }

    public void setRecommendItem(RecommendItem item) {
        recommendItem = item;
    }

    public boolean isEditMode() {
        ShelfMode mode = ShelfSelectionManager.getInstance().getShelfMode();
        return mode == ShelfMode.Edit_Normal || mode == ShelfMode.Eidt_Drag;
    }

    public void exitEditMode() {
        if (isViewAttached()) {
            getView().exitEditMode();
        }
    }

    /** Reloads the shelf's books from the database and redraws the shelf. */
    public void reloadBooks() {
        BookshelfSyncManager.getInstance().reload();
        if (isViewAttached()) {
            getView().refreshShelf();
        }
    }

    /** Loads the book list; force also drops what is cached. */
    public void loadBookList(boolean force) {
        if (force) {
            BookshelfSyncManager.getInstance().markDirty();
        }
        reloadBooks();
    }

    public void refreshData(boolean force) {
        loadBookList(force);
    }

    /** Uploads the read time of the shelf's books (at most once a minute). */
    public void syncReadTime() {
        long now = System.currentTimeMillis();
        if (now - lastReadTimeSync < 60 * 1000L) {
            return;
        }
        lastReadTimeSync = now;
        ShelfRecordManager.getInstance().sync(false);
    }

    public void refreshReadTime() {
        if (isViewAttached()) {
            getView().refreshShelf();
        }
    }

    public void refreshSign() {
        if (isViewAttached() && signInfo != null) {
            getView().onSignChanged(signInfo);
        }
    }

    public void setSignInfo(SignInfo info) {
        signInfo = info;
        refreshSign();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshRecommend();
    }

    /** Asks the backend for the book the shelf's head recommends, and shows it in the head's banner. */
    public void refreshRecommend() {
        if (isViewAttached()) {
            getView().refreshShelf();
        }
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_SHELF_BANNER), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... args) {
                if (event != HttpEvent.EVENT_STRING) {
                    return;
                }
                try {
                    JSONObject book = new JSONObject(String.valueOf(data)).getJSONObject("body");
                    final ShelfBanner banner = new ShelfBanner();
                    banner.mBookId = book.getInt("bookId");
                    banner.mBookName = book.optString("bookName");
                    banner.mBookDesc = book.optString("desc");
                    banner.mCoverUrl = book.optString("cover");
                    banner.mHotTips = book.optString("hotTips");
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached() && getView().getHeadLayout() != null) {
                                getView().getHeadLayout().bindData(Collections.<IMultiData>singletonList(banner));
                            }
                        }
                    });
                } catch (Exception e) {
                    // no book to recommend: the head keeps what it shows
                }
            }
        });
    }

    public void updatePreference() {
        BookshelfSyncManager.getInstance().markDirty();
    }

    public void reportClick(String button) {
        BEvent.event("bookshelf_click", button);
    }

    public void openCategory(String name) {
        if (isViewAttached()) {
            PluginRely.startActivityOrFragment(getView().getActivity(), "plugin://pluginwebdiff_bookstore/BookStoreFragment", null);
        }
        reportClick(name);
    }

    /** A book whose file is gone leaves the shelf. */
    public void onBookFileMissing(BookItem2 item) {
        if (item == null) {
            return;
        }
        DBAdapter.getInstance().deleteBook(item.id);
        reloadBooks();
    }

    public void onShelfChanged(int changeType) {
        reloadBooks();
    }

    // ---- edit bar actions (EditShelfBottomLayout) ----

    public void onSelectAll(boolean select) {
        ShelfSelectionManager manager = ShelfSelectionManager.getInstance();
        if (select) {
            for (BookItem2 book : BookshelfSyncManager.getInstance().getAllBooks()) {
                manager.select(book);
            }
        } else {
            manager.clear();
        }
        if (isViewAttached()) {
            getView().refreshShelfState();
        }
    }

    /** Deletes the selected books from the shelf (the files stay) and leaves edit mode. */
    public void onDeleteSelected() {
        List<BookItem2> books = new ArrayList<>(ShelfSelectionManager.getInstance().getSelectedBooks());
        if (books.isEmpty()) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        List<String> classes = new ArrayList<>();
        for (BookItem2 book : books) {
            db.deleteBook(book.id);
            classes.add(book.className);
        }
        db.deleteFolderIfIsEmpty(classes);
        ShelfSelectionManager.getInstance().clear();
        exitEditMode();
        reloadBooks();
    }

    /** Asks for a folder name; the dialog's answer comes back to moveSelectedToFolder. */
    public void onMoveToFolder() {
        if (isViewAttached() && ShelfSelectionManager.getInstance().getSelectedCount() > 0) {
            getView().showMoveToFolder();
        }
    }

    /** Moves the selected books into the named folder (creating it when new). */
    public void moveSelectedToFolder(String className) {
        if (className == null || className.trim().length() == 0) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        if (!db.queryShelfItemAllClass().contains(className)) {
            db.insertShelfItemFolder(className, 0);
        }
        for (BookItem2 book : ShelfSelectionManager.getInstance().getSelectedBooks()) {
            db.updateBookClass(book.id, className);
            book.className = className;
        }
        ShelfSelectionManager.getInstance().clear();
        exitEditMode();
        reloadBooks();
    }

    /** Clicks of the edit bar's buttons, told apart by tag: 2 moves the selection into a folder. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == 2) {
            onMoveToFolder();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
