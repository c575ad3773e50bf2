package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * Base of the vendor push agents in this package. It is an app.push.PushAgent2, so
 * MultiPushAgent drives these agents like its own. Subclasses implement either the
 * setAlias/getPlatformId names or the reportToken/turnOn-/turnOffNotificationCenter2/getChannel*
 * names; each pair maps onto the other here.
 */
public abstract class PushAgent2 extends app.push.PushAgent2 {

    /** Platform code (oppo 10, xiaomi 11, honor 12); defaults to getChannelId(). */
    public int getPlatformId() {
        return getChannelId();
    }

    public int getChannelId() {
        return 0;
    }

    @Override
    public String getPlatformName() {
        return getChannelName();
    }

    public String getChannelName() {
        return "";
    }

    @Override
    public int getPlatformCode() {
        return getPlatformId();
    }

    @Override
    public void bindAlias(Context context, String account) {
        setAlias(context, account);
    }

    /** Binds the id (or the agent's own token) on the server; defaults to reportToken. */
    public void setAlias(Context context, String id) {
        reportToken(context, id);
    }

    public void reportToken(Context context, String token) {
    }

    @Override
    public void enablePush(Context context) {
        turnOnNotificationCenter2(context);
    }

    @Override
    public void disablePush(Context context) {
        turnOffNotificationCenter2(context);
    }

    public void turnOnNotificationCenter2(Context context) {
    }

    public void turnOffNotificationCenter2(Context context) {
    }

    /** Registration failed: hand over to createAgent()'s agent. */
    public void onRegisterFailed() {
        switchToFallback();
    }

    public void switchToNextAgent() {
        switchToFallback();
    }
}
