package ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;

/** Tells the ad module that the shelf changed, so requests carry the new shelf books. */
public class AdShelfNotifier {

    public static void notifyShelfChanged() {
        AdProxy proxy = AdUtil.getAdProxy();
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "shelf_changed");
        proxy.transact(bundle, null);
    }
}
