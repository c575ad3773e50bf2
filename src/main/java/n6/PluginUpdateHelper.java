package n6;

import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;

/** A plugin needs a newer app: asks for the app update. */
public class PluginUpdateHelper {

    public static void checkUpdate() {
        SoftUpdateHelper.checkUpdate();
    }
}
