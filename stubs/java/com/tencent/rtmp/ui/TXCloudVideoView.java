// Stand-in for Tencent LiteAV's TXCloudVideoView: a FrameLayout that holds the TextureView (or SurfaceView) a player or RTC session renders into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    protected SurfaceView mSurfaceView;
    private TextureView videoView;
    private boolean paused;

    public TXCloudVideoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        mSurfaceView = surfaceView;
        addView(surfaceView);
    }

    /** Puts the texture view in (replacing the previous one) under any other child. */
    public void addVideoView(TextureView view) {
        removeVideoView();
        videoView = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeVideoView() {
        if (videoView != null) {
            removeView(videoView);
            videoView = null;
        }
    }

    public TextureView getVideoView() {
        return videoView;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void onDestroy() {
        removeVideoView();
    }
}
