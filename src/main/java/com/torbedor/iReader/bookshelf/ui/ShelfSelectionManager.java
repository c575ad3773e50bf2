/*
 * Holds one process-wide selection state for the shelf: the current mode, the books picked in edit
 * mode, and flags for playback and loading. Callers reach it through getInstance; select and
 * deselect change a concurrent map keyed by the book's id and tell every registered listener the
 * new size only when the map gained or lost an entry. Switching to Normal mode, or passing null,
 * empties the map, so leaving edit mode drops the selection. Several methods are aliases of one
 * another and share the same map.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.BookItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shelf's mode and, in edit mode, the books the user has selected (keyed by booklist row
 * id). Listeners hear of each change of the selected count.
 */
public class ShelfSelectionManager {

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    private static final ShelfSelectionManager INSTANCE = new ShelfSelectionManager();

    /**
     * Keyed by the book's id, so two holders with the same id share one entry and the later one is
     * kept.
     */
    private final ConcurrentHashMap<Long, BookItem2> selected = new ConcurrentHashMap<>();
    /**
     * Guarded by this object's lock; notifyChanged copies it under the lock, so listeners are
     * called outside it and may add or remove listeners meanwhile.
     */
    private final List<SelectionListener> listeners = new ArrayList<>();
    private volatile ShelfMode mode = ShelfMode.Normal;
    private volatile boolean playing;
    private volatile boolean loading;
    private int currentSet;

    public static ShelfSelectionManager getInstance() {
        return INSTANCE;
    }

    public ShelfMode getShelfMode() {
        return mode;
    }

    public void setShelfMode(ShelfMode mode) {
        // Null falls back to Normal; entering Normal clears the selection, which notifies
        // listeners only if something was selected.
        this.mode = mode == null ? ShelfMode.Normal : mode;
        if (this.mode == ShelfMode.Normal) {
            clear();
        }
    }

    public ShelfMode getMode() {
        return getShelfMode();
    }

    public void setMode(ShelfMode mode) {
        setShelfMode(mode);
    }

    public boolean isSelected(long id) {
        return selected.containsKey(id);
    }

    /** Returns true when the book was not selected before. */
    public boolean select(BookItem2 book) {
        if (book == null) {
            return false;
        }
        // put returns the previous value, so null means a new entry; selecting an id again
        // replaces the stored holder but sends no notification.
        boolean added = selected.put(book.id, book) == null;
        if (added) {
            notifyChanged();
        }
        return added;
    }

    /** Returns true when the book was selected before. */
    public boolean deselect(BookItem2 book) {
        if (book == null) {
            return false;
        }
        boolean removed = selected.remove(book.id) != null;
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public boolean unselect(BookItem2 book) {
        return deselect(book);
    }

    public void add(BookItem2 book) {
        select(book);
    }

    /** Puts the fresh holder of an already selected book in place of the old one. */
    public void refreshSelected(BookItem2 book) {
        // Unlike select, this never adds a book and never notifies, since the count stays the
        // same.
        if (book != null && selected.containsKey(book.id)) {
            selected.put(book.id, book);
        }
    }

    public void markSelected(BookItem2 book) {
        refreshSelected(book);
    }

    public void clear() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifyChanged();
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public int getSelectedBookCount() {
        return selected.size();
    }

    public int getCheckedCount() {
        return selected.size();
    }

    /**
     * Returns the live map, not a copy: changes made through it reach no listener.
     */
    public ConcurrentHashMap<Long, BookItem2> getBookMap() {
        return selected;
    }

    public Map<Long, BookItem2> getBookItems() {
        return selected;
    }

    /**
     * A snapshot copy; later selection changes do not touch the returned list.
     */
    public List<BookItem2> getSelectedBooks() {
        return new ArrayList<>(selected.values());
    }

    public int getCurrentSet() {
        return currentSet;
    }

    public void setCurrentSet(int set) {
        currentSet = set;
    }

    /** A selected book is being read aloud; edit actions wait. */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized void addListener(SelectionListener l) {
        // A listener already registered is not added twice, so it hears each change once.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(SelectionListener l) {
        listeners.remove(l);
    }

    private void notifyChanged() {
        List<SelectionListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        // The size is read once, so every listener gets the same count for this change.
        int count = selected.size();
        for (SelectionListener l : copy) {
            l.onSelectionChanged(count);
        }
    }
}
