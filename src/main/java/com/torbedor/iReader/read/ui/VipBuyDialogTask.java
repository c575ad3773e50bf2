/*
 * Builds and shows the VIP or super-VIP book purchase alert and logs that it was shown. It
 * inflates the alert_vip_buy layout and picks the tip text and title by isSuperVip. It attaches a
 * VipBuyDialogListener that holds this task, so the button handler sees the same fragment, fee
 * values and flag. It then sends an expose event with the block name that matches the dialog.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import yb.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    /**
     * feeMask and feeFlags are only stored here; the listener ANDs them when buy is pressed.
     */
    final int feeMask;
    final int feeFlags;
    final boolean isSuperVip;

    VipBuyDialogTask(BookBrowserFragment fragment, int feeMask, int feeFlags, boolean isSuperVip) {
        this.fragment = fragment;
        this.feeMask = feeMask;
        this.feeFlags = feeFlags;
        this.isSuperVip = isSuperVip;
    }

    @Override
    public void run() {
        // The fragment must be attached to an ActivityBase; otherwise the cast or a null activity
        // throws.
        final AlertDialogController alertController = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        ViewGroup content = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(content);
        TextView textView = (TextView) content.findViewById(R.id.alert_vip_buy);
        // The listener is set before showDialog so that this dialog's button results reach it.
        alertController.setListenerResult(new VipBuyDialogListener(this));
        textView.setText(isSuperVip ? fragment.getString(R.string.super_vip_buy_tip) : fragment.getString(R.string.vip_buy_tip));
        // The two buttons are cancel and vip_buy_yes, which the listener receives as result codes
        // 12 and 11.
        alertController.showDialog(fragment.getActivity(), content, isSuperVip ? fragment.getString(R.string.super_vip_buy_title) : fragment.getString(R.string.vip_buy_title), fragment.getString(R.string.cancel), fragment.getString(R.string.vip_buy_yes), true);
        // The block name sent here matches the one the listener logs for clicks on the same
        // dialog.
        if (!isSuperVip) {
            EventMapData map = new EventMapData();
            map.page_type = "reading";
            map.page_name = ((BookBrowserPresenter) fragment.mPresenter).getBookName();
            map.page_key = ((BookBrowserPresenter) fragment.mPresenter).getPageKey();
            map.cli_res_type = "expose";
            map.block_type = "window";
            map.block_name = "vip购买书籍弹窗";
            Util.showEvent(map);
        } else {
            EventMapData map = new EventMapData();
            map.page_type = "reading";
            map.page_name = ((BookBrowserPresenter) fragment.mPresenter).getBookName();
            map.page_key = ((BookBrowserPresenter) fragment.mPresenter).getPageKey();
            map.cli_res_type = "expose";
            map.block_type = "window";
            map.block_name = "svip购买书籍弹窗";
            Util.showEvent(map);
        }
    }
}
