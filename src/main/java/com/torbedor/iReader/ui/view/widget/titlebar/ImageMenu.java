/*
 * Builds a clickable ImageView for a title bar and forwards its clicks to the menu's listener.
 * ImageMenuBuilder fills the fields of one ImageMenu, and build returns that same instance.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * An icon button of a title bar, built with ImageMenuBuilder.
 */
public class ImageMenu extends Menu<ImageView> {

    private Drawable mIcon;
    private int mIconRes;

    @Override
    public ImageView getView(Context context) {
        ImageView view = new ImageView(context);
        // A drawable set through icon(Drawable) takes precedence over a resource id; with neither
        // set, the view has no image.
        if (mIcon != null) {
            view.setImageDrawable(mIcon);
        } else if (mIconRes != 0) {
            view.setImageResource(mIconRes);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so the click goes to whatever listener the
                // menu holds then, not the one it held when the view was built.
                if (mListener != null) {
                    mListener.onMenuItemClick(v);
                }
            }
        });
        return view;
    }

    public static class ImageMenuBuilder {
        private final ImageMenu mMenu = new ImageMenu();

        public ImageMenuBuilder icon(Drawable icon) {
            mMenu.mIcon = icon;
            return this;
        }

        public ImageMenuBuilder icon(int resId) {
            mMenu.mIconRes = resId;
            return this;
        }

        public ImageMenuBuilder menuItemClick(OnMenuItemListener listener) {
            mMenu.mListener = listener;
            return this;
        }

        public ImageMenu build() {
            return mMenu;
        }
    }
}
