package statusview;

import android.view.View;
import android.view.ViewGroup;

/** The list status view of emptyview.EmptyViewBuilder, with the retry setter ListFragment uses. */
public class EmptyViewBuilder extends emptyview.EmptyViewBuilder {

    public EmptyViewBuilder(ViewGroup parent) {
        super(parent);
    }

    public EmptyViewBuilder setRetryClickListener(View.OnClickListener listener) {
        setOnRetryClickListener(listener);
        return this;
    }
}
