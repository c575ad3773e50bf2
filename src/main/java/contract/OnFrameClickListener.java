/*
 * A one-method callback that hands the implementer the View concerned.
 */
package contract;

import android.view.View;

public interface OnFrameClickListener {
    void onFrameClick(View view);
}
