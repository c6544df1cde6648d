// Stand-in for Tencent LiteAV's TXLivePusher: no camera or encoder; it checks the licence and the rtmp url, keeps the push state and reports push begin / stop as the SDK does.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_ERR_INVALID_LICENCE = -5;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private VideoCustomProcessListener processListener;
    private TXCloudVideoView preview;
    private boolean pushing;
    private boolean paused;
    private boolean flashOn;
    private boolean mirror;
    private int videoQuality;
    private String url;
    private final StringBuilder log = new StringBuilder();

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        default void onDetectFacePoints(float[] points) {
        }

        default void onTextureDestoryed() {
        }
    }

    public TXLivePusher(Context context) {
        this.context = context;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        processListener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
        if (view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(context));
        }
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (preview != null && clearLastFrame) {
            preview.removeVideoView();
        }
        preview = null;
    }

    /** 0 and a PUSH_EVT_PUSH_BEGIN event when it starts; -5 without a licence, -1 for a url that is not rtmp. */
    public int startPusher(String rtmpUrl) {
        if (!TXLiveBase.getInstance().hasLicence()) {
            return PUSH_ERR_INVALID_LICENCE;
        }
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            return -1;
        }
        url = rtmpUrl;
        pushing = true;
        paused = false;
        main.post(() -> {
            if (pushing && listener != null) {
                Bundle param = new Bundle();
                param.putString("EVT_MSG", "已连接推流服务器");
                listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, param);
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        url = null;
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * adjustResolution is ignored here, while LiteAV lets the pusher lower the resolution on a
     * weak network when it is true.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        videoQuality = quality;
        config.setAutoAdjustBitrate(adjustBitrate);
    }

    public void switchCamera() {
        config.setFrontCamera(!config.frontCamera);
        if (config.frontCamera) {
            flashOn = false;
        }
    }

    public boolean setMirror(boolean enable) {
        mirror = enable;
        return true;
    }

    /** The front camera has no flash light. */
    public boolean turnOnFlashLight(boolean enable) {
        if (config.frontCamera) {
            return false;
        }
        flashOn = enable;
        return true;
    }

    public void onLogRecord(String text) {
        log.append(text);
    }
}
