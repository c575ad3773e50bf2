/*
 * Callbacks for one chapter download: start, then finish or fail.
 */
package com.torbedor.iReader.core.ebk3;

public interface ChapDownloadListener {
    void onStart();

    void onFinish();

    void onFail();
}
