package va;

import n8.ThemeItem;

/** A theme was picked in the reading menu; returns whether it was taken. */
public interface ThemeStyleListener {

    boolean onStyleSelected(ThemeItem item, int what);
}
