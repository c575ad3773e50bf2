package config;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.UserCache;

/**
 * Pages that show the user's data get the signed-in user in their address ("usr", "nick").
 */
public class UserInfoUrlHelper {

    /** url with the current user's "usr" and "nick" parameters (replacing any already there). */
    public static String appendUserInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Account account = Account.getInstance();
        String user = account.getUserName();
        String nick = account.getNickName();
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("usr".equals(name) || "nick".equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        builder.appendQueryParameter("usr", user == null ? "" : user);
        builder.appendQueryParameter("nick", nick == null ? "" : nick);
        return builder.build().toString();
    }

    /** The page at url is loaded again with the current user data when it shows next. */
    public static void refreshUserInfo(String url) {
        if (!TextUtils.isEmpty(url)) {
            UserCache.putUrl(url, appendUserInfo(url));
        }
    }
}
