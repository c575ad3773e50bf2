/*
 * Declares two callbacks, one taking a page index with its view and one taking a released view.
 */
package app.animation;

import android.view.View;

public interface ViewAnimationCallback {
    void onPageChanged(int index, View toPage);

    void onViewReleased(View v);
}
