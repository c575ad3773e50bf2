/*
 * Callback interface that passes the layout view of a folder when that folder closes.
 */
package listener;

import android.view.View;

public interface FolderCloseListener {
    void onFolderClose(View layout);
}
