/*
 * Moves the tab strip and search icon to each animated translation and uses the animated fraction
 * to cross-fade. Sliding back fades the icon out and the search box in while the shader width
 * shrinks from 100dp. At fraction 0.25 the icon alpha is 0.75, the box alpha 0.25 and the width
 * 75dp. Sliding up grows the width and fades the icon in.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class TabSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BookLibraryFragment.TabSlideAnimation animation;

    TabSlideUpdateListener(BookLibraryFragment.TabSlideAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float translationY = (Float) valueAnimator.getAnimatedValue();
        animation.fragment.tabStrip.setTranslationY(translationY);
        animation.fragment.searchIcon.setTranslationY(translationY);
        float turn = valueAnimator.getAnimatedFraction();
        if (!animation.show) {
            animation.fragment.searchIcon.setAlpha(1.0f - turn);
            animation.fragment.tabStrip.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * (1.0f - turn)));
            animation.fragment.setSearchAlpha(turn);
        } else {
            animation.fragment.tabStrip.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * turn));
            animation.fragment.searchIcon.setAlpha(turn);
        }
    }
}
