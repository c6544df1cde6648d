/*
 * Plays a list of on-demand video URLs one after another in a TXCloudVideoView and reports
 * loading, play state, progress and toasts to the host through PlayCallback. setPlayUrls is the
 * entry point. While stopped, it starts from the first URL when the network type is 1 and
 * otherwise asks the host to confirm; while not stopped, it toggles pause and resume. onPlayEvent
 * drives the sequence and advances playIndex when an item finishes. playState is the view's own
 * record of STOPPED, PLAYING or PAUSED, and it is also sent out as playStatus.
 */
package com.galsavan.tx_live_plugin.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import app.plugin.common.util.AppLogger;
import app.plugin.common.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;

public class TxLivePlayView extends FrameLayout implements ITXVodPlayListener {
    private TXCloudVideoView videoView;
    private TXVodPlayer player;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private TXVodPlayConfig playConfig;

    /**
     * playState is the value reported through playStatus; playIndex is the position in playUrls
     * that is currently playing.
     */
    private int playState, playIndex;
    // 播放开始时间
    private long playStartTime = 0;
    private List<String> playUrls;
    private String cacheFolderPath;
    private PlayCallback playCallback;
    /**
     * Reused for every progress event, so the host receives the same map object each time.
     */
    private final HashMap<String, Object> playProgressData = new HashMap<>();

    public TxLivePlayView(@NonNull Context context) {
        super(context);
        initPlayer();
    }

    public TxLivePlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public TxLivePlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    public interface PlayCallback{
        void onEvent(String command, Object data);
    }

    public void setOnPlayCallback(PlayCallback playCallback){
        this.playCallback = playCallback;
    }

    private void notifyCallback(String command, Object data){
        if(playCallback != null){
            playCallback.onEvent(command, data);
        }
    }

    /**
     * The player is created once here and is bound to videoView only in startPlay.
     */
    private void initPlayer() {
        videoView = new TXCloudVideoView(getContext());
        playConfig = new TXVodPlayConfig();
        player = new TXVodPlayer(getContext());
        addView(videoView);
    }

    private void showLoading() {
        notifyCallback("startLoading", true);
    }

    /**
     * Configures the player and starts one URL. The listener is set again on every call because
     * stopPlayer clears it. Caching goes to cacheFolderPath or, when none was given, the app's
     * external cache directory, with at most 5 items kept.
     */
    private void startPlay(String url) {
        // 设置渲染模式和渲染位置
        player.setPlayerView(videoView);
        player.setVodListener(this);
        player.enableHardwareDecode(false);
        player.setRenderRotation(0);
        player.setRenderMode(1);

        String cacheFolder = cacheFolderPath;
        if (cacheFolder == null) {
            cacheFolder = getContext().getExternalCacheDir().getAbsolutePath();
        }

        playConfig.setCacheFolderPath(cacheFolder);
        playConfig.setMaxCacheItems(5);
        HashMap<String, String> headers = new HashMap<>();
        playConfig.setHeaders(headers);
        player.setConfig(playConfig);
        player.setAutoPlay(true);

        // A nonzero result reports startPlay false and the stopped state. Zero shows loading,
        // records the start time for the first-render log and reports the playing state.
        int result = player.startPlay(url);
        if (result != 0) {
            playState = STATE_STOPPED;
            setPlaying(STATE_STOPPED);
            notifyCallback("startPlay", false);
        } else {
            AppLogger.logEvent("video render", "timetrack start play");
            showLoading();
            playStartTime = System.currentTimeMillis();
            notifyCallback("startPlay", true);
            playState = STATE_PLAYING;
            setPlaying(STATE_PLAYING);
        }
    }

    private void hideLoading() {
        notifyCallback("startLoading", false);
    }

    /**
     * The listener is removed before stopping, so events raised while stopping are not passed to
     * onPlayEvent.
     */
    private void stopPlayer() {
        hideLoading();
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
        }
        playState = STATE_STOPPED;
        setPlaying(STATE_STOPPED);
    }

    private void setPlaying(int state) {
        notifyCallback("playStatus", state);
    }

    /**
     * Always restarts from the first URL, and returns without effect on a null or empty list.
     */
    public void play() {
        if (playUrls == null || playUrls.size() == 0) {
            return;
        }
        playIndex = 0;
        // 播放准备中。
        playState = STATE_PLAYING;
        startPlay(playUrls.get(0));
    }

    /**
     * True if either the player reports playback or the view's state is PLAYING, which also covers
     * the gap between startPlay and the player actually running.
     */
    public boolean isPlaying(){
        return player.isPlaying() || STATE_PLAYING == playState;
    }

    /**
     * Stops playback without events, destroys the video view and clears both references.
     */
    public void release() {
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
            player = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
    }

    /**
     * Acts only while playState is PLAYING and leaves playState unchanged.
     */
    public void pause() {
        if (playState == STATE_PLAYING) {
            player.pause();
        }
    }

    public void resume() {
        if (playState == STATE_PLAYING) {
            player.resume();
        }
    }

    public void seekTo(int seconds){
        if(player != null){
            player.seek(seconds);
        }
    }

    /**
     * When not stopped, a player that is not running resumes and a running one pauses, and the new
     * state is reported. When stopped, playback begins only on network type 1; otherwise
     * checkPlayForNotWifi is sent and the host is left to call play.
     */
    public void setPlayUrls(List<String> urls, String cacheFilePath){
        playUrls = urls;
        cacheFolderPath = cacheFilePath;
        if(playState != STATE_STOPPED){
            if(!player.isPlaying()){
                player.resume();
                playState = STATE_PLAYING;
            }else{
                player.pause();
                playState = STATE_PAUSED;
            }
            setPlaying(playState);

        }else{
            int type = DeviceUtil.getNetType(getContext());
            // 1 表示 WiFi 网络
            if(type == 1){
                play();
            }else{
                notifyCallback("checkPlayForNotWifi", null);
            }
        }
    }

    public void stop(){
        stopPlayer();
    }


    /**
     * Handles player events by code. Code 2006 and the two negative codes after it stop the player
     * and reset progress to 0, but only 2006 moves on to the next URL. Example with 3 URLs:
     * finishing index 2 raises playIndex to 3, which equals the size, so the end toast is sent
     * instead.
     */
    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
        String message = param.getString("EVT_MSG");
        AppLogger.logPairs(event, message);
        switch (event) {
            case 2003: {
                hideLoading();
                break;
            }
            case 2006:
            case -2301:
            case -2303: {
                stopPlayer();
                playProgressData.clear();
                playProgressData.put("progress", 0);
                notifyCallback("playProcess", playProgressData);

                // 播放结束后，继续播放下一个视频
                if (event == 2006) {
                    if (++playIndex >= playUrls.size()) {
                        notifyCallback("toast", "播放结束");
                    } else {
                        startPlay(playUrls.get(playIndex));
                        notifyCallback("toast", "播放证据的下一个视频");
                    }
                }
                break;
            }
            case -2305: {
                stopPlayer();
                break;
            }
            case 2005: {
                // Values arrive in milliseconds and are divided by 1000 for the formatted strings,
                // so 65500 ms is formatted as 65 seconds.
                int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
                int duration = param.getInt("EVT_PLAY_DURATION_MS");
                int playable = param.getInt("EVT_PLAYABLE_DURATION_MS");
                playProgressData.put("progress", progress);
                playProgressData.put("duration", duration);
                playProgressData.put("playable", playable);
                playProgressData.put("startTime", DeviceUtil.formatSeconds(progress/1000));
                playProgressData.put("durationTime", DeviceUtil.formatSeconds(duration/1000));
                notifyCallback("playProcess", playProgressData);
                break;
            }
            case 2103: {
                showLoading();
                break;
            }
            case 2007: {
                showLoading();
                break;
            }
            case 2004: {
                // Time elapsed since the last successful startPlay call; it is only logged.
                long cost = System.currentTimeMillis() - playStartTime;
                AppLogger.logPairs("PlayFirstRender,cost=", cost);
                hideLoading();
                break;
            }

        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }
}
