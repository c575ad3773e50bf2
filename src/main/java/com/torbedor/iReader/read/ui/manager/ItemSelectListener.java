package com.torbedor.iReader.read.ui.manager;

/**
 * The text selection of the open reading page: the reader registers how to clear it, and the
 * dialogs that act on a selection clear it when they are done.
 */
public class ItemSelectListener {

    private static final ItemSelectListener INSTANCE = new ItemSelectListener();

    private Runnable clearer;

    public static ItemSelectListener getInstance() {
        return INSTANCE;
    }

    /** The reader's way to drop its selection; null when no reader is open. */
    public void setSelectionClearer(Runnable clearer) {
        this.clearer = clearer;
    }

    public void clearSelection() {
        Runnable r = clearer;
        if (r != null) {
            r.run();
        }
    }
}
