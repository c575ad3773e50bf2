package lifecycle;

import android.app.Activity;
import android.view.View;

/** An item of the reading page that builds its view when the page is shown. */
public interface LifeCycleItem {

    View getView(Activity activity);
}
