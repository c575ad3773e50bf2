/*
 * Exit confirmation dialog whose texts, button mode and three action listeners are set through
 * public fields or setters before it is shown. onCreate inflates the layout, finds the views,
 * fills them from the stored texts and wires clicks. It must run in that order, because bindData
 * and bindListeners use views that initViews assigns. A click on leave, stay or the money-time
 * text runs the matching listener and dismisses the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.PrefKeys;
import app.util.PreferenceStore;

import com.zalroro.ad.yzz.R;
import com.zalroro.ad.yzz.config.AdInitialize;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class ExitDialog extends AlertDialog implements View.OnClickListener {

    public TextView tipView;
    public TextView titleView;

    public TextView adTimeView;
    public TextView adTimeTipView;

    public TextView moneyTimeView;
    public TextView moneyTimeTipView;
    public TextView limitTipView;

    public Button stayButton;
    public Button leaveButton;
    public final Context context;
    /**
     * When true, bindData hides the whole button row, and limitTipText and stayText are not used.
     */
    public boolean hideButtons = false;

    public String tipText;
    public String titleText;
    public String adTimeText;
    public String adTimeTipText;
    public String moneyTimeText;
    public String moneyTimeTipText;
    public String leaveText;
    public String stayText;
    /**
     * A non-empty value replaces the stay button with this tip.
     */
    public String limitTipText;
    public LinearLayout buttonLayout;
    public ImageView redDotView;

    /**
     * The context is kept for the preference read and write in initViews.
     */
    public ExitDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Setters only store text; bindData reads it once in onCreate, so only values set before that
     * take effect.
     */
    public void setLeaveText(String leaveText) {
        this.leaveText = leaveText;
    }

    public void setStayText(String stayText) {
        this.stayText = stayText;
    }

    public void setAdTimeText(String adTimeText) {
        this.adTimeText = adTimeText;
    }

    public void setAdTimeTipText(String adTimeTipText) {
        this.adTimeTipText = adTimeTipText;
    }

    public void setMoneyTimeText(String moneyTimeText) {
        this.moneyTimeText = moneyTimeText;
    }

    public void setMoneyTimeTipText(String moneyTimeTipText) {
        this.moneyTimeTipText = moneyTimeTipText;
    }

    public void setLimitTipText(String limitTipText) {
        this.limitTipText = limitTipText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_leave) {
            // 离开
            leaveListener.onAction();
            this.dismiss();
        } else if (id == R.id.btn_stay) {
            stayListener.onAction();
            this.dismiss();
        } else if (id == R.id.dialog_content_money_time) {
            moneyListener.onAction();
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        getWindow().setDimAmount(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initViews();
        bindData();
        bindListeners();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        this.getWindow().setAttributes(params);
    }


    /**
     * Null texts show as empty. Example: hideButtons false with limitTipText "limit" shows the
     * tip, hides stay and keeps leave; an empty limitTipText shows stay with stayText instead.
     */
    public final void bindData() {
        if (hideButtons) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(limitTipText)) {
                stayButton.setVisibility(View.GONE);
                limitTipView.setVisibility(View.VISIBLE);
                limitTipView.setText(limitTipText);
            } else {
                limitTipView.setVisibility(View.GONE);
                stayButton.setVisibility(View.VISIBLE);
                stayButton.setText(stayText);
            }
            buttonLayout.setVisibility(View.VISIBLE);
        }

        tipView.setText(tipText);
        titleView.setText(titleText);

        adTimeView.setText(adTimeText);
        adTimeTipView.setText(adTimeTipText);

        moneyTimeView.setText(moneyTimeText);
        moneyTimeTipView.setText(moneyTimeTipText);

        leaveButton.setText(leaveText);

    }

    /**
     * Only stay, leave and the money-time text get this dialog as click handler.
     */
    public final void bindListeners() {
        stayButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        moneyTimeView.setOnClickListener(this);
    }

    public final void initViews() {

        tipView = (TextView) findViewById(R.id.dialog_tip);
        titleView = (TextView) findViewById(R.id.dialog_title);
        adTimeView = (TextView) findViewById(R.id.dialog_content_ad_time);
        adTimeTipView = (TextView) findViewById(R.id.dialog_content_ad_time_tip);

        moneyTimeView = (TextView) findViewById(R.id.dialog_content_money_time);
        moneyTimeTipView = (TextView) findViewById(R.id.dialog_content_money_time_tip);
        limitTipView = (TextView) findViewById(R.id.tv_limit_tip);

        // The red dot shows once: the preference defaults to true, and showing it stores false, so
        // later creations hide it.
        redDotView = (ImageView) findViewById(R.id.iv_title_red_circle);

        stayButton = (Button) findViewById(R.id.btn_stay);
        buttonLayout = (LinearLayout) findViewById(R.id.lin_btn_1);

        leaveButton = (Button) findViewById(R.id.btn_leave);

        // 红点只显示一次
        if (PreferenceStore.getBoolean(context, PrefKeys.KEY_SHOW_TITLE_RED_DOT, true)) {
            redDotView.setVisibility(View.VISIBLE);
            PreferenceStore.putBoolean(context, PrefKeys.KEY_SHOW_TITLE_RED_DOT, false);
        } else {
            redDotView.setVisibility(View.GONE);
        }
        // The dark mode mask follows AdInitialize's darkMode flag as read at creation time.
        AdInitialize adInitialize = AdInitialize.getInstance();
        if (adInitialize.darkMode) {
            findViewById(R.id.tiXianDialogDarkModeMask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tiXianDialogDarkModeMask).setVisibility(View.GONE);
        }
    }

    /**
     * Set through the setters below; onClick calls them without null checks.
     */
    public LeaveListener leaveListener;
    public StayListener stayListener;
    public MoneyTimeListener moneyListener;


    /**
     * Each listener interface has one no-argument action, run by onClick before the dialog
     * dismisses.
     */
    public interface LeaveListener {
        void onAction();
    }

    public interface StayListener {
        void onAction();
    }

    public interface MoneyTimeListener {
        void onAction();
    }

    public void setLeaveListener(LeaveListener leaveListener) {
        this.leaveListener = leaveListener;
    }

    public void setStayListener(StayListener stayListener) {
        this.stayListener = stayListener;
    }

    public void setMoneyListener(MoneyTimeListener moneyListener) {
        this.moneyListener = moneyListener;
    }

    /**
     * Read only in bindData, so it must be set before the dialog is created.
     */
    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }
}
