/*
 * Forwards a camera preview frame to a handler as one message carrying the frame bytes and the
 * camera resolution. The handler is cleared after each send, so setHandler must be called again
 * before the next frame can be delivered.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import camera.AppManagerHub;

public class CameraPreviewCallback implements Camera.PreviewCallback {

    private Handler handler;
    private int messageWhat;
    private boolean enableCallbackOnce;

    public CameraPreviewCallback(boolean enableCallbackOnce) {
        this.enableCallbackOnce = enableCallbackOnce;
    }

    public void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = AppManagerHub.getInstance().getCameraResolution();

        // When the flag is false, the callback removes itself from the camera, so no further
        // frames arrive after this one.
        if (!enableCallbackOnce) {
            if (null != camera) {
                camera.setPreviewCallback(null);
            }
        }
        if (handler != null) {
            // arg1 and arg2 carry the resolution width and height, and obj is the raw frame.
            Message message = handler.obtainMessage(messageWhat, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            handler = null;
        } else {
            Log.e("dalongTest", "Got preview callback, but no handler for it");
        }
    }

}
