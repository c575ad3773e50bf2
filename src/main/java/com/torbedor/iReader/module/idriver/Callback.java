package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * Reply of a module to a transact request.
 */
public interface Callback {
    void onReply(Bundle bundle, Object... objects);
}
