package seekbar;

import android.view.View;

/** A seek listener that takes the new position as a float. */
public interface SeekChangeListener extends listener.SeekChangeListener {

    void onSeekChanged(View v, float index);

    @Override
    default void onSeekChange(View v, int progress) {
        onSeekChanged(v, progress);
    }
}
