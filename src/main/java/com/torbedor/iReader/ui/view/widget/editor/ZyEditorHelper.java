package com.torbedor.iReader.ui.view.widget.editor;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Turns the HTML text of comments and shared passages into styled text for a TextView.
 */
public class ZyEditorHelper {

    private ZyEditorHelper() {
    }

    public static Spanned fromHtml(String html) {
        return fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** @param flags the Html.FROM_HTML_* flags. */
    public static Spanned fromHtml(String html, int flags) {
        if (TextUtils.isEmpty(html)) {
            return new SpannableString("");
        }
        // Plain line breaks would be folded into spaces by the HTML parser.
        return Html.fromHtml(html.replace("\n", "<br>"), flags);
    }
}
