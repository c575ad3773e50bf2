/*
 * Adapts a play-again controller to the Bridge interface. Only call type 122101 is acted on: it
 * reads an integer from slot 0 and a Bridge from slot 1, wraps that bridge, and asks the
 * controller for its condition with the wrapper as the callback. Every call with a controller
 * present then reaches the subclass hook, and call returns null.
 */
package com.bytedance.sdk.openadsdk.m.a.a.a;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 应用层和sdk传递信息的桥梁，通过bridge将app实现的激励视频再看一个的callback封装传递给sdk
 */
public class b implements Bridge {

    private final TTRewardVideoAd.RewardAdPlayAgainController b_4;

    private ValueSet a;

    public b(TTRewardVideoAd.RewardAdPlayAgainController controller) {
        this.b_4 = controller;
        a = valuesets.ValueSetFactory.DEFAULT_VALUES;
    }

    @Override
    public <T> T call(int type, ValueSet values, Class<T> tClass) {
        // Without a controller nothing is dispatched and the hook is skipped.
        if (b_4 == null){
            return null;
        }
        switch (type) {
            case 122101:
                // Slot 0 must hold an int; it is passed to the controller unchanged.
                int rit = values.intValue(0);
                //回调的适配和监听
                Bridge callBridge = values.objectValue(1, Bridge.class);
                com.bytedance.sdk.openadsdk.d.a.a.a.a.a callback = new com.bytedance.sdk.openadsdk.d.a.a.a.a.a(callBridge);
                //信息传递给app，app回调结果后再通过callback设置出去
                b_4.getPlayAgainCondition(rit, callback);
                break;
        }
        // Runs for all types, including ones the switch ignores.
        a(type, values, tClass);
        return null;
    }

    @Override
    public ValueSet values() {
        return a;
    }

    /**
     * Hook for subclasses, called after every dispatched call.
     */
    protected void a(int type, ValueSet values, Class tClass) {

    }
}
