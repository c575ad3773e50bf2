package com.ap.android.trunk.sdk.core.utils;

import java.io.File;

/**
 * Result of a small file download: the local file, or a reason.
 */
public interface SmallFileLoadListener {
    void success(File file);

    void failed(String message);
}
