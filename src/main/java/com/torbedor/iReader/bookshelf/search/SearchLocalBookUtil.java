package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/** Helpers for searching and sorting local books by name. */
public class SearchLocalBookUtil {

    private static Transliterator sHanLatin;

    /**
     * The name spelled in pinyin without tones, lower case, used as the shelf's sort key
     * (e.g. "书架" -> "shujia"). Before Android 10 (no ICU transliterator) the name is returned
     * lower-cased.
     */
    public static synchronized String getPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (sHanLatin == null) {
                    sHanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
                }
                return sHanLatin.transliterate(name).replace(" ", "");
            } catch (Exception e) {
                // no transliteration data: fall through
            }
        }
        return name.toLowerCase(Locale.ROOT);
    }
}
