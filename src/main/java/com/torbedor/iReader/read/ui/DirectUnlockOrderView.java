/*
 * A lock panel shown over a locked chapter that offers a gift unlock. It inflates its layout once
 * and recolours itself for the reading theme. It reports an exposure only once per showing. Only a
 * tap on the bottom button acts: it passes the lockInfo of the order set by setReadOrder to the
 * listener's onGiftUnlock. onExpose and onHide work as a pair. onHide clears the exposed flag so
 * the next onExpose reports again.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadUnlockManager;
import com.torbedor.iReader.read.ui.manager.AdPositionManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class DirectUnlockOrderView extends ConstraintLayout implements View.OnClickListener, OrderViewHolder {
    /**
     * Blocks repeat exposure reports until onHide clears it.
     */
    private boolean exposed;
    private ReadOrder order;
    private View topShadowView;
    private View bottomShadowView;
    private TextView lockTitle;
    private TextView lockDesc;
    private TextView bottomButton;
    private ImageView lockIcon;
    private UnlockActionListener unlockListener;

    public DirectUnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        inflate(context, R.layout.free_lock_order_layout, this);
        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);
        lockTitle = findViewById(R.id.Id_free_lock_title);
        lockDesc = findViewById(R.id.Id_free_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);

        bottomButton = findViewById(R.id.Id_button_bottom);

        // Setting a listener makes the bottom shadow clickable, so taps on it are consumed.
        // onClick only tracks them and does nothing else with them.
        bottomShadowView.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void updateTheme(String theme) {
        String color = ReadThemeUtil.getBgColor(theme);
        int radius = Util.dipToPixel2(27);
        //自下而上渐变处理
        int[] colors =
                new int[]{Color.parseColor(color), Color.parseColor(color.replace("#", "#00"))};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(drawable);
        bottomShadowView.setBackgroundColor(Color.parseColor(color));

        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            // The colours are ARGB. 0x1affffff is white at alpha 26 of 255, a faint light fill for
            // night mode.
            bottomButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0x1affffff));
            bottomButton.setTextColor(0xff8d8d8d);
            lockTitle.setTextColor(0xff8d8d8d);
            lockDesc.setTextColor(0x808d8d8d);
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
            bottomButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0x0d333333));
            bottomButton.setTextColor(0xff333333);
            lockTitle.setTextColor(0xff222222);
            lockDesc.setTextColor(0x80333333);
        }
    }

    @Override
    public void onExpose(int bookId, int chapterIndex) {
        // Chapters can be exposed repeatedly while shown; only the first call after onHide is
        // reported.
        if (exposed) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onExpose: " + chapterIndex);
        }
        exposed = true;
        // A manager-wide flag. onHide does not reset it.
        ReadUnlockManager.getInstance().setAdExposed(true);

        String mBookId = String.valueOf(bookId);
        // chapterIndex is zero-based while tracking uses one-based positions. Index 4 reports
        // position 5, matching UnlockActionHandler.
        int position = chapterIndex + 1;
        SensorsDataHelper.trackUnlockExpose("内容解锁广告位曝光",
                mBookId,
                position,
                AdPositionManager.getInstance().getActivityFlag(position),
                "");
        ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
    }

    @Override
    public View getView() {
        return this;
    }

    public void setUnlockListener(UnlockActionListener listener) {
        unlockListener = listener;
    }

    /**
     * A null order is ignored, keeping the previous one. An order without lockInfo is stored, but
     * the description text stays as it was.
     */
    public void setReadOrder(ReadOrder order) {
        if (order != null) {
            this.order = order;
            if (order.lockInfo != null) {
                lockDesc.setText(order.lockInfo.getLargessBtnStr());
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeat taps are still tracked, but they trigger no unlock.
        if (com.torbedor.iReader.tools.Util.inQuickClick()){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == bottomButton) {
            // order.lockInfo may be null and is passed through as is.
            // UnlockActionHandler.onGiftUnlock returns early in that case.
            if (unlockListener != null && order != null) {
                unlockListener.onGiftUnlock(order.lockInfo);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onHide(int bookId) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onHide: " + bookId);
        }
        exposed = false;
    }

}
