/*
 * Single shared push agent that callers use, forwarding each call to whichever platform agent is
 * current. register picks the first agent by process type; a platform agent that fails calls
 * switchToFallback, which reaches switchAgent and replaces it, so the current agent can change at
 * runtime. It also tracks whether the current agent has bound its alias and accepts that report
 * only from the current agent.
 */
package app.push;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.thirdplatform.push.OppoPushAgent;
import permission.PermissionUtil;

/** 多推送注册委托类，根据进程和注册结果委托给各个推送平台的Agent，使用方转统一的PushAgent接口
 */
public class MultiPushAgent extends PushAgent2 {
    private static final String TAG = "push_MultiPushAgent";
    private static final MultiPushAgent INSTANCE = new MultiPushAgent();
    private PushAgent2 agent;
    /**
     * True once the current agent reports a successful bind; reset on every switch so the new
     * agent binds again.
     */
    private boolean aliasBound;

    public static MultiPushAgent getInstance(){
        return INSTANCE;
    }

    @Override
    public String getAppKey() {
        // Before register has chosen an agent these getters return null, or 0 for the code.
        return agent != null ? agent.getAppKey() : null;
    }

    @Override
    public String getPlatformName() {
        return agent != null ? agent.getPlatformName() : null;
    }

    @Override
    public int getPlatformCode() {
        return agent != null ? agent.getPlatformCode() : 0;
    }

    @Override
    public void onInit(Context context) {
        if (agent != null) {
            agent.onInit(context);
        }
    }

    @Override
    public void register(Context context) {
        // Without network permission no agent is created, so every forwarding call stays a no-op.
        if (!PermissionUtil.isNetworkPermissionGranted()) {
            LOG.E(TAG, "用户未授权获取网络权限，重启后可用PUSH");
            return;
        }

        UmengHelper.registerPush(context);

        //UM进程用UmengPushAgent，其他进程先用OPPO推送
        if (APP.isUMProcess()) {
            agent = new UmengPushAgent();
        } else {
            agent = new OppoPushAgent();
        }
        agent.register(context);
    }

    @Override
    public void onRegistered() {
        if (agent != null)  {
            LOG.E(TAG, "push注册成功的平台是：" + agent.getPlatformName());
        }
    }

    @Override
    public void onAccountChanged(Context context, String token) {
        if (agent != null) {
            agent.onAccountChanged(context, token);
        }
    }

    @Override
    public void bindAlias(Context context, String account) {
        // Skipped after a success; a failed or reset bind lets the next call try again.
        if (aliasBound) {
            return;
        }
        if (agent != null) {
            agent.bindAlias(context, account);
        }
    }

    @Override
    public void enablePush(Context context) {
        if (agent != null) {
            agent.enablePush(context);
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if (agent != null) {
            agent.onResume(context);
        }
    }

    @Override
    public void disablePush(Context context) {
        if (agent != null) {
            agent.disablePush(context);
        }
    }

    //动态切换到其他PushAgent
    public void switchAgent(PushAgent2 newAgent){
        if (newAgent == null) {
            return;
        }

        if (!PermissionUtil.isNetworkPermissionGranted()) {
            LOG.E(TAG, "用户未授权获取网络权限，重启后可用PUSH");
            return;
        }

        Context context = APP.getAppContext();
        if (agent != null) {
            // Switching to an agent with the current platform name does nothing.
            if (agent.getPlatformName().equals(newAgent.getPlatformName())) {
                return;
            }
            // The old agent is disabled and given onResume before it is replaced; its later
            // callbacks are ignored by setAliasBound.
            agent.disablePush(context);
            agent.onResume(context);
        }
        agent = newAgent;
        agent.register(context);
        // Applies the user's push setting; for an agent still waiting on its token this only
        // records a pending request.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage) {
            agent.enablePush(context);
        } else {
            agent.disablePush(context);
        }

        resetAliasBound();
        PreferenceStore.getInstance().syncPushInfo();
    }

    public void resetAliasBound(){
        setAliasBound(agent, false);
    }

    /**
     * Compares by identity, so a late result from a replaced agent cannot change the flag.
     */
    public void setAliasBound(PushAgent2 _agent, boolean ok){
        if (_agent == agent) {
            aliasBound = ok;
        }
    }
}
