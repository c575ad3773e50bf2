/*
 * Receives shelf item clicks and defines normal and selected state values.
 */
package app.shelf;

import android.view.View;

public interface ShelfItemClickListener{
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;

    public void onItemClick(View v, int length);
}
