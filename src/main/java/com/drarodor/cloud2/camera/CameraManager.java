package com.drarodor.cloud2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens it on the preview surface, runs the preview and hands one preview
 * frame at a time (NV21, luminance plane first) to the handler that asked for it.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Makes the one instance; later calls keep it.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * Opens the back-facing camera, unless it is open already, and shows its preview on holder.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
            previewSize = camera.getParameters().getPreviewSize();
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Stops the preview and drops a frame that was asked for and not yet delivered.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    /**
     * Asks for the next preview frame. It reaches handler as message: obj the bytes, arg1 the
     * width, arg2 the height.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data)
                        .sendToTarget();
                previewHandler = null;
            }
        }
    };
}
