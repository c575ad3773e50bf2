/*
 * Sets the start and end states of a tab slide, leaving the per-frame changes to
 * TabSlideUpdateListener. Sliding up shows the search icon and hides the search box at the start;
 * the strip's right transparent shader width starts at 0 and ends at 100dp. Sliding back shows the
 * search box at alpha 0 with a 100dp shader width at the start. At the end it makes the box fully
 * opaque, removes the icon and clears the shader width.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class TabSlideAnimatorListener extends AnimatorListenerAdapter {
    final BookLibraryFragment.TabSlideAnimation animation;

    TabSlideAnimatorListener(BookLibraryFragment.TabSlideAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!this.animation.show) {
            this.animation.fragment.setSearchAlpha(1.0f);
            this.animation.fragment.toolSearch.setVisibility(View.VISIBLE);
            this.animation.fragment.searchIcon.setVisibility(View.GONE);
            this.animation.fragment.tabStrip.setRightTransparentShaderWidth(0);
        } else {
            this.animation.fragment.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (this.animation.show) {
            this.animation.fragment.toolSearch.setVisibility(View.INVISIBLE);
            this.animation.fragment.searchIcon.setVisibility(View.VISIBLE);
            this.animation.fragment.tabStrip.setRightTransparentShaderWidth(0);
        } else {
            this.animation.fragment.toolSearch.setVisibility(View.VISIBLE);
            this.animation.fragment.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            this.animation.fragment.setSearchAlpha(0);
        }
    }
}
