package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/** The one message handler given to the Umeng push agent: a message's payload goes to PushNotifier. */
public class PushMessageHandlerProvider {
    private static UmengMessageHandler handler;

    public static synchronized UmengMessageHandler getMessageHandler() {
        if (handler == null) {
            handler = new UmengMessageHandler() {
                @Override
                public void dealWithCustomMessage(Context context, UMessage msg) {
                    PushNotifier.show(context, msg.custom, "umeng");
                }
            };
        }
        return handler;
    }
}
