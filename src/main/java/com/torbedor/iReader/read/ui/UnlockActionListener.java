package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

/**
 * What the unlock views ask for (UnlockActionHandler does it). The views use the names with
 * default bodies; they lead to the handler's ones.
 */
public interface UnlockActionListener {

    void onGoldUnlock(LockInfo lockInfo);

    void onAdUnlock(View view, ReadOrder order, Bundle param);

    void onVideoAdUnlock(LockInfo lockInfo, int showCountWeb);

    void clickOpenVip();

    void onGoldAdUnlock(View view, ReadOrder order, Bundle param);

    void onGiftUnlock(LockInfo lockInfo);

    void onVipUnlock();

    void onRechargeTypeSelected(boolean isSelectTypeZfb);

    default void onOpenAdWall(View view, ReadOrder order, Bundle param) {
        onAdUnlock(view, order, param);
    }

    default void onVideoUnlock(LockInfo lockInfo, int showCountWeb) {
        onVideoAdUnlock(lockInfo, showCountWeb);
    }

    default void onGoldAdWall(View view, ReadOrder order, Bundle param) {
        onGoldAdUnlock(view, order, param);
    }

    default void onShortPathBuy() {
        onVipUnlock();
    }
}
