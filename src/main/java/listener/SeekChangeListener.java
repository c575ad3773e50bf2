package listener;

import android.view.View;

/** The reading progress bar was moved to a new committed value. */
public interface SeekChangeListener {

    void onSeekChange(View v, int progress);
}
