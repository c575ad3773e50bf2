package app.login;

/** Result of a third-party authorization (WeChat, QQ, TikTok) started by the login helper. */
public interface VerifyResultListener {

    void onVerifyStart();

    void onVerifyEnd();

    void onVerifyResult(boolean success, int code, String msg);
}
