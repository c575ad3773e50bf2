package night;

import android.app.Activity;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** Shows or hides a screen's night shade according to the night setting. */
public class NightModeHelper {

    public static boolean isNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** force: apply even when the shade already shows the right state. */
    public static void apply(Activity activity, boolean force) {
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        NightAnimationInterface shade = ((ActivityBase) activity).getNightShadowView();
        if (shade != null) {
            shade.setShadowVisible(isNight());
        }
    }
}
