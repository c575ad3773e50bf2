/*
 * Shows an end-of-chapter red envelope card on the reading page and, once bound, a reward dialog.
 * getView builds the card lazily, and taps on it are passed to the DelayHandler's onClickReward
 * and logged. bindData then marks the card as opened and opens a dialog showing the coin count. An
 * A/B switch can add a "double" button to that dialog: it plays a reward video, then asks
 * RewardRequester for extra coins while a cancellable progress dialog is shown. applyTheme colors
 * the card by night mode and by the opened flag, and the dialog field tracks whichever dialog is
 * currently showing.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import analytics.SensorsHelper;

import reward.RewardRequester;

import abtest.AbTestHelper;

import org.json.JSONObject;

import redenvelope.DelayHandler;

/**
 * 阅读页章尾红包广告
 */
public class RedEnvelopeView extends JNIAdItem implements DelayHandler.DelayListener {
	/**
	 * Root of the card, with a 30 dp bottom padding. It stays null until getView first runs, and
	 * every view field below is looked up inside it.
	 */
	public FrameLayout container;

	public View envelopeView;
	public ImageView iconView;
	public TextView contentView;
	public TextView nameView;
	public TextView statusView;
	public View dividerView;

	/**
	 * Dialog currently on screen. It is set only after show() and reset to null by the dismiss
	 * listener, so the click handlers can test it before dismissing.
	 */
	public AlertDialog dialog;
	/**
	 * Supplies the card text, the opened flag, the book, chapter and reward ids, and the coin
	 * count. It also receives the card's tap through onClickReward.
	 */
	public DelayHandler data;


	/**
	 * Created on the first rewarded video and reused for every later double-reward request.
	 */
	public RewardRequester rewardRequest;

	/**
	 * The ad rect spans the full display width and is 126 dp tall. Views are not built here; that
	 * waits for getView.
	 */
	public RedEnvelopeView(DelayHandler data) {
		this.data = data;
		adId = 1012;
		adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(126));
	}

	/**
	 * Inflates the card layout into a new container and fills in the text. The status label is
	 * first hidden, then shown only if the envelope is already opened.
	 */
	private void initView(Context context) {
		int margin = Util.dipToPixel2(30);
		container = new FrameLayout(context);
		container.setPadding(0, 0, 0, margin);
		View.inflate(context, R.layout.read_chapter_red_envelope, container);

		envelopeView = container.findViewById(R.id.red_envelope);
		iconView = container.findViewById(R.id.red_envelope_icon);
		contentView = container.findViewById(R.id.red_envelope_txt);
		statusView = container.findViewById(R.id.red_envelope_status);
		nameView = container.findViewById(R.id.red_envelope_name);
		dividerView = container.findViewById(R.id.divide_line);
		contentView.setText(data.content);
		statusView.setVisibility(View.GONE);
		nameView.setText(data.name);
		// applyTheme must come after the findViewById calls, because it writes to every one of
		// those view fields.
		applyTheme(PluginRely.getEnableNight());
		statusView.setVisibility(data.opened ? View.VISIBLE : View.GONE);

		envelopeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A repeated rapid tap skips both the reward call and the tracking event, but
				// trackViewOnClick below still runs for every tap.
				if (!PluginRely.inQuickClick()) {
					data.onClickReward(RedEnvelopeView.this);
					// A failure while building or sending the tracking event is swallowed, so it
					// never breaks the reward click.
					try {
						JSONObject object = new JSONObject();
						object.put("item_id", data.bookId);
						object.put("item_type", "book");
						object.put("chapters_id", data.chapterId);
						object.put("Red_envelopes_action", "点击红包");
						SensorsHelper.track("reading_Red_envelopes_action",object);
					} catch (Exception e) {
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * 章末红包弹窗
	 *
	 */
	private void showDialog(final DelayHandler data) {
		// Without a current activity nothing is shown and the dialog field keeps its old value.
		Activity activity = PluginRely.getCurrActivity();
		if (activity == null) {
			return;
		}
		// The display width is read once here and used at the end to size the dialog window.
		int w = PluginRely.getDisplayWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
		View content = View.inflate(activity, PluginRely.getEnableNight() ? R.layout.read_chapter_red_envelope_dialog_night
				: R.layout.read_chapter_red_envelope_dialog, null);
		TextView textView = content.findViewById(R.id.red_envelope_title);
		TextView numView = content.findViewById(R.id.red_envelope_reward_num);
		ImageView doubleView = content.findViewById(R.id.red_envelope_double_reward);
		TextView doubleTxtView = content.findViewById(R.id.red_envelope_double_reward_txt);
		TextView doubleTipView = content.findViewById(R.id.red_envelope_double_reward_tip);
		View closeView = content.findViewById(R.id.dialog_close);
		textView.setText(data.title);
		numView.setText(String.valueOf(data.coinCount));


		// 是否展示翻倍激励
		boolean isDoubleReward = AbTestHelper.isEnabled(AbTestHelper.getInstance(), "VIDEOREADHONGBAO", 100);
		if (isDoubleReward) {
			// 激励视频开关，上报
			ADEvent.adEvent2VideoEntrance("VIDEOREADHONGBAO");

			// When the experiment supplies no bundle, the hard-coded default button text below is
			// used instead.
			Bundle args = AbTestHelper.getBundle(AbTestHelper.getInstance(), "VIDEOREADHONGBAO", 100);
			if (args != null) {
				// 翻倍文案、副标题
				doubleTxtView.setText(args.getString("param_get_text"));
				doubleTipView.setText(args.getString("param_get_slaveMsg"));
			} else {
				// 默认翻倍文案
				doubleTxtView.setText("立即翻倍");
				doubleTipView.setText("看小视频翻倍领取红包");
			}

			doubleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the video starts, so it is not left behind
					// the player.
					if (RedEnvelopeView.this.dialog != null && RedEnvelopeView.this.dialog.isShowing()) {
						RedEnvelopeView.this.dialog.dismiss();
					}
					AbTestHelper.showRewardVideo(AbTestHelper.getInstance(), "VIDEOREADHONGBAO",
							data.bookId, new Callback() {
								@Override
								public void onReply(Bundle bundle, Object... obj) {
									// A null bundle counts as not rewarded, and the video setting
									// id then falls back to an empty string.
									boolean isRewarded = bundle != null && bundle.getBoolean("reward_video_result");
									String varyId = bundle != null ? bundle.getString("param_video_setting_id") : "";
									boolean isRewardAgain = bundle != null && bundle.getBoolean("param_reward_again");
									// Only a completed reward video leads to a reward request; any
									// other outcome ends silently.
									if (isRewarded) {
										if (rewardRequest == null) {
											rewardRequest = new RewardRequester();
										}
										// The coin count and reward id come from the field data,
										// not from the dialog argument, and a zero is sent as an
										// empty string. For example, coinCount 50 is sent as "50",
										// while 0 is sent as "".
										HttpChannel httpChannel = rewardRequest.requestReward(varyId, "VIDEOREADHONGBAO",
												RedEnvelopeView.this.data.coinCount == 0 ? "" : String.valueOf(RedEnvelopeView.this.data.coinCount),
												RedEnvelopeView.this.data.rewardId == 0 ? "" : String.valueOf(RedEnvelopeView.this.data.rewardId),
												RedEnvelopeView.this.data.bookId,
												isRewardAgain, new RewardRequester.RewardCallback() {
													@Override
													public void onSuccess(VideoReportResponseBean bean) {
														// The progress dialog is hidden on both success and
														// failure, so it cannot outlive the request.
														PluginRely.hideProgressDialog();
														// The extra amount shown is the one the backend granted.
														PluginRely.showToast("额外领取" + bean.goldNum + "金币奖励");

													}

													@Override
													public void onFail(int code, String msg) {
														PluginRely.hideProgressDialog();
													}
												});
										// The progress dialog appears only when a channel was
										// returned, and cancelling it aborts that HTTP channel.
										if (httpChannel != null) {
											PluginRely.showProgressDialog("翻倍中...", new PluginRely.IPluginOnDialogEventListener() {
												@Override
												public void onCancel(Object o) {
													httpChannel.cancel();
												}
											});
										}
									}
								}
							}

					);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		} else {
			// 激励视频未命中
			doubleTxtView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(PluginRely.getEnableNight() ? R.drawable.ic_read_chapter_hongbao_dialog_gold_night :
					R.drawable.ic_read_chapter_hongbao_dialog_gold), null, null, null);
		}


		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RedEnvelopeView.this.dialog != null && RedEnvelopeView.this.dialog.isShowing()) {
					RedEnvelopeView.this.dialog.dismiss();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		builder.setView(content);

		AlertDialog dialog = builder.create();
		// A touch outside the dialog and the back key both dismiss it, and each path goes through
		// the dismiss listener below.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the field keeps the close and double buttons from acting on a dialog
				// that is already gone.
				RedEnvelopeView.this.dialog = null;
			}
		});
		dialog.show();
		this.dialog = dialog;
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// The width is 260/360 of the display, in integer math: a 1080 px display gives 1080 *
			// 260 / 360 = 780 px. The height wraps its content.
			lp.width = w * 260 / 360;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}

	/**
	 * Expects getView to have run first, because it touches statusView and the other views.
	 * applyTheme reads the field data, while the dialog is filled from the argument.
	 */
	@Override
	public void bindData(DelayHandler data) {
		applyTheme(PluginRely.getEnableNight());
		statusView.setVisibility(View.VISIBLE);
		showDialog(data);
	}

	/**
	 * The card is built only once; on later calls the context is ignored and the same container is
	 * returned.
	 */
	public View getView(Context context) {
		if (container == null) {
			initView(context);
		}
		return container;
	}

	/**
	 * Picks one of four styles from night mode and the opened flag. An opened envelope is dimmer:
	 * by day the unopened content text is 0xe6 alpha (about 90%), while the opened text is 0xb3
	 * (about 70%). The status text color is set only in the opened branches.
	 */
	public void applyTheme(boolean night) {
		if (night) {
			if (data.opened) {
				iconView.setAlpha(0.05f);
				contentView.setTextColor(0x0dffffff);
				statusView.setTextColor(0x0dffffff);
				nameView.setTextColor(0x09ffffff);
				envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xff1f1200));
			} else {
				iconView.setAlpha(0.12f);
				contentView.setTextColor(0x26ffffff);
				nameView.setTextColor(0x14ffffff);
				envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xff331e00));
			}
			// The divider color depends only on night mode, not on whether the envelope is opened.
			dividerView.setBackgroundColor(0x08ffffff);
		} else {
			if (data.opened) {
				iconView.setAlpha(0.2f);
				contentView.setTextColor(0xb3ffffff);
				statusView.setTextColor(0xb3ffffff);
				nameView.setTextColor(0x80ffffff);
				envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xffffe2b8));
			} else {
				iconView.setAlpha(1f);
				contentView.setTextColor(0xe6ffffff);
				nameView.setTextColor(0xb3ffffff);
				envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xffff9600));
			}
			dividerView.setBackgroundColor(0x26ffffff);
		}
	}
}
