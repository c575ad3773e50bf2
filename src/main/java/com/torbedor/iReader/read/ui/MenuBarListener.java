/*
 * Routes clicks on the reading-page menus to actions on the reader fragment that its
 * ShowReadMenuTask holds. onMenuBar switches on the menu id: ids 8, 14, 15 and 17 are handled by
 * the outer switch, every other id by the nested switch in its default branch, and ids matched by
 * neither do nothing. A typical branch dismisses the menu window, calls the fragment, and records
 * statistics. The branches share the fragment's state: the book model, the highlighter's bookmark
 * list, the layout core, the addedToShelf flag and the reward guide flag. The guide flag is
 * written by id 41 and read by id 4 to decide whether the reward red dot still shows.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.ReadMoreStat;
import com.torbedor.iReader.read.util.ReadStatHelper;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.UserLoginHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import yb.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.vellelor.iReaderFree.R;
import java.util.ArrayList;
import permission.PermissionManager;

/**
 * Holds no state of its own, so each call reads the fragment afresh and sees its current book,
 * chapter and page.
 */
class MenuBarListener implements ListenerMenuBar {
   /**
    * Every handler reaches the reader only through task.fragment.
    */
   final ShowReadMenuTask task;

   MenuBarListener(ShowReadMenuTask task) {
      this.task = task;
   }

   @Override
   public void onMenuBar(int windowId, int menuId, int extra, int anchor) {
      // Ids not listed here fall through to default, where a second switch on the same id finishes
      // the dispatch.
      switch(menuId) {
      case 8:
         BookModel currentBook = this.task.fragment.book;
         // The recent-count key is per book, so it is cleared only for a book with a positive ID.
         if (currentBook != null && currentBook.getBookItem() != null && this.task.fragment.book.getBookItem().mBookID > 0) {
            SPHelper.getInstance().setInt("circle_recent_count" + this.task.fragment.book.getBookItem().mBookID, 0);
         }

         this.task.fragment.openBookCircle();
         break;
      case 14:
         SPHelper.getInstance().setIdeaSwitch(false);
         this.task.fragment.postDelayedRefresh();
         SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
         ReadStatHelper.trackClick(this.task.fragment.getBookIdString(), "hide_idea");
         break;
      case 15:
         SPHelper.getInstance().setIdeaSwitch(true);
         // Turning ideas back on reloads them before the refresh. The layout's zero-based
         // currentChapter is passed plus one, so chapter 0 is loaded as 1.
         this.task.fragment.ideaManager.update(this.task.fragment.currentChapter + 1, this.task.fragment.chapterInfo);
         this.task.fragment.postDelayedRefresh();
         SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
         ReadStatHelper.trackClick(this.task.fragment.getBookIdString(), "show_idea");
         break;
      case 17:
         SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "书籍详情");
         Bundle bundle = new Bundle();
         bundle.putString("bookid", this.task.fragment.getBookIdString());
         bundle.putString("previous_page", "阅读页菜单");
         bundle.putBoolean("argument_is_from_read_page", true);
         bundle.putBoolean("argument_is_add_shelf_from_page", this.task.fragment.hasClickedAddToShelf());
         PluginLauncher.startPluginFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
         break;
      default:
         // Label order has no effect on which case runs: the default label placed before case 6
         // catches only ids that no case lists.
         switch(menuId) {
         case 1:
            BEvent.event("bkmu01");
            this.task.fragment.trackReturnCommentClick("阅读页菜单", "返回");
            this.task.fragment.mControl.dissmiss(windowId);
            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
            // Exit recording is posted 150 ms later, after the window dismissal and navigation bar
            // closing above. The task receives this listener and reaches the fragment through it.
            this.task.fragment.getHandler().postDelayed(new ExitRecordTask(this), 150L);
            break;
         case 11:
            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
            break;
         case 2:
            BEvent.event("bkmu02");
            this.task.fragment.showSearchWindow();
            break;
         case 3:
            // No bookmark may be set on a fee page; the branch shows a toast and stops there.
            if (this.task.fragment.layoutCore.isHtmlFeePageCur()) {
               APP.showToast(R.string.book_pre_read_book_mark);
            } else {
               BEvent.event("bkmu03");
               TaskMgr.getInstance().addFeatureTask(7);
               // The limit is checked before the add, so a full list and a failed add both end in
               // the same failure toast.
               if (this.task.fragment.book.isBookMarkLimitReached(null, 0.0F, 0.0F)) {
                  APP.showToast(this.task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
               } else if (this.task.fragment.book.addBookMark(null, 0.0F, 0.0F)) {
                  // After a successful add the highlighter gets the book's fresh list, so the new
                  // mark shows on the page.
                  if (this.task.fragment.highLighter != null) {
                     this.task.fragment.highLighter.setBookMarks(this.task.fragment.book.getBookMarkList());
                  }

                  // The page is redrawn in every case except effect mode 3 on a single page.
                  if (this.task.fragment.layoutCore.getcurrentEffectMode() != 3 || this.task.fragment.layoutCore.isTwoPage()) {
                     this.task.fragment.layoutCore.onRefreshPage(false);
                  }
               } else {
                  APP.showToast(this.task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
               }

               SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
            }
            break;
         case 4:
            this.task.fragment.showMoreHintGuide();
            this.task.fragment.trackClickItem("负一屏", "更多");
            ReadStatHelper.trackExposure("19-202-300-401-502-e", this.task.fragment.getBookIdString(), "reading_interact");
            int popupOffset = Util.dipToPixel(APP.getAppContext(), 136);
            ReadMenuPopup popup = new ReadMenuPopup(this.task.fragment.book);
            boolean canShowGuide = this.task.fragment.canShowMoreGuide();
            // The reward red point stays until its guide has been completed
            boolean showRewardDot;
            // The dot shows only while both hold: the guide may be shown and the MORE_REWARDS
            // scene is not yet marked done. Id 41 marks that scene done, which hides the dot on
            // the next open.
            if (canShowGuide && this.task.fragment.giftRewardsManager != null) {
               if (!this.task.fragment.giftRewardsManager.isGuideSceneShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                  showRewardDot = true;
               } else {
                  LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                  showRewardDot = false;
               }
            } else {
               showRewardDot = false;
            }

            FragmentActivity activity = this.task.fragment.getActivity();
            WindowControl control = this.task.fragment.mControl;
            BookModel bookModel = this.task.fragment.book;
            // The first flag is true only for a book that is not local, with a nonzero ID and an
            // mBookOverStatus of 0. The bookmark flag is false when there is no highlighter.
            popup.show(activity, control, this,
                  bookModel != null && !bookModel.isLocalBook() && this.task.fragment.book.getBookItem().mBookOverStatus == 0
                  && this.task.fragment.book.getBookItem().mBookID != 0,
                  this.task.fragment.serialNotified, true, true, anchor, popupOffset,
                  this.task.fragment.highLighter != null && this.task.fragment.highLighter.currPageIsHasBookMark(), true, canShowGuide, showRewardDot);
            popup.setSiteListener(new ShareMenuSiteListener(this));
            SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "...菜单");
            break;
         default:
            break;
         case 6:
            this.task.fragment.mControl.dissmiss(windowId);
            ((BookBrowserPresenter)this.task.fragment.mPresenter).openCommentList();
            break;
         case 9:
            SensorsDataHelper.trackPopupWindow("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
            // On a true result the window is dismissed; on a false one only the menu bar is
            // closed, without animation.
            if (this.task.fragment.startListenBook(false)) {
               this.task.fragment.mControl.dissmiss(windowId);
            } else {
               this.task.fragment.readMenuBar.closeWithoutAnimation();
            }

            // The click flag is stored whether or not listening started.
            SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
            if (this.task.fragment.shouldTrackTts()) {
               // Any Throwable from the permission lookup or tracking is caught, so the menu keeps
               // working when statistics fail.
               try {
                  ReadStatHelper.trackClickWithExtra(this.task.fragment.getBookIdString(), "tts", PermissionManager.getInstance().getCurrentState());
               } catch (Throwable ignored) {
                  // statistics must not break the menu
               }
            }
            break;
         case 10:
            BEvent.event("check_issues");
            this.task.fragment.dismissControl(windowId);
            break;
         case 12:
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
            params.put("bid", String.valueOf(this.task.fragment.book.getBookItem().mBookID));
            // The chapter is sent as the zero-based index plus one; index 4 is sent as "5".
            params.put("cid", String.valueOf(this.task.fragment.layoutCore.getChapIndexCur() + 1));
            params.put("type", "book");
            BEvent.event("bkReward", params);
            // The book ID is appended directly to URL_BOOK_REWARD, and the fixed query parameters
            // follow it.
            String rewardUrl = URL.URL_BOOK_REWARD + this.task.fragment.book.getBookItem().mBookID + "&pk=client_reReward&type=book";
            EntranceRouter.openUrl(this.task.fragment.getActivity(), rewardUrl, false, false);
            break;
         case 16:
            BEvent.event("bkmu03");
            TaskMgr.getInstance().addFeatureTask(7);
            // Bookmarks that lie on the current page
            ArrayList<BookMark> marksInPage = new ArrayList<>();
            for (BookMark mark : this.task.fragment.highLighter.getBookMarks()) {
               if (this.task.fragment.layoutCore.isPositionInCurPage(mark.mPositon)) {
                  marksInPage.add(mark);
               }
            }

            if (marksInPage.size() > 0) {
               // On success the deleted marks leave the highlighter's own list and are passed to
               // saveBookMarks. On failure the highlighter is reloaded from the book, so it shows
               // what the book still holds.
               if (this.task.fragment.book.deleteBookMarks(marksInPage)) {
                  this.task.fragment.highLighter.getBookMarks().removeAll(marksInPage);
                  this.task.fragment.saveBookMarks(marksInPage);
               } else {
                  this.task.fragment.highLighter.setBookMarks(this.task.fragment.book.getBookMarkList());
               }

               if (this.task.fragment.layoutCore.getcurrentEffectMode() != 3 || this.task.fragment.layoutCore.isTwoPage()) {
                  this.task.fragment.layoutCore.onRefreshPage(false);
               }
            }

            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
            break;
         case 18:
            this.task.fragment.mControl.dissmiss(windowId);
            // When the fragment already reports an add-to-shelf click, the book is only confirmed
            // with a toast. The early return skips the guide, the subscription and all tracking
            // below.
            if (this.task.fragment.hasClickedAddToShelf()) {
               this.task.fragment.addedToShelf = true;
               ChapterRecBookManager.getInstance().fixAddShelf(this.task.fragment.getBookId2(), true);
               APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
               return;
            }

            this.task.fragment.showAddShelfOrPushGuide();
            // Subscribing happens only for a book that is available and counts as special.
            if (!this.task.fragment.isBookUnavailable() && this.task.fragment.isSpecialBook()) {
               PluginRely.subscribeBook(this.task.fragment.getBookId2());
            }

            this.task.fragment.addedToShelf = true;
            this.task.fragment.trackClickItem("负一屏", "加入书架");
            // addedToShelf and fixAddShelf are set on both paths, so later reads see the book as
            // shelved either way.
            ChapterRecBookManager.getInstance().fixAddShelf(this.task.fragment.getBookId2(), true);
            SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "加入书架");
            SensorsDataHelper.trackJoinBookshelf(this.task.fragment.getBookKey(), true, "阅读页菜单");
            ReadStatHelper.trackClick(this.task.fragment.getBookIdString(), "add_bookcase");
            break;
         case 21:
            // Without a login the login flow starts and nothing else happens; a later click
            // retries.
            if (!PluginRely.isLoginSuccess()) {
               PluginRely.login(this.task.fragment.getActivity());
               return;
            }

            // Toggling needs either system notifications turned on or an existing serial
            // notification. Otherwise the permission dialog is shown first.
            if (UserLoginHelper.isNotificationEnabled() || this.task.fragment.serialNotified) {
               this.task.fragment.toggleUpdateNotify();
               return;
            }

            this.task.fragment.showPushPermissionDialog();
            // Returning here has the same effect as break, since no code follows the switch.
            return;
         case 22:
            this.task.fragment.reportContent();
            break;
         case 23:
            this.task.fragment.mControl.dissmiss(windowId);
            ((BookBrowserPresenter)this.task.fragment.mPresenter).openShareWindow();
            break;
         case 24:
            this.task.fragment.mControl.dissmiss(windowId);
            this.task.fragment.trackClickItem("负一屏", "下载");
            SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "下载");
            this.task.fragment.onDownloadChapters();
            break;
         case 25:
            Intent intent = new Intent(this.task.fragment.getActivity(), ActivityTestJie.class);
            this.task.fragment.startActivity(intent);
            break;
         case 38:
            this.task.fragment.mControl.dissmiss(windowId);
            this.task.fragment.openSendGift();
            break;
         case 39:
            this.task.fragment.mControl.dissmiss(windowId);
            // The window is dismissed before the check, so a missing audio bean still closes the
            // menu.
            if (this.task.fragment.audioBean == null) {
               return;
            }

            this.task.fragment.openClubDetail(this.task.fragment.audioBean);
            break;
         case 40:
            this.task.fragment.mControl.dissmiss(windowId);
            // The review action runs 200 ms after the dismissal above.
            this.task.fragment.getHandler().postDelayed(new WriteReviewAction(this), 200L);
            break;
         case 41:
            // Without a network the toast is shown and none of the guide, tracking or dialog steps
            // run.
            if (NetworkUtil.isNetworkUnavailable()) {
               APP.showToast(R.string.no_net_tip);
               return;
            }

            // Marks the MORE_REWARDS guide scene done only if it is not already, which hides the
            // red dot computed under id 4.
            if (this.task.fragment.canShowMoreGuide() && this.task.fragment.giftRewardsManager != null) {
               if (this.task.fragment.giftRewardsManager.isGuideSceneShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                  LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
               } else {
                  LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                  this.task.fragment.giftRewardsManager.saveGuideScene(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
               }
            }

            BookBrowserFragment fragment = this.task.fragment;
            String bookId = fragment.getBookIdString();
            String bookName = this.task.fragment.getBookName();
            // The chapter comes from getCurrentChapterIndex2 as given, unlike id 12, which adds
            // one to the layout core's index.
            String chapterIndex = String.valueOf(this.task.fragment.getCurrentChapterIndex2());
            String chapterName = this.task.fragment.getCurrentChapterName();
            ReadMoreStat.INSTANCE.trackMoreMenuClick(bookId, bookName, chapterIndex, chapterName, "更多操作", "打赏");
            this.task.fragment.showRewardDialog();
            break;
         }
      }

   }
}
