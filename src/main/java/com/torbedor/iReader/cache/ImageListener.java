package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/** Result of VolleyLoader's asynchronous loads, delivered on the main thread. */
public interface ImageListener {

    /** isImmediate: the bitmap came from the memory cache during the call itself. */
    void onResponse(ImageContainer response, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
