/*
 * Runs a camera preview that scans barcodes and returns the decoded text to the calling activity.
 * onResume opens the camera through CameraManager at once if the preview surface already exists.
 * Otherwise it waits for surfaceCreated, and initCamera then creates a CaptureActivityHandler for
 * that camera session. onPause stops the handler and closes the camera driver, so every resume
 * starts a fresh session. handleDecode takes a decoded Result, plays an optional beep and a
 * vibration, puts any non-empty text under the key "result" with RESULT_OK, and finishes.
 */
package com.drarodor.cloud2.codescan;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.camera.CameraManager;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.decoding.CaptureActivityHandler;
import com.drarodor.cloud2.decoding.InactivityTimer;
import com.drarodor.cloud2.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null until initCamera opens the camera, and null again after onPause, so getHandler returns
     * null while no camera session is running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface exists, so onResume knows whether to open the camera now
     * or wait for surfaceCreated; surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume: false when the ringer mode is anything but normal, which also
     * stops initBeepSound from building a player.
     */
    private boolean playBeep;
    /**
     * Gain for both the left and right channel on MediaPlayer's 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    private String noticeStr;
    private String titleText;

    @Override
    public void setTitle(String title) {
        // titleView and backButton are fields inherited from BaseActivity and are looked up in the
        // capture layout, so this must run after setContentView.
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Both extras are null when the caller did not send them; the checks below then fall back
        // to the default title and skip the notice.
        noticeStr = getIntent().getStringExtra("notice");
        titleText = getIntent().getStringExtra("title");
        if (StringUtils.isNotEmpty(titleText)) {
            setTitle(titleText);
        } else {
            setTitle("二维码扫描");
        }
        // CameraManager must be initialised here before onResume and initCamera call getInstance
        // on it.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        if (!TextUtils.isEmpty(noticeStr)) {
            viewfinderView.setNoticeStr(noticeStr);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces were required for camera preview on old Android versions; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // These nulls are passed unchanged to the handler when initCamera creates it.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both silent and vibrate mode differ from RINGER_MODE_NORMAL, so the beep is turned off
        // in either mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;

        }
        // Must follow the playBeep assignment, because initBeepSound builds the player only when
        // playBeep is true.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is stopped and cleared before the camera closes, so the next initCamera
            // builds a new one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // The timer is shut down only here, not in onPause, so it lives across pause and resume.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        // When the text is empty, the activity finishes without calling setResult, so the caller
        // gets RESULT_CANCELED and no data.
        if (resultString.equals("")) {
            Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera fails to open, the user is told, no handler is created and no decoding
        // starts.
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The handler is created only after openDriver succeeds. The null check keeps an existing
        // handler instead of adding a second one.
        if (handler == null) {
            handler = new CaptureActivityHandler(MipcaActivityCapture.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops the camera from being opened twice if this callback fires after onResume
        // has already opened it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset here; the camera itself is closed in onPause.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is built at most once per activity: later resumes find it already set and
        // reuse it until onDestroy releases it.
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys adjust the music stream, the same stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, so playBeepAndVibrate plays no sound but still
                // vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    // Rewinds the beep so it can be played again
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
