/*
 * Plays one raw sound resource through a SoundPool created on first play, looping it unless built
 * as single-play. Loading is asynchronous: a play before the sample is ready only marks a pending
 * request, and the load listener starts playback once that sample finishes. stop keeps the pool
 * and sample; destroy releases the pool and resets state so a later play rebuilds it.
 * Integer.MIN_VALUE in soundId and streamId marks not loaded and not playing.
 */
package com.telrevex.pro.ui.interview.video.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

public class RingPresenter {
    private final Context context;
    private int raw;
    private SoundPool soundPool;
    private int soundId = Integer.MIN_VALUE;
    private int streamId = Integer.MIN_VALUE;
    private boolean isLoadComplete = false;
    private boolean isPlayPending = false;
    private final boolean isSinglePlay;

    public RingPresenter(Context context, int raw) {
        this(context, raw, false);
    }

    public RingPresenter(Context context, int raw, boolean isSinglePlay) {
        this.context = context;
        this.raw = raw;
        this.isSinglePlay = isSinglePlay;
    }

    /**
     * 播放
     */
    public void play() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .build();
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                // Only the sample this presenter requested marks the load complete and starts a
                // play that was deferred.
                if (sampleId == soundId) {
                    isLoadComplete = true;
                    if (isPlayPending) {
                        isPlayPending = false;
                        _play();
                    }
                }
            });
        }

        // The sound is loaded once per pool; later plays reuse soundId until destroy resets it.
        if (soundId == Integer.MIN_VALUE) {
            soundId = soundPool.load(context, raw, 1);
        }

        if (isLoadComplete) {
            _play();
        } else {
            isPlayPending = true;
        }
    }

    public boolean isPlaying() {
        // True from the moment _play stores a stream id until stop or destroy resets it.
        return soundPool != null && streamId != Integer.MIN_VALUE;
    }

    /**
     * 停止播放，不释放资源
     */
    public void stop() {
        isPlayPending = false;
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
        streamId = Integer.MIN_VALUE;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        isLoadComplete = false;
        soundId = Integer.MIN_VALUE;
        streamId = Integer.MIN_VALUE;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void _play() {
        if (soundPool != null) {
            soundPool.stop(streamId);
            // Stopping the previous stream first keeps repeated plays from overlapping; loop -1
            // repeats until stopped, 0 plays once.
            streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, isSinglePlay ? 0 : -1, 1.0f);
        }
    }
}
