/*
 * Builds a horizontal row in code, holding a coefficient label that starts hidden, a 72×18 dp
 * progress bar and an arrow, and hands it out through getView() to a caller that drives it through
 * the ITaskProgressLayoutListener methods. Progress comes in as an integer out of 10000 and is
 * scaled to a fraction for the bar. Tip text and coin count feed both the bar's tip and the row's
 * accessibility description. Each time the row is attached to a window it asks the registered
 * OnProgressChangeListener to recompute, so the listener must be set before attaching for the
 * first attach to count.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.tools.Util;

import theme.ThemeColors;

/**
 * The reading-task progress view of the read page, built in code: a "limited time" bonus label, a
 * pill progress bar with the coin tip on it, and an arrow telling that a tap opens the welfare page.
 */
public class ReadTaskProgressLayout2 implements ITaskProgressLayoutListener {
    /**
     * Full scale of the integer progress, for example setProgress(2500) hands 0.25 to the bar.
     */
    private static final float MAX_PROGRESS = 10000f;

    private final LinearLayout mRoot;
    private final TextView mCoefficientView;
    private final HorizontalProgressBar mProgressBar;
    private final TextView mArrowView;
    private OnProgressChangeListener mListener;
    /**
     * Last coin count given to setTipsText(String, int), used only in the content description.
     */
    private int mCoin;

    public ReadTaskProgressLayout2(Context context) {
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        // The 4 dp value is reused as the row padding and as the left margin of the bar and of the
        // arrow.
        int padding = Util.dipToPixel(context, 4);
        mRoot.setPadding(padding, padding, padding, padding);

        mCoefficientView = new TextView(context);
        mCoefficientView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // Stays hidden until showExtCoefficient(true).
        mCoefficientView.setVisibility(View.GONE);
        mRoot.addView(mCoefficientView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mProgressBar = new HorizontalProgressBar(context);
        // Starts with an empty tip so the bar has text to draw before setTipsText is called.
        mProgressBar.tips = "";
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                Util.dipToPixel(context, 72), Util.dipToPixel(context, 18));
        barParams.leftMargin = padding;
        mRoot.addView(mProgressBar, barParams);

        mArrowView = new TextView(context);
        mArrowView.setText("›");
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = padding;
        mRoot.addView(mArrowView, arrowParams);

        // Back on screen: have the progress worked out again at once.
        mRoot.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null) {
                    mListener.onProgressChange();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Day styling is applied at construction so the colours and background exist before the
        // caller chooses a style.
        setStyleType(ReadTaskProgressManager.STYLE_TYPE_COMMON);
    }

    @Override
    public void setStyleType(int styleType) {
        // Every style other than night, common included, maps to the "day" theme.
        String theme = styleType == ReadTaskProgressManager.STYLE_TYPE_NIGHT ? "night" : "day";
        mProgressBar.updateTheme(theme);
        int color = ThemeColors.getLabelColor(theme);
        mCoefficientView.setTextColor(color);
        mArrowView.setTextColor(color);
        // A new pill background with a 14 dp radius is built on each call: night uses black at
        // alpha 0x33 (about 20%) and day at 0x14 (about 8%).
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(Util.dipToPixel(mRoot.getContext(), 14));
        bg.setColor(styleType == ReadTaskProgressManager.STYLE_TYPE_NIGHT ? 0x33000000 : 0x14000000);
        mRoot.setBackground(bg);
    }

    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setProgress(int progress) {
        // Float division, so 7500 becomes 0.75. The value is passed on as is, without clamping.
        mProgressBar.setProgress(progress / MAX_PROGRESS);
    }

    @Override
    public void setTipsText(String tips) {
        // Null becomes "" so the bar always has a string. invalidate() is needed because assigning
        // the field alone does not redraw.
        mProgressBar.tips = tips == null ? "" : tips;
        mProgressBar.invalidate();
    }

    @Override
    public void setTipsText(String tips, int coin) {
        // Stores the coin first, lets the one-argument overload update the bar, then sets the
        // description to tips and coin joined by a space, for example "Read 30".
        mCoin = coin;
        setTipsText(tips);
        mRoot.setContentDescription(tips + " " + mCoin);
    }

    @Override
    public void showRightArrowDrawable(boolean show) {
        // GONE rather than INVISIBLE, so the row shrinks when the arrow is hidden.
        mArrowView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showExtCoefficient(boolean show) {
        mCoefficientView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCoefficientText(String text) {
        mCoefficientView.setText(text);
    }

    @Override
    public View getView() {
        return mRoot;
    }
}
