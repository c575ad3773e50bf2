package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

import presenter.BookBrowserPresenter;

/**
 * Shows the VIP or super-VIP purchase dialog and logs an expose event. getActivity() must be an
 * ActivityBase, or the cast throws ClassCastException.
 */
public class BookBrowserFragment$VipBuyDialogTask
        implements Runnable {
    public final BookBrowserFragment fragment;
    /**
     * feeMask and vipMask are combined only with bitwise AND, when buy is pressed. For example,
     * 0b0110 & 0b0011 passes 0b0010.
     */
    public final int feeMask;
    public final int vipMask;
    public final boolean superVip;

    public BookBrowserFragment$VipBuyDialogTask(BookBrowserFragment fragment,
                                         int feeMask,
                                         int vipMask,
                                         boolean superVip) {
        this.fragment = fragment;
        this.feeMask = feeMask;
        this.vipMask = vipMask;
        this.superVip = superVip;
    }

    @Override
    public void run() {
        AlertDialogController dialogController = ((ActivityBase) this.fragment.getActivity()).getAlertDialogController();
        // Inflated without a parent, so the root layout params from XML are not applied here.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(contentView);
        TextView tipView = (TextView) contentView.findViewById(R.id.alert_vip_buy);
        // The result listener is set before showDialog is called.
        dialogController.setListenerResult(new BookBrowserFragment$VipBuyDialogTask$VipBuyDialogListener(this));
        tipView.setText(this.superVip ? this.fragment.getString(R.string.super_vip_buy_tip) : this.fragment.getString(R.string.vip_buy_tip));
        // superVip picks both the title and the tip text. The buttons are cancel and confirm in
        // every case.
        dialogController.showDialog(this.fragment.getActivity(), contentView, this.superVip ? this.fragment.getString(R.string.super_vip_buy_title) : this.fragment.getString(R.string.vip_buy_title), this.fragment.getString(R.string.cancel), this.fragment.getString(R.string.vip_buy_yes), true);

        // The two branches differ only in block_name. Each gets the presenter through a different
        // accessor and casts it to BookBrowserPresenter, so the presenter must be one.
        if (!this.superVip) {
            EventMapData eventMapData = new EventMapData();
            eventMapData.page_type = "reading";
            eventMapData.page_name =
                    ((BookBrowserPresenter) BookBrowserFragment.getPresenterOf(this.fragment)).getBookName();
            eventMapData.page_key =
                    ((BookBrowserPresenter) BookBrowserFragment.getPresenter4(this.fragment)).getPageKey();
            eventMapData.cli_res_type = "expose";
            eventMapData.block_type = "window";
            eventMapData.block_name = "vip购买书籍弹窗";
            Util.showEvent(eventMapData);
        }else
        {
            EventMapData eventMapData = new EventMapData();
            eventMapData.page_type = "reading";
            eventMapData.page_name =
                    ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter5(this.fragment)).getBookName();
            eventMapData.page_key =
                    ((BookBrowserPresenter) BookBrowserFragment.getPresenter6(this.fragment)).getPageKey();
            eventMapData.cli_res_type = "expose";
            eventMapData.block_type = "window";
            eventMapData.block_name = "svip购买书籍弹窗";
            Util.showEvent(eventMapData);
        }
    }
}
