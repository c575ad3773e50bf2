/*
 * Result listener for the VIP and super-VIP book purchase dialog that VipBuyDialogTask shows.
 * Cancel logs a click only for the super-VIP dialog. Buy opens the fee dialog with the masked fee
 * flags and then logs a buy click whose block_name tells the VIP dialog from the super-VIP one.
 * Any other result code does nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import yb.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {
    final VipBuyDialogTask task;

    VipBuyDialogListener(VipBuyDialogTask task) {
        this.task = task;
    }

    /** The same dialog shown through VipBuyDialogRunnable. */
    VipBuyDialogListener(VipBuyDialogRunnable runnable) {
        // Copies the runnable's fragment, mask, bits and superVip into a new VipBuyDialogTask
        // without running it, so both entry points share onEvent.
        this(new VipBuyDialogTask(runnable.fragment, runnable.mask, runnable.bits, runnable.superVip));
    }

    @Override
    public void onEvent(int resultCode, Object extraData) {
        // 12: cancel button, 11: buy button
        switch (resultCode) {
            case 12:
                // Cancel on the plain VIP dialog logs nothing.
                if (task.isSuperVip) {
                    {
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        // Book name and page key come from casting mPresenter to
                        // BookBrowserPresenter, so any other presenter type throws
                        // ClassCastException here.
                        map.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                        map.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                        map.cli_res_type = "cancel";
                        map.block_type = "window";
                        map.block_name = "svip购买书籍弹窗";
                        Util.clickEvent(map);
                    }
                }
                break;
            case 11:
                // Only flags set in both values pass: a mask of 0b0110 and flags of 0b0011 give
                // 0b0010.
                task.fragment.showFeeDialog(task.feeMask & task.feeFlags);
                if (!task.isSuperVip) {
                    {
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        map.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                        map.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                        map.cli_res_type = "buy";
                        map.block_type = "window";
                        map.block_name = "vip购买书籍弹窗";
                        Util.clickEvent(map);
                    }
                } else {
                    {
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        map.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                        map.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                        map.cli_res_type = "buy";
                        map.block_type = "window";
                        map.block_name = "svip购买书籍弹窗";
                        Util.clickEvent(map);
                    }
                }
                break;
        }
    }
}
