package com.torbedor.iReader.JNI.reflect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Texts that replace the reader's bottom info bar. replaceIdeaText wins over the keyed texts.
 */
public class JNIPaintInfobar {
    public static final String KEY_NEW_BOOK_TASK = "new_book_task";

    public static String replaceIdeaText;

    private static final Map<String, String> replaceTexts = new LinkedHashMap<String, String>();

    public static synchronized void updateReplaceText(String key, String text) {
        replaceTexts.put(key, text);
    }

    public static synchronized void removeReplaceText(String key) {
        replaceTexts.remove(key);
    }

    /** The text to paint instead of the normal info bar, or null. */
    public static synchronized String getReplaceText() {
        if (replaceIdeaText != null && replaceIdeaText.length() > 0) {
            return replaceIdeaText;
        }
        for (String text : replaceTexts.values()) {
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return null;
    }
}
