/*
 * Adapts the shelf list in BookshelfSyncManager to a RecyclerView in list style. Each row is built
 * in code, with a fixed-size cover on the left and a name line and a progress line on the right.
 * Binding reads the item at the row's position from BookshelfSyncManager. A folder shows its first
 * book, its name and its book count; a book shows its name and read percentage. A tap on any row
 * passes the row's cover view to the item select listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/** The shelf in list style: a row per book with its cover, name and reading progress, a row per folder. */
public class AdapterRecyclerList extends RecyclerView.Adapter<AdapterRecyclerList.Holder> {

    /**
     * Keeps the row's cover and its two text views so that binding need not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final BookImageView cover;
        final TextView name;
        final TextView progress;

        Holder(LinearLayout row, BookImageView cover, TextView name, TextView progress) {
            super(row);
            this.cover = cover;
            this.name = name;
            this.progress = progress;
        }
    }

    private final Context context;
    private BookShelfFragment fragment;
    private ItemSelectListener itemTouchListener;
    private IAdView topAdView;
    private IAdView bottomAdView;
    private IAdView firstAdView;
    private IAdView secondAdView;

    public AdapterRecyclerList(Context context) {
        this.context = context;
    }

    public void bindFragment(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    public void setItemTouchListener(ItemSelectListener listener) {
        itemTouchListener = listener;
    }

    public IAdView getTopAdView() {
        return topAdView;
    }

    public IAdView getBottomAdView() {
        return bottomAdView;
    }

    public IAdView getFirstAdView() {
        return firstAdView;
    }

    public IAdView getSecondAdView() {
        return secondAdView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Gives 8 dp of padding around the row; the same value separates the cover from the texts.
        int pad = Util.dipToPixel2(8);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BookImageView cover = new BookImageView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // the row's own box: a grid cell's measure would set the sizes of every cell
                setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // The layer is stretched over the whole view on each draw, so the cover fills the
                // 60 x 80 dp box set below.
                if (getMainLayer() != null) {
                    getMainLayer().setCoverBounds(0, 0, getWidth(), getHeight());
                    getMainLayer().draw(canvas);
                }
            }
        };
        row.addView(cover, new LinearLayout.LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView name = new TextView(context);
        TextView progress = new TextView(context);
        texts.addView(name);
        texts.addView(progress);
        // Zero width with weight 1 gives the texts all the width left over after the cover and the
        // padding.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new Holder(row, cover, name, progress);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions index BookshelfSyncManager's shelf items directly, and getItemCount reads its
        // count from the same place.
        final BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getShelfItem(position);
        if (BookshelfSyncManager.isFolderItem(item)) {
            // a folder: its first book's cover, its name and its count; a touch opens it as in the grid
            List<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(item.item.name);
            // An empty folder is given a null book for its cover.
            holder.cover.setBook(folderBooks.isEmpty() ? null : folderBooks.get(0));
            holder.cover.setFolderMode(true);
            holder.cover.setItemId(item.item.name);
            holder.name.setText(item.item.name);
            // Shows the folder's book count, for example 共3本 for three books.
            holder.progress.setText("共" + folderBooks.size() + "本");
        } else {
            final BookItem2 book = item.book;
            holder.cover.setBook(book);
            // bookName is shown when it is set, and name is shown when bookName is null.
            holder.name.setText(book.bookName != null ? book.bookName : book.name);
            // readPercent is read as a fraction: 0.456 gives Math.round(45.6) = 46, shown as 46%.
            holder.progress.setText(Math.round(book.readPercent * 100) + "%");
        }
        // A new listener is set on each bind so that a tap reaches the item bound now. It passes
        // the cover view and 0, as the grid's taps do.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemTouchListener != null) {
                    itemTouchListener.onItemSelect(holder.cover, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return BookshelfSyncManager.getInstance().getShelfItemCount();
    }
}
