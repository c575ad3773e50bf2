package com.torbedor.iReader.JNI.parser;

/**
 * Catalog entry of a serialized EPUB book: the chapter's files with their word counts and sizes,
 * each list separated by ';'.
 */
public class SerialEpubChapterItem extends ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem() {
    }

    public SerialEpubChapterItem(int id, String name) {
        super(id, name);
    }
}
