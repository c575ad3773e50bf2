/*
 * Builds the reward-video dialogs and starts reward videos through the ad proxy.
 * showDialogWithListener stores position, tactic position, book id and callback in fields.
 * buildVipTipView then reads those fields to choose between a watch-video row, shown when checkVip
 * allows a video, and a single purchase button. showPromptDialog and showVideoDownloadDialog build
 * other layouts. Each of these dialogs sets GlobalFieldRely.isShowingGlobalDialog to true once
 * shown, and its dismiss listener sets it back to false.
 */
package video.reward;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.request.target.GlideDrawableImageViewTarget;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.Util;

import abtest.AbTestHelper;
import ad.control.PrivilegeManager;

public class VideoRewardDialog {
    /**
     * PROMPT_TYPE and GLIDE_AD_TYPE choose the look in bindVideoView. TTS_VIP_TYPE and CACHE_TYPE
     * choose the layout in buildVipTipView. NO_TITLE_TYPE is the only layout buildPromptView
     * builds.
     */
    public static final int         PROMPT_TYPE     = 1;
    public static final int         GLIDE_AD_TYPE   = 2;
    public static final int         TTS_VIP_TYPE    = 3;
    public static final int         CACHE_TYPE      = 4;
    public static final int         NO_TITLE_TYPE   = 5;

    /**
     * Latest dialog created by showPromptDialog or showDialogWithListener; dismissDialog closes
     * whichever one is stored, so creating a new one drops the reference to the old one.
     */
    public AlertDialog mDialog;
    /**
     * Read when the cache view is built, so setPaid must be called before the dialog is shown to
     * affect its message.
     */
    public boolean     paid        = false;
    /**
     * These four are written by showDialogWithListener and read by buildVipTipView and its click
     * handler, which starts the video with them.
     */
    public String      position;
    public String      tacticPos;
    public String      bookId;
    public Callback    callback;

    /**
     * The left prompt button reports CONFIRM and the right one reports CANCEL.
     */
    public interface ClickCallback {
        int CONFIRM = 1;
        int CANCEL  = 2;

        void onClick(int which);
    }

    public static class PromptData {
        public String text;
    }

    private void dismissDialog() {
        // mDialog stays null until a tip or prompt dialog has been created.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Only TTS_VIP_TYPE and CACHE_TYPE produce a view; any other type returns null, and
     * showDialogWithListener then shows nothing.
     */
    private View buildVipTipView(Activity mActivity, int type) {
        View dialogView = null;
        if (type == TTS_VIP_TYPE) {
            dialogView = View.inflate(mActivity, R.layout.no_vip_tip_dialog, null);
        } else if (type == CACHE_TYPE) {
            dialogView = View.inflate(mActivity, R.layout.cache_tip_dialog, null);
        }
        if (dialogView == null) {
            return null;
        }
        ViewGroup btnContainerOne;
        ViewGroup btnContainerTwo;
        View dialogDivideH;
        View dialogClose = dialogView.findViewById(R.id.dialog_close);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.dialog_content);
        btnContainerTwo = (ViewGroup) dialogView.findViewById(R.id.btn_layout_two);
        View dialogRightBtn = dialogView.findViewById(R.id.dialog_right_btn);
        View dialogLeftBtn = dialogView.findViewById(R.id.dialog_left_btn);
        btnContainerOne = (ViewGroup) dialogView.findViewById(R.id.btn_layout_one);
        View dialogBtn = dialogView.findViewById(R.id.dialog_btn);
        dialogDivideH = dialogView.findViewById(R.id.dialog_divider_h);

        // This uses the stored fields rather than parameters, so they must be set before this
        // call. When a video is available, the two-button row (video plus purchase) replaces the
        // single purchase button.
        if (checkVip(position, tacticPos)) {
            btnContainerOne.setVisibility(View.GONE);
            btnContainerTwo.setVisibility(View.VISIBLE);
            if (type == TTS_VIP_TYPE) {
                dialogContent.setText(R.string.dialog_content_tts_vip_over);
            } else if (type == CACHE_TYPE) {
                // The cache message also depends on paid.
                dialogContent.setText(paid ? R.string.dialog_content_cache : R.string.dialog_content_cache_fee);
            }
            if (dialogDivideH != null) {
                dialogDivideH.setVisibility(View.VISIBLE);
            }
        } else {
            btnContainerOne.setVisibility(View.VISIBLE);
            btnContainerTwo.setVisibility(View.GONE);
            if (type == TTS_VIP_TYPE) {
                dialogContent.setText(R.string.dialog_content_tts_vip_over_no_video);
            } else if (type == CACHE_TYPE) {
                dialogContent.setText(R.string.dialog_content_cache_vip);
            }
            if (dialogDivideH != null) {
                // INVISIBLE rather than GONE keeps the divider's space in the layout.
                dialogDivideH.setVisibility(View.INVISIBLE);
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (dialogClose == v) {
                    dismissDialog();
                } else if (dialogRightBtn == v) {
                    // The right button sits in the row shown only when a video is available; it
                    // starts the video with the stored fields, then dismisses.
                    showVideoWithBook(position, tacticPos, bookId, callback);
                    dismissDialog();
                } else if (dialogLeftBtn == v || dialogBtn == v) {
                    // Both purchase buttons open the order page; the TTS type passes its own code
                    // instead of -1.
                    if (type == TTS_VIP_TYPE) {
                        PrivilegeManager.getInstance().openOrder(0, false, 8468);
                    } else {
                        PrivilegeManager.getInstance().openOrder(0, false, -1);
                    }
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        dialogClose.setOnClickListener(onClickListener);
        dialogRightBtn.setOnClickListener(onClickListener);
        dialogLeftBtn.setOnClickListener(onClickListener);
        dialogBtn.setOnClickListener(onClickListener);
        return dialogView;
    }

    /**
     * Unlike the position-only helper in SuperSubmitDialog, this also gives VIDEOTINGFREE 100; any
     * other value, null included, gets 20.
     */
    public static int getType(String position) {
        return "VIDEOVIPEXPIRE".equals(position) || "VIDEOTINGFREE".equals(position) ? 100 : 20;
    }

    /**
     * Only NO_TITLE_TYPE yields a view; for it, promptData must be non-null because its text is
     * read directly.
     */
    private View buildPromptView(Activity mActivity, int type, final PromptData promptData,
                                 final ClickCallback callback) {
        View dialogView = null;
        if (type == NO_TITLE_TYPE) {
            dialogView = View.inflate(mActivity, R.layout.no_title_no_x_dialog, null);
        }
        if (dialogView == null) {
            return null;
        }
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.dialog_content);
        View dialogRightBtn = dialogView.findViewById(R.id.dialog_right_btn);
        View dialogLeftBtn = dialogView.findViewById(R.id.dialog_left_btn);
        dialogContent.setText(promptData.text);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed before the callback is notified, and a null callback is
                // skipped.
                if (dialogRightBtn == v) {
                    dismissDialog();
                    if (callback != null) {
                        callback.onClick(ClickCallback.CANCEL);
                    }
                } else if (dialogLeftBtn == v) {
                    dismissDialog();
                    if (callback != null) {
                        callback.onClick(ClickCallback.CONFIRM);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        dialogRightBtn.setOnClickListener(onClickListener);
        dialogLeftBtn.setOnClickListener(onClickListener);
        return dialogView;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void showVideo(String position, String bookId, Callback callback) {
        // Same as showVideoWithBook with an empty tactic position.
        showVideoWithBook(position, "", bookId, callback);
    }

    /**
     * 播放视频
     */
    public void showVideoWithBook(String atPosition, String tacticPos, String bookId, Callback callback) {
        AdProxy aAdProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        // Without an ad proxy nothing happens and callback is never used; otherwise the proxy gets
        // a show_video command with both positions and the book id, plus the callback.
        if (aAdProxy != null) {
            Bundle bd = new Bundle();
            bd.putString("transact_command", "show_video");
            bd.putString("reward_video_position", atPosition);
            bd.putString("param_video_tactic_pos", tacticPos);
            bd.putString("param_video_bookid", bookId);
            aAdProxy.transact(bd, callback);
        }
    }

    /**
     * Shows a prompt dialog.
     */
    public void showPromptDialog(Activity mActivity, int type, final PromptData promptData,
                                 final ClickCallback callback) {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        // If no view is built, the method returns and leaves mDialog and the global flag
        // unchanged.
        View view = buildPromptView(mActivity, type, promptData, callback);
        if (view == null) {
            return;
        }
        b.setView(view);
        mDialog = b.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Touching outside cancels, which still ends in the dismiss listener clearing the flag.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        WindowManager.LayoutParams WMLayoutParams = mDialog.getWindow().getAttributes();
        // Set after show() to 80% of the display width; for example, 1080 px gives 864.
        WMLayoutParams.width = (int) (DeviceInfor.DisplayWidth() * 0.80f);
        mDialog.getWindow().setAttributes(WMLayoutParams);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public static boolean isVideoVip(String position) {
        // Availability for a position with no tactic position.
        return checkVip(position, "");
    }

    public static boolean checkVip(String position, String tacticPos) {
        int feeUnit;
        // The fee unit comes from the tactic position when one is given, otherwise from position.
        // For example, position VIDEOFREE with tactic VIDEOVIPEXPIRE uses 100. Both positions
        // still go to the availability check.
        if (!TextUtils.isEmpty(tacticPos)) {
            feeUnit = getType(tacticPos);
        } else {
            feeUnit = getType(position);
        }
        return AbTestHelper.isVideoAvailable(position, tacticPos, feeUnit);
    }

    /**
     * Fills the video_download_dialog layout. GLIDE_AD_TYPE loads an animated drawable, gives a
     * yellow watch button with a video icon, hides the purchase button and shows the count. Any
     * other type shows a static image and a red button, shows the purchase button and hides the
     * count. The title depends only on whether type is PROMPT_TYPE.
     */
    private void bindVideoView(View v, String content, CharSequence countText, int type) {
        NightShadowLinearLayout layout = (NightShadowLinearLayout) v.findViewById(R.id.Id_read_shadow_layout);
        TextView tipsName = (TextView) v.findViewById(R.id.Id_dialog_title);
        TextView showTipsTv = (TextView) v.findViewById(R.id.Id_show_tips_tv);

        ImageView imageView = (ImageView) v.findViewById(R.id.Id_image);
        View watchBg = v.findViewById(R.id.Id_watch_bg);
        TextView watchVideo = (TextView) v.findViewById(R.id.Id_watch_video);
        View buyVips = v.findViewById(R.id.Id_buy_vips);
        TextView videoCount = (TextView) v.findViewById(R.id.Id_video_count);
        String text = type == PROMPT_TYPE ? "提示" : "不想充值？";
        layout.setRxRy(Util.dipToPixel(APP.getResources(), 7), Util.dipToPixel(APP.getResources(), 7));
        tipsName.setText(text);
        // Empty content keeps the layout's default tip text.
        if (!TextUtils.isEmpty(content)) {
            showTipsTv.setText(content);
        }
        if (type == GLIDE_AD_TYPE) {
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView, 1);
            Glide.with(APP.getAppContext())
                    .load(Integer.valueOf(R.drawable.video_dailog_ad_gif))
                    .listener(null)
                    .into(target);
            Drawable left = Util.getDrawable(R.drawable.ic_ad_video);
            watchBg.setBackgroundResource(R.drawable.bg_shape_yellow_selector);
            watchVideo.setCompoundDrawables(left, null, null, null);
            watchVideo.setCompoundDrawablePadding(Util.dipToPixel2(6));
            watchVideo.setText("立即观看");
            watchVideo.setTextColor(0xFF333333);
            buyVips.setVisibility(View.GONE);
            videoCount.setText(countText);
            videoCount.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(R.drawable.icon_dialog_show);
            watchBg.setBackgroundResource(R.drawable.bg_shape_red_selector);
            watchVideo.setCompoundDrawables(null, null, null, null);
            watchVideo.setText("看视频享特权");
            watchVideo.setTextColor(0xFFFFFFFF);
            buyVips.setVisibility(View.VISIBLE);
            videoCount.setVisibility(View.GONE);
        }
    }

    public String getVideoTextByPosition(String position) {
        return getVideoText(position, "");
    }

    /**
     * 获取视频文案
     *
     * @param position 位置id
     * @return 文本
     */
    public String getVideoText(String position, String tacticPos) {
        String text = "";
        AdProxy aAdProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (aAdProxy != null) {
            Bundle bd = new Bundle();
            bd.putString("transact_command", "get_video_data");
            bd.putString("reward_video_position", position);
            bd.putString("param_video_tactic_pos", tacticPos);
            bd.putString("param_video", "param_get_text");
            // The fee unit here is taken from position alone, even when tacticPos is set, unlike
            // checkVip.
            int feeUnit = getType(position);
            bd.putInt("param_fee_unit", feeUnit);
            Bundle resolveBd = aAdProxy.transact(bd, null);
            // A null reply, like a missing proxy, leaves the empty default.
            if (resolveBd != null) {
                text = resolveBd.getString("param_get_text");
            }
        }
        return text;
    }

    /**
     * Displays a video download dialog.
     *
     * @param position 广告位
     * @param bookId 书籍id
     */
    public void showVideoDownloadDialog(final String position, final String tacticPos, Activity activity,
                                        final String bookId, final Callback callback) {
        // Text and video count are fetched before the view is built; the count is formatted into
        // an HTML string resource and parsed into styled text.
        final String content = getVideoText(position, tacticPos);
        int videoCount = AbTestHelper.getVideoCount(position, tacticPos);
        Spanned fromHtml = Html.fromHtml(APP.getResources().getString(R.string.read_page_video_count_color, videoCount));
        AlertDialog.Builder build = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View v = View.inflate(activity, R.layout.video_download_dialog, null);
        final View closeIv = v.findViewById(R.id.Id_dialog_close);
        final View watchBg = v.findViewById(R.id.Id_watch_bg);
        final View buyVips = v.findViewById(R.id.Id_buy_vips);
        // 广告
        if (TextUtils.equals(position, "VIDEOFREE") && TextUtils.isEmpty(tacticPos)) {
            bindVideoView(v, content, fromHtml, GLIDE_AD_TYPE);
        } else {
            bindVideoView(v, content, fromHtml, PROMPT_TYPE);
        }
        // The entrance event is sent each time this dialog is built, before it is shown.
        ADEvent.adEvent2VideoEntrance(tacticPos);
        build.setView(v);
        // This dialog is kept in a local rather than mDialog, so dismissDialog cannot close it,
        // and no width override is applied.
        final AlertDialog downloadDialog = build.create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Watch starts the video before dismissing; purchase opens the order page with -1;
                // close only dismisses.
                if (watchBg == v) {
                    showVideoWithBook(position, tacticPos, bookId, callback);
                    downloadDialog.dismiss();
                } else if (closeIv == v) {
                    downloadDialog.dismiss();
                } else if (buyVips == v) {
                    PrivilegeManager.getInstance().openOrder(0, false, -1);
                    downloadDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeIv.setOnClickListener(onClickListener);
        watchBg.setOnClickListener(onClickListener);
        buyVips.setOnClickListener(onClickListener);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        downloadDialog.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * 显示弹窗
     */
    public void showCacheDialog(String position, String tacticPos, Activity activity, String bookId, Callback callback,
                                int feeUnit) {
        // feeUnit here is a dialog type code (TTS_VIP_TYPE or CACHE_TYPE), not the 100/20 unit
        // from getType.
        showDialogWithListener(position, tacticPos, activity, bookId, callback, feeUnit, null);
    }

    /**
     * 显示弹窗
     *
     * @param position    广告位
     * @param tacticPos   策略位
     * @param activity    activity
     * @param bookId      bookid
     * @param callback    回调
     * @param feeUnit     弹窗类型
     * @param onDismissLs 弹窗消失监听
     */
    public void showDialogWithListener(String position, String tacticPos, Activity activity, String bookId, Callback callback,
                                       int feeUnit, DialogInterface.OnDismissListener onDismissLs) {
        this.position = position;
        this.tacticPos = tacticPos;
        this.bookId = bookId;
        this.callback = callback;
        // The entrance event is sent even when no view gets built and the method returns early.
        ADEvent.adEvent2VideoEntrance(tacticPos);
        // 充值提示
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View view = buildVipTipView(activity, feeUnit);
        if (view == null) {
            return;
        }
        b.setView(view);
        mDialog = b.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The global flag is cleared first, then the caller's listener, if any, is told.
                GlobalFieldRely.isShowingGlobalDialog = false;
                if (onDismissLs != null) {
                    onDismissLs.onDismiss(dialog);
                }
            }
        });

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        WindowManager.LayoutParams WMLayoutParams = mDialog.getWindow().getAttributes();
        WMLayoutParams.width = (int) (DeviceInfor.DisplayWidth() * 0.80f);
        mDialog.getWindow().setAttributes(WMLayoutParams);

        // Raised only after show(); the dismiss listener above lowers it.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }
}
