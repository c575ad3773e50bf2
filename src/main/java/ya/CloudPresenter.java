/*
 * Runs the cloud shelf's two pages for the fragment. Both pages are fetched when the view is
 * created, and CloudDataManager keeps the lists. A later search or filter change re-reads those
 * kept lists without a new server call, but only for a page whose last load succeeded.
 * deliverFirst filters backed-up books by purchase state, shelf state and keyword. deliverSecond
 * orders the purchased books, may drop the ones already on the shelf, and then applies the
 * keyword. Both deliveries do nothing while the view is detached.
 */
package ya;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import a6.BookUtil;
import a6.CloudDataManager;
import f6.CloudItem;

/**
 * Loads the cloud shelf's two pages (page 0 backed-up books, page 1 books bought in the store,
 * see CloudDataManager for the server calls) and applies the fragment's filter, sort and search
 * keyword before handing rows to it.
 */
public class CloudPresenter extends FragmentPresenter<CloudFragment> {

    public static final String URL_STORE_SEARCH = URL.URL_BASE_PHP + "/page/search?keyword=";

    /**
     * Kept as an empty text rather than null, so matches can test it directly; search replaces it.
     */
    private String mKeyword = "";
    /**
     * Holds the latest load's outcome. A failed reload sets it back to false, and search and
     * filter then leave that page alone until a load succeeds.
     */
    private boolean mFirstLoaded;
    private boolean mSecondLoaded;

    public CloudPresenter(CloudFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each page is delivered by its own callback as soon as its load finishes, independent of
        // the other page.
        loadFirstPage();
        loadSecondPage(true);
    }

    public void loadFirstPage() {
        CloudDataManager.getInstance().loadBooks(new CloudDataManager.LoadListener() {
            @Override
            public void onLoaded(List<CloudBook> books, boolean success) {
                mFirstLoaded = success;
                deliverFirst(success);
            }
        });
    }

    /** quiet: no spinner (first load when the page is built). */
    public void loadSecondPage(boolean quiet) {
        // The spinner on page 1 is shown only for a reload the user asked for, and only while a
        // view is attached.
        if (!quiet && isViewAttached()) {
            getView().showLoading(1);
        }
        CloudDataManager.getInstance().loadPurchased(new CloudDataManager.LoadListener() {
            @Override
            public void onLoaded(List<CloudBook> books, boolean success) {
                mSecondLoaded = success;
                deliverSecond(success);
            }
        });
    }

    /** Filters both pages by name or author. */
    public void search(String keyword) {
        mKeyword = keyword == null ? "" : keyword;
        // A page that is not loaded yet is skipped here; its callback reads mKeyword when it
        // delivers, so the new keyword still applies.
        if (mFirstLoaded) {
            deliverFirst(true);
        }
        if (mSecondLoaded) {
            deliverSecond(true);
        }
    }

    /** The filter or sort of a page changed (the fragment keeps the values). */
    public void filter(int page, int value) {
        // Any page other than 0 counts as the purchased page. value is not read because the
        // fragment already holds the chosen filter or sort.
        if (page == 0) {
            if (mFirstLoaded) {
                deliverFirst(true);
            }
        } else if (mSecondLoaded) {
            deliverSecond(true);
        }
    }

    public void searchInBookStore(String keyword) {
        if (TextUtils.isEmpty(keyword) || !isViewAttached()) {
            return;
        }
        String url;
        // Should encoding the keyword throw, nothing is opened. Otherwise the common parameters
        // are appended before the store search page starts.
        try {
            url = URL_STORE_SEARCH + URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            return;
        }
        PluginRely.startActivityOrFragment(getView().getActivity(), URL.appendURLParam(url), null);
    }

    /** A book was (maybe) bought while away: read the backup list again. */
    public void refreshBook(CloudItem item) {
        // item is not read; the whole backup list is fetched again and redelivered.
        loadFirstPage();
    }

    public void addToShelf(CloudItem item) {
        // The toast shows only when item is a CloudBook and BookUtil reports that it was added.
        if (item instanceof CloudBook && BookUtil.addToShelf((CloudBook) item)) {
            PluginRely.showToast("已加入书架");
        }
    }

    private void deliverFirst(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        CloudFragment view = getView();
        List<CloudItem> rows = new ArrayList<>();
        if (success) {
            int filter = view.getPurchaseFilter();
            for (CloudBook book : CloudDataManager.getInstance().getBooks()) {
                // Refreshing the local state before filtering lets the not-on-shelf filter see the
                // current shelf.
                CloudDataManager.refreshLocalState(book);
                // purchasedFilter keeps only mIsAsset 1 and unpurchasedFilter keeps every other
                // value. For example, mIsAsset 0 passes unpurchased but is dropped by purchased.
                if (filter == CloudFragment.purchasedFilter && book.mIsAsset != 1) {
                    continue;
                }
                if (filter == CloudFragment.unpurchasedFilter && book.mIsAsset == 1) {
                    continue;
                }
                if (filter == CloudFragment.notOnShelfFilter && book.mIsInBookShelf) {
                    continue;
                }
                if (matches(book)) {
                    rows.add(book);
                }
            }
        }
        // On a failed load, rows stays empty and success false is handed over together with it.
        view.onFirstPageLoaded(null, rows, success, view.secondPageIndex);
    }

    private void deliverSecond(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        CloudFragment view = getView();
        List<CloudItem> rows = new ArrayList<>();
        if (success) {
            int sort = view.getSortType();
            // Collections.sort below reorders this same list in place.
            List<CloudBook> books = CloudDataManager.getInstance().getPurchased();
            for (CloudBook book : books) {
                CloudDataManager.refreshLocalState(book);
            }
            // Any sort other than sortByName, sortNotOnShelf included, orders by mUpdateTime
            // newest first. Update times 300, 100 and 200 come out as 300, 200, 100.
            if (sort == CloudFragment.sortByName) {
                Collections.sort(books, new Comparator<CloudBook>() {
                    @Override
                    public int compare(CloudBook a, CloudBook b) {
                        return a.getBookName().compareTo(b.getBookName());
                    }
                });
            } else {
                Collections.sort(books, new Comparator<CloudBook>() {
                    @Override
                    public int compare(CloudBook a, CloudBook b) {
                        return Long.compare(b.mUpdateTime, a.mUpdateTime);
                    }
                });
            }
            for (CloudBook book : books) {
                // Books already on the shelf are removed after ordering, so the remaining rows
                // keep the newest-first order.
                if (sort == CloudFragment.sortNotOnShelf && book.mIsInBookShelf) {
                    continue;
                }
                if (matches(book)) {
                    rows.add(book);
                }
            }
        }
        // The third argument says nothing remains. It is also true after a failed load or when the
        // keyword filtered every book out.
        view.onSecondPageLoaded(rows, success, rows.isEmpty(), view.firstPageIndex);
    }

    private boolean matches(CloudBook book) {
        if (TextUtils.isEmpty(mKeyword)) {
            return true;
        }
        // Matching ignores case in the root locale and checks the name, then the author; a null
        // author never matches. For example, keyword "Tom" matches the author "tomas".
        String key = mKeyword.toLowerCase(Locale.ROOT);
        return book.getBookName().toLowerCase(Locale.ROOT).contains(key)
                || (book.mAuthor != null && book.mAuthor.toLowerCase(Locale.ROOT).contains(key));
    }
}
