package app.login;

/**
 * Status of a QR-code login: 1 confirmed, 2 network error, 3 unreadable answer.
 */
public interface QrLoginListener {

    void onStatus(int status);
}
