/*
 * A one-method callback that hands the implementer the View concerned.
 */
package contract;

import android.view.View;

public interface OnShelfViewClickListener {
    void onViewClick(View view);
}
