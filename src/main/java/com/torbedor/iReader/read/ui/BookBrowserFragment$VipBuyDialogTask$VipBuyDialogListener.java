package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import presenter.BookBrowserPresenter;

/**
 * Footer callback for the purchase dialog. Button 12 logs a cancel click only for super VIP.
 * Button 11 opens the fee page in both modes. Other buttons are ignored.
 */
public class BookBrowserFragment$VipBuyDialogTask$VipBuyDialogListener
        implements IDefaultFooterListener {
    public final BookBrowserFragment$VipBuyDialogTask task;

    public BookBrowserFragment$VipBuyDialogTask$VipBuyDialogListener(BookBrowserFragment$VipBuyDialogTask dialogTask) {
        this.task = dialogTask;
    }

    @Override
    public void onEvent(int what, Object obj) {
        if (what == 12) {
            if (task.superVip) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name =
                        ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter4(this.task.fragment)).getBookName();
                eventMapData.page_key =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenterForFragment(this.task.fragment)).getPageKey();
                eventMapData.cli_res_type = "cancel";
                eventMapData.block_type = "window";
                eventMapData.block_name = "svip购买书籍弹窗";
                Util.clickEvent(eventMapData);
            }
        } else if (what == 11) {
            // The fee page gets vipMask AND feeMask. For example, vip 5 (0101) and fee 3 (0011)
            // give 1 (0001). The page opens before the click event is logged.
            this.task.fragment.openFeeActivity(this.task.vipMask & this.task.feeMask);
            // Click events carry the same page fields as the expose event, with cli_res_type buy.
            // Only block_name tells VIP from super VIP.
            if (!task.superVip) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenter3(this.task.fragment)).getBookName();
                eventMapData.page_key =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenter2(this.task.fragment)).getPageKey();
                eventMapData.cli_res_type = "buy";
                eventMapData.block_type = "window";
                eventMapData.block_name = "vip购买书籍弹窗";
                Util.clickEvent(eventMapData);
            }else
            {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name =
                        ((BookBrowserPresenter) BookBrowserFragment.getFragmentPresenter3(this.task.fragment)).getBookName();
                eventMapData.page_key =
                        ((BookBrowserPresenter) BookBrowserFragment.getPresenterField(this.task.fragment)).getPageKey();
                eventMapData.cli_res_type = "buy";
                eventMapData.block_type = "window";
                eventMapData.block_name = "svip购买书籍弹窗";
                Util.clickEvent(eventMapData);
            }
        }
    }
}
