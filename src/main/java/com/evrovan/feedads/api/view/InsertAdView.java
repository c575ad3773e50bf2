package com.evrovan.feedads.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Interstitial content: the ad image, already loaded by InsertAdImpl (setBitmap or setBytes
 * before setAdData), centred with its title. The close mark asks the dialog to close, and the
 * dialog's dismissal reports onAdClose once.
 */
public class InsertAdView extends AdBaseView {

    public interface OnClickCloseListener {
        void onClose();
    }

    private Bitmap bitmap;
    private byte[] bytes;
    private OnClickCloseListener closeListener;
    private boolean dismissed = false;

    public InsertAdView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setOnClickCloseListener(OnClickCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void render(AdInfo info) {
        Context c = getContext();
        setBackgroundColor(0x99000000);
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        int width = AppUtil.getScreenWidth(c) * 4 / 5;
        ImageView image = new ImageView(c);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (bytes != null) {
            Drawable drawable = GifAdView.toDrawable(getResources(), bytes);
            image.setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
        column.addView(image, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        int pad = AppUtil.dp2px(c, 8);
        android.widget.TextView title = newText(info.getTitle(), 14, 0xFF222222, 2);
        title.setPadding(pad, pad, pad, pad);
        column.addView(title, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A click on the dimmed area outside the ad is no ad click.
        column.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handleClick();
            }
        });
        setClickable(false);
    }

    @Override
    public void setAdData(com.evrovan.feedads.data.entity.response.AdInfoList adInfoList) {
        super.setAdData(adInfoList);
        // Only the ad itself is clickable; AdBaseView made the whole view clickable.
        setOnClickListener(null);
        setClickable(false);
    }

    @Override
    protected void close() {
        if (closeListener != null) {
            closeListener.onClose();
        } else {
            onDismissed();
        }
    }

    /** Called when the dialog holding this view goes away, however it was closed. */
    public void onDismissed() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
    }
}
