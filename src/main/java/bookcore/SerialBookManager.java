package bookcore;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A serial book still being written: whether it is finished comes from its record.
 */
public class SerialBookManager extends ChapterBookManager {

    public SerialBookManager(BookItem item) {
        super(item);
    }

    public boolean isBookFinished() {
        return mBookItem != null && mBookItem.mBookOverStatus == 1;
    }
}
