package app.login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

/**
 * Common request parameters of the account backend (timestamp and signature), and the base of an
 * account request: the parsed result fields (code, msg, ...) and its cancel state.
 */
public class PreferenceStore implements Cancellable {

    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIGN = "sign";

    public int code;
    public String msg;
    /** The account name the request is made for. */
    public String account;
    public String bindPhone;
    public LoginType loginType;
    public String userId;
    public boolean loginToken;
    public boolean extraInfo;

    private volatile boolean cancelled;

    /** Adds the timestamp, then the signature of all params in key order. */
    public static void addCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.remove(KEY_SIGN);
        params.put(KEY_SIGN, Account.getInstance().getSign(Util.getSortedParamStr(params)));
    }

    public static void addSignedParams(Map<String, String> params) {
        addCommonParams(params);
    }

    public static void addParams(Map<String, String> params) {
        addCommonParams(params);
    }

    /** Clears the result of an earlier request so the instance can be used again. */
    public void reset() {
        code = 0;
        msg = null;
        account = null;
        bindPhone = null;
        loginType = null;
        userId = null;
        loginToken = false;
        extraInfo = false;
        cancelled = false;
    }

    /** Parses a response body; subclasses read their own fields. */
    public boolean parseResponse(String json) {
        return false;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
