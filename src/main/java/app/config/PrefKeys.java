package app.config;

/** Preference keys of the withdraw/exit dialogs. */
public class PrefKeys {
    /** Whether the exit dialog's title still shows its red dot (only the first time). */
    public static final String KEY_SHOW_TITLE_RED_DOT = "key_show_title_red_dot";
}
