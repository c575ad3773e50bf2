/*
 * Shows a red-envelope dialog with a gold amount, a watch-video button and a close button. The
 * constructor builds the views and the back-key and dismiss handlers, onCreate attaches them and
 * fills the texts from the experiment's video settings, and show sets a global dialog flag, sizes
 * the window and sends an exposure event. A tap on the video button plays a reward video through
 * ExperimentUtil; on a reward the dialog is dismissed and the video reported through
 * VideoRewardHelper, whose callback shows a gold-coin dialog or a toast. Both tracking methods
 * read pageName and positionName, which stay null until setPageInfo runs.
 */
package app.redenvelope;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ba.VideoRewardHelper;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;

import n5.ExperimentUtil;

import org.json.JSONObject;

/**
 * 红包弹窗，可看视频翻倍领取
 */
public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {

    public View                    contentView;
    public TextView                goldNumView;
    public ImageView               closeButton;
    /**
     * Created on the first rewarded video and reused for later ones.
     */
    public VideoRewardHelper       goldNumText;
    public TextView                descView;
    public TextView                videoButton;
    /**
     * Text shown as the gold amount, applied in onCreate.
     */
    public String                  goldNum;
    /**
     * Set to null by the dismiss listener after the navigation bar call.
     */
    public Activity                activity;
    /**
     * Sent with every tracking event, together with positionName.
     */
    public String                  pageName;
    public String                  positionName;


    public RedEnvelopeDialog(@NonNull Activity context, String goldNum) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        this.goldNum = goldNum;
        // Views are inflated here, before onCreate, so onCreate can attach them and set their
        // listeners.
        initView(context);
    }

    private void recordEvent(String tag, String msg) {
    }

    /**
     * Posts dismiss through PluginRely.runOnUiThread; both outcomes of the reward-video callback
     * close the dialog this way.
     */
    private void dismissSafely() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


    public void initView(final Activity context) {
        contentView = View.inflate(context, R.layout.layout_red_envelopes_dialog, null);
        NightShadowLinearLayout reader_book_buy_layout = (NightShadowLinearLayout) contentView.findViewById(R.id_2.Id_common_content_layout);
        // Corner radius of 12 dp converted to pixels for the current density.
        reader_book_buy_layout.setCorners(Util.dipToPixel(APP.getResources(), 12), 15);
        goldNumView = (TextView) contentView.findViewById(R.id_2.Id_gold_num);
        videoButton = (TextView) contentView.findViewById(R.id_2.Id_red_envelopes_video_btn);
        descView = (TextView) contentView.findViewById(R.id_2.Id_red_envelopes_des);
        closeButton = (ImageView) contentView.findViewById(R.id_2.Id_red_envelopes_close);
        // Outside taps do nothing; the dialog closes through the close button, the back key or the
        // video flow.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Calls closeNavigationBar only when on the reading page, then drops the activity
                // and clears the flag that show sets.
                if (PluginRely.isReadingPage() && activity != null) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
                activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the dialog and is tracked like the close button; returning
                // true consumes the key, so the default cancel handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    trackClick("关闭");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends click_Window with page, position, fixed block and content labels and the given button
     * label; any JSON error is printed and swallowed.
     */
    public void trackClick(String eventLabel) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("page", pageName);
            paramJson.put("block", "弹窗");
            paramJson.put("position", positionName);
            paramJson.put("content", "红包");
            paramJson.put("button", eventLabel);
            MineRely.sensorsTrack("click_Window", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same fields as trackClick minus the button key, sent as popup_Window each time show runs.
     */
    public void trackShow() {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("page", pageName);
            paramJson.put("block", "弹窗");
            paramJson.put("position", positionName);
            paramJson.put("content", "红包");
            MineRely.sensorsTrack("popup_Window", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPageInfo(String pageName, String positionName) {
        this.pageName = pageName;
        this.positionName = positionName;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeated taps are ignored but still passed to the auto-tracking helper, as every
        // other path is at the end.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == closeButton) {
            dismiss();
            trackClick("关闭");
        } else if (v == videoButton) {
            // When the experiment allows no video, the tap only gets tracked and the dialog stays
            // open.
            if (ExperimentUtil.canShowVideo("VIDEOFREE", "VIDEO_RED_PKG", 100)) {
                trackClick("领取");
                ExperimentUtil.showRewardVideo("VIDEOFREE", "VIDEO_RED_PKG", 100, new Callback() {
                    @Override
                    public void onReply(Bundle ext, Object... data) {
                        // A null ext counts as no reward with an empty video id.
                        boolean reward = false;
                        if (ext != null) {
                            reward = ext.getBoolean("reward_video_result");
                        }
                        String videoId = "";
                        if (ext != null) {
                            videoId = ext.getString("param_video_setting_id");
                        }
                        recordEvent("GZGZ_VIDEO", "收到看视频结果：" + reward + "--视频ID： " + videoId);
                        // The dialog is dismissed in both branches; only a reward leads to the
                        // report.
                        if (reward) {
                            if (goldNumText == null) {
                                goldNumText = new VideoRewardHelper();
                            }
                            dismissSafely();
                            goldNumText.reportVideoReward(videoId, "VIDEO_POP_WINDOW", false, new VideoRewardHelper.RewardCallback() {
                                @Override
                                public void onSuccess(final VideoReportResponseBean bean) {
                                    // PluginRely.getCurrActivity is used because the dismiss
                                    // listener may already have cleared activity; a null bean only
                                    // shows the success toast.
                                    if (bean != null) {
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(PluginRely.getCurrActivity(), 0, bean.goldNum);
                                                dialog.setEventParams(pageName, positionName);
                                                dialog.show();
                                            }
                                        });
                                    } else {
                                        APP.showToast(R.string.video_exchange_gold_success);
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    // Code -1 or an empty message shows the generic failure text;
                                    // otherwise the given message is shown.
                                    if (code == -1 || TextUtils.isEmpty(msg)) {
                                        APP.showToast(R.string.video_exchange_gold_fail);
                                    } else {
                                        APP.showToast(msg);
                                    }
                                }
                            });
                        } else {
                            dismissSafely();
                        }
                    }
                });
            }
        }
        // Reached by every tap that passes the quick-click check, whichever button it hit.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click listeners are set here, so taps are handled only once the dialog has been created.
        setContentView(contentView);
        videoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        goldNumView.setText(goldNum);
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
        // Null settings fall back to the default button and description texts.
        Bundle mBundle = ExperimentUtil.getVideoSetting("VIDEOFREE", "VIDEO_RED_PKG", 100);
        if (mBundle == null) {
            videoButton.setText("立即翻倍");
            descView.setText("看小视频翻倍领取红包");
        } else {
            String mGetText = mBundle.getString("param_get_text");
            if (!TextUtils.isEmpty(mGetText)) {
                // 最多取前四个字，两字一行
                StringBuilder strBuilder = new StringBuilder();
                // Example: "abcdef" becomes "ab" and "cd" on two lines, "abc" becomes "ab" and
                // "c", and "ab" ends with a newline.
                int i = 0;
                while (i < mGetText.length()) {
                    strBuilder.append(mGetText.charAt(i));
                    if (i == 1) {
                        strBuilder.append("\n");
                    }
                    if (i == 3) {
                        break;
                    }
                    i++;
                }
                videoButton.setText(strBuilder.toString());
            } else {
                videoButton.setText("立即翻倍");
            }
            // The description falls back to the default text when the setting has no message.
            String mSlaveMsg = mBundle.getString("param_get_slaveMsg");
            if (!TextUtils.isEmpty(mSlaveMsg)) {
                descView.setText(mSlaveMsg);
            } else {
                descView.setText("看小视频翻倍领取红包");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Cleared again by the dismiss listener.
        GlobalFieldRely.isShowingGlobalDialog = true;
        //设置弹窗宽度占屏幕比例
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Example: a 1080-pixel display width gives (int) 777.6 = 777 pixels; the height is a
            // fixed 424 dp converted to pixels.
            layoutParams.width = (int) (PluginRely.getDisplayWidth() * 0.72f);
            layoutParams.height = Util.dipToPixel2(424);
            window.setAttributes(layoutParams);
        }
        // Sent on every show, so showing the dialog twice reports two exposures.
        trackShow();
    }
}
