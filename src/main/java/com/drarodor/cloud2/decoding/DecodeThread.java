/*
 * Builds zxing hints from the formats and the character set, then runs a looper with a
 * DecodeHandler on its own thread. The handler is created inside run, so getHandler blocks on a
 * latch until run has set it. Messages sent to that handler are then handled one at a time on this
 * thread, until QUIT ends the loop.
 */
package com.drarodor.cloud2.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.drarodor.cloud2.codescan.MipcaActivityCapture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so that decoding never holds up the screen. Without
 * formats the reader tries every format it knows.
 */
final class DecodeThread extends Thread {

    private final MipcaActivityCapture activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once, right after the handler exists, so getHandler never hands out the null
     * handler from before run starts.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        // An empty vector is treated like null, so no POSSIBLE_FORMATS hint is added.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * Waits until the thread's looper runs.
     */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted it ends early and the handler may still be null; the
            // interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The handler is assigned before the countdown, so threads returning from await see the
        // assigned value.
        handlerReady.countDown();
        Looper.loop();
    }
}
