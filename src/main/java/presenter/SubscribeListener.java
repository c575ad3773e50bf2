/*
 * Loads pages of one reminder list through ShelfRequest. The merged result is kept in mData, and
 * the mLoading flag keeps more than one request from running at a time. Page 1 replaces mData and
 * later pages are appended to it. subscribe and unsubscribe switch a book through
 * ShelfRequest.setSubscribe and pass the result on to the caller's callback; on success they tell
 * the fragment to reload.
 */
package presenter;

import android.os.Bundle;

import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import model.SubscribeItem;
import model.SubscribeItem2;
import request.ShelfRequest;

/**
 * Presenter of one follow-up reminder list (type 0 reminder on, 1 off, from the fragment's
 * arguments). Pages are loaded from ShelfRequest and merged; switching a book's reminder moves it
 * to the other list, so the fragment is told to reload both.
 */
public class SubscribeListener extends FragmentPresenter<SubscribeListFragment> {

    /**
     * Stays null until a load succeeds; while null, loadNextPage starts again from page 1.
     */
    private SubscribeItem2 mData;
    /**
     * True while a request is out; load drops any call made in the meantime.
     */
    private boolean mLoading;

    public SubscribeListener(SubscribeListFragment view) {
        super(view);
    }

    public int getType() {
        SubscribeListFragment view = getView();
        Bundle args = view == null ? null : view.getArguments();
        // Missing arguments or a missing key give type 0.
        return args == null ? 0 : args.getInt(SubscribeListFragment.ARG_TYPE, 0);
    }

    /** Text the empty view shows. */
    public String getEmptyStatus() {
        return getType() == 0 ? "还没有开启追更提醒的书" : "没有未开启提醒的书";
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    public void loadFirstPage() {
        load(1);
    }

    public void loadNextPage() {
        if (mData == null) {
            load(1);
        } else if (mData.hasMore()) {
            // For example, mData at page 2 with more to come requests page 3; with no more pages
            // nothing is sent.
            load(mData.getPage() + 1);
        }
    }

    public void reload() {
        // Clears the busy flag so the first page is requested even if an earlier request has not
        // answered yet.
        mLoading = false;
        loadFirstPage();
    }

    public void retryLoadMore() {
        loadNextPage();
    }

    public void retryRefresh() {
        loadFirstPage();
    }

    private void load(final int page) {
        if (mLoading || !isViewAttached()) {
            return;
        }
        mLoading = true;
        // The empty state is shown only before any data exists, not when a filled list is
        // refreshed.
        if (page == 1 && mData == null) {
            getView().showEmptyState();
        }
        ShelfRequest.loadSubscribeList(getType(), page, new ShelfRequest.ResultCallback<SubscribeItem2>() {
            @Override
            public void onSuccess(SubscribeItem2 result) {
                // The flag is reset before the attach check, so a detached view does not block
                // later loads.
                mLoading = false;
                if (!isViewAttached()) {
                    return;
                }
                // A page-1 result replaces mData even when data already exists, which is how a
                // refresh drops the old pages.
                boolean isLoadMore = page > 1;
                if (isLoadMore && mData != null) {
                    mData.append(result);
                } else {
                    mData = result;
                }
                // The last argument tells the fragment whether the merged list has any entries.
                getView().handleData(mData, isLoadMore, !mData.isEmpty());
            }

            @Override
            public void onFail(SubscribeItem2 result, int err_code, String err_msg) {
                mLoading = false;
                if (isViewAttached()) {
                    // The argument tells the fragment whether the failed load was a next page
                    // rather than the first.
                    getView().handleLoadResult(page > 1);
                }
            }
        });
    }

    public void subscribe(SubscribeItem item, ShelfRequest.ResultCallback<Integer> callback) {
        change(item, true, callback);
    }

    public void unsubscribe(SubscribeItem item, ShelfRequest.ResultCallback<Integer> callback) {
        change(item, false, callback);
    }

    private void change(SubscribeItem item, boolean subscribe, final ShelfRequest.ResultCallback<Integer> callback) {
        if (item == null) {
            return;
        }
        ShelfRequest.setSubscribe(item.getBookId(), subscribe, new ShelfRequest.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // The caller's callback must be non-null; it runs before the fragment is told to
                // reload.
                callback.onSuccess(result);
                if (isViewAttached()) {
                    // The switched book now belongs to the other list, so the fragment is told to
                    // reload.
                    getView().notifyTypeChanged();
                }
            }

            @Override
            public void onFail(Integer result, int err_code, String err_msg) {
                callback.onFail(result, err_code, err_msg);
                // The toast follows the caller's onFail on every failure.
                PluginRely.showToast("设置失败，请稍后重试");
            }
        });
    }
}
