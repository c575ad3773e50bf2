/*
 * Base type for every push platform agent: MultiPushAgent holds one and forwards calls to it, and
 * the platform agents report back to MultiPushAgent's shared instance.
 */
package app.push;

import android.content.Context;

/**
 * 推送内部接口，各个实现都应该实现这个接口
 */
public abstract class PushAgent2 {
    /** 获取推送平台的应用key
     */
    public abstract String getAppKey();

    /** 获取推送平台的名称，小写字母
     */
    public abstract String getPlatformName();

    /** 获取推送平台的code
     */
    public abstract int getPlatformCode();

    /** 初始化
     */
    public void onInit(Context context){
    }

    /** 注册推送服务
     */
    public void register(Context context){
    }

    /** 注册成功时调用
     */
    public void onRegistered(){
    }

    /** 账号切换
     */
    public void onAccountChanged(Context context, String token){
    }

    /** 绑定别名
     */
    public abstract void bindAlias(Context context, String account);

    /** 启用推送
     */
    public abstract void enablePush(Context context);

    /** 禁用推送
     */
    public abstract void disablePush(Context context);

    /** 创建注册失败时切换到的备用Agent，建议直接调用switchToFallback
     */
    public PushAgent2 createAgent(){
        // The default of null leaves an agent without a fallback.
        return null;
    }

    /** 切换到其他Agent前，旧Agent会被调用此方法
     */
    public void onResume(Context context){
    }

    /** 切换到备用推送，在获取厂商推送token失败时调用，切换后MultiPushAgent会根据设置启用或禁用推送
     */
    public void switchToFallback(){
        // Replaces this agent in the shared MultiPushAgent; nothing changes if createAgent returns
        // null, the new agent has the same platform name, or network permission is missing.
        MultiPushAgent.getInstance().switchAgent(createAgent());
    }
}
