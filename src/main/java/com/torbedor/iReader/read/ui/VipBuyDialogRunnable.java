/*
 * Shows a VIP or super-VIP purchase dialog over the reader, then logs an exposure event for it.
 * The layout is inflated, given a centred margin and has its tip text chosen by superVip.
 * VipBuyDialogListener is registered on the activity's shared AlertDialogController, which then
 * displays the dialog with a cancel and a buy button.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

import yb.BookBrowserPresenter;

/**
 * Show dialog to buy chapter with vip.
 */
public class VipBuyDialogRunnable implements Runnable {

    public final BookBrowserFragment fragment;

    public final int mask;

    public final int bits;

    /**
     * Chooses the super-VIP title, tip text and exposure event instead of the VIP ones.
     */
    public final boolean superVip;

    public VipBuyDialogRunnable(BookBrowserFragment fragment, int mask, int bits, boolean superVip) {
        this.fragment = fragment;
        this.mask = mask;
        this.bits = bits;
        this.superVip = superVip;
    }

    @Override
    public void run() {
        // The hosting activity must be an ActivityBase, otherwise this cast throws
        // ClassCastException.
        AlertDialogController controller = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        ViewGroup layout = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(layout);
        TextView text = (TextView) layout.findViewById(R.id.alert_vip_buy);
        // The listener is set before showDialog, so it is already in place when the dialog
        // appears.
        controller.setListenerResult(new VipBuyDialogListener(this));

        text.setText(superVip ? fragment.getString(R.string.super_vip_buy_tip) : (fragment.getString(R.string.vip_buy_tip)));

        controller.showDialog(fragment.getActivity(), layout, superVip ? fragment.getString(R.string.super_vip_buy_title) : fragment.getString(R.string.vip_buy_title), fragment.getString(R.string.cancel), fragment.getString(R.string.vip_buy_yes), true);

        // Both branches log the same page_type, cli_res_type and block_type and differ in
        // block_name; page name and key come from the fragment's presenter, cast to
        // BookBrowserPresenter, through different BookBrowserFragment accessors in each branch.
        if (!superVip) {
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterFromFragment(fragment)).getBookName();
            data.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterForFragment(fragment)).getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "vip购买书籍弹窗";
            Util.showEvent(data);
        } else {
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOfBrowserCopy(fragment)).getBookName();
            data.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterForSvipExposeKey(fragment)).getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "svip购买书籍弹窗";
            Util.showEvent(data);
        }
    }
}
