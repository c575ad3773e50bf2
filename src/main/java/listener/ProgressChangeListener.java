package listener;

import android.view.View;

/** The progress window's seek bar moved; progress is the new value. */
public interface ProgressChangeListener {

    void onProgressChange(View v, float progress);
}
