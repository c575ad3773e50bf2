/*
 * Shows one paged list of subscription items backed by a SubscribeListener presenter, which the
 * constructor creates and which the adapter also receives. The base list fragment's refresh,
 * load-more and retry callbacks go to the presenter, and loaded data comes back through bindData
 * into the SubscribeAdapter made in createAdapter. A listener set by the hosting fragment is told
 * the presenter's type through notifyTypeChanged, and the same type picks the title string.
 */
package com.torbedor.iReader.bookshelf.ui;

import model.SubscribeItem2;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import status.EmptyViewProvider;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import bookshelf.adapter.SubscribeAdapter;
import com.torbedor.iReader.ui.fragment.ListFragment;

import presenter.SubscribeListener;
import emptyview.EmptyViewBuilder;

public class SubscribeListFragment extends ListFragment<SubscribeItem2, SubscribeListener> {
    public SubscribeAdapter adapter2;
    public static final String ARG_TYPE = "type";

    /**
     * Returns the first title string when the presenter's type is 0 and the second for any other
     * type. Without a presenter it falls back to the class's simple name, so the title and screen
     * name are always non-null.
     */
    private String getStatusText() {
        if (mPresenter != null) {
            return ((SubscribeListener) mPresenter).getType() == 0 ? "已开启提醒" : "未开启提醒";
        } else {
            return SubscribeListFragment.class.getSimpleName();
        }
    }

    public interface OnTypeChangedListener {
        void onTypeChanged(int type);
    }

    public OnTypeChangedListener listener;

    public SubscribeListFragment() {
        setPresenter(new SubscribeListener(this));
    }

    /**
     * Stores the given type under ARG_TYPE in the arguments. The managing fragment passes the
     * pager position, so 0 or 1.
     */
    public static SubscribeListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        SubscribeListFragment fragment = new SubscribeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        super.bindViews(view, savedInstanceState);
        recyclerView.setEnableLoadMoreWhenContentNotFull(true);
    }

    @Override
    public void onRefreshData() {
        mPresenter.loadFirstPage();
    }

    @Override
    public void onLoadMoreData() {
        mPresenter.loadNextPage();
    }

    @Override
    public void bindData(SubscribeItem2 bindData, boolean isNoData, boolean hasNext) {
        // Relies on createAdapter having already set adapter2. The whole SubscribeItem2 is handed
        // to the adapter as its data source.
        adapter2.setDataSource(bindData);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Reports the presenter's current type to the listener, if one is set. The managing fragment
     * responds by reloading every list page its pager adapter holds.
     */
    public void notifyTypeChanged() {
        if (listener != null) {
            listener.onTypeChanged(mPresenter.getType());
        }
    }

    @Override
    public String getFragmentScreenName() {
        return getStatusText();
    }

    @Override
    public String getFragmentTitle() {
        return getStatusText();
    }

    public void setListener(OnTypeChangedListener listener) {
        this.listener = listener;
    }

    public void refreshData() {
        mPresenter.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_refresh_list, container, false);
    }


    @Override
    public void onLoadMoreRetry() {
        mPresenter.retryLoadMore();
    }

    @Override
    public void onRefreshRetry() {
        mPresenter.retryRefresh();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Kept in adapter2 so that bindData can push later results into the same adapter instance
        // that was given the presenter.
        adapter2 = new SubscribeAdapter(mPresenter);
        return adapter2;
    }

    @Override
    public EmptyViewProvider createStatusView() {
        // The status view wraps recyclerWrapper and starts from the presenter's empty status. Its
        // retry button reruns the first-page load through onRefreshRetry, then records the click
        // for analytics.
        EmptyViewBuilder builder = new EmptyViewBuilder(recyclerWrapper);
        builder.setEmptyStatus(mPresenter.getEmptyStatus());
        builder.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onRefreshRetry();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return builder;
    }

}
