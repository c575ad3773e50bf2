/*
 * Builds a vertical LinearLayout with an optional 16sp heading above a 14sp body text. It uses the
 * current activity as the context when there is one, and the application context otherwise.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

/** The plain content of a dialog: an optional heading over a text. */
public class DefaultView {

    public static ViewGroup getDefaultContent(String title, CharSequence content) {
        Context context = APP.getCurrActivity() != null ? APP.getCurrActivity() : APP.getAppContext();
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is 20dp in pixels. At density 2.0 this gives 40 px at the sides, 20 px on
        // top and none at the bottom.
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);
        // A null or empty title adds no heading view, so the body text is the only child.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setText(title);
            layout.addView(titleView);
        }
        TextView contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setText(content);
        layout.addView(contentView);
        return layout;
    }
}
