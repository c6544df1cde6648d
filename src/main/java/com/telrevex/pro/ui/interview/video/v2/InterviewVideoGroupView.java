/*
 * A container that holds a single PlatformInterviewGroupView filling its whole area and forwards
 * participant, camera, audio, video and location calls to it. It shares an InterviewVideoStore
 * with that child. The store is read here only to find names for toasts on entry, refusal and
 * leaving, while list changes go through the child. init must run before any forwarding method,
 * since the child and store stay null until then; only measuring, layout and getMainVideoBitmap
 * check for null.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;

import jacky.utils.ToastUtil;

import java.util.List;

public class InterviewVideoGroupView extends ViewGroup {
    private PlatformInterviewGroupView childView;
    private InterviewVideoStore userDataStore;

    public InterviewVideoGroupView(Context context) {
        super(context);
    }

    public InterviewVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterviewVideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call creates and adds a new child, wired to the given store.
     */
    public void init(InterviewVideoStore userDataStore) {
        this.userDataStore = userDataStore;
        childView = new PlatformInterviewGroupView(getContext());
        childView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        childView.setDataStore(userDataStore);
        addView(childView);
    }

    public void setOnSwitchCameraClickListener(OnClickListener listener) {
        childView.setOnSwitchCameraClickListener(listener);
    }

    public void setTRTCCloud(AbstractRTCPresenter mTRTCCloud) {
        childView.setTRTCCloud(mTRTCCloud);
    }

    public void initUserList(List<IntervieweeBean> userList) {
        childView.initUserList(userList);
    }

    public void insertUser(IntervieweeBean intervieweeBean) {
        childView.insertUser(intervieweeBean);
    }

    /**
     * The child removes by video user id, not by bean.
     */
    public void removeUser(IntervieweeBean intervieweeBean) {
        childView.removeUser(intervieweeBean.getVideoUserId());
    }

    public void setCurrentUser(String userId, String name, String avatar) {
        childView.setCurrentUser(userId, name, avatar);
    }

    public void refuseInvite(VideoUser user) {
        // Users unknown to the store get no toast and are not removed.
        InterviewVideoUserInfoV2 interviewVideoUserInfo = userDataStore.getUser(user.getId());
        if (interviewVideoUserInfo == null) {
            return;
        }
        ToastUtil.showMsg(interviewVideoUserInfo.getName() + "拒绝进入视频接谈");
        childView.removeUser(user.getId());
    }

    public void enterRoom(String videoUserId) {
        InterviewVideoUserInfoV2 interviewVideoUserInfo = userDataStore.getUser(videoUserId);
        // Unknown users and the current user are ignored, so entering the room yourself shows no
        // toast.
        if (interviewVideoUserInfo == null || interviewVideoUserInfo.isSelf()) {
            return;
        }
        ToastUtil.showMsg(interviewVideoUserInfo.getName() + "进入视频接谈");
        childView.enterRoom(videoUserId);
    }

    public void leaveRoom(String videoUserId, int reason) {
        // The record is read before the child is told; the child always leaves the room, but only
        // reason 0 shows a toast.
        InterviewVideoUserInfoV2 interviewVideoUserInfo = userDataStore.getUser(videoUserId);
        childView.leaveRoom(videoUserId);
        if (reason == 0 && interviewVideoUserInfo != null) {
            ToastUtil.showMsg(interviewVideoUserInfo.getName() + " 离开了房间. ");
        }
    }

    public void updateSwitchCamera(boolean is_front) {
        // Stored on the self record only. getSelfUser throws if setCurrentUser was never called on
        // the store.
        userDataStore.getSelfUser().setFrontCarma(is_front);
    }

    public void updateUserAudioAvailable(String videoUserId, boolean is_open) {
        childView.updateUserAudioAvailable(videoUserId, is_open);
    }

    public void updateUserVideoAvailable(String videoUserId, boolean is_open) {
        childView.updateUserVideoAvailable(videoUserId, is_open);
    }

    public void updateUserLocation(String videoUserId, String location) {
        childView.updateUserLocation(videoUserId, location);
    }

    public InterviewVideoUserInfoV2 setUserFloatMode(boolean mode) {
        return childView.setUserFloatMode(mode);
    }

    public void setDisableShowLocation(boolean disableLocation) {
        childView.setDisableShowLocation(disableLocation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child is measured with this view's specs and its MATCH_PARENT params, so under an
        // exact spec it gets the full size; this view always takes the spec sizes.
        if (childView != null) {
            childView.measure(getChildMeasureSpec(widthMeasureSpec, 0, childView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, childView.getLayoutParams().height));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (childView != null) {
            childView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public Bitmap getMainVideoBitmap() {
        // Returns null before init has created the child.
        if (null == childView) {
            return null;
        }
        return childView.getMainVideoBitmap();
    }

}
