package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;

/**
 * Reports the VIP purchase, then dispatches its command URL. Both use the recharge type, and the
 * report comes first.
 */
class VipOrderRefreshTask implements Runnable {
    final UnlockActionHandler owner;
    final VipOrderExt task;
    final VipOrderRechargeBean vipOrder;

    /**
     * Internal helper class constructor.
     * @param owner    the handler that posted this task
     * @param task     the vip order extension data
     * @param vipOrder the vip recharge data
     */
    VipOrderRefreshTask(UnlockActionHandler owner, VipOrderExt task, VipOrderRechargeBean vipOrder) {
        this.owner = owner;
        this.task = task;
        this.vipOrder = vipOrder;
    }

    @Override
    public void run() {
        this.owner.fragment.reportBuyVip(this.task, this.vipOrder.type);
        this.owner.fragment.dispatchAdPageAction(this.task.cmdUrl, this.vipOrder.type, this.task.isContinue());
    }
}
