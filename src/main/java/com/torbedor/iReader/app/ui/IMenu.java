package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookshelfMenuItem;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/** The items of the reader's bottom menu and of the shelf edit bar, and the bar heights. */
public class IMenu {

    /** Status bar height in pixels, measured by the start screen; 0 until then. */
    public static int MENU_HEAD_HEI = 0;
    /** Navigation bar height in pixels, measured by the start screen. */
    public static int MENU_FOOT_HEI = 0;

    /** Reader menu ids, as handled by the reader's menu listener. */
    public static final int READ_MENU_SETTING = 1;
    public static final int READ_MENU_BRIGHT = 3;
    public static final int READ_MENU_CATALOG = 5;
    public static final int READ_MENU_PROGRESS = 6;
    public static final int READ_MENU_READ_TYPE = 7;
    public static final int READ_MENU_LISTEN = 9;
    public static final int READ_MENU_NIGHT = 14;

    /** Shelf edit ids; the edit bar reads "move" at position 1 and "select all" at position 3. */
    public static final int SHELF_EDIT_DELETE = 0;
    public static final int SHELF_EDIT_MOVE = 1;
    public static final int SHELF_EDIT_DETAIL = 2;
    public static final int SHELF_EDIT_SELECT_ALL = 3;

    public static ArrayList<MenuItem> initReadMenu() {
        ArrayList<MenuItem> menus = new ArrayList<>();
        menus.add(new MenuItem("目录", R.drawable.tap_icon_placeholder, READ_MENU_CATALOG));
        menus.add(new MenuItem("进度", R.drawable.tap_icon_placeholder, READ_MENU_PROGRESS));
        menus.add(new MenuItem("设置", R.drawable.tap_icon_placeholder, READ_MENU_SETTING));
        menus.add(new MenuItem("亮度", R.drawable.tap_icon_placeholder, READ_MENU_BRIGHT));
        menus.add(new MenuItem("阅读方式", R.drawable.tap_icon_placeholder, READ_MENU_READ_TYPE));
        menus.add(new MenuItem("听书", R.drawable.tap_icon_placeholder, READ_MENU_LISTEN));
        menus.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), R.drawable.icon_read_item_night, READ_MENU_NIGHT));
        return menus;
    }

    public static ArrayList<BookshelfMenuItem> initModuleBookShelfEidt() {
        ArrayList<BookshelfMenuItem> items = new ArrayList<>();
        items.add(new BookshelfMenuItem(SHELF_EDIT_DELETE, "删除"));
        items.add(new BookshelfMenuItem(SHELF_EDIT_MOVE, file2ShelfHTML(APP.getString(R.string.Classification_move), 0)));
        items.add(new BookshelfMenuItem(SHELF_EDIT_DETAIL, "详情"));
        items.add(new BookshelfMenuItem(SHELF_EDIT_SELECT_ALL, APP.getString(R.string.public_select_all)));
        return items;
    }

    /** An action label with the selected count, e.g. "移至分类(3)"; no count when size is 0. */
    public static String file2ShelfHTML(String text, int size) {
        return size > 0 ? text + "(" + size + ")" : text;
    }
}
