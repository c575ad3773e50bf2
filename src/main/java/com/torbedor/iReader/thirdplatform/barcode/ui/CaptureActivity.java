/*
 * Runs a scan loop. The camera starts only once the preview surface exists and camera permission
 * is granted, and each start asks for a single preview frame. The decode handler reads that frame
 * as MSG_FRAME, with the bytes in obj and width and height in arg1 and arg2, and posts the outcome
 * to the main-thread handler. A failed frame asks for the next one; a success stops the preview
 * and finishes. mHasSurface links the activity lifecycle to the SurfaceHolder callbacks so the
 * camera is opened from whichever of onResume or surfaceCreated comes last.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.QrLoginRequest;
import camera.AppManagerHub;

/**
 * QR scanner: camera preview with the viewfinder on top. Preview frames are decoded one at a time
 * on a worker thread; the first decoded text is returned to the caller as this activity's result.
 * A sign-in code ({"sn","code"}) is confirmed at the backend (QrLoginRequest); any other text opens
 * ResultActivity ("content" extra).
 */
public class CaptureActivity extends ActivityBase implements SurfaceHolder.Callback {

    /**
     * Extra key used both in the result Intent and in the Intent that opens ResultActivity.
     */
    public static final String KEY_CONTENT = "content";
    /**
     * MSG_FRAME goes to the decode handler, while MSG_DECODED and MSG_FAILED go back to the UI
     * handler.
     */
    private static final int MSG_FRAME = 1;
    private static final int MSG_DECODED = 2;
    private static final int MSG_FAILED = 3;
    private static final int REQUEST_CAMERA = 100;

    private SurfaceView mSurfaceView;
    private ViewfinderView mViewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed, and decides whether onResume can start the
     * camera directly or must wait for the callback.
     */
    private boolean mHasSurface;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Used only on the decode thread and reset after every attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * A frame is requested only after the previous one has failed, so frames are decoded one after
     * another rather than queued.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DECODED) {
                onDecoded((String) msg.obj);
            } else if (msg.what == MSG_FAILED) {
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mViewfinderView = new ViewfinderView(this, null);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mViewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mViewfinderView.setDrawOptions(true, true);

        // Hints limit decoding to QR codes and read their bytes as UTF-8, so no other format is
        // tried on each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        // Bound to the worker looper, so decoding never runs on the main thread.
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FRAME) {
                    String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    if (text != null) {
                        mUiHandler.obtainMessage(MSG_DECODED, text).sendToTarget();
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_FAILED);
                    }
                }
            }
        };
    }

    /** Decodes one NV21 preview frame; null when no code is found. */
    private String decode(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // The whole frame is the crop (left and top 0, full width and height), and it is not
            // flipped horizontally.
            LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Reset in finally, so reader state from one frame never carries into the next,
            // whether decoding succeeded or failed.
            mReader.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The surface survived the pause, so the camera can start now; otherwise surfaceCreated
        // will start it.
        if (mHasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened on resume.
        AppManagerHub.getInstance().closeDriver();
        if (!mHasSurface) {
            // The callback is removed only while still waiting for a surface; once the surface
            // exists it stays registered so surfaceDestroyed can clear the flag.
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending decode outcomes are dropped so neither onDecoded nor requestFrame runs after
        // destroy, and quitting stops the decode looper.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mDecodeThread != null) {
            mDecodeThread.quit();
        }
        super.onDestroy();
    }

    private void startCamera(SurfaceHolder holder) {
        // Runtime permission applies only from API 23. Without it the request is made and
        // startCamera returns; onRequestPermissionsResult starts the camera again.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            AppManagerHub.getInstance().openDriver(this, holder);
            AppManagerHub.getInstance().startPreview();
            mViewfinderView.invalidate();
            requestFrame();
        } catch (Exception e) {
            AppManagerHub.getInstance().closeDriver();
            APP.showToast("camera not available");
            finish();
        }
    }

    private void requestFrame() {
        AppManagerHub.getInstance().requestPreviewFrame(mDecodeHandler, MSG_FRAME);
        mViewfinderView.invalidate();
    }

    private void onDecoded(String text) {
        // The preview is stopped first so no further frames are delivered while the result is
        // handled.
        AppManagerHub.getInstance().stopPreview();
        Intent data = new Intent();
        data.putExtra(KEY_CONTENT, text);
        // The result is set before branching, so the caller gets the text whether or not it is a
        // sign-in code.
        setResult(RESULT_OK, data);
        HashMap<String, String> qrLogin = null;
        try {
            // Text that is not JSON throws JSONException and leaves qrLogin null, so plain text
            // such as "hello" goes to ResultActivity.
            qrLogin = QrLoginRequest.parseParams(new JSONObject(text));
        } catch (JSONException e) {
            // not a sign-in code
        }
        if (qrLogin != null) {
            new QrLoginRequest(qrLogin).login(null);
        } else {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra(KEY_CONTENT, text);
            startActivity(intent);
        }
        // Finishes in both branches, so only the first decoded code is acted on.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // When permission is granted the camera starts only if the surface is ready, otherwise
            // surfaceCreated starts it. A denial, or an empty result from a cancelled request,
            // finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mHasSurface) {
                    startCamera(mSurfaceView.getHolder());
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated surfaceCreated opening the camera twice.
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated.
        mHasSurface = false;
    }
}
