/*
 * Turns a list of chapter items into the inherited catalog. It writes a start marker, then one
 * item entry and one data entry per serialized EPUB chapter, then an end marker, in that order.
 * Only SerialEpubChapterItem entries are written; nulls and other item types are skipped without
 * notice. File names, word counts and sizes arrive as semicolon-separated strings and are split
 * here, and the numeric ones are converted to int arrays.
 */
package app.reader.chapter;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;

import java.util.List;

/**
 * Builds the native catalog from serialized EPUB chapter items.
 */
class CatalogBuilder extends CatalogBase {

    public CatalogBuilder(com.torbedor.iReader.read.Book.BookModel book) {
        super(book);
    }

    /** Parses each entry as an int; unparsable entries become -1. */
    private static int[] parseIntArray(final String[] strings) {
        // Null or zero-length input gives null, not an empty array. A string such as ";" splits
        // into zero entries and lands here. Each entry is trimmed before parsing, so "12; x;7"
        // gives [12, -1, 7].
        if (strings == null || strings.length == 0) {
            return null;
        } else {
            final int[] ints = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                try {
                    ints[i] = Integer.parseInt(strings[i].trim());
                } catch (NumberFormatException e) {
                    ints[i] = -1;
                }
            }
            return ints;
        }
    }

    @Override
    protected boolean buildCatalog(List<ChapterItem> list) {
        final int size = list.size();
        // An empty list returns false before anything is cleared, so the existing catalog is left
        // untouched.
        if (size <= 0) {
            return false;
        }

        catalog.clearCatalogList();
        catalog.addCatalogStart(book.getCatalogName(), book.getCatalogType());

        for (int i = 0; i < size; i++) {
            final ChapterItem item = list.get(i);
            if (item != null && item instanceof SerialEpubChapterItem) {
                final SerialEpubChapterItem chapter = (SerialEpubChapterItem) item;
                catalog.addCatalogItem(chapter.mName, chapter.mWordCount, chapter.getChapIndex(),
                        chapter.getEditVersion(), chapter.isDeleted());
                // A null file list is set to empty on the caller's item itself so that split can
                // run. An empty string splits into one empty-string element.
                if (chapter.mChapFiles == null) {
                    chapter.mChapFiles = "";
                }
                // Null or empty word and size strings become null arrays; "100;250" becomes [100,
                // 250].
                catalog.addCatalogData(chapter.getChapIndex(), chapter.mLevel,
                        chapter.mChapFiles.split(";"),
                        TextUtils.isEmpty(chapter.mChapWords) ? null : parseIntArray(chapter.mChapWords.split(";")),
                        TextUtils.isEmpty(chapter.mChapSizes) ? null : parseIntArray(chapter.mChapSizes.split(";")));
            }
        }

        // This returns true even when no entry was a SerialEpubChapterItem, in which case only the
        // start and end markers were written.
        catalog.addCatalogOver();
        return true;
    }
}
