package app.login;

/**
 * Progress and result of an SmsCodeRequest. remains is the seconds to wait before the next
 * request.
 */
public interface SmsCodeListener {

    void onStart();

    void onResult(boolean success, int code, String msg, int sendType, int remains);
}
