/*
 * Wraps the given adapter in FooterAdapter, which reports the inner items unchanged plus, while a
 * load-more view is set, one footer row at the end. onScrolled calls checkLoadMore after a
 * downward scroll, or on any scroll callback when that option is on and the content cannot scroll;
 * checkLoadMore sets mLoadingMore and posts the listener call once the last row is visible. No
 * further call comes until the caller passes false to setLoadingMore. getAdapter returns the
 * wrapper, so list positions count the footer.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with a load-more footer: the footer view is added after the adapter's items, and
 * when it scrolls into view (or, if enabled, when the content does not fill the list) the load-more
 * listener is called once until setLoadingMore(false).
 */
public class SuperRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The footer's view type; an inner adapter must not return this value, or its rows would be
     * created and recycled as the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    private LoadMoreListener mLoadMoreListener;
    private View mLoadMoreView;
    private boolean mEnableLoadMore;
    private boolean mLoadingMore;
    private boolean mLoadWhenNotFull;
    private FooterAdapter mFooterAdapter;

    public SuperRecyclerView(Context context) {
        super(context);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreView(View view) {
        mLoadMoreView = view;
        // Refreshes so the footer row appears or goes with the view.
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enable) {
        mLoadWhenNotFull = enable;
    }

    public void setLoadingMore(boolean loading) {
        // Must be set back to false once loading ends, or checkLoadMore never fires again.
        mLoadingMore = loading;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /** The adapter is wrapped so the footer follows its items; getAdapter returns the wrapper. */
    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter clears the wrapper, which also stops checkLoadMore.
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(mFooterAdapter);
    }

    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        // Other layout managers fall back to the first attached child.
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    public int getLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : NO_POSITION;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // True when the list can scroll neither up nor down, i.e. all rows fit.
        boolean notFull = !canScrollVertically(1) && !canScrollVertically(-1);
        if (dy > 0 || (mLoadWhenNotFull && notFull)) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!mEnableLoadMore || mLoadingMore || mLoadMoreListener == null || mFooterAdapter == null
                || mFooterAdapter.getInnerCount() == 0) {
            return;
        }
        // The last wrapper row is the footer when one is set: with 20 items and a footer the count
        // is 21, and loading starts once position 20 is visible; without a footer, once item 19
        // is.
        if (getLastVisiblePosition() >= mFooterAdapter.getItemCount() - 1) {
            // Set before posting so scroll callbacks in between do not queue a second call.
            mLoadingMore = true;
            // Posting runs the listener on a later pass of the looper rather than inside
            // onScrolled.
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener may be set to null before the post runs.
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /** The user's adapter plus one footer row holding the load-more view. */
    private class FooterAdapter extends Adapter<ViewHolder> {

        private final Adapter mInner;

        FooterAdapter(Adapter inner) {
            mInner = inner;
            setHasStableIds(inner.hasStableIds());
            // Positions pass through unchanged because the footer only ever follows the inner
            // items.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        int getInnerCount() {
            return mInner.getItemCount();
        }

        private boolean isFooter(int position) {
            return mLoadMoreView != null && position == mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + (mLoadMoreView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            // The footer's stable id; an inner id of Long.MIN_VALUE would clash with it.
            return isFooter(position) ? Long.MIN_VALUE : mInner.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = mLoadMoreView;
                // A view can have only one parent, so the footer is taken off any earlier parent
                // before being wrapped again.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(footer) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isFooter(position)) {
                mInner.onBindViewHolder(holder, position);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, java.util.List<Object> payloads) {
            if (!isFooter(position)) {
                mInner.onBindViewHolder(holder, position, payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Footer holders were not made by the inner adapter, so they are not handed back to
            // it.
            if (holder.getItemViewType() != TYPE_FOOTER) {
                mInner.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mInner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
