/*
 * Singleton relay between app start-up and MultiPushAgent. init starts registration, and the
 * agents report back through onAgentRegistered and onAliasResult, which record the flag and
 * forward it. The flags are volatile so reads on other threads see the latest report. aliasBound
 * holds only the most recent agent's result.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import app.push.MultiPushAgent;

/** Starts push registration and keeps the registration and alias state the push agents report. */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean registered;
    private volatile boolean aliasBound;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        MultiPushAgent.getInstance().register(context);
    }

    public void onAgentRegistered() {
        registered = true;
        MultiPushAgent.getInstance().onRegistered();
    }

    public void onAliasResult(PushAgent2 agent, boolean ok) {
        aliasBound = ok;
        MultiPushAgent.getInstance().setAliasBound(agent, ok);
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isAliasBound() {
        return aliasBound;
    }
}
