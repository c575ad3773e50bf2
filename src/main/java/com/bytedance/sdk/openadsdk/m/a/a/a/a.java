/*
 * Forwards numbered call types arriving through the Bridge interface to an app-supplied reward
 * video listener. Each recognised type maps to one listener method; two of the types first unpack
 * arguments from the passed value set by slot index. After the listener is invoked, or for unknown
 * types, the protected hook runs so subclasses can observe the call. call always returns null, and
 * values() returns the default value set stored at construction.
 */
package com.bytedance.sdk.openadsdk.m.a.a.a;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * A bridge from sdk to app that forwards calls to the app's reward video listener.
 */
public class a implements Bridge {

    private final TTRewardVideoAd.RewardAdInteractionListener b_4;

    private ValueSet a;

    public a(TTRewardVideoAd.RewardAdInteractionListener listener) {
        this.b_4 = listener;
        // values() returns this set unchanged for the life of the object.
        a = valuesets.ValueSetFactory.DEFAULT_VALUES;
    }

    @Override
    public <T> T call(int type, ValueSet values, Class<T> tClass) {
        // With no listener the call returns here, so the subclass hook is not invoked either.
        if (b_4 == null) {
            return null;
        }
        switch (type) {
            case 121101:
                b_4.onAdShow();
                break;
            case 121102:
                b_4.onAdVideoBarClick();
                break;
            case 121103:
                b_4.onAdClose();
                break;
            case 121104:
                b_4.onVideoComplete();
                break;
            case 121105:
                b_4.onVideoError();
                break;
            case 121106: {
                // Slots 0 to 4 are read in the order onRewardVerify takes its parameters: flag,
                // amount, name, error code, error message.
                boolean isVerify = values.booleanValue(0);
                int rewardAmount = values.intValue(1);
                String rewardName = values.objectValue(2, String.class);
                int errorCode = values.intValue(3);
                String errorMsg = values.objectValue(4, String.class);
                b_4.onRewardVerify(isVerify, rewardAmount, rewardName, errorCode, errorMsg);
                break;
            }
            case 121107: {
                // Slot 2 is read as a Bundle, so the sender must place a Bundle or null there.
                boolean isRewardValid = values.booleanValue(0);
                int rewardType = values.intValue(1);
                Bundle extra = values.objectValue(2, Bundle.class);
                b_4.onRewardArrived(isRewardValid, rewardType, extra);
                break;
            }
            case 121108:
                b_4.onSkippedVideo();
                break;
            default:
                break;
        }
        // Reached for every type, including unmatched ones, once the listener is present; the
        // tClass result type is ignored and null is returned.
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
