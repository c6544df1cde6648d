/*
 * Starts and stops video rendering through an AbstractRTCPresenter, using the self record from an
 * InterviewVideoStore for the local preview. setDataStore must come before setTRTCCloud, because
 * setTRTCCloud calls renderSelf at once and that reads the store. renderSelf, render and
 * stopRender do nothing while no presenter is set.
 */
package com.telrevex.pro.ui.interview.video.v2;

import com.zenvatro.log.Logger;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class InterviewVideoRender {
    protected AbstractRTCPresenter mTRTCCloud;
    private InterviewVideoStore dataStore;

    public InterviewVideoRender(ScrollableInterviewView scrollableInterviewView) {
        // Scrolling only reports the visible range, which notifyVisibleVideo logs.
        scrollableInterviewView.setOnVisibleChangedListener((start, end) -> {
            Logger.d("PlatformInterviewGroupView scrollableInterviewView s:" + start + " e:" + end);
            notifyVisibleVideo(start, end);
        });
    }

    public void setTRTCCloud(AbstractRTCPresenter mTRTCCloud) {
        this.mTRTCCloud = mTRTCCloud;
        renderSelf();
    }

    public void setDataStore(InterviewVideoStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Returns without action when the self record has no playing view. If the preview is already
     * playing, it is moved to the current view. Otherwise the record is marked playing first and
     * the preview starts with the stored camera facing.
     */
    public void renderSelf() {
        if (mTRTCCloud == null) {
            return;
        }
        InterviewVideoUserInfoV2 selfUser = dataStore.getSelfUser();

        if (selfUser.getPlayingView() == null) {
            Logger.d("PlatformInterviewGroupView renderSelf:playingView==null");
            return;
        }
        if (selfUser.isPlaying()) {
            mTRTCCloud.updateLocalView(selfUser.getPlayingView().getSelfVideoView());
        } else {
            selfUser.setPlaying(true);
            mTRTCCloud.startLocalPreview(selfUser.isFrontCarma(), selfUser.getPlayingView().getSelfVideoView());
        }
    }

    public void render(InterviewVideoUserInfoV2 interviewVideoUserInfo) {
        render(mTRTCCloud, interviewVideoUserInfo);
    }

    public void stopRender(InterviewVideoUserInfoV2 interviewVideoUserInfo) {
        if (mTRTCCloud == null) {
            return;
        }
        // The local user is never stopped here; remote users are marked not playing before their
        // stream view is stopped.
        if (interviewVideoUserInfo.isSelf()) {
            return;
        }
        interviewVideoUserInfo.setPlaying(false);
        mTRTCCloud.stopRemoteView(interviewVideoUserInfo.getUserId(), false);
    }

    public void startRemoteView(InterviewVideoUserInfoV2 interviewVideoUserInfo, TXCloudVideoView remoteView) {
        mTRTCCloud.startRemoteView(interviewVideoUserInfo.getUserId(), false, remoteView);
    }

    public void updateRemoteView(InterviewVideoUserInfoV2 interviewVideoUserInfo, TXCloudVideoView remoteView) {
        mTRTCCloud.updateRemoteView(interviewVideoUserInfo.getUserId(), false, remoteView);
    }

    public void stopRenderSelf() {
    }

    public void notifyVisibleVideo(int start, int end) {
        // Logs only when neither bound is -1; nothing else reacts to the range.
        if (start != -1 && end != -1) {
            Logger.d("PlatformInterviewGroupView" + "notifyVisibleVideo :start->" + start + " end->" + end);
        }
    }


    /**
     * Passes the record to the presenter's render; a null presenter is ignored.
     */
    public static void render(AbstractRTCPresenter mTRTCCloud, InterviewVideoUserInfoV2 interviewVideoUserInfo) {
        if (mTRTCCloud == null) {
            return;
        }
        mTRTCCloud.render(interviewVideoUserInfo);
    }
}
