/*
 * A bound screen drives a recording in a fixed order. It binds and calls bindActivity() so that
 * ticks reach it, then runs requestPermissions() with startRecording() as the granted action, and
 * later calls stopRecording(). startRecording() opens the MediaRecorder, resets the counter and
 * posts the main-thread tick, which reschedules itself while time remains. stopRecording() removes
 * the pending tick and releases the recorder. It is the single exit path shared by the screen,
 * onDestroy() and a limit reached with no screen bound.
 */
package com.telrevex.pro.ui.cases;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telrevex.pro.bean.SecretKeyBean;
import com.zenvatro.log.Logger;

import common.util.ToastUtils;
import jacky.utils.AppUtils;

import java.io.File;

/**
 * Records the live audio evidence of {@link LiveRecordingActivity}: the microphone goes to the file
 * named by the secret key (liveRecordDir/fileName). The screen starts and binds the service, so a
 * recording goes on while the screen is in the background. Every second the bound screen hears the
 * seconds left before the one-hour limit and the seconds recorded; a low battery (not charging)
 * ends the recording with a last tick of 0 left.
 */
public class RecordService extends Service {

    /** The longest recording, in seconds (one hour). */
    private static final int MAX_SECONDS = 3600;
    /** Battery percentage at or below which a recording is ended. */
    private static final int LOW_BATTERY_PERCENT = 5;
    /**
     * Id of the foreground notification shown while recording; stopForeground(true) removes it.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Request code that the host activity receives in onRequestPermissionsResult for the
     * microphone prompt.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x5201;

    public class LocalBinder extends Binder {
        /**
         * Ticks go to the given screen from now on (one screen at a time).
         */
        public RecordService bindActivity(LiveRecordingActivity activity) {
            // This replaces any earlier screen, so a bind from another screen silently takes over
            // the ticks.
            RecordService.this.activity = activity;
            return RecordService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    /**
     * Ticks run on the main thread, so seconds and activity are read and written there without
     * locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LiveRecordingActivity activity;
    private MediaRecorder recorder;
    private SecretKeyBean secretKeyBean;
    /**
     * stopRecording() clears this flag; a tick that is already queued then sees false and returns
     * without counting.
     */
    private volatile boolean recording;
    /** Seconds recorded so far. */
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            seconds++;
            boolean lowBattery = isBatteryLow();
            // Without a low battery, countdown is MAX_SECONDS - seconds, so after the 3600th tick
            // it is 0 and no further tick is posted. A low battery forces 0 at once and ends the
            // recording the same way.
            int countdown = lowBattery ? 0 : MAX_SECONDS - seconds;
            // The next tick is posted before the screen is notified. When the screen stops at 0,
            // no pending tick is left to remove.
            if (countdown > 0) {
                handler.postDelayed(this, 1000L);
            }
            if (activity != null) {
                // At 0 the screen stops the recording and saves it as evidence.
                activity.onRecordTick(countdown, seconds, lowBattery);
            } else if (countdown <= 0) {
                // No screen to save it: the limit still ends the recording.
                stopRecording();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Ticks stop reaching the screen, but the recording goes on. Returning false asks for no
        // onRebind() call on later binds.
        activity = null;
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after being killed: a broken recording cannot be resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        activity = null;
        super.onDestroy();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Runs onGranted when the microphone may be used; otherwise asks for it (the user then taps
     * again).
     */
    public void requestPermissions(Activity host, Runnable onGranted) {
        // A missing or finishing host does nothing, not even show the prompt.
        if (host == null || host.isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(host, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            // The grant result goes to the host's onRequestPermissionsResult with
            // REQUEST_RECORD_AUDIO. onGranted is not kept, so the user has to start again.
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * Starts recording into secretKeyBean.liveRecordDir/secretKeyBean.fileName; the key is kept for
     * {@link #getSecretKeyBean()}. Does nothing while a recording runs.
     */
    public void startRecording(SecretKeyBean secretKeyBean) {
        if (recording) {
            return;
        }
        // The key is stored before the recorder starts, so after a failed start getSecretKeyBean()
        // still returns it even though no file was recorded.
        this.secretKeyBean = secretKeyBean;
        File file = new File(secretKeyBean.liveRecordDir, secretKeyBean.fileName);
        File dir = file.getParentFile();
        // Missing parent folders are created here; if they still do not exist, the recorder setup
        // below throws and the catch handles it.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then output file, prepare() and start(). The result is mono AAC at 44.1
            // kHz and 96 kbps in an MPEG-4 file.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.w("live record start fail: " + e);
            // A failed start releases the half-set-up recorder and leaves recording false, so no
            // tick or notification starts.
            mediaRecorder.release();
            ToastUtils.show("录音启动失败，请检查麦克风权限");
            return;
        }
        recorder = mediaRecorder;
        recording = true;
        seconds = 0;
        AppUtils.showForegroundNotification(this, NOTIFICATION_ID, "现场录音中");
        // The first tick comes after one second, so seconds counts whole seconds recorded.
        handler.postDelayed(tick, 1000L);
    }

    /**
     * Ends the recording and closes the file; the key stays readable.
     */
    public void stopRecording() {
        // The pending tick is removed first so that it cannot repost itself once the recorder is
        // gone.
        handler.removeCallbacks(tick);
        recording = false;
        if (recorder != null) {
            try {
                // MediaRecorder.stop() throws a RuntimeException when no valid data was recorded;
                // the recorder is still released below.
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after the start leaves no valid data.
                Logger.w("live record stop fail: " + e);
            }
            recorder.release();
            // Setting the recorder to null makes a second stopRecording() skip it, for example
            // onDestroy() after the screen has already stopped.
            recorder = null;
        }
        stopForeground(true);
    }

    public SecretKeyBean getSecretKeyBean() {
        return secretKeyBean;
    }

    private boolean isBatteryLow() {
        // With a null receiver, this returns the last sticky battery broadcast without registering
        // anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Charging or full never counts as low, whatever the level.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras (default -1) or a zero scale count as not low, which also avoids dividing
        // by zero.
        if (level < 0 || scale <= 0) {
            return false;
        }
        // This is an integer percentage: level 9 of scale 200 gives 900/200 = 4, at or below 5, so
        // low; level 12 of 200 gives 6, which is not low.
        return level * 100 / scale <= LOW_BATTERY_PERCENT;
    }
}
