package bookmark;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.view.RatingBar2;

/**
 * The bar at the bottom of the reader where the reader rates the book with stars. It is hidden
 * while the book is read aloud and shown again after.
 */
public class BookmarkManager {

    private final LinearLayout mBar;
    private final RatingBar2 mRatingBar;
    private Object mYoudaoDict;

    public BookmarkManager(Context context) {
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER);
        mRatingBar = new RatingBar2(context);
        mBar.addView(mRatingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts the bar into container. */
    public void attach(FrameLayout container, FrameLayout.LayoutParams params) {
        if (container == null) {
            return;
        }
        if (mBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
        }
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, params == null ? Gravity.BOTTOM : params.gravity);
        container.addView(mBar, barParams);
    }

    public void setOnRatingListener(final RatingBar2.OnRatingChangeListener listener) {
        mRatingBar.setOnRatingListener(listener == null ? null : new RatingBar2.OnRatingListener() {
            @Override
            public void onRating(float rating) {
                listener.onRatingChange(rating);
            }
        });
    }

    public boolean isShowing() {
        return mBar.getParent() != null && mBar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        mBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mBar.setVisibility(View.GONE);
    }

    /** The Youdao dictionary of the dictionary plugin, when one is loaded; none here. */
    public Object getYoudaoDict() {
        return mYoudaoDict;
    }
}
