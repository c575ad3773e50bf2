package app.login;

/**
 * Result of DelayHandler: whether the account from the login answer is now stored, with the
 * follow-up type and url the server named (0 and "" when none).
 */
public interface AppInfoUtils {

    void onResult(boolean success, int type, String url);

    void onTimeout();

    void onCancel();
}
