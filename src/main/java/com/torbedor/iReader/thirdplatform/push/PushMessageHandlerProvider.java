package com.torbedor.iReader.thirdplatform.push;

import com.umeng.message.UmengMessageHandler;

/** The one message handler given to the Umeng push agent. */
public class PushMessageHandlerProvider {
    private static UmengMessageHandler handler;

    public static synchronized UmengMessageHandler getMessageHandler() {
        if (handler == null) {
            handler = new UmengMessageHandler();
        }
        return handler;
    }
}
