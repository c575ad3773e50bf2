/*
 * Base fragment for a pull-to-refresh list that loads more rows at its end. Subclasses supply the
 * adapter and the loading, and this class wires a refresh layout, a recycler view, a status view
 * for loading, empty and error states, and a load-more footer. onViewCreated first runs bindViews,
 * which finds the views and builds the adapter, header, footer, status view and layout manager. It
 * then runs setupListeners, which sends pull-to-refresh to onRefreshData and the recycler view's
 * load-more to onLoadMoreData. Results come back through handleData on success or handleLoadResult
 * on failure; each stops the matching spinner and switches between the list and the status view
 * while toggling refresh and load-more.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import listui.EmptyViewProvider;
import listui.ListData;
import listui.LoadMoreView;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.header.DJRefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.LoadMoreLayout;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import statusview.EmptyViewBuilder;

/**
 * T is the page type a load returns and must answer isEmpty and hasMore; P is the presenter type
 * handed to the base fragment.
 */
public abstract class ListFragment<T extends ListData,P extends FragmentPresenter> extends BaseFragment<P> {

    public SmartRefreshLayout refreshLayout;
    public ViewGroup recyclerWrapper;
    public SuperRecyclerView recyclerView;

    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public EmptyViewProvider statusView;
    public RefreshHeader refreshHeader;
    public LoadMoreView loadMoreView;

    /**
     * Runs from the refresh listener set in setupListeners when the user pulls down.
     */
    public abstract void onRefreshData();

    /**
     * Runs from the recycler view's load-more listener set in setupListeners.
     */
    public abstract void onLoadMoreData();

    /**
     * handleData calls this for every result, null and empty pages included, passing isLoadMore
     * and hasContent through unchanged.
     */
    public abstract void bindData(T data, boolean isLoadMore, boolean hasContent);

    /**
     * Runs when the load-more footer's error view is clicked.
     */
    public abstract void onLoadMoreRetry();

    /**
     * Runs when the status view's retry button is clicked.
     */
    public abstract void onRefreshRetry();

    /**
     * Called both in onCreate and in bindViews; each result replaces the adapter field.
     */
    public abstract RecyclerView.Adapter createAdapter();

    /**
     * Unlike stopRefreshing, lets the caller delay closing the header by the given milliseconds.
     */
    public void stopRefresh(int delay) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(delay);
        }
    }

    /**
     * The list is shown again only when a status view exists; with none, the recycler view's
     * visibility is left as it is.
     */
    public void hideStatus() {
        if (statusView != null) {
            statusView.hide();
            Util.showViews(recyclerView);
        }
    }

    public void hideRecyclerView() {
        Util.hideView(recyclerView);
    }

    /**
     * Null counts as empty, so handleData treats a null page like an empty one.
     */
    public boolean isDataEmpty(T data) {
        return data == null || data.isEmpty();
    }

    /**
     * A missing adapter counts as empty; handleLoadResult, handleLoadMoreError and autoRefresh use
     * this to choose between the status view and feedback on the list itself.
     */
    public boolean isAdapterEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    public void refreshAll() {
        // -1 selects the full notifyDataSetChanged branch of refreshItem.
        refreshItem(-1);
    }

    public void refreshAdapter() {
        // Unlike refreshItem, this does not skip the notification while layout is being computed.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void refreshItem(int position) {
        // RecyclerView throws IllegalStateException when notified during layout computation, so
        // the call is dropped then; a negative position falls back to a full refresh.
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    public void refreshItemWithPayload(int position, Object payload) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                // The payload lets a bound row update in part instead of being rebound in full.
                recyclerView.getAdapter().notifyItemChanged(position, payload);
            }
        }
    }

    /**
     * Example: insertItems(3, 2) reports rows 3 and 4 as inserted, while insertItems(-1, 2)
     * refreshes every row instead.
     */
    public void insertItems(int position, int length) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemRangeInserted(position, length);
            }
        }
    }

    public void removeItem(int position) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemRemoved(position);
            }
        }
    }


    /**
     * Needs bindViews to have set refreshLayout, recyclerView, refreshHeader, loadMoreView,
     * layoutManager and adapter, or a NullPointerException follows; onViewCreated keeps that
     * order.
     */
    public void setupListeners(View view, Bundle savedInstanceState) {
        refreshLayout.setRefreshHeader(refreshHeader);
        // The refresh layout does not load more by itself, so further pages come only through the
        // recycler view's listener below.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });
        recyclerView.setLoadMoreListener(new SuperRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                onLoadMoreData();
            }
        });
        recyclerView.setLoadMoreView(loadMoreView.getView());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * recyclerWrapper is looked up before createStatusView, which builds the status view inside
     * it; the adapter made here replaces the one from onCreate.
     */
    public void bindViews(View view, Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerWrapper = ((ViewGroup) findViewById(R.id.recycler_wrapper));
        recyclerView = (SuperRecyclerView) findViewById(R.id.recycler_view);

        adapter = createAdapter();
        refreshHeader = createRefreshHeader();
        loadMoreView = createLoadMoreView();
        statusView = createStatusView();
        layoutManager = createLayoutManager();
    }

    public void setLoadMoreEnabled(boolean enable) {
        if (recyclerView != null) {
            recyclerView.setEnableLoadMore(enable);
        }
    }

    public void setRefreshEnabled(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enable);
        }

    }

    /**
     * Both refresh and load-more are disabled here, so with the list hidden only the status view's
     * retry button (onRefreshRetry) can start loading again.
     */
    public void showErrorState() {
        if (statusView != null) {
            statusView.onError();
            hideRecyclerView();
        }
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }


    /**
     * Shows the status view's loading state over a hidden list; autoRefresh and
     * handleLoadMoreError use it when the adapter holds no rows.
     */
    public void showEmptyState() {
        if (statusView != null) {
            statusView.showLoading();
            hideRecyclerView();
        }
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    public void showNoData() {
        if (statusView != null) {
            statusView.showEmpty();
            hideRecyclerView();
        }
        // Unlike the error and loading states, refresh stays enabled here while load-more is off.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
    }

    /**
     * Failure path: with an empty adapter the full error state replaces the list; with rows
     * already shown the list stays, and only a footer error (load-more) or a toast (refresh)
     * appears.
     */
    public void handleLoadResult(boolean isLoadMore) {
        // Stops only the spinner that belongs to the request that just finished.
        if (isLoadMore) {
            stopLoadingMore();
        } else {
            stopRefreshing();
        }
        if (isAdapterEmpty()) {
            showErrorState();
        } else {
            hideStatus();
            if (isLoadMore) {
                showLoadMoreError();
            } else {
                showLoadFailedToast();
            }
        }
    }

    public void handleData(T data, boolean isLoadMore, boolean hasContent) {
        if (isLoadMore) {
            stopLoadingMore();
        } else {
            stopRefreshing();
        }
        if (isDataEmpty(data)) {
            // Example: a load-more returns an empty page while 20 rows are shown, so load-more is
            // turned off and the footer shows no more; an empty refresh, or an empty load-more on
            // an empty adapter, shows the empty status instead.
            if (isLoadMore && !isAdapterEmpty()) {
                setLoadMoreEnabled(false);
                showLoadMoreEnd();
            } else {
                showNoData();
            }
            // bindData still runs for empty or null data, so implementations receive both.
            bindData(data, isLoadMore, hasContent);
        } else {
            // Without an adapter the page is not bound, but the list state below is still updated.
            if (adapter != null) {
                bindData(data, isLoadMore, hasContent);
                refreshAll();
            }
            hideStatus();
            setRefreshEnabled(true);
            // hasMore decides both whether reaching the end can load another page and whether the
            // footer shows ready or no more.
            setLoadMoreEnabled(data.hasMore());
            if (data.hasMore()) {
                showLoadMoreReady();
            } else {
                showLoadMoreEnd();
            }
        }
    }

    public void showLoadMoreError() {
        if (loadMoreView != null) {
            loadMoreView.onError();
        }
    }

    public void showLoadMoreReady() {
        if (loadMoreView != null) {
            loadMoreView.showLoadMore();
        }
    }

    public void handleLoadMoreError() {
        // With no rows shown it falls back to the loading status; otherwise the footer returns to
        // its ready state.
        if (isAdapterEmpty()) {
            showEmptyState();
        } else {
            showLoadMoreReady();
        }
    }

    public void showLoadMoreEnd() {
        if (loadMoreView != null) {
            loadMoreView.showNoMore();
        }
    }

    public void autoRefresh() {
        // An empty adapter gets the loading status; otherwise only the header animation is
        // started.
        if (isAdapterEmpty()) {
            showEmptyState();
        } else {
            refreshLayout.autoRefreshAnimationOnly();
        }
    }

    public void showLoadFailedToast() {
        // The toast reads: loading failed, please try again later.
        PluginRely.showToast("加载失败，请稍后重试");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists; bindViews makes it again.
        adapter = createAdapter();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position and offset are written only when at least one row is attached.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // Top of the first attached child, negative when partly scrolled off; e.g. a top of
            // -120 with first visible position 5 restores to row 5 shifted up 120 pixels.
            int offset = recyclerView.getChildAt(0).getTop();
            outState.putInt("scrollY", offset);
            int pos = recyclerView.getFirstVisiblePosition();
            // A negative position is clamped to 0, so the restore never targets a position below
            // zero.
            pos = Math.max(pos, 0);
            outState.putInt("lastPos", pos);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        setupListeners(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The cast needs a LinearLayoutManager, which createLayoutManager returns; keys that were
        // never saved read as 0, which scrolls to the top.
        if (savedInstanceState != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                    savedInstanceState.getInt("lastPos"),
                    savedInstanceState.getInt("scrollY")
            );
        }
    }

    public EmptyViewProvider createStatusView() {
        // Built on recyclerWrapper, so it must run after bindViews has set that field.
        EmptyViewBuilder builder = new EmptyViewBuilder(recyclerWrapper);
        builder.setRetryClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onRefreshRetry();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return builder;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        // Any Throwable from a layout pass is swallowed here instead of propagating.
        return new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable t) {
                    // layout errors are ignored
                }

            }
        };
    }

    public LoadMoreView createLoadMoreView() {
        // Footer whose error view calls onLoadMoreRetry when clicked.
        LoadMoreLayout loadMoreLayout = new LoadMoreLayout(getActivity());
        loadMoreLayout.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onLoadMoreRetry();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return loadMoreLayout;
    }

    public RefreshHeader createRefreshHeader() {
        return new DJRefreshHeader(getActivity());
    }

    public void stopLoadingMore() {
        if (recyclerView != null) {
            // Clears the recycler view's loading flag so the next load-more can fire.
            recyclerView.setLoadingMore(false);
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }


}
