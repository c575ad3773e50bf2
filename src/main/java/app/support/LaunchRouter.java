package app.support;

/**
 * Launch routing of a start that came with a deep link: the link itself is opened later by
 * DeepLinkHandler, so the state recovery is told that this start carries intent data and must
 * not reopen the last book.
 */
public class LaunchRouter {

    public static void route() {
        StateRecover.setCurrentState(StateRecover.STATE_1);
    }
}
