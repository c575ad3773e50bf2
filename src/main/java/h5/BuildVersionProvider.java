/*
 * Keeps a banner list of TtsCallback items paging one item at a time and reports which data item
 * is shown. attach installs a PagerSnapHelper and a scroll listener. When the list goes idle, the
 * listener finds the snapped item, moves a looping adapter back into its middle copy, and passes
 * the position to onSelected. onSelected stores the list position, updates the indicator with the
 * data index and tells the AdStatusTracker. setCurrentItem does nothing before attach.
 */
package h5;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.BannerIndicatorView;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.BannerViewPager;

/**
 * Makes the banner list page one item at a time, keeps the current position and the indicator
 * in step, and for a looping banner jumps back to the middle copy of the data when the list
 * settles near an end.
 */
public class BuildVersionProvider {

    private BannerViewPager mPager;
    private BannerIndicatorView mIndicator;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private int mCurrentPosition;
    private AdStatusTracker mPageListener;

    public void attach(BannerViewPager pager, BannerIndicatorView indicator) {
        // Attaching the same pager again returns here, so it never gets a second snap helper or
        // scroll listener.
        if (mPager == pager) {
            return;
        }
        mPager = pager;
        mIndicator = indicator;
        mSnapHelper.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a settled list is handled; dragging and settling states are ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                android.view.View snap = mSnapHelper.findSnapView(lm);
                if (snap == null) {
                    return;
                }
                int position = lm.getPosition(snap);
                TtsCallback adapter = adapter();
                int real = adapter == null ? 0 : adapter.getRealCount();
                // Example with 5 items and 3 copies (15 list items): settling at 12 is in the last
                // copy, so it becomes 5 + 12 % 5 = 7, and settling at 3 becomes 8. Positions 5 to
                // 9 stay as they are. The jump uses scrollToPosition, without animation, to the
                // same item in the middle copy.
                if (adapter != null && adapter.isCanLoop() && real > 0
                        && (position < real || position >= real * (TtsCallback.LOOP_COPIES - 1))) {
                    position = real + position % real;
                    recyclerView.scrollToPosition(position);
                }
                onSelected(position);
            }
        });
    }

    private TtsCallback adapter() {
        return mPager != null && mPager.getAdapter() instanceof TtsCallback ? (TtsCallback) mPager.getAdapter() : null;
    }

    private void onSelected(int position) {
        // changed compares list positions, not data indexes; the indicator is updated whether or
        // not it changed.
        boolean changed = position != mCurrentPosition;
        mCurrentPosition = position;
        int real = getRealPosition();
        if (mIndicator != null) {
            mIndicator.setSelectedIndex(real);
        }
        if (changed && mPageListener != null) {
            mPageListener.onPageSelected(real);
        }
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        if (mIndicator != null) {
            mIndicator.setSelectedIndex(getRealPosition());
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /** Index in the banner's data of the item shown. */
    public int getRealPosition() {
        TtsCallback adapter = adapter();
        // Without a TtsCallback adapter the list position itself is returned.
        return adapter == null ? mCurrentPosition : adapter.getRealPosition(mCurrentPosition);
    }

    public void setCurrentItem(int position, boolean smooth) {
        if (mPager == null) {
            return;
        }
        RecyclerView.Adapter adapter = mPager.getAdapter();
        // Positions outside the adapter's items are ignored.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // A smooth scroll is reported by the scroll listener once it settles; a direct jump
        // reports the selection here.
        if (smooth) {
            mPager.smoothScrollToPosition(position);
        } else {
            mPager.scrollToPosition(position);
            onSelected(position);
        }
    }

    public void setOnPageChangeListener(AdStatusTracker listener) {
        mPageListener = listener;
    }
}
