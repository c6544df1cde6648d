/*
 * prepare must run before playBeep: it decides from the ringer mode whether to beep, creates the
 * tone generator once and keeps it, and binds the volume keys to the music stream. playBeep then
 * beeps if allowed and always tries to vibrate. Both methods are synchronized because they share
 * playBeep and toneGenerator.
 */
package app.scan.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 扫码成功时的提示音与震动。静音模式下不响铃，只震动。
 */
public class BeepManager {

    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 根据当前铃声模式决定是否响铃，并准备提示音
     */
    public synchronized void prepare() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // No AudioManager counts as normal ringer mode, so the beep is allowed.
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && toneGenerator == null) {
            try {
                // Volume 80 on ToneGenerator's 0 to 100 scale; if creation throws, the field stays
                // null and playBeep stays silent.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                toneGenerator = null;
            }
        }
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    public synchronized void playBeep() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                // VibrationEffect only exists from API 26; older devices use the duration-only
                // overload.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(VIBRATE_MS);
                }
            } catch (SecurityException ignore) {
                // 没有震动权限时只响铃
            }
        }
    }
}
