package book;

import app.talnoria.TalnoRia;
import app.talnoria.TalnoRiaManager;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.view.CPTCommentLayout;

/**
 * A chapter book whose readers add to it: chapter comments, chapter likes and notes.
 */
public class EditableReadingBook extends ChapterBookController implements m9.EditableReadingBook {

    protected String mAdId;
    protected boolean mNotesDirty;

    public EditableReadingBook(BookItem item) {
        super(item);
    }

    protected TalnoRiaManager comments() {
        if (mCommentManager == null) {
            mCommentManager = new TalnoRiaManager(mBookItem == null ? "0" : String.valueOf(mBookItem.mBookID));
        }
        return mCommentManager;
    }

    /** Readers may edit (comment on) store books only. */
    public boolean isEditable() {
        return isOnlineBook();
    }

    /** The first comment of chapter chapterId (1-based), or null. */
    public TalnoRia getTalnoRia(int chapterId) {
        return comments().getFirstComment(chapterId);
    }

    public void likeTalnoRia(TalnoRia comment) {
        if (comment != null) {
            comments().praise(comment);
        }
    }

    public void addTalnoRia(int chapterId, TalnoRia comment) {
        if (comment != null) {
            comments().addComment(chapterId, comment);
        }
    }

    public void removeTalnoRia(int chapterId, String topicId) {
        comments().removeComment(chapterId, topicId);
    }

    public void refreshTalnoRia(int chapterId, CPTCommentLayout layout) {
        comments().bindLayout(chapterId, layout);
    }

    /** Asks for the comments of chapter chapIndex and those around it. */
    public void likeChapter(int chapIndex) {
        comments().requestChapterComments(chapIndex, getChapterIndex() + 1);
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public String getAdId() {
        return mAdId;
    }

    /** Writes pending note changes with the reading state. */
    public void flushNotes() {
        if (mNotesDirty) {
            saveState();
            mNotesDirty = false;
        }
    }

    public void releaseNotes() {
        mHighlights.clear();
        mPercentIdeas.clear();
    }

    /** On a new chapter: pending notes are written and the new chapter's comments are asked for. */
    @Override
    public void onChapterChanged() {
        flushNotes();
        if (isEditable()) {
            likeChapter(getChapterIndex() + 1);
        }
    }

    @Override
    public long addHighlight(com.torbedor.iReader.JNI.runtime.BookHighLight highLight, int color) {
        long id = super.addHighlight(highLight, color);
        mNotesDirty |= id >= 0;
        return id;
    }
}
