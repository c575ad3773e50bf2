/*
 * Keeps a process-wide set of book ids. The set is loaded once from a single preference string
 * when the singleton is first built. It is rewritten in full after each add or remove that
 * actually changes the set.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Online books of the shelf that were bought in the store (their cover shows the store mark).
 * Kept as a comma-separated list under one preference key.
 */
public class BookshelfMarkManager {

    private static final String KEY = "sp_bookshelf_mark_ids";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BookshelfMarkManager instance;
    private final Set<String> ids = Collections.synchronizedSet(new HashSet<String>());

    private BookshelfMarkManager() {
        String saved = SPHelper.getInstance().getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            Collections.addAll(ids, saved.split(","));
        }
    }

    public static BookshelfMarkManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfMarkManager.class) {
                if (instance == null) {
                    instance = new BookshelfMarkManager();
                }
            }
        }
        return instance;
    }

    public boolean contains(String bookId) {
        return bookId != null && ids.contains(bookId);
    }

    public void add(String bookId) {
        // Empty ids are refused, and adding an id that is already present does not write
        // preferences again.
        if (!TextUtils.isEmpty(bookId) && ids.add(bookId)) {
            save();
        }
    }

    public void remove(String bookId) {
        if (ids.remove(bookId)) {
            save();
        }
    }

    private void save() {
        // Joining iterates the synchronized set, which requires holding the set's own lock so a
        // concurrent add or remove cannot break the iteration.
        synchronized (ids) {
            SPHelper.getInstance().setString(KEY, TextUtils.join(",", ids));
        }
    }
}
