/*
 * Feeds a RecyclerView with recommended books shown at a chapter end, binding each book's cover,
 * title, score, description, detail line, tags and bookshelf button, all colored from a read theme
 * config. Rows stay blank until setThemeConfig supplies a config, because bindItem returns early
 * without one; setThemeConfig and setItems both trigger a full rebind. Row clicks, button clicks
 * and each bind are reported through ItemActionListener with the holder's layout position.
 * highlightItem briefly narrows which binds report onItemShown to a single position.
 */
package com.torbedor.iReader.read.ui.chapterend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import util.time.RecommendBookInfo2;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndRecommendListAdapter extends RecyclerView.Adapter<ChapterEndRecommendListAdapter.RecommendItemHolder> {
    /**
     * Non-null only between highlightItem and its reset; while set, bindItem calls onItemShown
     * just for this position.
     */
    private Integer selectedPosition=null;
    private final List<RecommendBookInfo2.RecommendBook> items = new ArrayList<>();
    private ItemActionListener<RecommendBookInfo2.RecommendBook> itemListener;
    private PluginRely.ReadThemeConfig themeConfig = null;

    public void highlightItem(int position, View selectedView){
        this.selectedPosition=position;
        notifyItemChanged(position);
        if(selectedView!=null){
            // Cleared through selectedView's message queue rather than at once, so binds that run
            // before that message still see the selected position.
            selectedView.post(()->{
                selectedPosition=null;
            });
        }else{
            // With no view to post on, the selection is dropped at once, so later binds treat
            // every row as unselected and report each one shown.
            selectedPosition=null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendItemHolder holder, int position) {
        // A position beyond the list binds nothing, and the holder keeps its previous content.
        if (position < items.size()) {
            holder.bindItem(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecommendItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chapter_end_recommend_list, parent, false);
        return new RecommendItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setThemeConfig(PluginRely.ReadThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        notifyDataSetChanged();
    }

    /**
     * 根据书籍ID查找其在列表中的位置
     *
     * @param targetId 目标书籍ID
     * @return 找到则返回位置索引，否则返回-1
     */
    public int findPositionByBookId(int targetId) {
        // 列表为空时直接返回默认值
        if (items.size() == 0) {
            return -1;
        }

        // 遍历查找目标ID，匹配成功立即返回索引
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).bookId == targetId) {
                return i;
            }
        }
        // 遍历结束未匹配到，返回默认值
        return -1;
    }

    /**
     * Copies the given elements into the adapter's own list; null just empties it.
     */
    public void setItems(List<RecommendBookInfo2.RecommendBook> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ItemActionListener<RecommendBookInfo2.RecommendBook> itemListener) {
        this.itemListener = itemListener;
    }

    class RecommendItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        ViewGroup coverContainer;
        RoundImageView coverImage;
        RoundImageView coverShadow;
        TextView titleView;
        TextView scoreView;
        TextView descView;
        TextView detailView;
        LinearLayout tagContainer;
        TextView actionButton;

        public RecommendItemHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            rootView = itemView.findViewById(R.id.root);
            coverContainer = itemView.findViewById(R.id.fl_cover_container);
            coverImage = itemView.findViewById(R.id.iv_cover);
            coverShadow = itemView.findViewById(R.id.iv_cover_shadow);
            titleView = itemView.findViewById(R.id.tv_title);
            scoreView = itemView.findViewById(R.id.tv_score);
            descView = itemView.findViewById(R.id.tv_desc);
            detailView = itemView.findViewById(R.id.tv_detail_info);
            tagContainer = itemView.findViewById(R.id.ll_tag_container);
            actionButton = itemView.findViewById(R.id.tv_action);
        }

        private void applyTheme(PluginRely.ReadThemeConfig config) {
            if (config == null) {
                return;
            }

            int fontColor = config.fontColor;
            boolean isDarkMode = config.isNightMode;
            // Night mode halves the cover's opacity and gives the score a fixed dark color instead
            // of the font color, while description and detail always sit at half opacity.
            coverContainer.setAlpha(isDarkMode ? 0.5f : 1.0f);
            titleView.setTextColor(fontColor);
            scoreView.setTextColor(isDarkMode ? 0xFF472D0A : fontColor);
            descView.setAlpha(0.5f);
            descView.setTextColor(fontColor);
            detailView.setAlpha(0.5f);
            detailView.setTextColor(fontColor);
        }

        private void styleTag(TextView tagView, int fontColor) {
            int r = Util.dipToPixel(getContext(), 0.5f);
            int r2 = Util.dipToPixel(getContext(), 2f);
            Drawable bg = Util.getShapeRoundBg(r, fontColor, r2 , 0);
            tagView.setAlpha(0.5f);
            tagView.setTextColor(fontColor);
            tagView.setBackground(bg);
        }

        private Context getContext() {
            // Falls back to the app context only if the root view was not found in the layout.
            return rootView != null ? rootView.getContext() : PluginRely.getAppContext();
        }

        public void bindItem(RecommendBookInfo2.RecommendBook item) {
            // Reads the adapter's current config once; with none the holder is left unbound, click
            // listeners included.
            PluginRely.ReadThemeConfig config = themeConfig;
            if (config == null) {
                return;
            }

            int r = Util.dipToPixel(getContext(), 6.0f);

            coverShadow.setRadius(r);
            coverImage.setRadius(r);

            PluginRely.loadImage(coverImage, item.coverUrl, 0, 0, null);

            titleView.setText(item.title);

            // Visibility follows the raw score, but the text is always set with the suffix; a
            // hidden view simply does not show it.
            scoreView.setVisibility(TextUtils.isEmpty(item.score) ? View.GONE : View.VISIBLE);
            scoreView.setText(item.score + "分");

            descView.setText(item.desc);

            // Category and status are always added and reading count only when present;
            // Util.appendTagStr's result becomes the detail text.
            List<String> list = new ArrayList<>();
            list.add(item.category);
            list.add(item.status);
            if (!TextUtils.isEmpty(item.readingCount)) {
                list.add(item.readingCount + "人在读");
            }
            String detailInfo = Util.appendTagStr(list, 0, 0);
            detailView.setText(detailInfo);

            // Old tag views are removed first because holders are recycled between books.
            tagContainer.removeAllViews();
            if (item.getTagCount() > 0) {
                // tags are added until their total length would exceed 10 characters
                int sum = 0;
                for (String str : item.tags) {
                    if (!TextUtils.isEmpty(str)) {
                        // Example: tags of lengths 4, 5 and 3 give sums 4 and 9, then 12 exceeds
                        // 10 and the loop stops; a later, shorter tag is never tried because this
                        // is break, not continue.
                        if (str.length() + sum > 10) {
                            break;
                        }
                        sum += str.length();
                        View itemView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.item_read_end_recommend_tag, null, false);
                        // Only a TextView root is used; each tag is followed by a 4dp wide Space,
                        // the last tag included.
                        if (itemView instanceof TextView) {
                            TextView tv = (TextView) itemView;
                            tv.setText(str);
                            int fontColor = config.fontColor;
                            styleTag(tv, fontColor);
                            tagContainer.addView(itemView);
                            Space space = new Space(tagContainer.getContext());
                            tagContainer.addView(space, new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 4f), 0));
                        }
                    }
                }
            }

            // Shelf state is read at bind time, so the button label changes only when the row is
            // rebound.
            boolean isAdded = PluginRely.isExistInBookshelf(item.bookId);
            actionButton.setText(isAdded ? "已加入书架" : "加入书架");
            int fontColor = themeConfig.fontColor;
            boolean isDark = themeConfig.isNightMode;
            // Added books get the font color at alpha 59 and a white fill at alpha 13 in night
            // mode or 38 otherwise; books not added keep the font color with a white fill at alpha
            // 26 in night mode or 128.
            int fontColor2 = isAdded ? Color.argb(59, Color.red(fontColor), Color.green(fontColor), Color.blue(fontColor)) : fontColor;
            int bgColor = isAdded ? (isDark ? 13 : 38) : (isDark ? 26 : 128);
            bgColor = Color.argb(bgColor, 0xFF, 0xFF, 0xFF);
            actionButton.setTextColor(fontColor2);
            Drawable bg = Util.getShapeRoundBg(0, 0, Util.dipToPixel(getContext(), 12.0f), bgColor);
            actionButton.setBackground(bg);

            applyTheme(config);

            // Listeners are reattached on every bind and call getLayoutPosition when clicked, so a
            // click reports the row's position at that moment, not at bind time.
            rootView.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(getLayoutPosition(), item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            actionButton.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onActionClick(getLayoutPosition(), item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Every bind reports the row as shown unless a highlight is pending for another
            // position; the Integer is unboxed only after the null check.
            if(itemListener!=null && (selectedPosition==null || selectedPosition==getLayoutPosition())){
                itemListener.onItemShown(getLayoutPosition(),item);
            }
        }
    }

    /**
     * Each callback receives the layout position and the bound book.
     */
    public interface ItemActionListener<T> {
        void onItemClick(int position, T item);
        void onItemShown(int position,T item);
        void onActionClick(int position, T item);
    }
}
