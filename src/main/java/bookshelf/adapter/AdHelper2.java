package bookshelf.adapter;

import com.torbedor.iReader.bookshelf.ui2.ShelfImageTextTag;

/** A text line drawn under a shelf cover (name or progress) in the classic grid. */
public class AdHelper2 extends ShelfImageTextTag {
}
