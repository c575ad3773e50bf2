/*
 * Lays out the reader's page area as a frame layout and reports its size changes to two optional
 * receivers. A SurfaceCallback is told directly on every size change. A RenderListener is told
 * either directly or through a task posted to the view's message queue, depending on
 * callOnJNIEventBookOpenSuccess. The GL-style render controls change no state, and renderLock is
 * used only to wake threads waiting on it.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.ui.JNIGLRender;

public class BookView
        extends FrameLayout
        implements JNIGLRender {
    public SurfaceHolder surfaceHolder;
    public RenderListener listener;
    public boolean renderEnabled;
    public boolean renderPending;
    /**
     * Monitor shared with any thread that waits for rendering; wakeRenderLock releases every such
     * waiter.
     */
    public Object renderLock = new Object();
    public boolean surfaceValid;
    public SurfaceHolder.Callback surfaceCallback;
    /**
     * When true, onSizeChanged posts the listener call instead of making it inside layout.
     */
    public boolean callOnJNIEventBookOpenSuccess;

    public BookView(Context context) {
        super(context);
        initView();
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Reads the field when called, so a posted task sees whichever listener is set at the moment
     * it runs.
     */
    public static RenderListener getListener(BookView view) {
        return view.listener;
    }

    private void initView() {
    }

    public void setSurfaceCallback(SurfaceHolder.Callback cb) {
    }

    /** The reader's surface events; the size change is reported from onSizeChanged. */
    public interface SurfaceCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed();
    }

    public SurfaceCallback readerSurfaceCallback;
    public Object drawCallback;

    /**
     * Overloads the SurfaceHolder.Callback setter and is chosen by the argument's static type, so
     * a bare null literal is ambiguous and won't compile.
     */
    public void setSurfaceCallback(SurfaceCallback cb) {
        readerSurfaceCallback = cb;
    }

    public void setDrawCallback(Object cb) {
        drawCallback = cb;
    }

    /** The page is drawn by a plain child view (the engine's main view), not by a GL renderer. */
    public boolean isSurfaceViewMode() {
        return true;
    }

    public void onFrameDrawn() {
    }

    public boolean isSurfaceValid() {
        return this.surfaceValid;
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.surfaceHolder;
    }

    public void setListener(RenderListener renderListener) {
        this.listener = renderListener;
    }

    public void setClipRect(RectF rect) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    public void pauseRender() {
    }

    @Override
    public void requestRender() {
    }

    public void setDirtyRect(RectF rect) {
    }

    public void wakeRenderLock() {
        // notifyAll must run while holding the monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (this.renderLock) {
            this.renderLock.notifyAll();
            return;
        }
    }


    @Override
    public boolean gatherTransparentRegion(Region region) {
        return true;
    }

    @Override
    public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No real SurfaceHolder exists here, so a null holder and format 0 are passed with the new
        // size; rotating from 1080x1920 gives onSurfaceChanged(null, 0, 1920, 1080).
        if (readerSurfaceCallback != null) {
            readerSurfaceCallback.onSurfaceChanged(null, 0, w, h);
        }
        if (listener != null) {
            if(!callOnJNIEventBookOpenSuccess)
            {
                listener.onSurfaceSizeChanged(null, 0, w, h);
            }else {
                // The posted task runs after the current layout pass finishes, not before
                // onSizeChanged returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // w and h are final so the anonymous Runnable can capture them.
                        getListener(BookView.this).onSurfaceSizeChanged(null, 0, w, h);
                    }
                });
            }
        }
    }

    public interface RenderListener {
        void onSurfaceReady();

        void onSurfaceSizeChanged(SurfaceHolder surfaceHolder, int format, int w, int h);

        void onSurfaceDestroyed();
    }

    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void setCallOnJNIEventBookOpenSuccess(boolean callOnJNIEventBookOpenSuccess) {
        this.callOnJNIEventBookOpenSuccess = callOnJNIEventBookOpenSuccess;
    }
}
