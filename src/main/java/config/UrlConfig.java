package config;

import com.torbedor.iReader.app.URL;

/** The app's own backend address (a setting, this machine by default). */
public class UrlConfig {

    private static final UrlConfig INSTANCE = new UrlConfig();

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    /** The base URL in lower case, as pages of the backend are matched against it. */
    public String getBaseUrl() {
        return URL.URL_BASE.toLowerCase();
    }
}
