/*
 * Shows one book picture at a time over the page. show decodes a bitmap from the layout core's
 * resource stream for path, or from path as a file, and only then replaces any open viewer with a
 * new PinchImageView that fills the parent. A tap or back goes through dismiss, which detaches the
 * viewer and tells the listener. mImageView is the one viewer this class tracks, and isShowing
 * reads it.
 */
package detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

import java.io.InputStream;

/**
 * Shows a picture of the book full screen, zoomable, over the reading page; a tap or back closes
 * it. The picture is read from the book's resources through the layout core.
 */
public class AutoScroller {

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final Rect mRect;
    private final PinchImageView.onImageViewStateChangeListener mListener;
    private PinchImageView mImageView;

    public AutoScroller(Activity activity, ViewGroup parent, Rect rect,
                        PinchImageView.onImageViewStateChangeListener listener) {
        mActivity = activity;
        mParent = parent;
        mRect = rect;
        mListener = listener;
    }

    /** Shows the picture at path (a resource of the book, or a file); title is its caption. */
    public void show(LayoutCore core, String path, String title, boolean fromBody, boolean share) {
        // Without an activity, parent or path, nothing is decoded and any viewer already open
        // stays as it is.
        if (mActivity == null || mParent == null || path == null) {
            return;
        }
        Bitmap bitmap = null;
        // A null core, or a core that finds no resource for path, leaves in null, so path is then
        // decoded as a file.
        InputStream in = core == null ? null : core.createResStream(path);
        try {
            bitmap = in != null ? BitmapFactory.decodeStream(in) : BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            bitmap = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
        if (bitmap == null) {
            return;
        }
        // Removing the old viewer first keeps at most one viewer in the parent, and the listener
        // hears its dismissal before the new show.
        dismiss();
        mImageView = new PinchImageView(mActivity);
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setImageBitmap(bitmap);
        mImageView.setContentDescription(title);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mParent.addView(mImageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onImageViewShow();
        }
    }

    public boolean isShowing() {
        // Checking the parent means a viewer detached by other code counts as closed.
        return mImageView != null && mImageView.getParent() != null;
    }

    /** The picture viewer stops page auto-scrolling while it shows. */
    public boolean isAutoScrolling() {
        return false;
    }

    public void dismiss() {
        // The listener is told only when a viewer was really attached, so repeated calls send one
        // onImageViewDismiss.
        if (mImageView != null && mImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mImageView.getParent()).removeView(mImageView);
            mImageView = null;
            if (mListener != null) {
                mListener.onImageViewDismiss();
            }
        }
        // Cleared in every case, so a viewer that was detached elsewhere is dropped as well.
        mImageView = null;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the viewer shows; otherwise false lets the screen handle the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
