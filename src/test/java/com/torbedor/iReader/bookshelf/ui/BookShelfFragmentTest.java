package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import c6.ShelfDecorationHolder;

import app.zalvirel.NovelZalviRel;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.AccountNotifier;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.SignTitleBar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import presenter.BookShelfPresenter;

/**
 * The shelf tab of the main screen lists the books stored on it, opens one in the reader, and
 * edits the shelf (delete, batch move into a folder, open the folder).
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    @Before
    public void freshShelf() {
        // singletons outlive a test in the sandbox: the next test has its own database
        ReflectionHelpers.setStaticField(DBAdapter.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BookshelfSyncManager.class, "instance", null);
        // and a new process has had no cold start yet (an earlier test's launch may have marked one)
        ColdStartHelper.pending = false;
        ColdStartHelper.setColdOpenFlag(false);
        ColdStartHelper.setColdStartShown(false);
        RecBookDialogManager.recBooks.clear(); // nor fetched recommendations
        ReflectionHelpers.setStaticField(RecBookDialogManager.class, "recBookIndex", 0);
    }

    public static String addBook(String name, float percent) throws Exception {
        return addBook(name, percent, null);
    }

    /** A TXT book on the shelf, or in the named folder (made when new). */
    public static String addBook(String name, float percent, String folder) throws Exception {
        if (folder != null && !DBAdapter.getInstance().queryShelfItemAllClass().contains(folder)) {
            DBAdapter.getInstance().insertShelfItemFolder(folder, 0);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".txt");
        Files.write(file.toPath(), "第一章\n正文".getBytes("UTF-8"));
        BookItem book = new BookItem();
        book.mName = name;
        book.mFile = file.getAbsolutePath();
        book.mType = 1;
        book.mReadPercent = percent;
        book.mClass = folder;
        DBAdapter.getInstance().insertBook(book);
        return book.mFile;
    }

    /** Launches the app, agrees to the consent and starts the main screen on the shelf tab (navPosition 0) in list or grid style. */
    public static ActivityBookShelf openShelf(boolean list) throws Exception {
        return openShelf(WelcomeActivityTest.launchAndAgree(), list);
    }

    /** The same, from the intent of a start that has run already. */
    public static ActivityBookShelf openShelf(Intent start, boolean list) throws Exception {
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", list);
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class,
                start.putExtra("navPosition", 0)).setup().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50); // the cold start's requests (recommendations) answer on threads of their own
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return activity;
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listStyleShowsEachBookWithNameAndProgress() throws Exception {
        addBook("Alpha", 0.25f);
        addBook("Beta", 0.5f);
        ActivityBookShelf activity = openShelf(true);

        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerViewBookSelf.class);
        assertNotNull(list);
        assertEquals(2, list.getChildCount());
        // the newest book comes first; each row: cover, then name and progress
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertNotNull(((ViewGroup) list.getChildAt(0)).getChildAt(0));
        assertEquals("Beta", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("50%", ((TextView) texts.getChildAt(1)).getText().toString());
        assertEquals("the row's cover keeps its own box", Util.dipToPixel2(80), ((ViewGroup) list.getChildAt(0)).getChildAt(0).getHeight());

        // the grid style then shows covers of a grid cell's size
        WelcomeActivityTest.tapOnScreen(menuButton(activity.getWindow().getDecorView()));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_STYLE));
        pause();
        BookImageView cell = (BookImageView) find(activity.getWindow().getDecorView(), ViewGridBookShelf.class).getChildAt(0);
        assertTrue(cell.getMainLayer().getBounds().width() > cell.getWidth() / 2);
    }

    @Test
    public void gridStyleShowsCoversAndTapOpensTheReader() throws Exception {
        String alpha = addBook("Alpha", 0.25f);
        addBook("Beta", 0f);
        ActivityBookShelf activity = openShelf(false);
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the first-run guide the shelf starts on its own
        }

        ViewGridBookShelf grid = find(activity.getWindow().getDecorView(), ViewGridBookShelf.class);
        assertEquals(2, grid.getChildCount());
        BookImageView cell = (BookImageView) grid.getChildAt(1);
        assertEquals("Alpha", ((TextLabel) ReflectionHelpers.getField(cell, "titleLabel")).getText());
        assertEquals("已读25.0%", ReflectionHelpers.getField(cell, "readStatus"));
        assertEquals("未开始阅读", ReflectionHelpers.getField(grid.getChildAt(0), "readStatus"));
        assertNotNull("a cover placeholder", ReflectionHelpers.getField(cell, "placeholderDrawable"));

        grid.performItemClick(cell, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("the tap starts the reader", open);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), open.getComponent().getClassName());
        assertEquals(alpha, open.getStringExtra("FilePath"));
    }

    private static void pause() {
        Util.resetLastClickTime(); // a user's taps are more than the quick-click guard apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The title bar's menu button: its last entry. */
    public static View menuButton(View decor) {
        ViewGroup bar = find(decor, SignTitleBar.class);
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Taps the title bar's menu button, then the menu's item. */
    private static void menu(View decor, int item) {
        Util.resetLastClickTime();
        menuButton(decor).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        pause();
    }

    public static String title(View cell) {
        return ((TextLabel) ReflectionHelpers.getField(cell, "titleLabel")).getText();
    }

    /** The alpha of the last image a cell draws, its edit mark (the badge's one tint sets its colour). */
    private static int[] mark(View cell) {
        Bitmap[] last = new Bitmap[1];
        cell.draw(new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                last[0] = bitmap;
            }
        });
        int[] pixels = new int[last[0].getWidth() * last[0].getHeight()];
        last[0].getPixels(pixels, 0, last[0].getWidth(), 0, 0, last[0].getWidth(), last[0].getHeight());
        return Arrays.stream(pixels).map(pixel -> pixel >>> 24).toArray();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPhonesShelfImportsALocalBookAndMovesBooksIntoAFolder() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        File tide = new File(download, "Tide Tables.txt");
        Files.write(tide.toPath(), "第一章\n潮水".getBytes("UTF-8"));
        Files.write(new File(download, "Salt Marsh.txt").toPath(), "第一章\n盐沼".getBytes("UTF-8"));
        Files.write(new File(download, "notes.doc").toPath(), new byte[]{1});
        addBook("Alpha", 0f);
        addBook("Beta", 0f);
        ActivityBookShelf activity = openShelf(false);
        // the user has allowed the app to read the storage
        shadowOf(activity.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        View decor = activity.getWindow().getDecorView();
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        View local = ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_LOCAL);
        assertTrue("the menu's words lie on a panel of its own, a finger high each",
                ((View) local.getParent()).getBackground() != null && local.getHeight() >= Util.dipToPixel2(48));
        WelcomeActivityTest.tapOnScreen(local);
        ListView list = find(activity.getCoverFragmentManager().getTopFragment().getView(), ListView.class);
        for (int i = 0; i < 40 && list.getChildCount() == 0; i++) {
            Thread.sleep(50); // the storage is scanned on a thread of its own
            pause();
        }
        assertEquals("only the book files", 2, list.getCount());
        for (int row = 0; row < 2; row++) {
            WelcomeActivityTest.tapOnScreen(list.getChildAt(row));
            pause(); // the list takes a tap once the row has shown it pressed
        }
        assertEquals("Tide Tables", DBAdapter.getInstance().queryBook(tide.getAbsolutePath()).mName);
        activity.onBackPressed();
        pause();

        ViewGridBookShelf grid = find(decor, ViewGridBookShelf.class);
        for (int i = 0; i < 40 && grid.getChildCount() != 4; i++) {
            Thread.sleep(50); // the shelf is read again on a thread of its own
            pause();
        }
        assertFalse("Back closed the page", activity.getCoverFragmentManager().isCoverViewShow());
        assertTrue(java.util.Set.of("Tide Tables", "Salt Marsh").contains(title(grid.getChildAt(0))));
        assertTrue(grid.getChildAt(0).isShown() && BookImageView.coverWidth > 0);

        // edit from the title bar's menu: two books selected bear a mark of another shape than the
        // others'; Delete takes them off and leaves edit mode, its bars with it
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_BATCH));
        pause();
        WelcomeActivityTest.tapOnScreen(grid.getChildAt(2));
        pause();
        WelcomeActivityTest.tapOnScreen(grid.getChildAt(3));
        pause();
        assertFalse("a selected book's mark", Arrays.equals(mark(grid.getChildAt(2)), mark(grid.getChildAt(0))));
        WelcomeActivityTest.tapOnScreen(find(decor, EditShelfBottomLayout.class).getChildAt(2));
        pause();
        assertEquals(2, grid.getChildCount());

        // the title bar's menu opens again: select both, 移动到 opens the folder sheet (its 关闭
        // closes it, 移动到 again), a new folder (named, OK) takes both books
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        assertTrue("the menu opens", ShadowDialog.getLatestDialog().isShowing());
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_BATCH));
        pause();
        WelcomeActivityTest.tapOnScreen(grid.getChildAt(0));
        pause();
        WelcomeActivityTest.tapOnScreen(grid.getChildAt(1));
        pause();
        View moveTo = decor.findViewById(R.id.Id_edit_move_folder);
        View count = decor.findViewById(R.id.Id_edit_select_num);
        assertTrue("the count covers the title bar under it", count.getHeight() >= moveTo.getHeight() && count.getBackground() != null);
        WelcomeActivityTest.tapOnScreen(moveTo);
        pause();
        View create = decor.findViewById(R.id.tv_folder_create);
        WelcomeActivityTest.tapOnScreen(decor.findViewById(R.id.Id_close_folder_only));
        pause();
        assertFalse("the sheet's 关闭 closes it", create.isShown());
        WelcomeActivityTest.tapOnScreen(moveTo);
        pause();
        WelcomeActivityTest.tapOnScreen(create);
        pause();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Travel");
        WelcomeActivityTest.tapOnScreen(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        for (int i = 0; i < 20 && !((BookImageView) grid.getChildAt(0)).folderMode; i++) {
            Thread.sleep(50); // the books are moved on a thread of its own
            pause();
        }
        assertFalse("the folder sheet closes", create.isShown());
        assertFalse("the edit bar closes", moveTo.isShown());
        BookImageView folder = (BookImageView) grid.getChildAt(0);
        assertTrue(folder.folderMode);
        assertEquals(2, folder.getBookCount());

        // the folder opens from the shelf, its header's 关闭 closes it
        WelcomeActivityTest.tapOnScreen(folder);
        pause();
        TextView title = decor.findViewById(R.id.tv_folder_name);
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        assertEquals("Travel", title.getText().toString());
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue("the header lies below the status bar", at[1] >= Util.getStatusBarHeight());
        // a touch on the name edits it in its place; 清除 empties the field
        WelcomeActivityTest.tapOnScreen(title);
        pause();
        EditText field = decor.findViewById(R.id.etv_folder_name);
        assertTrue(field.getLeft() == 0 && field.getWidth() > decor.getWidth() / 2);
        WelcomeActivityTest.tapOnScreen(decor.findViewById(R.id.iv_folder_name));
        assertEquals("", field.getText().toString());
        field.setText("Travel");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pause();
        View close = decor.findViewById(R.id.Id_close_folder);
        WelcomeActivityTest.tapOnScreen(close);
        pause();
        assertFalse("the folder page closes", close.isShown());

        // in list style the folder is one row with its name, and a touch on it opens it
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_STYLE));
        pause();
        RecyclerView rows = find(decor, RecyclerViewBookSelf.class);
        assertEquals(1, rows.getChildCount());
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        assertEquals("Travel", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
        WelcomeActivityTest.tapOnScreen(row);
        pause();
        title = decor.findViewById(R.id.tv_folder_name); // the page is made anew
        assertTrue("the folder opens", title.isShown());
        assertEquals("Travel", title.getText().toString());
        WelcomeActivityTest.tapOnScreen(decor.findViewById(R.id.Id_close_folder));
        pause();

        // edit mode comes back with its bar
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_BATCH));
        pause();
        assertTrue("the edit bar shows again", moveTo.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void doneOfTheEditBarLeavesEditModeAfterALongPress() throws Exception {
        addBook("Alpha", 0f);
        addBook("Beta", 0f);
        View decor = openShelf(false).getWindow().getDecorView();
        View book = find(decor, ViewGridBookShelf.class).getChildAt(0);
        int[] at = new int[2];
        book.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        pause(); // a finger held on the book
        decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        pause();
        View done = decor.findViewById(R.id.Id_edit_done);
        assertTrue("the long press shows the edit bars", find(decor, EditShelfBottomLayout.class).isShown());
        WelcomeActivityTest.tapOnScreen(done);
        pause();
        assertFalse("完成 closes the top edit bar", done.isShown());
        assertEquals("and the bottom one", null, find(decor, EditShelfBottomLayout.class));
    }

    @Test
    public void sortByNameOrdersTheShelfByTheNamesSpelling() throws Exception {
        addBook("Gamma", 0f);
        addBook("Alpha", 0f);
        addBook("白鹿", 0f);
        ActivityBookShelf activity = openShelf(false);
        ViewGridBookShelf grid = find(activity.getWindow().getDecorView(), ViewGridBookShelf.class);
        assertEquals("白鹿", title(grid.getChildAt(0)));

        menu(activity.getWindow().getDecorView(), BookShelfMenuHelper.ITEM_SORT_NAME);
        for (int i = 0; i < 40 && !"Alpha".equals(title(grid.getChildAt(0))); i++) {
            Thread.sleep(50); // the shelf is sorted on a thread of its own
            pause();
        }
        // 白鹿 is spelled "bailu"
        assertEquals("Alpha", title(grid.getChildAt(0)));
        assertEquals("白鹿", title(grid.getChildAt(1)));
        assertEquals("Gamma", title(grid.getChildAt(2)));
    }

    /** List style and sort by name, chosen in the shelf's menu, are still in force when the app starts again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReturningStartKeepsTheChosenStyleAndSort() throws Exception {
        addBook("Alpha", 0f);
        addBook("Gamma", 0f); // the newest comes first until the shelf is sorted by name
        View decor = openShelf(false).getWindow().getDecorView();
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_STYLE));
        pause();
        WelcomeActivityTest.tapOnScreen(menuButton(decor));
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_SORT_NAME));
        Thread.sleep(500); // the shelf is sorted on a thread of its own
        pause();

        WelcomeActivityTest.newProcess(); // the user left the app; it starts again from the launcher
        ActivityBookShelf again = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.relaunch()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        WelcomeActivityTest.tapOnScreen(again.rootLayout.getTabAt(MainTabConfig.TYPE_SHELF));
        pause();
        RecyclerView list = find(again.getWindow().getDecorView(), RecyclerViewBookSelf.class);
        assertTrue("the list style is kept", list != null && list.isShown() && list.getChildCount() == 2);
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("Alpha", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("the sort by name is kept", 1, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
    }

    @Test
    public void renamingAnOpenFolderRenamesItOnTheShelf() throws Exception {
        addBook("Alpha", 0f, "Fav");
        addBook("Beta", 0f, "Fav");
        ActivityBookShelf activity = openShelf(false);
        View decor = activity.getWindow().getDecorView();
        ViewGridBookShelf grid = find(decor, ViewGridBookShelf.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pause();

        decor.findViewById(R.id.tv_folder_name).performClick();
        pause();
        EditText edit = decor.findViewById(R.id.etv_folder_name);
        edit.setText("Loved");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pause();
        assertEquals("Loved", ((TextView) decor.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("Loved", find(decor, ViewGridFolder.class).getFolderName());
        assertEquals(java.util.List.of("Loved"), DBAdapter.getInstance().queryShelfItemAllClass());
    }

    @Test
    public void deletingAllOfAFoldersBooksRemovesTheFolder() throws Exception {
        addBook("Alpha", 0f, "Fav");
        addBook("Beta", 0f, "Fav");
        ActivityBookShelf activity = openShelf(false);
        View decor = activity.getWindow().getDecorView();
        ViewGridBookShelf grid = find(decor, ViewGridBookShelf.class);
        assertTrue(((BookImageView) grid.getChildAt(0)).folderMode);

        menu(decor, BookShelfMenuHelper.ITEM_BATCH);
        EditShelfBottomLayout bar = find(decor, EditShelfBottomLayout.class);
        bar.getChildAt(0).performClick(); // select all
        pause();
        bar.getChildAt(2).performClick();
        pause();
        assertEquals(0, DBAdapter.getInstance().queryALLBook().size());
        assertTrue(DBAdapter.getInstance().queryShelfItemAllClass().isEmpty());
        assertEquals("only the empty shelf's placeholder", 1, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
    }

    @Test
    public void editModeDeletesAndMovesBooksIntoAFolder() throws Exception {
        addBook("Alpha", 0f);
        addBook("Beta", 0f);
        addBook("Gamma", 0f);
        addBook("Delta", 0f);
        ActivityBookShelf activity = openShelf(false);
        View decor = activity.getWindow().getDecorView();
        ViewGridBookShelf grid = find(decor, ViewGridBookShelf.class);

        // long-press Delta, then delete it from the edit bar
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        pause();
        EditShelfBottomLayout bar = find(decor, EditShelfBottomLayout.class);
        assertEquals("Delete(1)", ((TextView) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        pause();
        assertEquals(3, DBAdapter.getInstance().queryALLBook().size());
        assertEquals(3, grid.getChildCount());

        // batch edit from the title bar's menu: select Gamma and Beta, move them into a new folder
        menu(decor, BookShelfMenuHelper.ITEM_BATCH);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pause();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pause();
        find(decor, EditShelfBottomLayout.class).getChildAt(1).performClick();
        pause();
        decor.findViewById(R.id.tv_folder_create).performClick();
        pause();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Fav");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20 && grid.getChildCount() != 2; i++) {
            Thread.sleep(50);
            pause();
        }
        assertEquals("the folder and Alpha", 2, grid.getChildCount());
        BookImageView folder = (BookImageView) grid.getChildAt(0);
        assertTrue(folder.folderMode);
        assertEquals(2, folder.getBookCount());

        // tapping the folder opens it with its books
        grid.performItemClick(folder, 0, 0);
        pause();
        ViewGridFolder page = find(decor, ViewGridFolder.class);
        assertEquals(2, page.getChildCount());
        assertEquals("Fav", ((TextView) decor.findViewById(R.id.tv_folder_name)).getText().toString());
    }

    @Test
    public void aBookClosedByTheReaderShowsItsNewProgressWithoutTheUpdateDialog() throws Exception {
        String path = addBook("Alpha", 0f);
        addBook("Beta", 0f);
        ActivityBookShelf activity = openShelf(false);
        // an update check found a new version earlier; its dialog is not due when a book closes
        SoftUpdateHelper.UpdateInfo update = new SoftUpdateHelper.UpdateInfo();
        update.desc = "new version";
        ReflectionHelpers.setStaticField(SoftUpdateHelper.class, "sUpdateInfo", update);

        BookItem book = DBAdapter.getInstance().queryBook(path);
        book.mReadPercent = 0.5f;
        DBAdapter.getInstance().updateBook(book);
        ShelfDecorationHolder closed = new ShelfDecorationHolder();
        closed.filePath = path;
        Message.obtain(APP.mBookShelfHandler, 1111115, closed).sendToTarget();
        ViewGridBookShelf grid = find(activity.getWindow().getDecorView(), ViewGridBookShelf.class);
        for (int i = 0; i < 40 && "未开始阅读".equals(ReflectionHelpers.getField(grid.getChildAt(1), "readStatus")); i++) {
            Thread.sleep(50); // the shelf re-reads the database on a thread of its own
            pause();
        }
        assertEquals("已读50.0%", ReflectionHelpers.getField(grid.getChildAt(1), "readStatus"));
        assertFalse(SoftUpdateHelper.isUpdateShowing());
    }

    @Test
    public void emptyShelfShowsOnlyItsPlaceholderCell() throws Exception {
        ActivityBookShelf activity = openShelf(false);
        ViewGridBookShelf grid = find(activity.getWindow().getDecorView(), ViewGridBookShelf.class);
        assertEquals(1, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
    }

    /** The shelf fragment of the main screen's shelf tab. */
    private static BookShelfFragment shelfOf(ActivityBookShelf activity) {
        BaseFragment tab = ((MainTabFragment) activity.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        return (BookShelfFragment) ((BaseBKShelfContainerFragment) tab).getShelfFragment();
    }

    /** The title bar's game entry opens the game page alone, not the recommended link as well; the menu opens on a plain shelf. */
    @Test
    public void theGameEntryOpensOnlyTheGamePageAndTheMenuOpens() throws Exception {
        ActivityBookShelf activity = openShelf(false);
        BookShelfFragment shelf = shelfOf(activity);
        BookShelfPresenter.RecommendItem item = new BookShelfPresenter.RecommendItem();
        item.name = "推荐";
        item.url = "plugin://pluginwebdiff_djad/RecommendFragment";
        ((BookShelfPresenter) ReflectionHelpers.getField(shelf, "mPresenter")).setRecommendItem(item);
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the first-run guide the shelf starts on its own
        }
        Util.resetLastClickTime();
        ((BaseShelfTitleBar.OnTitleBarClickListener) ReflectionHelpers.getField(shelf, "titleBarListener")).onTitleBarClick(null, 3);
        java.util.List<String> opened = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(next.getStringExtra("url"));
        }
        assertEquals("the recommended link stays shut",
                java.util.List.of("plugin://pluginwebdiff_djad/GameYiZhiMainFragment?launch=outside"), opened);

        assertTrue(shelf.onMenuOpened());
        pause();
        assertNotNull("the shelf's menu shows", ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_BATCH));
    }

    /** Back from the reader twice: the shelf keeps one account listener, not one per resume. */
    @Test
    public void eachResumeLeavesOneAccountListener() throws Exception {
        ActivityController<ActivityBookShelf> screen = Robolectric.buildActivity(ActivityBookShelf.class,
                WelcomeActivityTest.launchAndAgree().putExtra("navPosition", 0)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long listeners = shelfListeners();
        screen.pause().stop().restart().start().resume();
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(listeners, shelfListeners());
    }

    private static long shelfListeners() {
        java.util.List<?> callbacks = ReflectionHelpers.getField(AccountNotifier.getInstance(), "callbacks");
        return callbacks.stream().filter(c -> c.getClass().getName().startsWith(BookShelfFragment.class.getName() + "$")).count();
    }

    /** A user in the backend's recommend-guide group 1 is shown the guide's banner, and its dismissal hides it. */
    @Test
    public void theRecommendGuideShowsItsBannerAndDismissesIt() throws Exception {
        server.BackendServer.reset();
        server.BackendServer.setAbGroup("recommendGuideFlow", "flow1");
        server.TestBackend.start();
        try {
            Intent start = WelcomeActivityTest.launchAndAgree();
            LoginActivityTest.signIn("13500135058"); // a guest is shown the login guide instead
            BookShelfFragment shelf = shelfOf(openShelf(start, false));
            NovelZalviRel banner = ReflectionHelpers.getField(shelf, "bottomBanner");
            shelf.showRecommendGuideDialog();
            assertTrue("the guide shows", banner.isShowing());
            shelf.dismissRecommendGuide();
            assertFalse(banner.isShowing());
        } finally {
            server.BackendServer.reset(); // the group is handed out to this test only
            server.BackendServer.stop();
        }
    }

    /** A book selected on the shelf while it is listened to: choosing the SD-card scan stops its speech. */
    @Test
    public void aScanStopsTheSpeechOfASelectedBook() throws Exception {
        String path = addBook("Alpha", 0f);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has an SD card
        ActivityBookShelf activity = openShelf(false);
        View decor = activity.getWindow().getDecorView();
        TtsController.play(BitmapRounder.createSaveBean(0, path, "", 0, "第一章", false, null), true, true, null);
        assertTrue(TtsController.isPlaying());

        menu(decor, BookShelfMenuHelper.ITEM_BATCH);
        ViewGridBookShelf grid = find(decor, ViewGridBookShelf.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pause();
        shelfOf(activity).handleEditAction(1);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0); // the SD card
        pause();
        assertFalse("the speech stops", TtsController.isRunning());
    }
}
