/*
 * Runs the QR scan screen under Robolectric with a shadow camera. open starts the activity and
 * fires the preview surface callbacks; deliver passes a synthetic NV21 frame to the camera's
 * preview callback, then drains the other live loopers and the main looper. A decoded text is
 * returned to the caller as the result extra and the screen finishes, an unreadable frame leaves
 * it scanning, and empty text shows a toast and cancels. The controller field keeps the current
 * screen so teardown can close one that a test left open, and the camera is read by reflection
 * from the CameraManager singleton.
 */
package com.drarodor.cloud2.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.camera.CameraManager;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class MipcaActivityCaptureTest extends AppTestBase {
    private ActivityController<MipcaActivityCapture> controller;

    @Before
    public void knowTheBeep() {
        // Registers media info for every data source so the shadow media player can load the beep;
        // 150 is its duration in milliseconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    @After
    public void closeScreen() {
        // Closes only a screen the test left alive; screens a test destroyed itself are skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void scannedCodeReturnsItsTextToTheCaller() throws Exception {
        MipcaActivityCapture activity = open(new Intent().putExtra("title", "扫码签到")
                .putExtra("notice", "请扫描诊室门口的二维码"));
        assertEquals("扫码签到", text(activity, R.id.tv_titlebar));
        assertEquals("请扫描诊室门口的二维码", drawnText(activity));

        // A successful scan finishes with OK, puts the text in the result extra, and vibrates for
        // 200 ms.
        deliver(frame("VISIT-2024-0001"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("VISIT-2024-0001", shadowOf(activity).getResultIntent().getStringExtra("result"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void unreadableFrameKeepsScanning() throws Exception {
        MipcaActivityCapture activity = open(new Intent());
        // A frame of uniform mid grey, the same size as a real one, that contains no code.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        Arrays.fill(blank, (byte) 128);

        deliver(blank);
        assertFalse(activity.isFinishing());

        deliver(frame("NEXT"));
        assertEquals("NEXT", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void emptyTextToastsAndReturnsNoResult() throws Exception {
        MipcaActivityCapture activity = open(new Intent());

        deliver(frame(""));

        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void pauseStopsDecodingBeforeTheCameraClosesAndResumeScansAgain() throws Exception {
        MipcaActivityCapture activity = open(new Intent());
        // The old camera's shadow is kept before pausing because pause releases that camera and
        // the test checks it afterwards.
        ShadowCamera oldCamera = Shadow.extract(camera());

        controller.pause();
        assertFalse(oldCamera.isPreviewing());
        assertTrue(oldCamera.isReleased());
        assertNull(activity.getHandler());
        // A frame reaching the released camera after pause must not finish the screen, since its
        // handler is already gone.
        oldCamera.invokePreviewCallback(frame("LATE"));
        settle();
        assertFalse(activity.isFinishing());

        controller.resume();
        deliver(frame("AGAIN"));
        assertEquals("AGAIN", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void idleScannerClosesAfterFiveMinutesUnlessTheScreenEnded() {
        MipcaActivityCapture ended = open(new Intent());
        // This screen is destroyed before five minutes pass, and its idle timer must not finish it
        // later.
        controller.pause().stop().destroy();
        MipcaActivityCapture idle = open(new Intent());

        // Four minutes is not enough to trigger the idle close, while the fifth minute triggers
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(idle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(idle.isFinishing());
        assertFalse(ended.isFinishing());
    }

    @Test
    public void withoutExtrasShowsTheDefaultsAndBackClosesWithoutResult() {
        MipcaActivityCapture activity = open(new Intent());
        assertEquals("二维码扫描", text(activity, R.id.tv_titlebar));
        assertEquals("将二维码放入框内，即可自动扫描", drawnText(activity));

        activity.findViewById(R.id.iv_backtitle).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Starts the screen and creates its preview surface, as the platform does once it is shown. */
    private MipcaActivityCapture open(Intent intent) {
        // Targets the intent at the scan screen, so callers can pass a bare intent that holds only
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class);
        controller = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup();
        MipcaActivityCapture activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, so each registered callback is told
        // by hand that the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static Camera camera() throws Exception {
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(CameraManager.getInstance());
    }

    /** The camera shows the frame; the decode thread and then the screen handle what follows. */
    private static void deliver(byte[] frame) throws Exception {
        ((ShadowCamera) Shadow.extract(camera())).invokePreviewCallback(frame);
        settle();
    }

    /**
     * Idles every live looper except the main one first, so the decode thread handles the frame
     * and posts its outcome, then idles the main looper to run that outcome; loopers of finished
     * threads are skipped.
     */
    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        idle();
    }

    /** A 640x480 NV21 preview frame showing text as a QR code (8 pixels a module) on white. */
    private static byte[] frame(String text) throws Exception {
        ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.M).getMatrix();
        // NV21 holds width times height luminance bytes followed by half as many interleaved
        // chroma bytes: 640 x 480 x 3 / 2 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // The chroma plane is set to 128, which is neutral, so only luminance carries the code.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight() * 8; y++) {
            for (int x = 0; x < code.getWidth() * 8; x++) {
                // Each module fills 8 x 8 pixels and is dark (0) where the matrix holds 1, with
                // the code's top-left corner at x 200, y 100.
                if (code.get(x / 8, y / 8) == 1) {
                    frame[(100 + y) * 640 + 200 + x] = 0;
                }
            }
        }
        return frame;
    }

    private static String drawnText(Activity activity) {
        // Draws the viewfinder onto a bitmap and returns the first text drawn, which is the notice
        // line.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.viewfinder_view).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
