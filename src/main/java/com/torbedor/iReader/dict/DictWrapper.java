package com.torbedor.iReader.dict;

import android.net.Uri;

/** The offline dictionary's folder and the web look-up pages (Baike, Iciba) of a word. */
public class DictWrapper {
    public static final String BAIKE_SEARCH_URL = "https://baike.baidu.com/item/";
    public static final String ICIBA_SEARCH_URL = "https://www.iciba.com/word?w=";

    private static String sDictDir;

    /** Remembers the installed dictionary's folder. */
    public static void initDict(String dictDir, boolean utf8) {
        sDictDir = dictDir;
    }

    public static String getDictDir() {
        return sDictDir;
    }

    public static String generateBaikeSearchUrl(String word) {
        return BAIKE_SEARCH_URL + Uri.encode(clean(word));
    }

    public static String generateIcibaSearchUrl(String word) {
        return ICIBA_SEARCH_URL + Uri.encode(clean(word));
    }

    private static String clean(String word) {
        return word == null ? "" : word.trim();
    }
}
