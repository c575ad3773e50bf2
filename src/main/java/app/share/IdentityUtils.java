package app.share;

/** A share screen that waits for a login it asked for (it may retry the share afterwards). */
public interface IdentityUtils {

    void onLoginFinished();
}
