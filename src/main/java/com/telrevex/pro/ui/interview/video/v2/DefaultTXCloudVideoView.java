/*
 * A video view that lets one SurfaceView move between containers: before adding it, it detaches
 * the view from whatever parent holds it, since Android refuses to add a child that already has a
 * parent.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 视频通话窗口View
 * <p>
 * 添加SurfaceView前先将其从原父布局移除，使其可以重新添加
 */
public class DefaultTXCloudVideoView extends TXCloudVideoView {

    public DefaultTXCloudVideoView(Context context) {
        super(context);
    }


    public DefaultTXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
        }
        // Passing null only removes the current surface view.
        mSurfaceView = surfaceView;
        if (null != mSurfaceView) {
            if (mSurfaceView.getParent() != null) {
                ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
            }
            addView(mSurfaceView);
        }
    }

    @Override
    public void addVideoView(TextureView videoView) {
        // After the base class adds the texture view, the surface view is detached and re-added so
        // it becomes the last child again.
        super.addVideoView(videoView);
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
            if (mSurfaceView.getParent() != null) {
                ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
            }
            addView(mSurfaceView);
        }
    }

    @Override
    public void removeVideoView() {
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
        }
        super.removeVideoView();
    }
}
