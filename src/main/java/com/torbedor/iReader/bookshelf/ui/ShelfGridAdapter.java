/*
 * Feeds the main bookshelf grid from the shared BookshelfSyncManager shelf list and keeps
 * multi-select state in ShelfSelectionManager. When the fragment shows its book ad entry and the
 * shelf holds more than five items, getCount and getView insert one advertising cell at grid
 * position 5, so later positions map to shelf index position minus one. getView binds a
 * BookImageView either as a single book or as a folder. A folder shows up to four covers, a
 * subtitle with its book count and a badge with its selected count, and each cell is styled for
 * normal or edit mode. Selection calls update the selection manager and refresh the grid through
 * notifyDataSetChanged only when something changed. A grid position stored with setPosition hides
 * the cell there when it has a bound book other than type 13.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.bean.BookInfo;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PreferenceUtil;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import shelf.ShelfDataObserver;
import shelf.ShelfSelectionCallbacks;

/**
 * @desc 书架网格适配器
 */
public class ShelfGridAdapter extends BaseShelfAdapter implements ShelfSelectionCallbacks, ShelfAdapterCallbacks, ShelfDataObserver {
    
    /**
     * View types from getItemViewType; a recycled advertising view is never reused as a book cell.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;
    // parent
    BookShelfFragment mBookShelfFragment;
    /**
     * Grid position whose cell getView hides; -100 matches no real position, so nothing is hidden
     * until setPosition is called.
     */
    private int mPostion = -100;
    private int mPostionEnd = -1;
    private Context mContext;
    /**
     * Fetched from the fragment the first time the advertising cell is drawn, unless setAdView
     * supplied it first; the same instance is returned for that cell on every bind.
     */
    private IAdView mAdView;
    private boolean mCustomCover = PreferenceUtil.isCustomCover();
    
    public ShelfGridAdapter(Context context, BookShelfFragment fragment) {
        mContext = context;
        mBookShelfFragment = fragment;
    }
    
    /**
     * Sends the given event with fixed item_type and position properties; a null bookInfo sends
     * nothing, and any exception while building or sending is only logged.
     */
    private void trackClick(BookInfo bookInfo, String event) {
        if (bookInfo == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("item_type", "button");
            data.put("position", "专属书单");
            SensorsDataHelper.trackEvent2(event, data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    
    /**
     * Requires both the fragment's ad entry and at least six shelf items: 6 items with the entry
     * shown enable the slot, 5 do not. getCount, getItemViewType and getView each call this again,
     * so they agree only while those inputs stay unchanged.
     */
    private boolean isExclusiveEnabled() {
        // 先检查广告入口，再检查书架数量
        boolean adEntranceValid = mBookShelfFragment.isBookAdShown();
        
        // 获取书架上的个数
        int itemCount = BookshelfSyncManager.getInstance().getShelfItemCount();
        
        // 数量超过5本（6本以上）
        return adEntranceValid && itemCount > 5;
    }
    
    /**
     * Asks the ad view to apply its shelf parameters through a shelf_set_params command bundle;
     * does nothing before an ad view exists.
     */
    private void sendShelfParams() {
        if (mAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "shelf_set_params");
            mAdView.transact(bundle, null);
        }
    }
    
    @Override
    public boolean isItemSelected(int position) {
        // The position is used as a shelf index as given, without the advertising-slot shift
        // applied in getView.
        BookshelfSyncManager.ShelfItem wrapper = BookshelfSyncManager.getInstance().getShelfItem(position);
        if (wrapper != null) {
            // A folder counts as selected only when each non-null book in it is selected, so an
            // empty folder, or one whose book list is null, returns true.
            if (BookshelfSyncManager.isFolderItem(wrapper)) {
                // 文件夹：书籍 全部都被选中才显示选中
                CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(wrapper.item.name);
                int count = folderBooks == null ? 0 : folderBooks.size();
                for (int i = 0; i < count; i++) {
                    BookItem2 item = folderBooks.get(i);
                    if (item != null) {
                        Long id = item.id;
                        if (!ShelfSelectionManager.getInstance().isSelected(id)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                // 书籍
                BookItem2 book2 = wrapper.book;
                if (book2 != null) {
                    return ShelfSelectionManager.getInstance().isSelected(book2.id);
                }
            }
        }
        // Reached for a missing shelf item or a book entry without a book.
        return false;
    }
    
    @Override
    public void setItemSelected(int position, boolean selected) {
        // Selecting a folder selects or deselects each of its books one by one; the grid is
        // refreshed only if select or deselect reported a change for at least one book.
        BookshelfSyncManager.ShelfItem wrapper = BookshelfSyncManager.getInstance().getShelfItem(position);
        if (wrapper != null) {
            boolean changed = false;
            if (BookshelfSyncManager.isFolderItem(wrapper)) {
                CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(wrapper.item.name);
                int count = folderBooks == null ? 0 : folderBooks.size();
                for (int i = 0; i < count; i++) {
                    BookItem2 item = folderBooks.get(i);
                    if (item != null) {
                        boolean result = false;
                        if (selected) {
                            result = ShelfSelectionManager.getInstance().select(item);
                        } else {
                            result = ShelfSelectionManager.getInstance().deselect(item);
                        }
                        
                        if (result == true) {
                            changed = true;
                        }
                    }
                    
                }
            } else {
                if (selected) {
                    changed = ShelfSelectionManager.getInstance().select(wrapper.book);
                } else {
                    changed = ShelfSelectionManager.getInstance().deselect(wrapper.book);
                }
            }
            
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public boolean isSelectable(int position) {
        // Shelf item types 1, 2 and 3 are selectable; any other type, such as 5, and a missing
        // item are not.
        BookshelfSyncManager.ShelfItem wrapper = BookshelfSyncManager.getInstance().getShelfItem(position);
        ShelfItem item = wrapper == null ? null : wrapper.item;
        if (item != null && (item.type == 1 || item.type == 3 || item.type == 2)) {
            return true;
        }
        return false;
    }
    
    @Override
    public int getFolderCount() {
        return getCount();
    }
    
    @Override
    public int getPosition() {
        return mPostion;
    }
    
    @Override
    public void toggleFolderSelectAll(String folderName) {
        // 判断文件夹中全部是否全选
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        
        // Works in two passes: the first finds whether every non-null book is already selected,
        // and the second deselects all if so and otherwise selects all. Example: 3 books with 2
        // selected causes the third to be selected; with all 3 selected, all are deselected. An
        // empty or unknown folder counts as all selected but changes nothing.
        CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(folderName);
        boolean allSelected = true;
        int count = folderBooks == null ? 0 : folderBooks.size();
        for (int i = 0; i < count; i++) {
            BookItem2 item = folderBooks.get(i);
            if (item != null) {
                Long id = item.id;
                if (!ShelfSelectionManager.getInstance().isSelected(id)) {
                    allSelected = false;
                    break;
                }
            }
        }
        
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            BookItem2 item = folderBooks.get(i);
            if (item != null) {
                boolean result = false;
                if (!allSelected) {
                    result = ShelfSelectionManager.getInstance().select(item);
                } else {
                    result = ShelfSelectionManager.getInstance().deselect(item);
                }
                if (result == true) {
                    changed = true;
                }
            }
        }
        
        // Tracking and the refresh fire only when the selection really changed, and only the
        // select-all direction also records the choose_file behavior.
        if (changed) {
            if (!allSelected) {
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "文件夹内全选");
                BehaviorCollector.collect("choose_file", "", "", "", "", "edit");
            } else {
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void setPosition(int newPosition) {
        mPostion = newPosition;
    }
    
    @Override
    public int getCount() {
        // An empty shelf still reports one cell, which getView renders invisible because no shelf
        // item exists at index 0.
        int size = BookshelfSyncManager.getInstance().getShelfItemCount();
        if (size == 0) {
            size = 1;
        }
        
        // add 运营位占位
        if (isExclusiveEnabled()) {
            size += 1;
        }
        // Example: 8 shelf items with the ad slot enabled return 9.
        return size;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The advertising cell always sits at grid position 5, the sixth cell, and only while
        // isExclusiveEnabled holds.
        if (position == 5 && isExclusiveEnabled()) {
            return TYPE_AD;
        }
        return TYPE_NORMAL;
    }

    /**
     * With the ad slot shown, grid positions above 5 shift down by one, so position 6 binds shelf
     * item 5 and position 4 binds shelf item 4, while position 5 returns the ad view. Tracking
     * parameters use the shifted index, but the hidden-position check near the end compares the
     * raw grid position.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        // 从属书籍坐标
        int adjust = position > 5 && isExclusiveEnabled() ? position - 1 : position;
        
        // 专属书单
        if (getItemViewType(position) == TYPE_AD) {
            // The ad view is obtained once and reused, while its shelf parameters are sent again
            // on every bind.
            if (mAdView == null) {
                mAdView = mBookShelfFragment.getBookAdView();
            }
            
            sendShelfParams();
            return (View) mAdView;
        }
        
        BookImageView convertView;
        // A missing recycled view, or one that is the ad view, is replaced with a new
        // BookImageView 172dp high; a recycled book view is paused before it is rebound.
        if (view == null || view instanceof IAdView) {
            convertView = new BookImageView(mContext);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dipToPixel2(172));
            convertView.setId(R.id.iv_item_view);
            convertView.setLayoutParams(lp);
        } else {
            convertView = (BookImageView) view;
            convertView.pauseLayers();
        }
        
        BookshelfSyncManager.ShelfItem wrapper = BookshelfSyncManager.getInstance().getShelfItem(adjust);
        ShelfItem item = wrapper == null ? null : wrapper.item;
        // With no shelf item at this index, as in an empty shelf's single cell, the view is left
        // invisible and no binding happens.
        if (item == null) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        
        // Undoes the invisibility that an earlier empty or hidden binding may have left on a
        // recycled view.
        if (convertView.getVisibility() == View.INVISIBLE) {
            convertView.setVisibility(View.VISIBLE);
        }
        
        // key becomes the view's content description: bookshelf_plus_cover or
        // bookshelf_ebook_cover followed by a slash and the book name, or bookshelf_folder_cover
        // for folders; any item type not handled below leaves it empty.
        String key = "";
        BookItem2 book2 = null;
        int type = item.type;
        convertView.setPlaceholderDrawable(R.drawable.bookshelf__folder_item_view__background);
        convertView.setBottomLabel(null, "");
        switch (type) {
            // Type 5 has no break: it sets its own key and then falls into the book case, where
            // the non-empty key is kept.
            case 5: {
                convertView.resetAnimationState();
                
                if ("".equals(key)) {
                    key = "bookshelf_plus_cover";
                }
                // 继续按书籍处理
            }
            case 1: { // 书
                if ("".equals(key)) {
                    key = "bookshelf_ebook_cover";
                }
                
                // 当前bookId
                int wasBookId = -1;
                // The book id shown in slot 0 is captured before reset, so the animation state is
                // reset only when a different book lands in this recycled view.
                if (convertView.getBook(0) != null) {
                    wasBookId = convertView.getBook(0).bookId;
                }
                
                // reset
                convertView.reset();
                convertView.setFolderMode(false);
                BookItem2 book = wrapper.book;
                if (book != null) {
                    book2 = book;
                    key = key + "/" + book.name;

                    // 更新动画
                    if (book.bookId != wasBookId) {
                        convertView.resetAnimationState();
                    }
                    
                    // Type 13 entries get a fixed grey title and skip progress, tracking and the
                    // click event; they are hidden in edit mode and shown in normal mode.
                    if (book.type == 13) {
                        convertView.setTitleTextWithColor(new TextLabel(), APP.getString(R.string.book_net_text),
                                R.color.color_999999);
                    } else {
                        // 标题
                        TextLabel label = new TextLabel();
                        // With an alias, the alias becomes the title and the real name moves to
                        // the bottom label with the 书名 prefix; without one the bottom label is
                        // cleared.
                        if (!TextUtils.isEmpty(book.alias)) {
                            convertView.setBottomLabel(new TextLabel(), "书名：" + book.name);
                            convertView.setTitleText(label, book.alias);
                        } else {
                            convertView.setBottomLabel(null, "");
                            convertView.setTitleText(label, book.name);
                        }
                        
                        // 设置进度
                        setBookProgress(convertView, book);
                        
                        book.setTrackParams("book", adjust, "书封样式", "书架");
                        book.setTrackAlias(book.alias);
                        convertView.setBookEvent(book);
                    }
                    
                    convertView.addBook(book);
                    
                    // Edit mode covers both Edit_Normal and Eidt_Drag, and selected books are
                    // marked in the selection manager again while binding.
                    if (ShelfSelectionManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfSelectionManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                        // 编辑模式
                        if (book.type == 13) {
                            // 隐藏
                            convertView.setVisibility(View.INVISIBLE);
                        } else {
                            if (ShelfSelectionManager.getInstance().isSelected(book.id)) {
                                // 选中状态
                                ShelfSelectionManager.getInstance().markSelected(book);
                                convertView.setImageStatus(BookImageView.ImageStatus.Selected);
                            } else {
                                // 编辑状态
                                convertView.setImageStatus(BookImageView.ImageStatus.Edit);
                            }
                        }
                    } else {
                        // 正常模式
                        convertView.setImageStatus(BookImageView.ImageStatus.Normal);
                        if (book.type == 13) {
                            // 显示
                            convertView.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    // 类型12且封面为默认路径时不传封面
                    String path = PATH.getBookCoverPath(book.filePath);
                    // Type 12 books whose cover path equals the default path derived from the file
                    // path are bound with an empty url; unlike the folder case, the book's own
                    // cover path is not changed.
                    String url = book.type == 12 && path.equals(book.coverPath) ? "" : book.coverPath;
                    convertView.bindBook(mContext, 10, BitmapUtil.getCoverType(book.type), url, book.coverText,
                            false, book.coverState, book.coverTag);
                }
                break;
            }
            case 2: {
                // 当前bookId
                int wasBookId = -1;
                // Slot 0's previous book id later decides whether the folder's animation state is
                // reset.
                if (convertView.getBook(0) != null) {
                    wasBookId = convertView.getBook(0).bookId;
                }
                
                convertView.reset();
                convertView.setFolderMode(true);
                convertView.setItemId(item.name);
                
                // 标题
                TextLabel label = new TextLabel();
                convertView.setTitleText(label, item.name);
                
                convertView.setOnBookClickListener(this);
                
                // 设置编辑模式仅编辑状态
                if (ShelfSelectionManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfSelectionManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                    convertView.setImageStatus(BookImageView.ImageStatus.Edit);
                } else {
                    convertView.setImageStatus(BookImageView.ImageStatus.Normal);
                }
                
                // 文件夹内书籍数
                CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(
                        item.name);
                int count = folderBooks == null ? 0 : folderBooks.size();
                convertView.setSubtitle(new TextLabel(), "共" + count + "本");
                
                // 选中状态数值
                int countSelected = 0;
                
                // 只获取前4本
                boolean needAnimation = true;
                // Every book is checked for selection, so the badge counts the whole folder, but
                // only indexes 0 to 3 are added and bound as covers. Example: 6 books with 2
                // selected give subtitle 共6本, badge 2 and four covers.
                for (int i = 0; i < count; i++) {
                    // 书籍
                    BookItem2 book = folderBooks.get(i);
                    // After the loop book2 holds the folder's last list entry, possibly null, and
                    // the hidden-position check below reads it.
                    book2 = book;
                    
                    // 判断选中状态 适用全范围
                    if (book != null) {
                        Long id = book.id;
                        if (ShelfSelectionManager.getInstance().isSelected(id)) {
                            if (book != null) {
                                ShelfSelectionManager.getInstance().markSelected(book);
                            }
                            countSelected++;
                        }
                        
                        if (i > 3) {
                            // 只处理前4本
                            continue;
                        }
                        
                        // 类型12且封面为默认路径时清空封面
                        String path = PATH.getBookCoverPath(book.filePath);
                        // Here the cover path is cleared on the book object itself for type 12
                        // books with the default cover path.
                        book.coverPath = book.type == 12 && path.equals(book.coverPath) ? "" : book.coverPath;
                        
                        // 文件夹动画
                        needAnimation = wasBookId == book.bookId ? false : needAnimation;
                        
                        // add
                        convertView.addBook(book);
                        
                        // 埋点
                        book.setTrackParams("book", adjust, "书封样式", "书架");
                        convertView.setBookEvent(book);
                        
                        switch (i) {
                            case 0:
                                convertView.bindBook(mContext, 0, BitmapUtil.getCoverType(book.type), book.coverPath,
                                        book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 1:
                                convertView.bindBook(mContext, 1, BitmapUtil.getCoverType(book.type), book.coverPath,
                                        book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 2:
                                convertView.bindBook(mContext, 2, BitmapUtil.getCoverType(book.type), book.coverPath,
                                        book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 3:
                                convertView.bindBook(mContext, 3, BitmapUtil.getCoverType(book.type), book.coverPath,
                                        book.coverText, false, book.coverState, book.coverTag);
                        }
                    }
                }
                
                // needAnimation turns false when any of the first four books has the id previously
                // shown in slot 0, so the state is reset only for a folder showing different
                // books.
                if (needAnimation) {
                    convertView.resetAnimationState();
                }
                
                // 设置选中数量
                convertView.setBadgeCount(countSelected);
                
                // 文件夹
                if ("".equals(key)) {
                    key = "bookshelf_folder_cover";
                }
                break;
            }
        }
        Util.setContentDesc(convertView, key);
        
        // 与记录位置相同则隐藏
        if (book2 != null && book2.type != 13) {
            // The cell at the stored grid position is hidden and all others are shown, but only
            // when a bound book exists and is not type 13; an empty folder or a missing book keeps
            // the visibility set above.
            if (mPostion == position) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        }
        
        // Forces an extra redraw of the first cell only on API level 15.
        if (position == 0 && Build.VERSION.SDK_INT == 15) {
            convertView.invalidate();
        }
        
        return convertView;
    }
    
    public IAdView getAdView() {
        return mAdView;
    }
    
    /**
     * Drops the context that getView uses to create book views and to bind covers.
     */
    public void release() {
        mContext = null;
    }
    
    /**
     * Supplies the ad view directly, so getView uses it instead of asking the fragment.
     */
    public void setAdView(IAdView imp) {
        mAdView = imp;
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
    
}
