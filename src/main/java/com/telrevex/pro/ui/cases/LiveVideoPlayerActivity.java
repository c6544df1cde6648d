/*
 * Plays a list of video URLs one after another through TXVodPlayer. playState (idle, playing or
 * paused) decides what a tap on the play button or the tip does: from idle it starts at the first
 * URL after a WIFI check or a cellular confirmation, and otherwise it pauses or resumes. Player
 * events update the seek bar and the loading spinner, stop playback on the handled error codes,
 * and on 2006 chain to the next URL. The seeking flag keeps progress events from moving the seek
 * bar while the user drags it.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import core.app.ui.base.BaseActivity;
import core.app.dialog.DialogBuilder;
import com.zenvatro.log.Logger;

import common.util.NetworkUtils;
import common.util.StorageUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveVideoPlayerActivity extends BaseActivity implements ITXVodPlayListener {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private TXVodPlayer player;
    private TXVodPlayConfig playConfig;
    /**
     * Filled from the url extra written by launch; it must be non-empty, because playFirstUrl
     * reads index 0.
     */
    public ArrayList<String> playUrls;
    /**
     * Index of the URL now playing; advanced on event 2006 and reset to 0 by playFirstUrl.
     */
    public int urlIndex;

    @BindView(R.id.video_view)
    public TXCloudVideoView mPlayerView;
    @BindView(R.id.loadingImageView)
    public ProgressBar mLoadingView;
    @BindView(R.id.play_start)
    public TextView mTextStart;
    @BindView(R.id.duration)
    public TextView mTextDuration;
    @BindView(R.id.seekbar)
    public SeekBar mSeekBar;
    @BindView(R.id.btnPlay)
    public ImageView mBtnPlay;
    @BindView(R.id.tv_tip)
    public View tips;

    private boolean seeking = false;
    /**
     * Set when startPlay succeeds and used only to log the time until event 2004.
     */
    private long playStartTime = 0;
    private int playState;

    @Override
    public void initView(Bundle savedInstanceState) {
        playUrls = getIntent().getStringArrayListExtra("url");
        ToastUtils.show("视频点播功能仅供预览，可能会产生多个分段");
        playConfig = new TXVodPlayConfig();
        player = new TXVodPlayer(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTextStart.setText(formatPlayTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds, matching the max taken from EVT_PLAY_DURATION_MS,
                // so it is divided by 1000. Releasing at 90500 seeks to 90.5 seconds, and the
                // label shows formatPlayTime(90).
                player.seek(seekBar.getProgress() / 1000.0F);
                // seeking is cleared only 500 ms after release, so progress events in that window
                // are still ignored.
                seekBar.postDelayed(() -> resetSeeking(), 500);
            }

            private void resetSeeking() {
                seeking = false;
            }
        });
    }

    public static void launch(Context context, ArrayList<String> playUrls) {
        Intent intent = new Intent(context, LiveVideoPlayerActivity.class);
        intent.putStringArrayListExtra("url", playUrls);
        context.startActivity(intent);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_video_player_activity;
    }

    @OnClick({R.id.btn_back, R.id.tv_tip, R.id.btnPlay})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
            return;
        }
        tips.setVisibility(View.GONE);
        // Outside idle, the player's own playing flag decides between pause and resume, not
        // playState.
        if (playState != STATE_IDLE) {
            if (player.isPlaying()) {
                mBtnPlay.setImageResource(R.mipmap.ic_play_round_white);
                player.pause();
                playState = STATE_PAUSED;
            } else {
                mBtnPlay.setImageResource(R.mipmap.ic_play_pause_round_white);
                player.resume();
                playState = STATE_PLAYING;
            }
        } else {
            // 1 means the device is on WIFI
            if (NetworkUtils.getNetworkType(this) == 1) {
                playFirstUrl();
            } else {
                // On other networks playback waits for the dialog's positive button; the negative
                // button only closes the dialog.
                new DialogBuilder()
                    .setTitle("提示")
                    .setMessage("当前网络处于非WIFI状态，是否继续播放?")
                    .setPositiveButton(null, (dialog, which) -> onCellularConfirmed(dialog, which))
                    .setNegativeButton(null, null).show(getActivity());
            }
        }
    }

    private void onCellularConfirmed(DialogInterface dialog, int which) {
        playFirstUrl();
    }

    /**
     * Always restarts from the first URL and marks the state as playing before the player starts.
     */
    private void playFirstUrl() {
        urlIndex = 0;
        playState = STATE_PLAYING;
        startPlay(playUrls.get(0));
    }

    /**
     * Reconfigures the player fully on each call, because stopPlayback detaches the listener.
     * Autoplay is on, the cache keeps at most 5 items in the app's video cache directory, and an
     * empty header map is set. A nonzero startPlay result only restores the play icon.
     */
    private void startPlay(String url) {
        mBtnPlay.setImageResource(R.mipmap.ic_play_pause_round_white);
        player.setPlayerView(mPlayerView);
        player.setVodListener(this);
        player.enableHardwareDecode(false);
        player.setRenderRotation(0);
        player.setRenderMode(1);
        playConfig.setCacheFolderPath(StorageUtils.getVideoCacheDir().getAbsolutePath());
        playConfig.setMaxCacheItems(5);
        Map<String, String> headers = new HashMap<>();
        playConfig.setHeaders(headers);
        player.setConfig(playConfig);
        player.setAutoPlay(true);
        int result = player.startPlay(url);
        if (result != 0) {
            mBtnPlay.setImageResource(R.mipmap.ic_play_round_white);
        } else {
            showPlayerLoading();
            playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        String msg = param.getString("EVT_MSG");
        Logger.logValues(event, msg);

        // Events that arrive while the activity is finishing are logged and dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.log("live player is finish");
            return;
        }
        // -2305 only stops playback; -2303, -2301 and 2006 also reset the time label and the seek
        // bar, and 2006 then moves to the next URL. With three URLs, the third 2006 makes urlIndex
        // 3, so the end toast and the tip appear, and since the state is now idle, tapping the tip
        // restarts from the first URL.
        switch (event) {
            case -2305:
                stopPlayback();
                break;
            case -2303:
            case -2301:
            case 2006:
                stopPlayback();
                mTextStart.setText("00:00:00");
                mSeekBar.setProgress(0);
                if (event == 2006) {
                    urlIndex++;
                    if (urlIndex >= playUrls.size()) {
                        ToastUtils.show("播放结束");
                        tips.setVisibility(View.VISIBLE);
                    } else {
                        playState = STATE_PLAYING;
                        startPlay(playUrls.get(urlIndex));
                        ToastUtils.show("播放证据的下一个视频");
                    }
                }
                break;
            case 2005:
                // Returns early during a drag so that the user's thumb position is not
                // overwritten.
                if (seeking) {
                    return;
                }
                int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
                int duration = param.getInt("EVT_PLAY_DURATION_MS");
                int playable = param.getInt("EVT_PLAYABLE_DURATION_MS");
                if (mSeekBar != null) {
                    mSeekBar.setProgress(progress);
                    mSeekBar.setSecondaryProgress(playable);
                    // The max is set again on every progress event, so it follows the duration of
                    // the current URL.
                    mSeekBar.setMax(duration);
                    Logger.logValues(" progress ", progress, " secondary progress ", playable, duration);
                }
                mTextStart.setText(formatPlayTime(progress / 1000));
                mTextDuration.setText(formatPlayTime(duration / 1000));
                break;
            // 2003 and 2004 hide the spinner, while 2103 and 2007 show it.
            case 2003:
                hidePlayerLoading();
                break;
            case 2103:
            case 2007:
                showPlayerLoading();
                break;
            case 2004:
                Logger.logValues("PlayFirstRender,cost=", (System.currentTimeMillis() - playStartTime));
                hidePlayerLoading();
                break;
        }
    }

    /**
     * Takes seconds: below 3600 it uses the minute-second form, so 3599 stays in minutes and 3600
     * is shown with hours.
     */
    private String formatPlayTime(int time) {
        String timeStr;
        if (time < 60 * 60) {
            timeStr = TimeUtils.toMinuteSecond(time);
        } else {
            timeStr = TimeUtils.toHourMinuteSecond(time);
        }
        return timeStr;
    }

    private void showPlayerLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayerLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaching the listener before stopping keeps this player's later events out of onPlayEvent,
     * and the idle state makes the next tap start over from the first URL.
     */
    private void stopPlayback() {
        mBtnPlay.setImageResource(R.mipmap.ic_play_round_white);
        hidePlayerLoading();
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
        }
        playState = STATE_IDLE;
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        String logs = " Current status CPU:" +
            bundle.getString("CPU_USAGE") +
            ", RES:" + bundle.getInt("VIDEO_WIDTH") +
            "*" + bundle.getInt("VIDEO_HEIGHT") +
            ", SPD:" + bundle.getInt("NET_SPEED") +
            "Kbps" +
            ", FPS:" + bundle.getInt("VIDEO_FPS") +
            ", ARA:" + bundle.getInt("AUDIO_BITRATE") +
            "Kbps" +
            ", VRA:" + bundle.getInt("VIDEO_BITRATE") +
            "Kbps";
        Logger.log(logs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback with the listener removed, then releases the video view, nulling both
        // fields after use.
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
            player = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only active playback is paused here and resumed in onResume; playState is not changed,
        // so a user pause is still in effect after returning.
        if (playState == STATE_PLAYING) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playState == STATE_PLAYING) {
            player.resume();
        }
    }
}
