/*
 * Decodes camera preview frames on the decode thread and reports the outcome to the screen's
 * handler. A DECODE message carries the frame bytes, with the width in arg1 and the height in
 * arg2. Decoding runs zxing over the whole frame and answers with DECODE_SUCCEEDED, which carries
 * the Result and a thumbnail, or with DECODE_FAILED, after which the screen's handler asks the
 * camera for the next frame. QUIT stops this thread's looper.
 */
package com.drarodor.cloud2.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.drarodor.cloud2.codescan.MipcaActivityCapture;

import java.util.Map;

/**
 * Runs on the decode thread: decodes a preview frame with zxing and tells the screen's handler
 * whether it held a code.
 */
final class DecodeHandler extends Handler {

    private final MipcaActivityCapture activity;
    /**
     * One reader is reused for every frame. It is only used from handleMessage on the decode
     * thread, so frames never reach it concurrently.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(MipcaActivityCapture activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        // The hints are set once here, and decodeWithState reuses them for every frame rather than
        // taking them per call.
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            // Quitting the looper makes Looper.loop in DecodeThread.run return, so the thread ends
            // and the join in quitSynchronously can finish.
            Looper.myLooper().quit();
        }
    }

    /**
     * Reads the whole frame's luminance plane. A decoded code goes with a thumbnail of the frame.
     */
    private void decode(byte[] data, int width, int height) {
        // The crop starts at 0,0 and spans width by height, so the whole frame is scanned; false
        // keeps the image unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // No readable code in this frame.
        } finally {
            // The reader is reset after a hit and after a miss alike, so each frame is decoded
            // without state left by the one before.
            multiFormatReader.reset();
        }
        Handler handler = activity.getHandler();
        // With no handler on the screen, the result is dropped and no further frame is requested,
        // which ends the frame loop.
        if (handler == null) {
            return;
        }
        if (rawResult == null) {
            // This reply makes CaptureActivityHandler request one more frame, so frames are
            // decoded one after another and never queue up.
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
        Bundle bundle = new Bundle();
        // renderThumbnail gives packed ARGB ints, which is why ARGB_8888 is used;
        // CaptureActivityHandler reads the bitmap back under BARCODE_BITMAP.
        bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
