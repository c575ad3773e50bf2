package config;

import com.torbedor.iReader.app.URL;

/** Pages of the backend the reading screen links to. */
public class ReadUrls {
    /** The VIP membership page. */
    public static final String vip = URL.URL_BASE_PHP + "/page/vip";
}
