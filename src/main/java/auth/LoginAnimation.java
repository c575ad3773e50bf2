package auth;

/**
 * How long after a login result the finish broadcast waits: 0 (with the finish animation) after
 * a success, a short pause after a failure.
 */
public class LoginAnimation {

    public static int getDelay(boolean success) {
        return app.login.LoginDelayHelper.getFinishDelay(success);
    }
}
