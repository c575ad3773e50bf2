/*
 * Drives the reading-history screen: it turns the fragment's clicks into searches, deletions,
 * navigation and bookshelf adds, and the fragment shows what comes back. The list is loaded by
 * running the same keyword search used for filtering, first with an empty keyword.
 * ReadHistoryModel reports results asynchronously through onSearchResult and onDeleteFinished.
 * searchKeyword ties these together: it drops stale results and re-runs the current filter after a
 * delete. Bookshelf adds for books without a local file finish later, through handleMessage.
 */
package app.readhistory;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import readlog.ReadLogReporter;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import router.ActivityRouter;

import analytics.SensorsHelper;

import textutil.StringUtils;

import model.ReadHistoryItem;
import model.ReadHistoryModel;

import contract.ReadHistoryContract;

/**
 * 我的-》阅读记录
 */
public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> implements View.OnClickListener,
        ReadHistoryContract.ReadHistoryView,
        ReadHistoryContract.ReadHistoryItemListener, ReadHistoryModel.ReadHistoryModelListener {
    /**
     * Built in the constructor with this presenter as its listener, so search and delete results
     * return through onSearchResult and onDeleteFinished.
     */
    public ReadHistoryModel model;

    /**
     * Last keyword passed to filter, never null once filter has run; used to drop stale results
     * and to re-run the same search after deleting.
     */
    public String searchKeyword;

    /**
     * Source page name passed to analytics when adding to the shelf; read from the "previous_page"
     * argument.
     */
    public String previousPage;
    // ------ 生命周期方法 ------
    public ReadHistoryPresenter(ReadHistoryFragment view) {
        super(view);
        model = new ReadHistoryModel(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getView().getArguments();
        if (bundle != null)
            previousPage = bundle.getString("previous_page");

        // Covers both a missing bundle and an empty or absent key, so previousPage is never empty
        // afterwards.
        if (TextUtils.isEmpty(previousPage))
            previousPage = "阅读记录_我的";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses the normal search path with an empty keyword, so the list arrives
        // through onSearchResult like any filtered result.
        filter("");
    }
    // ------ 生命周期方法 ------

    // ------ presenter 方法 ------

    /**
     * 启动搜索
     *
     * @param keyword 关键字
     */
    public void launchSearch(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    /**
     * 按主键数组删除阅读记录
     *
     * @param items 阅读记录
     */
    public void deleteItems(Set<ReadHistoryItem> items) {
        model.delete(items);
    }

    /**
     * 按输入的关键字过滤，过滤结果在 {@link #onSearchResult} 回调中返回
     *
     * @param keyword
     */
    public void filter(String keyword) {
        // Normalising null to "" keeps searchKeyword.equals in onSearchResult from failing.
        if (keyword == null) keyword = "";
        searchKeyword = keyword;
        model.search(keyword);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids not listed do nothing, but the click is still tracked below.
        switch (v.getId()) {
            case R.id.tv_cancel:
                // 取消编辑
                getView().exitEditMode();
                break;
            case R.id.btn_select:
                // 编辑全选
                getView().selectAll();
                break;
            case R.id.delete_view:
                // 编辑删除
                getView().deleteSelected();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onItemLongClick(ReadHistoryItem item, int itemPos) {
        getView().enterEditMode(itemPos);
        // Returning true consumes the long press; edit mode starts with the pressed position.
        return true;
    }

    @Override
    public void onItemClick(ReadHistoryItem readHistoryItem) {
        // In edit mode a tap neither navigates nor records the click events at the end.
        if (getView().isEditMode()) {
            return;
        }
        if (readHistoryItem.isAlbum()) {
            // The id and name are appended to the store query string as they are.
            String url = URL.appendURLParam(ActivityRouter.getPluginPath("pluginwebdiff_djbookstore")
                    + "/BookStoreFragment?key=" + "ch_readClub_detail" + "&id=" + readHistoryItem.id
                    + "&name=" + readHistoryItem.name + "&reqType=26");
            PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
        } else {
            if (readHistoryItem.type == 28) {
                //跳转详情页
                if ("Y".equalsIgnoreCase(SPHelper.getInstance().getString("localDataSwitch", "Y"))) {
                    try {
                        String pluginId = "pluginwebdiff_djbookdetail";
                        PluginManager.loadLastVersionDiffPlugin(pluginId);
                        ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                        Class<?> clazz = classLoader.loadClass("com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment");
                        // With an empty id nothing opens, yet the click is still tracked below.
                        if(!StringUtils.isEmpty(readHistoryItem.id)){
                            Bundle bundle = new Bundle();
                            // The same id is sent twice with different prefixes, under "key" and
                            // "pk".
                            bundle.putString("key","17B"+readHistoryItem.id);
                            bundle.putString("pk","BL"+readHistoryItem.id);
                            bundle.putString("previous_page", "阅读记录");
                            getView().getCoverFragmentManager().startFragment((BaseFragment) clazz.newInstance(),bundle);
                        }

                    } catch (Throwable th) {
                        //加载失败时兜底
                        ReadLogReporter.openBookDetail(readHistoryItem.id, "阅读记录");
                    }
                }else{
                    ReadLogReporter.openBookDetail(readHistoryItem.id, "阅读记录");
                }
            } else if (!PluginRely.canOpenBookBroswer()) {
                ReadLogReporter.openBookDetail(readHistoryItem.id, "阅读记录");
                return;
            } else {
                openBook(readHistoryItem);
            }
        }
        // Reached for albums, for the type-28 branch and for books opened through openBook.
        SensorsHelper.trackItemClick(readHistoryItem.getItemId(), readHistoryItem.getShowLocation(), readHistoryItem.getItemType());
        Map<String, String> argsMap = new HashMap<>();
        argsMap.put("page_type", "reading_log");
        argsMap.put("cli_res_type", readHistoryItem.id);
        BEvent.clickEvent(argsMap, false, null);
    }

    @Override
    public void openBook(ReadHistoryItem readHistoryItem) {
        if (readHistoryItem == null) return;
        // An item already marked isLoading is ignored, so repeated taps don't start a second open.
        if (readHistoryItem.isLoading)
            return;
        if (readHistoryItem.isAlbum()) {
            Bundle b = new Bundle();
            b.putInt("reqType", 26);
            // The album id must be numeric here, or Integer.parseInt throws NumberFormatException.
            b.putInt("albumId", Integer.parseInt(readHistoryItem.id));
            String url = ActivityRouter.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment";
            ActivityRouter.launch(getView().getActivity(), url, b);
        } else {
            // These globals are set before either open path, recording this page as the source and
            // clearing any billboard value.
            APP.mCurOpenReadFrom = "阅读记录";
            APP.mCurOpenReadBillboard = null;
            // A file already on disk opens directly; otherwise the model downloads the book and
            // opens it.
            if (FILE.isExist(readHistoryItem.filePath))
                PluginRely.openBook(readHistoryItem.filePath, true);
            else
                model.downloadAndOpen(readHistoryItem);
        }
    }

    @Override
    public void onItemSelectChanged(ReadHistoryItem readHistoryItem, boolean isSelected) {
        getView().updateSelectState();
    }

    @Override
    public void onSearchResult(String keyword, List<ReadHistoryItem> result) {
        if (!isViewAttached())
            return;
        // A result whose keyword no longer matches searchKeyword belongs to an older filter call
        // and is dropped. For example, if the user types "ab" and then "abc", a late "ab" result
        // cannot overwrite the "abc" list.
        if (searchKeyword.equals(keyword)) {
            getView().showSearchResult(result, keyword);
        }
    }

    @Override
    public void onDeleteFinished(Set<ReadHistoryItem> items) {
        if (!isViewAttached())
            return;
        // After deleting, the progress dialog is hidden, edit mode is left and the list is
        // re-queried with the current keyword, so removed items disappear and the filter is kept.
        PluginRely.hideProgressDialog(getView().getActivity());
        getView().exitEditMode();
        filter(searchKeyword);
    }

    @Override
    public boolean addToBookshelf(ReadHistoryItem item) {
        // Returns false for null, albums and local files; for other books it returns true when no
        // file exists at filePath after the add request.
        if (item == null)
            return false;

        ArrayMap<String, String> data = new ArrayMap<>();

        data.put("page_type", "reading_log");
        data.put("page_name", "阅读记录页");
        data.put("page_key", "");
        data.put("cli_res_type", "add_bookcase");
        data.put("cli_res_name", "加入书架");
        data.put("block_type", "bk");
        data.put("block_id", item.id);
        data.put("block_name", item.name);
        // Both analytics events fire before any add branch, whichever one follows.
        BEvent.clickEvent(data, true, null);

        SensorsHelper.trackJoinBookshelf(item.id, true, previousPage);

        if (item.isAlbum()) {
            HashMap<String, String> bundle = new HashMap<>();
            bundle.put("type", String.valueOf(item.type));
            bundle.put("albumId", item.id);
            bundle.put("albumName", item.name);
            // Albums are added through the map-based call and always report false.
            PluginRely.add2Bookshelf(bundle);
            return false;
        } else if (FILE.isExist(item.filePath)) {
            // 添加本地书籍
            BookItem bookItem = new BookItem();
            // The id must be numeric for Integer.parseInt.
            bookItem.mBookID = Integer.parseInt(item.id);
            bookItem.mName = item.name;
            bookItem.mFile = item.filePath;
            bookItem.mType = item.type;
            // Type 28 keeps its type and gets a fixed mDownTotalSize; every other local file has
            // its type replaced by the one FileItem.getBookType derives from the file extension.
            if (bookItem.mType == 28) {
                bookItem.mDownTotalSize = 4369;
            } else if (!item.isAlbum()) {
                // 按文件扩展名设置书籍类型
                bookItem.mType = FileItem.getBookType(FILE.getExt(item.filePath));
            }
            DBAdapter.getInstance().insertBook(bookItem);
            // Local inserts update the view at once; remote adds are reflected later through
            // handleMessage.
            if (isViewAttached())
                getView().onAddedToShelf(item.id);
            return false;
        } else {
            PluginRely.addToBookShelf(Integer.parseInt(item.id));
            // Checked again after the request: true means no file exists at filePath yet.
            boolean addCancel = !FILE.isExist(item.filePath);
            return addCancel;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Both message values carry the book id in arg1 and refresh that item's shelf state;
            // other messages, or any left unhandled here, go to super.handleMessage.
            case 920006:
            case 920007:
                if (isViewAttached()) getView().onAddedToShelf(String.valueOf(msg.arg1));
                result = true;
                break;
        }
        return result || super.handleMessage(msg);
    }

}
