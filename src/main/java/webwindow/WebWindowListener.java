package webwindow;

import android.view.View;

/** Events of the web windows kept by WebWindowManager: id is the window's id. */
public interface WebWindowListener {

    void onWindowEvent(int id, View window);
}
