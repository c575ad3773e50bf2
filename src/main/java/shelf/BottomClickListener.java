package shelf;

import android.view.View;

/** Clicks on the shelf's bottom menu. */
public interface BottomClickListener {
    void onClick(View v);
}
