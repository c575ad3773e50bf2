package nightmode;

import android.view.View;

/** A panel of the reading page that dims itself at night. */
public class NightPanel {
    private final View mView;

    public NightPanel(View view) {
        mView = view;
    }

    public void setNightMode(boolean night) {
        if (mView != null) {
            mView.setAlpha(night ? 0.6f : 1f);
        }
    }
}
