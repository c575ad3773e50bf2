package com.torbedor.iReader.thirdplatform.push;

import com.hihonor.push.sdk.HonorPushCallback;

/** Result of turning the Honor notification center on; records the switch state. */
public class TurnOnCallback implements HonorPushCallback<Void> {

    @Override
    public void onSuccess(Void result) {
        PushHelper.getInstance().updatePushSwitch(1);
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
    }
}
