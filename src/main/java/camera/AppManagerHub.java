/*
 * Wraps the android.hardware.Camera API for the scanner through a singleton. The expected order is
 * openDriver, startPreview, then requestPreviewFrame for each frame wanted, then stopPreview or
 * closeDriver; calls out of order do nothing because each checks the camera and preview flag.
 * Screen size recorded at open feeds the framing rect, which closeDriver resets.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torbedor.iReader.thirdplatform.barcode.ui.CameraPreviewCallback;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the QR scanner: opens it, runs the preview and hands single preview
 * frames to a handler. Also gives the preview size and the square framing rect drawn on screen.
 */
public final class AppManagerHub {

    private static final AppManagerHub sInstance = new AppManagerHub();

    private Camera mCamera;
    private Point mCameraResolution;
    private Point mScreenResolution;
    private Rect mFramingRect;
    private boolean mPreviewing;
    /**
     * One callback object is reused for every frame request; only its handler and message code
     * change.
     */
    private final CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback(false);

    private AppManagerHub() {
    }

    public static AppManagerHub getInstance() {
        return sInstance;
    }

    public synchronized void openDriver(Context context, SurfaceHolder holder) throws IOException {
        // A camera already open is kept and only reconfigured, so calling openDriver again for a
        // new surface does not reopen it.
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = pickPreviewSize(params.getSupportedPreviewSizes());
        // When no supported size is 1920 wide or less, the camera's current preview size is kept
        // and recorded instead.
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
            mCameraResolution = new Point(size.width, size.height);
        } else {
            Camera.Size cur = params.getPreviewSize();
            mCameraResolution = new Point(cur.width, cur.height);
        }
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);
        // Rotates the preview for a portrait screen; mCameraResolution keeps the unrotated width
        // and height of the chosen size.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(holder);
    }

    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Largest size up to 1920 wide keeps decoding fast.
            if (s.width <= 1920 && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mFramingRect = null;
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // The frame callback is detached before stopping, so no frame is delivered after the
            // handler is cleared.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewCallback.setHandler(null, 0);
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1/arg2 size, obj bytes). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mPreviewCallback.setHandler(handler, what);
            mCamera.setPreviewCallback(mPreviewCallback);
        }
    }

    public Point getCameraResolution() {
        // Before openDriver this returns 0x0 rather than null.
        return mCameraResolution == null ? new Point(0, 0) : mCameraResolution;
    }

    /** Square in the screen's centre, 5/8 of the shorter side. */
    public synchronized Rect getFramingRect() {
        if (mFramingRect == null && mScreenResolution != null) {
            // For a 1080x1920 screen: side 1080*5/8 = 675, left (1080-675)/2 = 202, top
            // (1920-675)/2 = 622, giving (202,622)-(877,1297). Stays null until openDriver has set
            // the screen size.
            int side = Math.min(mScreenResolution.x, mScreenResolution.y) * 5 / 8;
            int left = (mScreenResolution.x - side) / 2;
            int top = (mScreenResolution.y - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }
}
