package comment;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.ui.view.CPTCommentLayout;

import app.talnoria.TalnoRiaManager;

/**
 * Chapter comments of one book for the chapter-end block, by chapter id: loaded from the
 * backend, shown in a CPTCommentLayout, kept in step with comments written or deleted.
 */
public class CommentManager extends TalnoRiaManager {

    public CommentManager(String bookId) {
        super(bookId);
    }

    public CPTCommentLayout getLayout(int chapterId) {
        return createChapterLayout(chapterId);
    }

    /** Loads the comments of chapterId (and its neighbours) while currentChapterId is read. */
    public void load(int chapterId, int currentChapterId) {
        requestChapterComments(chapterId, currentChapterId);
    }

    /** The engine item that reserves room for the block at the end of chapterId. */
    public JNIAdItemLifeCycle createAdItem(int chapterId, int currentChapterId) {
        return createCommentAd(chapterId, currentChapterId);
    }

    /** A comment the user just wrote on chapterId. */
    public void putData(int chapterId, CommentData comment) {
        addComment(chapterId, comment);
    }

    /** The comment topicId of chapterId was deleted. */
    public void updateData(int chapterId, String topicId) {
        removeComment(chapterId, topicId);
    }

    public void putLayout(int chapterId, CPTCommentLayout layout) {
        bindLayout(chapterId, layout);
    }
}
