package com.torbedor.iReader.ui.window;

/**
 * Events of the font settings of the reading menu.
 */
public interface ListenerFont {

    /** Layout switched to vertical (true) or horizontal; returns whether it was applied. */
    boolean changeHVLayout(boolean isVertical);

    /** Text switched to simplified (true) or traditional Chinese; returns whether it was applied. */
    boolean changeLanguage(boolean isSimpleChinese);

    void onChangeFontSize(int fontSize);

    /** Font changed to the font file at path. */
    void onChangeFont(String path);

    /** Open the full settings page. */
    void gotoSettings();

    /** Load the chosen font if it is not loaded yet; by default nothing happens. */
    default void tryLoadFont() {
    }
}
