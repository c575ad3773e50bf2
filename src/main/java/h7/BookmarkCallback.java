package h7;

import java.util.ArrayList;

/** Result of fetching the reading progress kept on the server for a book. */
public interface BookmarkCallback {

    /** list holds the positions found (player.PlayerHelper items), newest first; may be empty. */
    void onFinish(ArrayList list);

    void onError(int code);
}
