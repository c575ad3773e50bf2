package aditem;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;

import lifecycle.LifeCycleItem;

/** A page item whose view is built by a LifeCycleItem when the page is shown. */
public class LifeCycleAdItem extends JNIAdItemLifeCycle implements LifeCycleItem {
    private final LifeCycleItem item;

    public LifeCycleAdItem(LifeCycleItem item) {
        this.item = item;
    }

    @Override
    public View getView(Activity activity) {
        return item.getView(activity);
    }
}
