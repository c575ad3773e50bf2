/*
 * Turns the shelf list held by CoverUrlBuilder into grid cells, with a recommendation album cell
 * at position 0 and, when shouldShowAlbum holds, an ad cell at position 5; every other position is
 * shifted back onto a data index. getView builds or recycles BookImageView cells for folders and
 * single books and reads selection state from the ShelfSelectionManager singleton. The selection
 * methods write to that same singleton and call notifyDataSetChanged only when something changed,
 * so cells redraw. The album cell is one ShelfAlbumView reused on every call, filled from the
 * fragment's presenter data with covers loaded through VolleyLoader. The ad cell is the fragment's
 * ad view, fetched once and kept.
 */
package bookshelf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSelectionManager;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.view.ShelfAlbumView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import callback.ShelfAdapterListener;
import callback.ShelfFolderCallback;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import recommend.RecommendBookInfo2;
import report.FileEventTracker;
import router.ActivityRouter;
import shelf.CoverUrlBuilder;
import analytics.SensorsHelper;
import util.BitmapFetcher;
import util.NetworkUtil;

public class BookshelfAdapter extends BaseShelfAdapter implements ShelfFolderCallback, ShelfItemActions, ShelfAdapterListener {
    // 列表项视图类型
    public static final int TYPE_BOOK = 0;    // 书籍项
    public static final int TYPE_PLUS = 1;    // 广告位
    public static final int TYPE_ALBUM = 2;   // 专属书单项
    private static final String ALBUM_LOG_TAG = "GZGZ_shelfAlbum"; // 专属书单日志标签

    /**
     * Position whose book cell getView makes invisible; the initial -100 matches no position, so
     * nothing is hidden until setDisplayMode is called.
     */
    public int displayMode = -100;
    public int selectedIndex = -1;
    public Context context;
    /**
     * Supplies the album data, the ad view and the flag that decides whether the ad cell is shown.
     */
    public BookShelfFragment fragment;
    /**
     * Ad view returned for the TYPE_PLUS cell; getView fetches it from the fragment on first use
     * unless setAdView already supplied one.
     */
    public IAdView adView;
    public ShelfAlbumView albumView; // 专属书单视图

    public BookshelfAdapter(Context context, BookShelfFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // The album view is built once with the application context rather than the passed
        // context, and every album cell returns this same instance.
        albumView = new ShelfAlbumView(PluginRely.getAppContext());
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public boolean canSelectAt(int pos) {
        // A missing wrapper or folder info means not selectable; otherwise only folder info types
        // 1, 2 and 3 pass.
        CoverUrlBuilder.ShelfItemWrapper wrapper = CoverUrlBuilder.getInstance().getItem(pos);
        ShelfFolderInfo folderInfo = wrapper == null ? null : wrapper.folderInfo;
        if (folderInfo == null) {
            return false;
        }
        // 仅允许选择特定类型的项
        return folderInfo.type == 1 || folderInfo.type == 3
                || folderInfo.type == 2;
    }

    @Override
    public void selectAllInFolder(String folderName) {
        // Toggles the whole folder: if any non-null book is unselected, every book is selected;
        // otherwise every book is unselected. Example: 3 books with 2 selected become all
        // selected, and 3 of 3 selected become none.
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        CopyOnWriteArrayList<BookItem2> folderBooks = CoverUrlBuilder.getInstance().getFolderBooks(folderName);
        int bookCount = folderBooks == null ? 0 : folderBooks.size();
        boolean isSelectAll = false;

        // 只要有一本未选中就全选，否则取消全选
        for (int i = 0; i < bookCount; ++i) {
            BookItem2 book = folderBooks.get(i);
            if (book != null) {
                Long bookId = book.id;
                if (!ShelfSelectionManager.getInstance().isSelected(bookId)) {
                    isSelectAll = true;
                    break;
                }
            }
        }

        // 执行选择操作
        boolean isChanged = false;
        // select and unselect each report whether the state changed, and only a change leads to
        // tracking and a refresh; an empty folder leaves isSelectAll false and changes nothing.
        for (int j = 0; j < bookCount; ++j) {
            BookItem2 selectedBook = folderBooks.get(j);
            if (selectedBook != null) {
                boolean result = isSelectAll ? ShelfSelectionManager.getInstance().select(selectedBook) : ShelfSelectionManager.getInstance().unselect(selectedBook);
                if (result) {
                    isChanged = true;
                }
            }
        }

        // 数据变化时更新UI并统计
        if (isChanged) {
            if (isSelectAll) {
                SensorsHelper.trackEvent("bookshelf_click", "书架", "文件夹内全选");
                FileEventTracker.report("choose_file",
                        "",
                        "",
                        "",
                        "",
                        "edit");
            } else {
                SensorsHelper.trackEvent("bookshelf_click", "书架", "文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setDisplayMode(int UIShelfRootView) {
        displayMode = UIShelfRootView;
    }

    @Override
    public boolean isItemChecked(int position) {
        CoverUrlBuilder.ShelfItemWrapper wrapper = CoverUrlBuilder.getInstance().getItem(position);
        if (wrapper == null) {
            return false;
        }
        // 文件夹项：全部书籍都选中才算选中
        if (CoverUrlBuilder.isFolder(wrapper)) {
            ShelfFolderInfo folderInfo = wrapper.folderInfo;
            CopyOnWriteArrayList<BookItem2> folderBooks = CoverUrlBuilder.getInstance().getFolderBooks(folderInfo.folderName);
            int bookCount = folderBooks == null ? 0 : folderBooks.size();

            // An empty or missing book list skips the loop and counts as checked, and null entries
            // are ignored.
            for (int i = 0; i < bookCount; ++i) {
                BookItem2 book = folderBooks.get(i);
                if (book != null) {
                    Long bookId = book.id;
                    if (!ShelfSelectionManager.getInstance().isSelected(bookId)) {
                        return false;
                    }
                }
            }
            return true;
        }

        // 普通书籍项
        BookItem2 bookItem = wrapper.book;
        return bookItem != null && ShelfSelectionManager.getInstance().isSelected(bookItem.id);
    }

    @Override
    public void setItemChecked(int position, boolean isChecked) {
        CoverUrlBuilder.ShelfItemWrapper wrapper = CoverUrlBuilder.getInstance().getItem(position);
        if (wrapper == null) {
            return;
        }
        boolean isChanged = false;

        // 文件夹项：逐本选择或取消
        if (CoverUrlBuilder.isFolder(wrapper)) {
            ShelfFolderInfo folderInfo = wrapper.folderInfo;
            CopyOnWriteArrayList<BookItem2> folderBooks = CoverUrlBuilder.getInstance().getFolderBooks(folderInfo.folderName);
            int bookCount = folderBooks == null ? 0 : folderBooks.size();

            for (int i = 0; i < bookCount; ++i) {
                BookItem2 book = folderBooks.get(i);
                if (book != null) {
                    boolean result = isChecked ? ShelfSelectionManager.getInstance().select(book) : ShelfSelectionManager.getInstance().unselect(book);
                    if (result) {
                        isChanged = true;
                    }
                }
            }
        } else {
            // 普通书籍项
            BookItem2 bookItem = wrapper.book;
            // For a single book the wrapper's book goes to the manager as is, and its return value
            // alone decides whether the list refreshes.
            isChanged = isChecked ? ShelfSelectionManager.getInstance().select(bookItem) : ShelfSelectionManager.getInstance().unselect(bookItem);
        }

        // 数据变化时刷新UI
        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // 书籍数量，为空时至少占一个位置
        int baseCount = CoverUrlBuilder.getInstance().getCount();
        if (baseCount == 0) {
            baseCount += 1;
        }
        baseCount += 1; // 专属书单

        if (shouldShowAlbum()) {
            baseCount += 1; // 广告位
        }
        return baseCount;
    }

    @Override
    public Object getItem(int position) {
        // Cells are bound in getView straight from CoverUrlBuilder, so no item object is exposed
        // here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants that getItemViewType returns, so the list recycles
        // views only within the same type.
        return 3; // 书籍项、广告位、专属书单三种类型
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // 标记特殊项类型
        if (position == 5 && shouldShowAlbum()) {
            return TYPE_PLUS;
        } else if (position == 0) {
            return TYPE_ALBUM;
        }
        return TYPE_BOOK;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // 计算数据位置，跳过专属书单和广告位
        int adjustedPos = pos > 0 ? pos - 1 : pos;
        if (pos > 5 && shouldShowAlbum()) {
            adjustedPos -= 1;
        }

        int viewType = getItemViewType(pos);
        // The album data is read here only for the exposure event reported below.
        RecommendBookInfo2 albumInfo = fragment.getPresenterData(); // 专属书单数据

        // 广告位
        if (viewType == TYPE_PLUS) {
            if (adView == null) {
                adView = fragment.getAdView();
            }
            // The command bundle is sent to the ad view each time its cell is requested.
            sendShelfParams(); // 发送书架参数
            return (View) adView;
        }

        // 专属书单
        if (viewType == TYPE_ALBUM) {
            return createAlbumView();
        }

        // 第一个书籍位展示时上报专属书单事件
        if (adjustedPos == 0) {
            reportItemEvent(albumInfo, "get_item");
        }

        // 普通书籍项视图复用或创建
        BookImageView bookView = null;
        CoverUrlBuilder.ShelfItemWrapper wrapper = null;
        BookItem2 bookItem = null;
        // A recycled ad view is excluded so the cast to BookImageView cannot fail, and resetItem
        // clears what the recycled cell showed before.
        if (convertView != null && !(convertView instanceof IAdView)) {
            bookView = (BookImageView) convertView;
            bookView.resetItem();
        } else {
            bookView = new BookImageView(context);
            // Width matches the parent (-1) and height is 172 dp.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, Util.dipToPixel2(172));
            bookView.setId(R.id.iv_item_view);
            bookView.setLayoutParams(params);
        }

        // 绑定书籍数据
        wrapper = CoverUrlBuilder.getInstance().getItem(adjustedPos);
        ShelfFolderInfo folderInfo = wrapper == null ? null : wrapper.folderInfo;
        // With no wrapper or folder info the cell is returned invisible, keeping its slot in the
        // grid.
        if (folderInfo == null) {
            bookView.setVisibility(View.INVISIBLE);
            return bookView;
        }
        // Recycled cells may have been hidden earlier, so visibility is restored before binding.
        if (bookView.getVisibility() == View.INVISIBLE) {
            bookView.setVisibility(View.VISIBLE);
        }
        int itemType = folderInfo.type;
        String contentDesc = "";
        bookView.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);

        // 文件夹项
        if (itemType == 2) {
            // Remembers the first book the recycled view held; if any of the folder's first four
            // books has the same coverId, refreshCover is skipped. Example: the recycled view
            // showed coverId 7 and the folder's second book has coverId 7, so no refresh.
            int existCoverId = -1;
            if (bookView.getBookAt(0) != null) {
                existCoverId = bookView.getBookAt(0).coverId;
            }
            contentDesc = "bookshelf_folder_cover";
            bookView.clearBooks();
            bookView.setFolder(true);
            bookView.setFolderName(folderInfo.folderName);
            bookView.setNameDrawable(new AdHelper2(), folderInfo.folderName);
            bookView.setOnFolderSelectAllListener(this);
            // Both edit modes show the folder in edit state; every other mode shows it as normal.
            if (ShelfSelectionManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal ||
                    ShelfSelectionManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag) {
                bookView.setmImageStatus(BookImageView.ImageStatus.Edit);
            } else {
                bookView.setmImageStatus(BookImageView.ImageStatus.Normal);
            }

            CopyOnWriteArrayList<BookItem2> folderBooks = CoverUrlBuilder.getInstance().getFolderBooks(folderInfo.folderName);
            int bookCount = folderBooks == null ? 0 : folderBooks.size();
            // The label carries the folder's book count, so a folder of 3 books shows 3.
            bookView.setChapDrawable(new AdHelper2(), "共" + bookCount + "本");

            boolean isNeedInvalidateCover = true;
            int selectedCount = 0;
            // Counts the selected books and passes each one to refreshSelected; bookItem is left
            // holding the last entry, which the visibility check after both branches reads.
            for (int i = 0; i < bookCount; ++i) {
                bookItem = folderBooks.get(i);
                if (bookItem != null) {
                    Long bookId = bookItem.id;
                    if (ShelfSelectionManager.getInstance().isSelected(bookId)) {
                        if (bookItem != null) {
                            ShelfSelectionManager.getInstance().refreshSelected(bookItem);
                        }
                        ++selectedCount;
                    }
                    // 文件夹封面只展示前四本
                    if (i <= 3) {
                        String coverPath = PATH.getBookCoverPath(bookItem.filePath);
                        // For type 12 books whose cover path equals the path derived from the file
                        // path, the item's own coverPath field is cleared, while the single-book
                        // branch clears only a local copy.
                        if (bookItem.type == 12 && coverPath.equals(bookItem.coverPath)) {
                            bookItem.coverPath = "";
                        }
                        if (existCoverId == bookItem.coverId) {
                            isNeedInvalidateCover = false;
                        }
                        bookView.addBook(bookItem);
                        bookItem.setExposeSource("book", "书架"); // 曝光事件
                        bookView.setExposeEvent(bookItem);
                        // The slot passed to setCover equals i, so the first four books fill cover
                        // slots 0 to 3.
                        switch (i) {
                            case 0:
                                bookView.setCover(context, 0, BitmapFetcher.getCoverStyle(bookItem.type), bookItem.coverPath, bookItem.bookStatus, false, bookItem.isUpdated, bookItem.coverTag);
                                break;
                            case 1:
                                bookView.setCover(context, 1, BitmapFetcher.getCoverStyle(bookItem.type), bookItem.coverPath, bookItem.bookStatus, false, bookItem.isUpdated, bookItem.coverTag);
                                break;
                            case 2:
                                bookView.setCover(context, 2, BitmapFetcher.getCoverStyle(bookItem.type), bookItem.coverPath, bookItem.bookStatus, false, bookItem.isUpdated, bookItem.coverTag);
                                break;
                            case 3:
                                bookView.setCover(context, 3, BitmapFetcher.getCoverStyle(bookItem.type), bookItem.coverPath, bookItem.bookStatus, false, bookItem.isUpdated, bookItem.coverTag);
                                break;
                        }
                    }
                }
            }

            if (isNeedInvalidateCover) {
                bookView.refreshCover();
            }
            // The cell receives how many of the folder's books are selected, e.g. 2 of 5.
            bookView.setFolderSelectedBookCounts(selectedCount);
        } else if (itemType == 1 || itemType == 5) {
            // 加号项
            if (itemType == 5) {
                bookView.refreshCover();
                contentDesc = "bookshelf_plus_cover";
            }

            // 普通书籍项
            if ("".equals(contentDesc)) {
                contentDesc = "bookshelf_ebook_cover";
            }
            bookItem = wrapper.book;
            // As with folders, the cover is refreshed only when this book's coverId differs from
            // the book the recycled view last held.
            int nCoverId = -1;
            if (bookView.getBookAt(0) != null) {
                nCoverId = bookView.getBookAt(0).coverId;
            }
            bookView.clearBooks();
            bookView.setFolder(false);
            if (bookItem != null) {
                contentDesc = contentDesc + "/" + bookItem.name;
                if (bookItem.coverId != nCoverId) {
                    bookView.refreshCover();
                }
                // Type 13 items get a fixed name string in gray and skip state binding and
                // exposure tracking.
                if (bookItem.type == 13) {
                    bookView.setNameDrawable(new AdHelper2(), APP.getString(R.string.book_net_text), R.color.color_999999);
                } else {
                    bookView.setNameDrawable(new AdHelper2(), bookItem.name);
                    bindBookState(bookView, bookItem);
                    bookItem.setExposeSource("book", "书架"); // 曝光事件
                    bookView.setExposeEvent(bookItem);
                }
                bookView.addBook(bookItem);
                ShelfMode mode = ShelfSelectionManager.getInstance().getShelfMode();
                // In either edit mode a type 13 cell is hidden, and other books show Selected or
                // Edit from the selection manager. Outside edit mode every book shows Normal and a
                // type 13 cell is made visible again.
                if (mode == ShelfMode.Edit_Normal || mode == ShelfMode.Eidt_Drag) {
                    if (bookItem.type == 13) {
                        bookView.setVisibility(View.INVISIBLE);
                    } else if (ShelfSelectionManager.getInstance().isSelected(bookItem.id)) {
                        ShelfSelectionManager.getInstance().refreshSelected(bookItem);
                        bookView.setmImageStatus(BookImageView.ImageStatus.Selected);
                    } else {
                        bookView.setmImageStatus(BookImageView.ImageStatus.Edit);
                    }
                } else {
                    bookView.setmImageStatus(BookImageView.ImageStatus.Normal);
                    if (bookItem.type == 13) {
                        bookView.setVisibility(View.VISIBLE);
                    }
                }
                // 设置封面
                String coverPath = PATH.getBookCoverPath(bookItem.filePath);
                if (bookItem.type == 12 && coverPath.equals(bookItem.coverPath)) {
                    coverPath = "";
                } else {
                    coverPath = bookItem.coverPath;
                }
                bookView.setCover(context, 10, BitmapFetcher.getCoverStyle(bookItem.type), coverPath,
                        bookItem.bookStatus, false, bookItem.isUpdated, bookItem.coverTag);
            }
        }

        Util.setContentDesc(bookView, contentDesc);
        // Folder cells reach this check through the bookItem left over from the folder loop; the
        // cell at the displayMode position is hidden and any other cell is shown.
        if (bookItem != null && bookItem.type != 13) {
            if (displayMode == pos) {
                bookView.setVisibility(View.INVISIBLE);
            } else {
                bookView.setVisibility(View.VISIBLE);
            }
        }

        // 仅在 API 15 上对首项强制重绘
        if (pos == 0 && Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            bookView.invalidate();
        }
        return bookView;
    }

    /** 是否在第5位插入广告：需要展示广告且书籍数量大于5 */
    private boolean shouldShowAlbum() {
        // The ad needs both the fragment's permission and more than five entries. Example: with 6
        // entries the count becomes 8, position 5 is the ad and position 6 shows index 5.
        boolean isShowAd = fragment.shouldShowAd();
        int bookTotalCount = CoverUrlBuilder.getInstance().getCount();
        return isShowAd && bookTotalCount > 5;
    }

    /** 向广告视图发送书架参数 */
    private void sendShelfParams() {
        // Does nothing until the ad view has been obtained.
        if (adView != null) {
            Bundle params = new Bundle();
            params.putString("transact_command", "shelf_set_params");
            adView.transact(params, null);
        }
    }

    /** 上报专属书单项事件 */
    private void reportItemEvent(RecommendBookInfo2 data, String eventName) {
        // With no album data no event is sent; JSON errors are logged rather than thrown.
        if (data == null) return;
        try {
            JSONObject eventParams = new JSONObject();
            eventParams.put("from_tab", "书架");
            eventParams.put("from_page", "书架");
            eventParams.put("page", "书架");
            eventParams.put("block", "item");
            eventParams.put("position", "书架首位");
            eventParams.put("content", "算法推荐");
            eventParams.put("item_id", data.id);
            SensorsHelper.track(eventName, eventParams);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** 创建专属书单视图 */
    private View createAlbumView() {
        // Captured as final so the click listener below acts on the data read in this call.
        final RecommendBookInfo2 albumInfo = fragment.getPresenterData();

        // 无书单数据时展示默认内容
        if (albumInfo == null) {
            // The defaults come from drawable resources and are paired with a fixed title and
            // subtitle.
            Bitmap defTop = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.def_top);
            Bitmap defBottom = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.def_bottom);
            LOG.I(ALBUM_LOG_TAG, "设置默认图片");
            albumView.setBitmapTop(defTop);
            albumView.setBitmapBottom(defBottom);
            albumView.setNameDrawable("一胞三胎，总裁爹爹超凶猛");
            albumView.setChapDrawable("大家都在看");
        }

        // 填充书单数据
        else {
            albumView.setNameDrawable(albumInfo.name);
            albumView.setChapDrawable(albumInfo.desc);

            // 加载上封面图，缓存不可用时从网络加载
            String coverTopUrl = albumInfo.topCoverUrl;
            // The cache key is derived from the URL. An async load starts only when the cached
            // bitmap is one that isRecycled flags; otherwise the cached bitmap is set at once.
            final String coverTopKey = FileDownloadConfig.getDownloadFullIconPathHashCode(coverTopUrl);
            Bitmap cachedTopBitmap = VolleyLoader.getInstance().getCachedBitmap(coverTopKey);
            if (BitmapFetcher.isRecycled(cachedTopBitmap)) {
                VolleyLoader.getInstance().get(coverTopUrl, coverTopKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer v, boolean isRefresh) {
                        boolean valid = !BitmapFetcher.isRecycled(v.mBitmap);
                        // The key check applies only a response for this cover's URL; errors are
                        // ignored, which leaves the bitmap already shown.
                        if (valid && v.mCacheKey.equals(coverTopKey)) {
                            albumView.setBitmapTop(v.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley v) {
                    }
                });
            } else {
                albumView.setBitmapTop(cachedTopBitmap);
            }

            // 加载下封面图，缓存不可用时从网络加载
            String coverBottomUrl = albumInfo.bottomCoverUrl;
            // Same cache-or-load flow for the bottom cover.
            final String coverBottomKey = FileDownloadConfig.getDownloadFullIconPathHashCode(coverBottomUrl);
            Bitmap cachedBottomBitmap = VolleyLoader.getInstance().getCachedBitmap(coverBottomKey);
            if (BitmapFetcher.isRecycled(cachedBottomBitmap)) {
                VolleyLoader.getInstance().get(coverBottomUrl, coverBottomKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer v, boolean isRefresh) {
                        boolean valid = !BitmapFetcher.isRecycled(v.mBitmap);
                        if (valid && v.mCacheKey.equals(coverBottomKey)) {
                            albumView.setBitmapBottom(v.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley v) {
                    }
                });
            } else {
                albumView.setBitmapBottom(cachedBottomBitmap);
            }
        }

        // 绑定点击事件
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LOG.I(ALBUM_LOG_TAG, "点击书架书单");
                RecommendBookInfo2 data = albumInfo;
                // Without data the toast depends on the network state; with data the click event
                // is reported and the album page is opened.
                if (data == null) {
                    if (NetworkUtil.isOffline()) {
                        APP.showToast(R.string.net_error_retry_tips);
                        LOG.I(ALBUM_LOG_TAG, "网络不好，请检查网络连接");
                    } else {
                        APP.showToast("暂无新的专属书单，阅读一会儿或者去书城逛逛吧");
                        LOG.I(ALBUM_LOG_TAG, "暂无新的专属书单，阅读一会儿或者去书城逛逛吧");
                    }
                } else {
                    reportItemEvent(data, "click_item");
                    ActivityRouter.open(fragment.getActivity(), "plugin://pluginwebdiff_bookstore/ShelfAlbumFragment", null);
                    LOG.I(ALBUM_LOG_TAG, "开启书架书单页面");
                }
                // Runs after either branch, so every click is tracked.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return albumView;
    }

    /** 获取广告视图 */
    public IAdView getAdView() {
        return adView;
    }

    /** 设置广告视图 */
    public void setAdView(IAdView adView) {
        // getView fetches from the fragment only while adView is null, so a view set here is used
        // instead.
        this.adView = adView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The framework's observable throws IllegalArgumentException on a null observer, so a null
        // is dropped here.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
