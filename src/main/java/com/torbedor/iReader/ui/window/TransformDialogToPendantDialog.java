/*
 * Shows a pendant picture in a dimmed, full-screen, transparent dialog and closes it through
 * dismissWithAnim, which acts at most once. A tap on the picture opens the item's target page and
 * closes at once; a tap elsewhere or back runs the fly-to-pendant animation when a target location
 * and a laid-out picture exist, dismissing at its end. The dismiss listener hears of each such
 * close before it happens.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FloatItem;

/**
 * The pendant's picture shown big in the middle of the screen. A tap opens the pendant's page; any
 * other way out shrinks the picture into the pendant's place (the target location) before the
 * dialog goes away.
 */
public class TransformDialogToPendantDialog extends Dialog {

    private static final long ANIM_MS = 400;

    private final Activity activity;
    private final FloatItem item;
    private final ImageView imageView;
    /**
     * Called by dismissWithAnim before closing, with the same needPlayAnim flag.
     */
    private ITransformDialogDismiss selfDismissListener;
    private int[] targetLocation;
    /**
     * Set by the first dismissWithAnim call and never cleared, so a second tap or back during the
     * animation returns at once.
     */
    private boolean hasDoDismiss;

    public TransformDialogToPendantDialog(Activity activity, Bitmap bitmap, FloatItem item) {
        super(activity);
        this.activity = activity;
        this.item = item;
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TransformDialogToPendantDialog.this.item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("newActivity", true);
                    PluginRely.startActivityOrFragment(TransformDialogToPendantDialog.this.activity,
                            TransformDialogToPendantDialog.this.item.getTargetPage(), bundle);
                }
                // false: once the page is started the dialog closes at once, without flying to the
                // pendant.
                dismissWithAnim(false);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        // Taps on the picture stop at its own listener; taps on the dimmed area around it reach
        // this one.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(true);
            }
        });
        // 280 dp wide, with the height following the bitmap's aspect ratio through
        // adjustViewBounds, centred in the full-screen root.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dipToPixel2(280), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(imageView, lp);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0.6f);
        }
    }

    public void setSelfDismissListener(ITransformDialogDismiss listener) {
        selfDismissListener = listener;
    }

    /** Screen point (left, top) the picture flies to: where the pendant sits. */
    public void setTargetLocation(int[] location) {
        targetLocation = location;
    }

    public boolean isHasDoDismiss() {
        return hasDoDismiss;
    }

    @Override
    public void onBackPressed() {
        dismissWithAnim(true);
    }

    /** Goes away once; needPlayAnim shrinks the picture into the pendant first. */
    public void dismissWithAnim(boolean needPlayAnim) {
        if (hasDoDismiss) {
            return;
        }
        hasDoDismiss = true;
        if (selfDismissListener != null) {
            selfDismissListener.beforeDismiss(needPlayAnim);
        }
        // Plain dismiss when no animation is wanted, no target was set or the picture is not laid
        // out yet; a zero width would also make the scale below divide by zero.
        if (!needPlayAnim || targetLocation == null || imageView.getWidth() == 0) {
            safeDismiss();
            return;
        }
        int[] from = new int[2];
        imageView.getLocationOnScreen(from);
        // Shrinks the picture to 84 dp wide; for example a 280 dp picture scales by 84 / 280 =
        // 0.3.
        float scale = Util.dipToPixel2(84) / (float) imageView.getWidth();
        // With the pivot at the top-left corner that corner stays fixed while scaling, so the
        // translation moves it exactly onto targetLocation.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.animate()
                .scaleX(scale).scaleY(scale)
                .translationX(targetLocation[0] - from[0])
                .translationY(targetLocation[1] - from[1])
                .setDuration(ANIM_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        safeDismiss();
                    }
                })
                .start();
        // The dim is removed as the animation starts, so the shrinking picture is seen over the
        // undimmed screen.
        if (getWindow() != null) {
            getWindow().setDimAmount(0f);
        }
    }

    private void safeDismiss() {
        // The end action may run after the dialog was closed or the activity began finishing, so
        // dismiss only while both still hold.
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }
}
