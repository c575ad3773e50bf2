/*
 * Builds a clickable TextView for a title bar from a text and an optional colour list, and
 * forwards clicks to the menu's listener. TextMenuBuilder writes into a single TextMenu, which
 * build hands back.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

/**
 * A text button of a title bar, built with TextMenuBuilder.
 */
public class TextMenu extends Menu<TextView> {

    private String mText;
    private ColorStateList mTextColor;

    public String getText() {
        return mText;
    }

    @Override
    public TextView getView(Context context) {
        TextView view = new TextView(context);
        view.setText(mText);
        // Without a ColorStateList, the view keeps its default text colour. A colour list lets the
        // text change with pressed or disabled state.
        if (mTextColor != null) {
            view.setTextColor(mTextColor);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMenuItemClick(v);
                }
            }
        });
        return view;
    }

    public static class TextMenuBuilder {
        /**
         * Each builder owns one menu, so calling build twice returns the same object, and setter
         * calls made after build still change it.
         */
        private final TextMenu mMenu = new TextMenu();

        public TextMenuBuilder text(String text) {
            mMenu.mText = text;
            return this;
        }

        public TextMenuBuilder textColor(ColorStateList color) {
            mMenu.mTextColor = color;
            return this;
        }

        public TextMenuBuilder menuItemClick(OnMenuItemListener listener) {
            mMenu.mListener = listener;
            return this;
        }

        public TextMenu build() {
            return mMenu;
        }
    }
}
