package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Owns a main-thread handler whose messages are passed to a callback (a fragment's
 * handleMessage). Subclasses may look at a message first by overriding {@link #handleMessage}.
 */
public class HandlerMessageHelper implements Handler.Callback {

    protected final Handler.Callback mCallback;
    private final Handler mHandler;

    public HandlerMessageHelper(Handler.Callback callback) {
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return mCallback != null && mCallback.handleMessage(msg);
    }
}
