/*
 * Wraps a caller-supplied ad view in a fresh inner container and overlays a platform logo in its
 * bottom-right corner. Each renderView call removes the previous inner container before building a
 * new one, so the view holds at most one rendered ad at a time. The window attach and detach
 * callbacks keep mIsInWindow in step with whether the view is in a window. Any exception while
 * rendering is printed and swallowed, which can leave a partly built container unattached.
 */
package com.zaltelio.adtype.paster.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltelio.core.R;
import com.zaltelio.internal.AdContainerLayout;
import com.zaltelio.internal.AdTextHelper;
import com.zaltelio.internal.DensityUtils;
import com.zaltelio.internal.PasterAdData;
import com.zaltelio.utils.BaseUtils;

public class UMNPasterAdView extends FrameLayout {
    private static final String TAG = UMNPasterAdView.class.getSimpleName();


    /**
     * Container built by the latest renderView call. It is null before the first call and is
     * removed and replaced on each later call.
     */
    private FrameLayout innerLayout;

    /**
     * The ad view passed to the latest renderView call, which becomes the first child of
     * innerLayout.
     */
    public View mAdView;

    public UMNPasterAdView(Context context) {
        super(context);
    }

    public UMNPasterAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMNPasterAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a match-parent AdContainerLayout from the context held by BaseUtils rather than from
     * this view's own context, and renderView casts the result to FrameLayout.
     */
    private ViewGroup initFramLayout() {
        AdContainerLayout logoContainerLayout = new AdContainerLayout(BaseUtils.getContext());
        logoContainerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return logoContainerLayout;
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow, and false before the first attach.
     */
    public boolean mIsInWindow;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsInWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsInWindow = false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void renderView(View videoView, PasterAdData adData) {
        try {
            // Clear and detach the old container first so that repeated calls do not stack ad
            // containers inside this view.
            if (innerLayout != null) {
                innerLayout.removeAllViews();
                removeView(innerLayout);
            }
            mAdView = videoView;
            innerLayout = (FrameLayout) initFramLayout();

            // Platform logo shown in the bottom-right corner of the ad
            ViewGroup logoContainer;
            LayoutInflater inflater = (LayoutInflater) BaseUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Maps the config's source name to a display name. adData and its base config must be
            // non-null, or the catch below swallows the failure.
            String sourceName = AdTextHelper.INSTANCE.getPlatformName(adData.getBaseAdConfig().info.sourceName);
            // One specific platform name gets an image logo layout, and every other name gets the
            // text logo layout.
            if ("优量汇".equals(sourceName)) {
                logoContainer = (ViewGroup) inflater.inflate(R.layout.umn_adn_logo_img, null);
            } else {
                logoContainer = (ViewGroup) inflater.inflate(R.layout.umn_adn_logo, null);
                TextView tvLogo = logoContainer.findViewById(R.id.tv_logo);
                // An empty name keeps the layout's default text; otherwise a fixed suffix is
                // appended to the name.
                if (!TextUtils.isEmpty(sourceName)) {
                    tvLogo.setText(sourceName + "广告");
                }
            }
            // The logo sits 10dp from the bottom and right edges, and dp2px converts those margins
            // to pixels for the screen density.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.bottomMargin = DensityUtils.dp2px(10.0F);
            layoutParams.rightMargin = DensityUtils.dp2px(10.0F);
            logoContainer.setLayoutParams(layoutParams);

            // The ad view is added before the logo so that the logo draws on top of it.
            innerLayout.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            innerLayout.addView(logoContainer, layoutParams);
            addView(innerLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
