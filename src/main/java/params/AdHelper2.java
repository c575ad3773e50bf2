package params;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * Gives the ad SDK core the host app's context when it was not handed one.
 */
public class AdHelper2 {

    public static Context getContext() {
        Context context = APP.getAppContext();
        return context == null ? null : context.getApplicationContext();
    }
}
