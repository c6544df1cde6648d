// Stand-in for Tencent LiteAV's TXVodPlayer: plays a file or address for the length the device's media parser reads from it (no frames are decoded) and reports LiteAV's events on the main thread (2004 begin, 2005 progress every half second, 2006 end).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private boolean autoPlay = true;
    private boolean prepared;
    private boolean playing;
    private int durationMs;
    private int playedMs;
    private long startedAt;
    private final Runnable progress = this::reportProgress;

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, unlike LiteAV, where it switches between hardware and software
     * decoding.
     */
    public void enableHardwareDecode(boolean enable) {
    }

    /**
     * Ignored in this stub, unlike LiteAV, where it rotates the rendered picture.
     */
    public void setRenderRotation(int rotation) {
    }

    /**
     * Ignored in this stub, unlike LiteAV, where it chooses how the picture fills the view.
     */
    public void setRenderMode(int mode) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 0 when the url is accepted (events follow), -1 when it cannot be opened: its length is what
     * the device's media parser (MediaMetadataRetriever) reads from it.
     */
    public int startPlay(String url) {
        stopPlay(true);
        int length = url == null || url.isEmpty() ? 0 : length(url);
        if (length <= 0) {
            return -1;
        }
        durationMs = length;
        playedMs = 0;
        prepared = true;
        if (autoPlay) {
            main.post(() -> {
                if (prepared && !playing) {
                    start();
                    event(PLAY_EVT_PLAY_BEGIN, "开始播放");
                }
            });
        }
        if (view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(context));
        }
        return 0;
    }

    private int length(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(url, config.headers);
            }
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return length == null ? 0 : Integer.parseInt(length);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * clearLastFrame is ignored in this stub, unlike LiteAV, where true clears the last frame
     * shown in the view.
     */
    public int stopPlay(boolean clearLastFrame) {
        main.removeCallbacks(progress);
        prepared = false;
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return prepared && playing;
    }

    public void pause() {
        if (isPlaying()) {
            playedMs = position();
            playing = false;
            main.removeCallbacks(progress);
        }
    }

    public void resume() {
        if (prepared && !playing) {
            start();
        }
    }

    public void seek(int seconds) {
        seek((float) seconds);
    }

    public void seek(float seconds) {
        if (prepared) {
            playedMs = Math.max(0, Math.min(durationMs, (int) (seconds * 1000)));
            startedAt = SystemClock.uptimeMillis();
        }
    }

    private void start() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        main.removeCallbacks(progress);
        main.postDelayed(progress, Math.min(500, durationMs - playedMs));
    }

    /** Where playback is: what was played before plus the time since it last started. */
    private int position() {
        return playing ? (int) Math.min(durationMs, playedMs + SystemClock.uptimeMillis() - startedAt) : playedMs;
    }

    private void reportProgress() {
        if (!isPlaying()) {
            return;
        }
        int at = position();
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS_MS", at);
        param.putInt("EVT_PLAY_DURATION_MS", durationMs);
        param.putInt("EVT_PLAYABLE_DURATION_MS", durationMs);
        if (listener != null) {
            listener.onPlayEvent(this, PLAY_EVT_PLAY_PROGRESS, param);
        }
        if (at >= durationMs) {
            playedMs = durationMs;
            playing = false;
            event(PLAY_EVT_PLAY_END, "播放结束");
        } else if (isPlaying()) {
            main.postDelayed(progress, Math.min(500, durationMs - at));
        }
    }

    private void event(int code, String msg) {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString("EVT_MSG", msg);
            listener.onPlayEvent(this, code, param);
        }
    }
}
