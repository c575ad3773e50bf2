/*
 * Holds a string value together with the LoginType that LoginType.valueOf returns for an integer.
 */
package app.login;

import com.torbedor.iReader.account.LoginType;

public class OaidCollector {
    public String value;
    public LoginType type;

    public OaidCollector(String oaid, int which) {
        value = oaid;
        type = LoginType.valueOf(which);
    }

}
