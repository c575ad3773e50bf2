/*
 * Null-tolerant string checks plus a formatter for book titles. isEmptyOrNull is an alias of
 * isEmptyNull and isNullOrEmpty is an alias of isEmpty, so despite their similar names they
 * disagree on the text "null".
 */
package com.torbedor.iReader.tools;

/**
 * String checks.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Empty, or the text "null" as some servers send it. */
    public static boolean isEmptyNull(CharSequence s) {
        // The check is trimmed and case-insensitive: " NULL " counts as empty, while " " does not
        // (isBlank covers that).
        return isEmpty(s) || "null".equalsIgnoreCase(s.toString().trim());
    }

    public static boolean isEmptyOrNull(CharSequence s) {
        return isEmptyNull(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A book name as a title: trimmed, without surrounding 《》. */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        // " 《 Book 》 " becomes "Book"; a title with only one of the two marks is kept, only
        // trimmed.
        if (t.startsWith("《") && t.endsWith("》") && t.length() >= 2) {
            t = t.substring(1, t.length() - 1).trim();
        }
        return t;
    }
}
