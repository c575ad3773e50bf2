package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

/**
 * One highlight (underline) or note of a book, as stored in the highlight table: the text between
 * positionS and positionE, its colour, and the user's remark when it is a note.
 */
public class BookHighLight extends LocalIdeaBean {
    /** Highlight kinds, as given to the layout core. */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_NOTE = 1;

    public int color;
    /** The paragraph idea this highlight carries, when it is one. */
    public ParagraphIdeaBean mIdea;

    public BookHighLight() {
    }

    /** A highlight with a remark is a note, one without is a line. */
    public int getType() {
        return remark == null || remark.length() == 0 ? TYPE_LINE : TYPE_NOTE;
    }

    /** The paragraph the highlight lies in: its idea's paragraph id, or -1. */
    public long getGroupId() {
        return mIdea == null ? -1 : mIdea.paragraphId;
    }

    /** 1-based chapter of the paragraph idea, 0 when the highlight carries none. */
    public int getChapterId() {
        return mIdea == null ? 0 : mIdea.chapterId;
    }

    public String getChapterName() {
        return mIdea == null ? null : mIdea.chapterName;
    }

    public int getParagraphId() {
        return mIdea == null ? -1 : mIdea.paragraphId;
    }

    public int getParagraphOffset() {
        return mIdea == null ? 0 : mIdea.paragraphOffset;
    }

    public String getUnique() {
        return unique;
    }
}
