/*
 * Turns a list of folder names into pages, building a fresh three-column ViewGridFolder each time
 * a page is instantiated and filling its adapter with that folder's books from
 * BookshelfSyncManager. The names are copied into its own list, so changes to the caller's list
 * show only after updateClasses.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.ArrayList;

/** One page per shelf folder, each a ViewGridFolder of the folder's books. */
public class FolderPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> classNames = new ArrayList<>();

    public FolderPagerAdapter(Context context, ArrayList<String> classNames) {
        this.context = context;
        if (classNames != null) {
            this.classNames.addAll(classNames);
        }
    }

    public void updateClasses(ArrayList<String> names) {
        classNames.clear();
        if (names != null) {
            classNames.addAll(names);
        }
        notifyDataSetChanged();
    }

    public String getClassName(int position) {
        return position >= 0 && position < classNames.size() ? classNames.get(position) : null;
    }

    @Override
    public int getCount() {
        return classNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGridFolder grid = new ViewGridFolder(context);
        grid.setId(position); // BookShelfFragment.currentFolderView finds the page by its position
        grid.setNumColumns(3);
        grid.setFolderName(classNames.get(position));
        FolderAdapter adapter = new FolderAdapter(context);
        // Books are fetched when the page is built, so a page keeps the folder's contents of that
        // moment until it is rebuilt.
        adapter.setBooks(BookshelfSyncManager.getInstance().getFolderBooks(classNames.get(position)));
        grid.setAdapter(adapter);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged, called from
        // updateClasses, destroy and rebuild all live pages, so their names and book lists are
        // reloaded.
        return POSITION_NONE;
    }
}
