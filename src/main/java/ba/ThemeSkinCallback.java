package ba;

/**
 * Result of switching the app skin (ThemeManager.setThemeMode): onStart before the switch, then
 * onSuccess or onFail.
 */
public interface ThemeSkinCallback {

    void onStart();

    void onSuccess();

    void onFail();
}
