package auth;

/** Result of a third-party authorization started for a sign-in. */
public interface AuthListener {

    void onAuthStart();

    void onAuthResult(boolean isSuccess, int responseCode, String msg);

    void onAuthEnd();
}
