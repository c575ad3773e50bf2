package web;

import com.torbedor.iReader.app.URL;

/** Prepares backend pages before a web view loads them: adds the common (signed) parameters. */
public class UrlHelper {

    private static final UrlHelper INSTANCE = new UrlHelper();

    public static UrlHelper getInstance() {
        return INSTANCE;
    }

    public String processUrl(String url) {
        return URL.appendURLParam(url);
    }
}
