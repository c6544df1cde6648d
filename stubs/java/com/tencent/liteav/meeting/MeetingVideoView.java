// Stand-in for Tencent's TRTCMeeting component: a member's video tile; it holds the TXCloudVideoView that plays the member, lives in the grid cell it is bound to (or any group it is moved to) and reports double taps.
package com.tencent.liteav.meeting;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MeetingVideoView extends FrameLayout {
    public interface Listener {
        void onDoubleClick(View view);
    }

    private final TXCloudVideoView playView;
    private final GestureDetector gestures;
    private String meetingUserId;
    private boolean selfView;
    private boolean playing;
    private boolean needAttach;
    private Listener listener;
    private ViewGroup waitBindGroup;

    public MeetingVideoView(Context context) {
        super(context);
        playView = new TXCloudVideoView(context);
        addView(playView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleClick(MeetingVideoView.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getMeetingUserId() {
        return meetingUserId;
    }

    public void setMeetingUserId(String userId) {
        meetingUserId = userId;
    }

    public boolean isSelfView() {
        return selfView;
    }

    public void setSelfView(boolean selfView) {
        this.selfView = selfView;
    }

    public TXCloudVideoView getPlayVideoView() {
        return playView;
    }

    public TXCloudVideoView getLocalPreviewView() {
        return playView;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows the picture while playing and hides it otherwise. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playView.setVisibility(playing ? VISIBLE : GONE);
    }

    public void setPlayingWithoutSetVisible(boolean playing) {
        this.playing = playing;
    }

    public boolean isNeedAttach() {
        return needAttach;
    }

    public void setNeedAttach(boolean needAttach) {
        this.needAttach = needAttach;
    }

    /** The grid cell this tile belongs to. */
    public void setWaitBindGroup(ViewGroup group) {
        waitBindGroup = group;
    }

    /** Goes back into its grid cell. */
    public void refreshParent() {
        if (waitBindGroup != null && getParent() != waitBindGroup) {
            addViewToViewGroup(waitBindGroup);
        }
    }

    public void detach() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void addViewToViewGroup(ViewGroup group) {
        detach();
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewParent getViewParent() {
        return getParent();
    }
}
