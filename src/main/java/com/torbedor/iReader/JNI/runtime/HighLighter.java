package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's drawing helper of the layout core: it keeps the book marks of the open book (to
 * tell whether the current page carries one), the selection colour and the night mode used when
 * a selection is drawn, and forwards page ad slots to the reader.
 */
public class HighLighter {

    /** How a selection was made; its ordinal travels in the arg1 of the core's messages. */
    public enum SelectMode {
        line,
        paragraph
    }

    private final Handler handler;
    private LayoutCore core;
    private List<BookMark> bookMarks = new ArrayList<>();
    private JNIAdItemCallback insertAdListener;
    private boolean vertical;
    private boolean nightMode;
    private int selectColor;
    /** The ideas of the open book, for the idea marks on the page. */
    private idea.IdeaManager ideaManager;

    public HighLighter(Handler handler) {
        this.handler = handler;
    }

    public void setCore(LayoutCore core) {
        this.core = core;
    }

    public void setIsVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public void setInsertAdListener(JNIAdItemCallback listener) {
        insertAdListener = listener;
    }

    public JNIAdItemCallback getInsertAdListener() {
        return insertAdListener;
    }

    /** A null list clears the marks. The list is kept as given, so callers may edit it. */
    public void setBookMarks(List<BookMark> marks) {
        bookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public List<BookMark> getBookMarks() {
        return bookMarks;
    }

    /** True when one of the book marks lies on the page the core shows. */
    public boolean currPageIsHasBookMark() {
        if (core == null || !core.isBookOpened()) {
            return false;
        }
        for (BookMark mark : bookMarks) {
            if (mark != null && mark.mPositon != null && core.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the selection picture: the page is drawn again without it. */
    public void clearPicture() {
        if (core != null) {
            core.onRefreshPage(false);
        }
    }

    public void recycle() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        core = null;
        insertAdListener = null;
        bookMarks = new ArrayList<>();
    }

    public void setIdeaManager(idea.IdeaManager ideaManager) {
        this.ideaManager = ideaManager;
    }

    public idea.IdeaManager getIdeaManager() {
        return ideaManager;
    }
}
