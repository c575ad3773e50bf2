/*
 * Listener contract with a start notice and a result carrying success, code, AuthToken and
 * message.
 */
package app.login;

import com.torbedor.iReader.account.AuthToken;

public interface RadioTypeUtils {
    void onStart();

    void onResult(boolean success, int code, AuthToken token, String msg);

}
