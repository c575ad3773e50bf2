package reader;

import theme.ThemeColors;

/** Colours of the reader's gold views for a reading skin. */
public class ReadPresenter {

    /** Text and tint colour of the gold views for skinName (null: the current mode). */
    public static int getThemeColor(String skinName) {
        return ThemeColors.getLabelColor(skinName);
    }
}
