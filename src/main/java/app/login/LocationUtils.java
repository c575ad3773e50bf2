package app.login;

/**
 * Receives the progress and result of a LoginRequest. On success json is the whole response; on
 * failure code and msg come from the server (-1 when the request itself failed).
 */
public interface LocationUtils {

    void onStart();

    void onResult(boolean success, String json, int code, String msg, String userId, boolean loginToken, boolean extraInfo);
}
