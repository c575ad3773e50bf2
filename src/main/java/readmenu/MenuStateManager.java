/*
 * Process-wide singleton holding the open reading menu panel's name; setCurrent stores null as "",
 * so getCurrent never returns null.
 */
package readmenu;

/**
 * Which reading menu panel is open ("" for none).
 */
public class MenuStateManager {

    private static final MenuStateManager INSTANCE = new MenuStateManager();

    private String mCurrent = "";

    public static MenuStateManager getInstance() {
        return INSTANCE;
    }

    public void setCurrent(String panel) {
        mCurrent = panel == null ? "" : panel;
    }

    public String getCurrent() {
        return mCurrent;
    }
}
