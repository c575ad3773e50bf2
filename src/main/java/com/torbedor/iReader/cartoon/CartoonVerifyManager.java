/*
 * Removes a book's stored verification from SPHelper under "cartoon_verify_" plus the book id. One
 * shared instance serves every caller.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.SPHelper;

/** Cartoon books' stored verification, cleared with the book. */
public class CartoonVerifyManager {

    private static final CartoonVerifyManager INSTANCE = new CartoonVerifyManager();

    public static CartoonVerifyManager getInstance() {
        return INSTANCE;
    }

    public void clear(String bookId) {
        SPHelper.getInstance().removeKey("cartoon_verify_" + bookId);
    }
}
