package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * An ad or entry slot the layout core reserves on a page: adId says what fills it, adRect where.
 */
public class JNIAdItem {
    public int adId;
    public int adType;
    public RectF adRect;
    /** True when the slot must not share its page with the chapter text. */
    public boolean adForbidSelfPage;

    public JNIAdItem() {
    }

    /** Where on a page the core places an item. */
    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(1),
        AD_ITEM_PAGE_PAGE_END(2);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }
}
