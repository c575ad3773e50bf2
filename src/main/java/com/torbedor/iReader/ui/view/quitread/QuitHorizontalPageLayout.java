/*
 * Shows up to three books as swipeable pages, with a row of dots that marks the current page.
 * bindData copies the first three non-null entries of the bound list into books, sets dot
 * visibility and spacing for that count, and then resets the pager adapter. The adapter builds one
 * QuitHorizontalPageItemLayout per position when it is first needed and keeps it in itemLayouts.
 * The page change listener reads that map to report each page's book once through the expose
 * listener and to light the matching dot. Click listeners are handed to each page when it is
 * built, so they must be set before bindData.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import listener.OnBookClickListener;
import listener.OnBookExposeListener;

import gold.task.BookListData;
import gold.task.BookListData.BookItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuitHorizontalPageLayout extends LinearLayout implements OnBookClickListener, OnBookExposeListener {
    public BookListData bookData;
    public List<BookItem2> books = new ArrayList<BookItem2>();
    public OnBookClickListener bookClickListener;
    public OnBookExposeListener bookExposeListener;

    /**
     * Page views cached by book position. Views stay here after destroyItem so each book's view is
     * built only once per bind. bindData clears this map.
     */
    public Map<Integer, QuitHorizontalPageItemLayout> itemLayouts = new HashMap<Integer, QuitHorizontalPageItemLayout>();
    public ViewPager pager;
    public LinearLayout dotsContainer;
    public View firstDot, secondDot, thirdDot;
    /**
     * Right margin given to each visible dot except the last in bindData, so visible dots are
     * spaced 14dp apart and the row stays centred.
     */
    public int dotMargin = Util.dipToPixel2(14);

    public QuitHorizontalPageLayout(Context context) {
        super(context);
        init();
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // mapPosition returns the position unchanged, so pager positions and indices into
            // books are the same.
            position = mapPosition(position);
            QuitHorizontalPageItemLayout itemView = itemLayouts.get(position);
            if (itemView != null) {
                // The exposed flag lives on the cached view, so a book is reported once per bind
                // however often its page is revisited; bindData drops the cache and with it these
                // flags.
                if (!itemView.isExpose()) {
                    itemView.setExpose(true);
                    if (bookExposeListener != null) {
                        bookExposeListener.onBookExpose(itemView.getBook());
                    }

                }
            }
            // Positions 0 to 2 light the first to third dot; books never holds more than three
            // entries, so no other position occurs.
            unselectAllDots();
            if (position == 0) {
                setDotSelected(firstDot, true);
            } else if (position == 1) {
                setDotSelected(secondDot, true);
            } else if (position == 2) {
                setDotSelected(thirdDot, true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };


    public PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Between 0 and 3 pages, one per entry in books.
            return Util.isEmpty(books) ? 0 : books.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = mapPosition(position);
            QuitHorizontalPageItemLayout itemLayout = itemLayouts.get(position);
            // A view is built only on a cache miss, and the book and click listener present at
            // that moment stay fixed in it until bindData clears the cache.
            if (itemLayout == null) {
                itemLayout = new QuitHorizontalPageItemLayout(getContext());
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                itemLayout.bindBook(books.get(position));
                itemLayout.setOnBookClickListener(bookClickListener);
                itemLayouts.put(position, itemLayout);
                // When the page being built is the current one, the selection logic is run by hand
                // so its book is exposed and its dot lit, since no page change happened for it.
                // Example: after bindData the pager sits at 0, so building page 0 reports
                // books[0].
                if (position == mapPosition(pager.getCurrentItem())) {
                    pageChangeListener.onPageSelected(pager.getCurrentItem());
                }
            }
            // A cached view may still have a parent, and addView fails for a view that already has
            // one.
            Util.removeParent(itemLayout);
            container.addView(itemLayout);

            return itemLayout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position = mapPosition(position);
            QuitHorizontalPageItemLayout itemLayout = itemLayouts.get(position);
            if (container != null && itemLayout != null) {
                // The view is only detached; it stays in itemLayouts, so returning to this page
                // reuses it along with its exposed flag.
                container.removeView(itemLayout);
            }
        }

    };

    public void init() {
        buildViews();
    }

    private void buildViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(0, 0, 0, Util.dipToPixel2(16));

        // ViewPager
        pager = new ViewPager(getContext());
        // pageChangeListener and pagerAdapter are field initializers, which run before the
        // constructor calls init, so both are non-null here.
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(120));
        pager.setLayoutParams(lp);
        this.addView(pager);

        // dots
        dotsContainer = new LinearLayout(getContext());
        dotsContainer.setOrientation(HORIZONTAL);
        dotsContainer.setPadding(0, 0, 0, Util.dipToPixel2(4));
        // Dots sit at the bottom centre of a 20dp strip, with 4dp of padding below them.
        dotsContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(20));
        dotsContainer.setLayoutParams(lp);
        this.addView(dotsContainer);

        // firstDot
        firstDot = createDot();
        dotsContainer.addView(firstDot);

        // secondDot
        secondDot = createDot();
        dotsContainer.addView(secondDot);

        // thirdDot
        thirdDot = createDot();
        dotsContainer.addView(thirdDot);

        unselectAllDots();
        // The first dot starts selected, matching the pager's initial page 0.
        setDotSelected(firstDot, true);
    }

    private View createDot() {
        View dot = new View(getContext());
        dot.setBackgroundResource(R.drawable.quit_book_view_page_dot);
        // Each dot is 8dp square; spacing between dots is applied later as a right margin by
        // bindData.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(Util.dipToPixel2(8), Util.dipToPixel2(8));
        dot.setLayoutParams(lp);

        return dot;
    }

    private void unselectAllDots() {
        setDotSelected(firstDot, false);
        setDotSelected(secondDot, false);
        setDotSelected(thirdDot, false);
    }

    private void setDotRightMargin(View view, int rightMargin) {
        // The dots sit inside a LinearLayout, whose layout params are margin params, so this cast
        // holds after addView.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.rightMargin = rightMargin;
        view.setLayoutParams(lp);
    }

    private void setDotSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public void setOnBookClickListener(OnBookClickListener bookClickListener) {
        // Item views take this listener when they are built, so a change after bindData reaches
        // only pages built later.
        this.bookClickListener = bookClickListener;
    }

    public void setOnBookExposeListener(OnBookExposeListener bookExposeListener) {
        // Read at each page selection, so a change applies from the next selection on.
        this.bookExposeListener = bookExposeListener;

    }

    @Override
    public void onBookExpose(BookItem2 book) {
        // Forwards only when a listener is set; with none, the event is dropped.
        if (bookExposeListener != null) {
            bookExposeListener.onBookExpose(book);
        }
    }

    @Override
    public void onBookClick(BookItem2 book) {
        // Forwards only when a listener is set; with none, the click is dropped.
        if (bookClickListener != null) {
            bookClickListener.onBookClick(book);
        }
    }

    private int mapPosition(int position) {
        return position;
    }

    /**
     * 绑定数据
     */
    public void bindData(BookListData bookData) {
        // bookData must be non-null, since its books list is read directly.
        this.bookData = bookData;
        // books, at most one per dot
        books.clear();
        if (!Util.isEmpty(this.bookData.books)) {
            // Only indices 0 to 2 are checked, and null entries are skipped, so later books move
            // up. Example: [A, null, C, D] gives books [A, C], which means two pages and two dots.
            for (int i = 0; i < 3; i++) {
                if (i < this.bookData.books.size() && this.bookData.books.get(i) != null) {
                    books.add(this.bookData.books.get(i));
                }
            }
        }
        // With fewer than two books the dot row is hidden, since there is nothing to page between.
        if (books.size() == 0) {
            dotsContainer.setVisibility(GONE);
        } else if (books.size() == 1) {
            dotsContainer.setVisibility(GONE);
            setDotRightMargin(firstDot, 0);// reset
        } else if (books.size() == 2) {
            // Margins and visibility are set again on every bind because the same three dot views
            // are reused across binds with different counts.
            dotsContainer.setVisibility(VISIBLE);
            firstDot.setVisibility(VISIBLE);
            secondDot.setVisibility(VISIBLE);
            thirdDot.setVisibility(GONE);
            setDotRightMargin(firstDot, dotMargin);// reset
            setDotRightMargin(secondDot, 0);// reset
        } else if (books.size() == 3) {
            dotsContainer.setVisibility(VISIBLE);
            firstDot.setVisibility(VISIBLE);
            secondDot.setVisibility(VISIBLE);
            thirdDot.setVisibility(VISIBLE);
            setDotRightMargin(firstDot, dotMargin);// reset
            setDotRightMargin(secondDot, dotMargin);// reset
            setDotRightMargin(thirdDot, 0);// reset
        }

        // 绑定
        pager.setAdapter(null);
        itemLayouts.clear();
        pager.setAdapter(pagerAdapter);
    }

    public BookItem2 getCurrentBook() {
        int position = pager.getCurrentItem();
        position = mapPosition(position);
        // Returns null when books is empty, because the pager then still reports item 0.
        if (position < books.size()) {
            return books.get(position);
        }

        return null;
    }
}
