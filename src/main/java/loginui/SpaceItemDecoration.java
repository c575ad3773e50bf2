/*
 * Leaves a left gap before every item but the first, so gaps fall only between items. Two or fewer
 * items get 40 dp gaps, more items get 20 dp; for example, three items get two 20 dp gaps.
 */
package loginui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/** Even gaps between the platform bar's items; fewer items get wider gaps. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int count) {
        space = Util.dipToPixel2(count <= 2 ? 40 : 20);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no offset. A view with no adapter position (-1) also gets none.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
