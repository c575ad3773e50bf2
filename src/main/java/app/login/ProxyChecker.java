package app.login;

/**
 * Gets the auth code that lets another app act for the signed-in account. Blocks until the
 * backend answers, so it must run off the main thread; null when refused.
 */
public class ProxyChecker {

    public String buildSign(String appId, String packageName, String packageSign) {
        return new AuthCodeFetcher().fetchAuthCode(appId, packageName, packageSign);
    }
}
