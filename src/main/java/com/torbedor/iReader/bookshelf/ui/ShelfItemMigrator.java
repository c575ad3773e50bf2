/*
 * Copies shelf data from the booklist table into a shelfitem table, guarded by a
 * bookshelfItemCreate flag in SPHelperTemp. ensureShelfItems only sets the flag when the table
 * already exists; otherwise it runs migrateToShelfItems and, if asked, refreshes ShelfDataManager.
 * Migration walks booklist from most to least recently read. Each loose book and each newly seen
 * folder gets the next shelf order, and a folder's books get increasing orders within that folder.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;

import java.util.LinkedHashMap;

/**
 * 数据库表：
 * 1.创建shelfitem表
 * 2.将booklist表的bookid以及文件夹信息写入至shelfitem表
 */
public class ShelfItemMigrator {
    
    /**
     * When the flag is already true nothing runs; when the table exists but the flag is unset,
     * only the flag is written and no rows are copied.
     */
    public static void ensureShelfItems(boolean refresh) {
        boolean hasCreated = SPHelperTemp.getInstance().getBoolean("bookshelfItemCreate", false);
        if (!hasCreated) {
            boolean isTableExist = DBAdapter.getInstance().queryShelfItemTableExist();
            if (isTableExist) {
                SPHelperTemp.getInstance().setBoolean("bookshelfItemCreate", true);
            } else {
                new ShelfItemMigrator().migrateToShelfItems();
                
                if (refresh) {
                    // 迁移完成后，刷新数据源
                    ShelfDataManager.getInstance().refresh();
                }
            }
        }
    }
    
    //1、迁移books至shelfitem,排序
    //2、迁移文件夹至shelfitem,排序
    public void migrateToShelfItems() {
        //创建新表
        boolean success = DBAdapter.getInstance().createShelfItem();
        // If table creation fails the flag stays unset, so the next ensureShelfItems call tries
        // again.
        if (!success) {
            return;
        }
        // The flag is set before any rows are copied, so an exception during the copy below is
        // only logged and ensureShelfItems will not run it again.
        SPHelperTemp.getInstance().setBoolean("bookshelfItemCreate", true);

        DBAdapter dba = DBAdapter.getInstance();
        LinkedHashMap<String, Integer> folderOrderMap = new LinkedHashMap<>();

        Cursor c = null;
        try {
            String sql = "select * from booklist order by readlasttime desc";
            c = dba.execRawQuery(sql);
            ContentValues cv = new ContentValues();
            if (c != null && c.getCount() > 0) {
                // Shelf order counter shared by loose books and folders; it is pre-incremented, so
                // the first one gets 1000001.
                int entityOrder = 1000000;//书架上书籍和文件夹的顺序
                while (c.moveToNext()) {
                    String folder = c.getString(c.getColumnIndex("class"));

                    // An empty class, or one of these three values, marks a book that sits
                    // directly on the shelf rather than in a folder.
                    if (TextUtils.isEmpty(folder) || "全部图书".equals(folder)
                            || "0".equals(folder) || "书架".equals(folder)) {
                        //迁移书架本地书
                        int id = c.getInt(c.getColumnIndex("id"));
                        int type = c.getInt(c.getColumnIndex("type"));
                        // Books already present in shelfitem by id are skipped, so loose books are
                        // not inserted twice.
                        if (!dba.queryShelfItemIsExistById(id)) {
                            cv.put("shelfItemId", id);
                            cv.put("shelfItemClass", "书架");

                            int itemType = 1;
                            int order;
                            // Type 13 books become item type 5 with a fixed order of 100000000 and
                            // use no counter value.
                            if (type == 13) {
                                //类型13的书不占用顺序号
                                itemType = 5;
                                order = 100000000;
                            } else {
                                order = ++entityOrder;
                            }

                            dba.insertShelfItem(id, itemType, order, -1, "书架");
                        }
                    } else {
                        //文件夹数据格式迁移，并保存至shelfitem表
                        int itemOrder;//item在不同文件夹中相对位置
                        // A folder's first book also inserts the folder row, type 2, at the next
                        // shelf order. Its books are type 3 with shelf order -1 and an in-folder
                        // order starting at 1000000. Example: rows A loose, B and C in folder X,
                        // then D loose give A 1000001, X 1000002, D 1000003, and B 1000000 and C
                        // 1000001 within X.
                        if (folderOrderMap.containsKey(folder)) {
                            itemOrder = folderOrderMap.get(folder) + 1;
                        } else {
                            itemOrder = 1000000;
                            dba.insertShelfItem(-1L, 2, ++entityOrder, -1, folder);
                        }

                        int bookid = c.getInt(c.getColumnIndex("id"));
                        String folderid = c.getString(c.getColumnIndex("class"));
                        dba.insertShelfItem(bookid, 3, -1, itemOrder, folderid);//item在folder中相对位置
                        folderOrderMap.put(folder, itemOrder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }
}
