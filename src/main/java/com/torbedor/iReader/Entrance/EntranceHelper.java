package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.app.ui.ActivityBase;

/** Entrances from the shelf to other pages. */
public class EntranceHelper {

    /** The plugin center. */
    public static void openEntrance(Activity activity) {
        Plugin.startPlugin(activity, null);
    }

    public static void openCloudShelf(Activity activity) {
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).getCoverFragmentManager().startFragment(new CloudFragment());
        }
    }
}
