package com.torbedor.iReader.thirdplatform.push;

import com.hihonor.push.sdk.HonorPushCallback;

/** Result of turning the Honor notification center off; records the switch state. */
public class TurnOffCallback implements HonorPushCallback<Void> {

    @Override
    public void onSuccess(Void result) {
        PushHelper.getInstance().updatePushSwitch(0);
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
    }
}
