package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import anim.AnimUtil;
import java.util.concurrent.CopyOnWriteArrayList;

import shelfcallback.ShelfCallback;
import shelflistener.IBookShelfView;
import shelflistener.OnFolderChangeListener;
import shelflistener.OnFrameClickListener;
import shelfpresenter.BookShelfPresenter;
import shelftask.ShelfTask;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, IBookShelfView {
    private FrameLayout contentLayout;
    private AdProxy adProxy;
    EditShelfBottomLayout editBottomLayout;
    private IAdView topAdView;
    private IAdView adView;
    private LinearLayout dragLayout;
    private FrameLayout floatWindowLayout;
    private int headTopMargin;
    private LinearLayout folderNameLayout;
    private RelativeLayout emptyViewContainer;
    private boolean canShowHint;
    private TextView folderCreateView;
    private BookShelfFrameLayout folderLayout;
    private BookShelfFrameLayout folderOnlyFrame;
    private TextView selectedBooksTitle;
    private ViewShelfHeadParent headParent;
    private ViewGridBookShelf bookGrid;
    private FolderViewPager folderPager;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialog;
    ViewGroup editTopView;
    private GuideHelper guideHelper;
    private EditText folderNameEdit;
    private AdapterRecyclerList listAdapter;
    private TextView folderNameText;
    private View clearSearchButton;
    private View folderBgView;
    private View folderHeader;
    private BookCityWindow bookCityWindow;
    private ShelfTask callback;
    private ShelfGridAdapter gridAdapter;
    private String currentClassName;
    private boolean isBusy;
    private boolean animatingHide;
    /**
     * Panel and folder animations run for 250 ms; the bottom bar uses the 150 ms duration below.
     */
    private long animDuration = 250L;
    private long shortAnimDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ViewGridBookShelf.ResetListener clearSelectionListener = new ViewGridBookShelf.ResetListener() {
        @Override
        public void onReset() {
            bookGrid.setPressedView(null);
        }
    };
    boolean isDialogShowing = false;
    private OnFrameClickListener folderClickListener = new OnFrameClickListener() {
        @Override
        public void onFrameClick(View view) {
            if (view == folderLayout) {
                closeFolderLayout();
            } else if (view == folderOnlyFrame) {
                closeFolderOnlyLayout();
            }
        }
    };
    private OnFolderChangeListener folderNameListener = new OnFolderChangeListener() {
        @Override
        public void onFolderChanged(String key) {
            refreshFolder(key);
        }
    };

    interface ShelfActionCallback {
        void onFinish();

        void onCancel();
    }

    private void showBookCityWindowIfNeeded() {
        GuideHelper helper = guideHelper;
        // A guide that is already on screen takes precedence, so both never show at once.
        if (helper != null && helper.isShowing()) {
            return;
        }
        // bit 1: old user, bits 1 and 2: already shown once
        int showFlags = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (BookCityWindowHelper.canShow()) {
            ShelfMode mode = shelfMode;
            // The window is never offered while the shelf is in either edit mode, so it cannot
            // cover a selection in progress.
            if (mode != ShelfMode.Edit_Normal && mode != ShelfMode.Eidt_Drag) {
                // Any odd value of showFlags, 1 or 3, takes this branch. The key "10oduf" is tried
                // first for showForOldUser, and "10" is the fallback for the plain window.
                if ((showFlags & 1) == 1) {
                    if (!TextUtils.isEmpty(MsgChannelManager.getInstance().getValue("10oduf"))
                            && Device.getNetType() != -1) {
                        showBookCityWindow(0);
                    } else if (!TextUtils.isEmpty(MsgChannelManager.getInstance().getValue("10"))
                            && Device.getNetType() != -1) {
                        showBookCityWindow(1);
                    }
                } else if ((showFlags == 0 || (showFlags & 3) == 3)
                        && !TextUtils.isEmpty(MsgChannelManager.getInstance().getValue("10"))
                        && Device.getNetType() != -1) {
                    showBookCityWindow(1);
                }
            }
        }
    }

    private void onEditItemClick(int viewId, BookImageView item) {
        // Selection clicks are handled only in Edit_Normal as reported by ShelfSelectionManager;
        // drag mode and normal mode ignore them.
        if (ShelfSelectionManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal) {
            return;
        }

        ShelfItem firstBook = item.getBookItem(0);
        if (firstBook == null) {
            return;
        }
        // Items whose first book has type 13 or 30 never toggle selection.
        if (firstBook.type == 13 || firstBook.type == 30) {
            return;
        }

        boolean isFolder = item.isFolder;
        // A folder is selected as a whole and returns early, so none of the per-book handling
        // below runs for it. The quick-click guard stops a double tap from selecting it twice.
        if (isFolder) {
            if (Util.inQuickClick()) {
                return;
            }
            selectFolder(item);
            SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "选择文件夹");
            return;
        }

        if (isFolder) {
            toggleSelectAllInFolder();
        } else {
            BookImageView.ImageStatus status = item.getImageStatus();
            // Clicking a selected book drops it back to Edit and logs tg 0. Clicking a book in
            // Edit selects it and logs tg 1. Any other status changes nothing but the refresh
            // below.
            if (status == BookImageView.ImageStatus.Selected) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // For sourceType 1 the logged bid is sourceBookId, otherwise bookId.
                if (firstBook.sourceType == 1) {
                    map.put("bid", String.valueOf(firstBook.sourceBookId));
                } else {
                    map.put("bid", String.valueOf(firstBook.bookId));
                }
                map.put("tg", String.valueOf(0));
                BEvent.event("mu020101", map);

                item.setImageStatus(BookImageView.ImageStatus.Edit);
                item.startStatusAnim(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);

                unselectBook(item.getBookItem(0));
            } else if (status == BookImageView.ImageStatus.Edit) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                if (firstBook.sourceType == 1) {
                    map.put("bid", String.valueOf(firstBook.sourceBookId));
                } else {
                    map.put("bid", String.valueOf(firstBook.bookId));
                }
                map.put("tg", String.valueOf(1));
                BEvent.event("mu020101", map);

                item.setImageStatus(BookImageView.ImageStatus.Selected);
                item.startStatusAnim(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);

                selectBook(item.getBookItem(0));
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "选择书籍");
            }
        }

        // Runs after the status flip so the shelf state reflects the new selection.
        refreshShelfState();

        // With viewId 1 the item sits inside a folder. Its folder cover on the main grid keeps a
        // selected count that must move by one per click, and the select-all button follows that
        // count.
        if (viewId == 1) {
            // keep the folder cover on the shelf in step with the selection inside it
            BookImageView filedBook = bookGrid.findFolderView(item.getFolderName());
            if (filedBook != null) {
                if (item.getImageStatus() == BookImageView.ImageStatus.Edit) {
                    filedBook.decreaseSelected();
                } else {
                    filedBook.increaseSelected();
                }
                filedBook.invalidate();
                showSelectAllButton(filedBook.selectedCount);
            }

            refreshShelfView();
        }

        // With viewId 0 the whole-shelf select-all state is rechecked against the total book
        // count.
        if (viewId == 0) {
            updateEditSelectState();
        }
    }

    private void showBottomEditLayout() {
        boolean needAnim = false;
        // The bottom bar is inflated only once and attached to the activity content, pinned to the
        // bottom with the menu-height dimension. Later calls reuse it.
        if (editBottomLayout == null) {
            needAnim = true;
            LinearLayout layout = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_bottom_linearlayout, null, false);
            editBottomLayout = (EditShelfBottomLayout) layout.findViewById(R.id.bottom_ll);
            editBottomLayout.setEditListener(mPresenter);
            editBottomLayout.setMenuListener(mPresenter);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height), Gravity.BOTTOM);
            getActivity().addContentView(layout, params);

            refreshShelfState();
        } else {
            // Only an INVISIBLE bar is animated back in. A bar that is already VISIBLE, or GONE,
            // is left as it is.
            if (editBottomLayout.getVisibility() == View.INVISIBLE) {
                needAnim = true;
            }
        }

        if (needAnim) {
            editBottomLayout.setVisibility(View.VISIBLE);
            AnimUtil.startTranslate(editBottomLayout, 1, 0f, 1, 0f, 1, 1.0f, 1, 0.0f, shortAnimDuration, null);
        }
    }

    private void refreshShelfOnUi(int pos, boolean anchor) {
        if (gridAdapter == null) {
            return;
        }
        // The refresh is posted to the UI thread because adapters may only be notified there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A pending ShelfTask is cancelled before the refresh so its stale result cannot
                // land after this one.
                if (callback != null) {
                    callback.cancel();
                    callback = null;
                }
                BookshelfSyncManager.getInstance().refreshShelf(pos, anchor);

                if (!isRecyclerMode()) {
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                    // An open folder panel has its pager rebuilt for currentClassName, because
                    // notifying the grid adapter does not refresh pages already built.
                    if (folderLayout != null && folderLayout.getVisibility() == View.VISIBLE) {
                        initFolderPager(currentClassName);
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void initAdProxy() {
        // After this call adProxy is never null. When the factory gives nothing, a plain AdProxy
        // is used.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
    }

    private void onNormalDragStart(BookImageView book) {
        if (book == null) {
            return;
        }
        setShelfMode(ShelfMode.Eidt_Drag);
        selectCoverBooks(book);
        showEditViews();
    }

    private void showFolderNameEdit() {
        if (isCoverShownInFolder()) {
            return;
        }
        // The edit field starts from the shown name, and the label is hidden so only the editor is
        // visible.
        final String name = folderNameText.getText().toString();
        folderNameEdit.setText(name);
        folderNameText.setVisibility(View.INVISIBLE);
        folderNameLayout.setVisibility(View.VISIBLE);
        AnimUtil.startScale(folderNameLayout, 0f, 1f, 1f, 1f, 200L, Boolean.TRUE, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus, the 10-character limit and the keyboard are applied only after the
                // scale-in ends. The outside-click handler on dragLayout is also installed only
                // then.
                folderNameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        dragLayout.setOnClickListener(clickListener);
                        folderNameEdit.setFocusableInTouchMode(true);
                        folderNameEdit.requestFocus();
                        String content = (folderNameEdit.getText() == null) ? "" : folderNameEdit.getText().toString();
                        // A longer existing name is cut to its first 10 characters first, since
                        // the input limit only governs new typing.
                        if (content.length() > 10) {
                            folderNameEdit.setText(content.substring(0, 10));
                        }

                        // A failure while limiting or selecting is printed and ignored, so the
                        // highlight and keyboard steps still run.
                        try {
                            Util.limitInputLength(folderNameEdit, 10);
                            folderNameEdit.setSelection(folderNameEdit.getText().length());
                            folderNameEdit.selectAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        int hightColor = ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight);
                        folderNameEdit.setHighlightColor(hightColor);
                        // The keyboard request is posted once more so it runs after the focus
                        // change has been handled.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.requestVirtualKeyboard(getActivity(), folderNameEdit);
                            }
                        });
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void showFloatAd() {
        // The float ad is created at most once. A later call with topAdView already set does
        // nothing.
        if (topAdView != null) {
            return;
        }
        // When ads are off for this slot, or no view comes back, the container is hidden instead
        // of staying empty.
        if (!AdUtil.isShowAd(adProxy, "BOOKSHELFFLOAT")) {
            hideFloatAdContainer();
            return;
        }

        this.topAdView = adProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFFLOAT");
        if (topAdView == null) {
            hideFloatAdContainer();
            return;
        }

        Bundle bundle = new Bundle();
        // Tags the ad view with the "book_shelf" key before it is shown.
        bundle.putString("transact_command", "set_ad_key");
        bundle.putString("param_ad_key", "book_shelf");
        topAdView.transact(bundle, null);

        showFloatWindow((View) topAdView);
    }

    private void showHintLayout() {
        if (!canShowHint) {
            return;
        }
        if (isPopupShowing()) {
            return;
        }
        // The hint layer shows only when hints are allowed, no popup is open and no ad is to be
        // shown.
        if (canShowAd()) {
            return;
        }
        if (floatWindowLayout != null && floatWindowLayout.getVisibility() != View.VISIBLE) {
            floatWindowLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addAdWallView() {
        if (adView != null) {
            return;
        }

        IAdView adView = adProxy.getAdView(getActivity(), getHandler(), "AD_WALL_SHELF_FLOAT");
        // The field is assigned before the null check. A null result leaves it null, so a later
        // call tries again.
        this.adView = adView;
        if (adView == null) {
            return;
        }
        contentLayout.addView((View) adView);
    }

    private void enterEditMode(BookImageView book) {
        // Entering from Normal needs a pressed book, whose cover books become the first selection
        // (grid mode only). Coming from drag mode only switches the mode.
        if (shelfMode == ShelfMode.Normal) {
            if (book == null) {
                return;
            }
            setShelfMode(ShelfMode.Edit_Normal);
            if (!isRecyclerMode()) {
                selectCoverBooks(book);
            }
            showEditViews();
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        // The grid and the visible folder page are switched to edit mode on every path.
        bookGrid.setEditMode(true);
        ViewGroup group = folderPager;
        if (group != null && group.getVisibility() == View.VISIBLE) {
            // The folder page view is found by an id equal to the pager's current item index.
            if (folderPager.findViewById(folderPager.getCurrentItem()) != null) {
                ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).setEditMode(true);
            }
        }
    }

    private void showFolderView() {
        folderLayout.setVisibility(View.VISIBLE);
        folderBgView.setVisibility(View.VISIBLE);
        AnimUtil.startAlpha(folderBgView, 0f, 1f, animDuration, Boolean.FALSE, null);
        AnimUtil.startTranslate(dragLayout, 1, 0f, 1, 0f, 1, 1.0f, 1, 0f, animDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                refreshShelfView();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page is looked up only after the slide-in, when it exists. Listeners and
                // edit mode are bound again because the page may be new.
                ViewGridFolder folder = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
                if (folder != null) {
                    folder.setShelfFragment(BookShelfFragment.this);
                    folder.setOnFolderChangeListener(folderNameListener);
                    folder.setDragListener(dragListener);
                    folder.setLongPressListener(longPressListener);
                    folder.setItemTouchListener(itemTouchListener);
                    folder.setEditMode(ShelfSelectionManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal);

                    final FolderAdapter adapter = (FolderAdapter) folder.getAdapter();

                    if (bookGrid != null) {
                        BookImageView coverView = bookGrid.findFolderView(folder.getFolderName());
                        if (coverView != null) {
                            showSelectAllButton(coverView.selectedCount);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        refreshShelfView();
    }

    private void showBookCityWindow(int isShow) {
        bookCityWindow = new BookCityWindow(this);
        bookCityWindow.setListener(bookCityListener);
        // Mode 0 shows the old-user variant and 1 the plain one. Any other value builds the window
        // and sets its listener but shows nothing.
        switch (isShow) {
            case 0: {
                bookCityWindow.showForOldUser();
            }
            break;
            case 1: {
                bookCityWindow.show();
            }
            break;
            default:
                break;
        }
    }

    private void toggleSelectAllInFolder() {
        if (isCoverShownInFolder()) {
            return;
        }
        FolderAdapter adapter = currentFolderAdapter();
        CopyOnWriteArrayList<ShelfItem> books = BookshelfSyncManager.getInstance().getBooksInClass(currentClassName);
        ArrayMap<String, String> map = new ArrayMap<>();
        // The adapter's current all-selected state picks the direction: select everything (tg "1")
        // or clear everything (tg "2").
        boolean allSelected = adapter.isAllSelected();
        int selectedCount = 0;
        if (!allSelected) {
            map.put("tg", "1");
            if (books != null) {
                int size = books.size();
                for (; selectedCount < books.size(); selectedCount++) {
                    ShelfItem book = books.get(selectedCount);
                    if (book != null) {
                        selectBook(book);
                    }
                }
                // The cover count is the list size, null entries included. With 5 entries of which
                // one is null, 4 books are selected and the cover shows 5.
                selectedCount = size;
            }
            BookImageView coverView = bookGrid.findFolderView(currentClassName);
            if (coverView != null) {
                coverView.setSelectedCount(selectedCount);
                coverView.invalidate();
                showSelectAllButton(coverView.selectedCount);
            }
            EditShelfBottomLayout layout = editBottomLayout;
            if (layout != null) {
                layout.setAllSelected(true);
            }
            SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "文件夹内全选");
        } else {
            map.put("tg", "2");
            if (books != null) {
                for (int i = 0; i < books.size(); i++) {
                    ShelfItem book = books.get(i);
                    if (book != null) {
                        unselectBook(book);
                    }
                }
            }
            BookImageView coverView = bookGrid.findFolderView(currentClassName);
            if (coverView != null) {
                // Clearing always resets the cover to 0 rather than counting down.
                coverView.setSelectedCount(0);
                coverView.invalidate();
                showSelectAllButton(coverView.selectedCount);
            }
            EditShelfBottomLayout layout = editBottomLayout;
            if (layout != null) {
                layout.setAllSelected(false);
            }
            SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", map);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showProgressDialog(String text) {
        // The dismiss listener clears isDialogShowing however the dialog is closed.
        progressDialog.showDialog(text, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
    }

    private void updateFolderLayoutParams() {
        if (dragLayout == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The folder panel is anchored to the bottom, and its top margin keeps it below the shelf
        // head.
        params.topMargin = headTopMargin;
        dragLayout.setLayoutParams(params);
    }

    @SuppressLint("InflateParams")
    private void initFolderOnlyView() {
        // The folder-only frame is inflated once and reused.
        if (folderOnlyFrame != null) {
            return;
        }
        folderOnlyFrame = (BookShelfFrameLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_folder_only, null, false);
        emptyViewContainer = (RelativeLayout) folderOnlyFrame.findViewById(R.id.bookshelf_folder_only_ll);
        // swallows clicks so they do not reach the views below
        emptyViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        folderHeader = folderOnlyFrame.findViewById(R.id.move_to_folder_view_bg);
        selectedBooksTitle = (TextView) folderOnlyFrame.findViewById(R.id.title_selected_books);
        folderOnlyFrame.findViewById(R.id.Id_close_folder_only).setOnClickListener(closeFolderListener);
        folderOnlyFrame.setOnFrameClickListener(folderClickListener);

        folderCreateView = (TextView) emptyViewContainer.findViewById(R.id.tv_folder_create);
        folderCreateView.setOnClickListener(clickListener);
    }

    private void refreshFolder(String key) {
        loadFolderBooks(key, false);
    }

    private void updateEditSelectState() {
        if (shelfMode != ShelfMode.Normal && editTopView != null) {
            int bookCount = BookshelfSyncManager.getInstance().getBookCount();
            // An empty shelf (0 books) never counts as all selected, even though 0 selected equals
            // 0 books.
            if (bookCount != 0 && ShelfSelectionManager.getInstance().getSelectedCount() == bookCount) {
                updateSelectAllState(true);
            } else {
                updateSelectAllState(false);
            }
        }
    }

    private void openLocalBookFragment() {
        LocalBookFragment fragment = new LocalBookFragment();
        getCoverFragmentManager().startFragment(fragment);
    }

    private void showFolderOnlyAnimated(final boolean isNewFolder, final int selectFlag) {
        // Cleared at the start so that a hide begun during this animation can stop the name dialog
        // at its end.
        animatingHide = false;
        folderOnlyFrame.setVisibility(View.VISIBLE);
        folderHeader.setVisibility(View.VISIBLE);
        AnimUtil.startAlpha(folderHeader, 0.0f, 1.0f, animDuration, Boolean.FALSE, null);
        AnimUtil.startTranslate(emptyViewContainer, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0f, animDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                updateSelectedCount(ShelfSelectionManager.getInstance().getSelectedBookCount());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The add-folder dialog opens only for selectFlag 0 on an existing folder, and
                // only when nothing is busy or hiding.
                if (selectFlag == 0 && !isNewFolder) {
                    if (!isBusy && !animatingHide) {
                        showAddFolderDialog(getActivity());
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void loadFolderBooks(String folder, boolean freshFolder) {
        FolderAdapter adapter = currentFolderAdapter();
        if (adapter == null) {
            return;
        }
        CopyOnWriteArrayList<ShelfItem> books = BookshelfSyncManager.getInstance().loadBooksInClass(folder);
        // A fresh folder that loads empty is hidden instead of shown blank. A refresh of an open
        // folder accepts an empty list.
        if (freshFolder && (books == null || books.size() == 0)) {
            hideFolder(null, null);
            return;
        }
        adapter.setBooks(books);
    }

    private void finishMoveToFolder(ShelfActionCallback callback) {
        // Order matters: the selection layer and folder close first, and the shelf reloads after
        // that. Only then can the class count tell whether any folder is left to close.
        hideSelectLayer(true, callback);
        hideFolder(null, null);

        reloadShelf();

        int classCount = BookshelfSyncManager.getInstance().getClassCount();
        if (classCount == 0) {
            closeFolder(null, false);
        }
    }

    private void showDialogWithListener(String text, DialogInterface.OnDismissListener listener) {
        progressDialog.showDialog(text, listener);
    }

    private void finishFolderNameEdit() {
        // The editor closes before renaming, so the name that is saved is the final text.
        exitFolderNameEdit();
        renameClass();
        if (shelfMode != ShelfMode.Edit_Normal) {
            ShelfMode mode = ShelfMode.Eidt_Drag;
        }
        reloadShelf();
    }

    private void initFolderNameEditListeners() {
        clearSearchButton.setOnClickListener(clickListener);
        folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also commits the rename, but only while the name editor is still
                // shown, so a closed editor never renames again.
                if (!hasFocus) {
                    if (folderNameLayout != null && folderNameLayout.isShown()) {
                        UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                        renameClass();
                        reloadShelf();
                    }
                }
                if (folderLayout != null) {
                    folderLayout.setEditFocus(hasFocus);
                }
            }
        });
        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // UNSPECIFIED covers the Enter key from a hardware keyboard. The listener returns
                // true for every action, so none reaches the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    finishFolderNameEdit();
                }
                return true;
            }
        });
    }
}
