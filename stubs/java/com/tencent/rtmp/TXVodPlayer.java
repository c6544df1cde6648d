// Stand-in for Tencent LiteAV's TXVodPlayer: plays through the system MediaPlayer into the view's TextureView and reports LiteAV's events (2004 begin, 2005 progress, 2006 end, -2301 failure).
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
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
    private MediaPlayer player;
    private boolean prepared;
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

    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 0 when the url is accepted (events follow), -1 when it cannot be opened. */
    public int startPlay(String url) {
        stopPlay(true);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, Uri.parse(url), config.headers);
        } catch (Exception e) {
            mp.release();
            return -1;
        }
        player = mp;
        attachSurface(mp);
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (autoPlay) {
                p.start();
            }
            event(PLAY_EVT_PLAY_BEGIN, "开始播放");
            main.postDelayed(progress, 500);
        });
        mp.setOnCompletionListener(p -> {
            main.removeCallbacks(progress);
            event(PLAY_EVT_PLAY_END, "播放结束");
        });
        mp.setOnErrorListener((p, what, extra) -> {
            main.removeCallbacks(progress);
            event(PLAY_ERR_NET_DISCONNECT, "播放失败 " + what);
            return true;
        });
        mp.prepareAsync();
        return 0;
    }

    private void attachSurface(MediaPlayer mp) {
        if (view == null) {
            return;
        }
        if (view.getVideoView() == null) {
            view.addVideoView(new TextureView(context));
        }
        TextureView texture = view.getVideoView();
        SurfaceTexture surface = texture.getSurfaceTexture();
        if (surface != null) {
            mp.setSurface(new Surface(surface));
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        main.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        return 0;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            main.removeCallbacks(progress);
            main.postDelayed(progress, 500);
        }
    }

    public void seek(int seconds) {
        seek((float) seconds);
    }

    public void seek(float seconds) {
        if (player != null && prepared) {
            player.seekTo((int) (seconds * 1000));
        }
    }

    private void reportProgress() {
        if (player == null || !prepared) {
            return;
        }
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS_MS", player.getCurrentPosition());
        param.putInt("EVT_PLAY_DURATION_MS", player.getDuration());
        param.putInt("EVT_PLAYABLE_DURATION_MS", player.getDuration());
        if (listener != null) {
            listener.onPlayEvent(this, PLAY_EVT_PLAY_PROGRESS, param);
        }
        if (player != null && player.isPlaying()) {
            main.postDelayed(progress, 500);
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
