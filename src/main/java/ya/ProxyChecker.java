package ya;

/** Receives the clicks of the cold-start "continue reading" pop-up by view id. */
public interface ProxyChecker {

    void onViewClick(int viewId);
}
