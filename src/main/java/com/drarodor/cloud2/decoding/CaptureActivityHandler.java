package com.drarodor.cloud2.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.drarodor.cloud2.camera.CameraManager;
import com.drarodor.cloud2.codescan.MipcaActivityCapture;

import java.util.Vector;

/**
 * The scanner screen's handler: starts the preview and the decode thread, asks the camera for one
 * frame at a time, hands a decoded code to the screen and asks for the next frame after one that
 * held none.
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE = 1;
    static final int QUIT = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread and waits for the thread to end, then drops the
     * answers it left, so nothing decodes or answers after this returns.
     */
    public void quitSynchronously() {
        CameraManager.getInstance().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
