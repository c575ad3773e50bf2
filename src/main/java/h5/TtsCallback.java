/*
 * Builds the shelf banner's item views in code and binds book or ad data to them. It holds its own
 * copy of the data list. When looping, getItemCount reports LOOP_COPIES times the data size, and
 * getRealPosition folds every list position back to a data index; view types, binding and clicks
 * all go through it. Book items get a cover with a title and description beside it, and ad items a
 * single full-size image. Taps reach the DelayHandler with the data index, not the list position.
 */
package h5;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.bookshelf.item.ShelfAdBannerBean;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the shelf banner. When looping, the data is repeated three times so the list can be
 * scrolled both ways from the middle copy; BuildVersionProvider moves back to the middle copy.
 */
public class TtsCallback extends RecyclerView.Adapter<TtsCallback.BannerHolder> {

    /**
     * With 4 items the looping list has 12 positions: 0-3, 4-7 and 8-11, the middle copy being
     * where BuildVersionProvider keeps the pager.
     */
    public static final int LOOP_COPIES = 3;

    private final List<IMultiData> mDatas = new ArrayList<>();
    private boolean mCanLoop;
    private DelayHandler mClickListener;

    public void setDatas(List<IMultiData> datas, boolean canLoop) {
        // The caller's items are copied into mDatas, so later changes to the caller's list don't
        // reach the adapter; null leaves it empty.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mCanLoop = canLoop;
        notifyDataSetChanged();
    }

    public void setCanLoop(boolean canLoop) {
        // Only a real change redraws, since the item count changes with it.
        if (mCanLoop != canLoop) {
            mCanLoop = canLoop;
            notifyDataSetChanged();
        }
    }

    public boolean isCanLoop() {
        return mCanLoop;
    }

    public void setOnItemClickListener(DelayHandler listener) {
        mClickListener = listener;
    }

    public int getRealCount() {
        return mDatas.size();
    }

    public int getRealPosition(int position) {
        int size = mDatas.size();
        // Example: with 4 items, position 9 gives 1. An empty list gives 0 instead of dividing by
        // zero.
        return size == 0 ? 0 : position % size;
    }

    @Override
    public int getItemCount() {
        return mCanLoop ? mDatas.size() * LOOP_COPIES : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the data item, and onCreateViewHolder builds the ad or book
        // layout from it.
        return mDatas.get(getRealPosition(position)).getViewType();
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerHolder(root, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        // The data index is worked out once here and captured by the click listener, which reports
        // it as the item's position.
        final int real = getRealPosition(position);
        final IMultiData data = mDatas.get(real);
        holder.bind(data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(data, real);
                }
            }
        });
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView desc;

        BannerHolder(LinearLayout root, int viewType) {
            super(root);
            image = new ImageView(root.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An ad item is one image filling the whole item; title and desc stay null.
            if (viewType == IMultiData.TYPE_AD) {
                root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                title = null;
                desc = null;
                return;
            }
            // Book layout: 16dp side padding, a 45x60dp cover, then a text column with weight 1
            // that takes the remaining width.
            root.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
            root.addView(image, new LinearLayout.LayoutParams(Util.dipToPixel2(45), Util.dipToPixel2(60)));
            LinearLayout texts = new LinearLayout(root.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(Util.dipToPixel2(10), 0, 0, 0);
            title = new TextView(root.getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(Color.parseColor("#222222"));
            title.setSingleLine();
            desc = new TextView(root.getContext());
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            desc.setTextColor(Color.parseColor("#999999"));
            desc.setMaxLines(2);
            desc.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(title);
            texts.addView(desc);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        void bind(IMultiData data) {
            String url = null;
            if (data instanceof ShelfBanner) {
                ShelfBanner book = (ShelfBanner) data;
                url = book.mCoverUrl;
                // title is null in the ad layout, so book data bound to that layout shows only its
                // cover.
                if (title != null) {
                    title.setText(book.mBookName);
                    // The hot tips line is shown when present, otherwise the book's description.
                    desc.setText(TextUtils.isEmpty(book.mHotTips) ? book.mBookDesc : book.mHotTips);
                }
            } else if (data instanceof ShelfAdBannerBean) {
                url = ((ShelfAdBannerBean) data).mImageUrl;
            }
            // The old picture is cleared first, so a reused holder doesn't keep showing the
            // previous item's image while loading or when this item has no url.
            image.setImageDrawable(null);
            if (!TextUtils.isEmpty(url)) {
                // RGB_565 stores 2 bytes per pixel instead of 4, without alpha.
                PluginRely.loadImage(image, url, 0, 0, Bitmap.Config.RGB_565);
            }
        }
    }
}
