/*
 * Declares success, failure and completion callbacks, each given a key.
 */
package app.prefs;

public interface ResultCallback {
    void onSuccess(String key);
    void onFail(String key);
    void onComplete(String key);
}
