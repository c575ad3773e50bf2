/*
 * Works out a local file's book type from the text after the last dot in its name. The type is set
 * once in the constructor, and the is-methods compare against that stored code. Matching ignores
 * case and surrounding spaces. Any extension not listed, including a name with no dot, falls back
 * to the plain text type.
 */
package com.torbedor.iReader.bookshelf.item;

import java.io.File;
import java.util.Locale;

/**
 * A local file that may be opened as a book: its kind is told by the file extension.
 */
public class FileItem {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_UMD = 2;
    public static final int TYPE_CHM = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_EPUB = 5;
    public static final int TYPE_EBK3 = 10;
    public static final int TYPE_PDF = 12;
    public static final int TYPE_DOC = 29;
    public static final int TYPE_DOCX = 30;
    public static final int TYPE_XLS = 31;
    public static final int TYPE_XLSX = 32;
    public static final int TYPE_PPT = 33;
    public static final int TYPE_PPTX = 34;

    public File mFile;
    public int mType;

    public FileItem(File file) {
        mFile = file;
        mType = getBookType(getExt(file.getName()));
    }

    public String getFullPath() {
        return mFile.getAbsolutePath();
    }

    public boolean isCHM() {
        return mType == TYPE_CHM;
    }

    public boolean isHTML() {
        return mType == TYPE_HTML;
    }

    public boolean isPDF() {
        return mType == TYPE_PDF;
    }

    public boolean isEpub() {
        return mType == TYPE_EPUB;
    }

    public boolean isOffice() {
        return isOffice(mType);
    }

    /** Whether a book of this type is opened by the office plugin. */
    public static boolean isOffice(int type) {
        // The office codes run without gaps from TYPE_DOC (29) to TYPE_PPTX (34), so this range
        // test covers all six office formats. Any new type given a code inside that range would
        // also count as office.
        return type >= TYPE_DOC && type <= TYPE_PPTX;
    }

    /** The book type for a file extension, with or without its dot; TXT when unknown. */
    public static int getBookType(String ext) {
        if (ext == null) {
            return TYPE_TXT;
        }
        // The root locale keeps lowercasing independent of the device language. For example, "
        // .PDF" becomes ".pdf", and then "pdf" once the dot is stripped.
        ext = ext.trim().toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        switch (ext) {
            case "umd":
                return TYPE_UMD;
            case "chm":
                return TYPE_CHM;
            case "htm":
            case "html":
            case "xhtml":
                return TYPE_HTML;
            case "epub":
                return TYPE_EPUB;
            case "ebk3":
                return TYPE_EBK3;
            case "pdf":
                return TYPE_PDF;
            case "doc":
                return TYPE_DOC;
            case "docx":
                return TYPE_DOCX;
            case "xls":
                return TYPE_XLS;
            case "xlsx":
                return TYPE_XLSX;
            case "ppt":
                return TYPE_PPT;
            case "pptx":
                return TYPE_PPTX;
            default:
                return TYPE_TXT;
        }
    }

    private static String getExt(String name) {
        int dot = name.lastIndexOf('.');
        // A name with no dot gives an empty extension, which getBookType maps to TXT. For
        // "a.tar.gz" only "gz" is returned.
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
