/*
 * Decodes the ad-mark bitmap on first use and returns the same Bitmap afterwards.
 */
package com.evrovan.feedads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.feedads.R;

/**
 * The "ad" mark that self-rendered ads show; decoded once.
 */
public class LogoProvider {
    private static final LogoProvider INSTANCE = new LogoProvider();
    private Bitmap logo;

    public static LogoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so that two first callers cannot decode the resource twice. A null context
     * returns the cached bitmap, or null if it was never decoded.
     */
    public synchronized Bitmap getLogo(Context context) {
        if (logo == null && context != null) {
            logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sogou);
        }
        return logo;
    }
}
