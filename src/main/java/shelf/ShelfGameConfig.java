package shelf;

import com.torbedor.iReader.DB.SPHelper;

/** Server switch for the game entrance on the bookshelf (kept between launches). */
public class ShelfGameConfig {

    private static final String KEY_GAME_SWITCH = "shelf_game_switch";

    public static void setGameSwitch(boolean on) {
        SPHelper.getInstance().setBoolean(KEY_GAME_SWITCH, on);
    }
}
