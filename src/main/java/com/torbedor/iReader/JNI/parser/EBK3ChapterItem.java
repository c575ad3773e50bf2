package com.torbedor.iReader.JNI.parser;

/**
 * Catalog entry of an online EBK3 (serialized) book.
 */
public class EBK3ChapterItem extends ChapterItem {

    public EBK3ChapterItem() {
    }

    public EBK3ChapterItem(int id, String name) {
        super(id, name);
    }
}
