package app.login;

/**
 * How long the login screen stays after a login result before it closes: 0 closes at once with
 * the finish animation; a failure waits a little so its toast can be read.
 */
public class LoginDelayHelper {

    public static final int FAIL_DELAY_MILLIS = 300;

    public static int getFinishDelay(boolean success) {
        return success ? 0 : FAIL_DELAY_MILLIS;
    }
}
