/*
 * Drives a video interview through the TRTC SDK. enterRoom creates the shared TRTCCloud, wires its
 * callbacks to the owning presenter, sets audio and encoder settings and joins the room. After
 * that, the preview, remote-view, mute, camera and custom-message methods act on that cloud. Each
 * of those methods only logs and returns while mTRTCCloud is null, so they take effect only
 * between enterRoom and destroy. SDK events come back through the nested listener, which forwards
 * them to the presenter only while it is still reachable; start and destroy pair the registration
 * with TRTCHolder.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.os.Bundle;

import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.Utils;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.zenvatro.log.Logger;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;

public class RTCTencentPresenter extends AbstractRTCPresenter{
    /**
     * Set only by enterRoom and cleared by destroy; while it is non-null a second enterRoom does
     * nothing, and the guarded methods below can act.
     */
    private TRTCCloud mTRTCCloud;

    /**
     * Obtained from the cloud in enterRoom, so switchCamera does nothing until a room has been
     * entered.
     */
    private TXDeviceManager mTXDeviceManager;
    /**
     * Shared by every instance and applied as the remote render settings in startRemoteView and
     * render; its fill mode is set once when the class loads, to the same value enterRoom gives
     * the local view.
     */
    private static final TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
    static {
        params.fillMode = 1;
    }
    @Override
    public void start() {
        // destroy is where this registration is removed again.
        TRTCHolder.registerInterviewListener(this);
    }
    @Override
    public void sendLocation(String locationAddress) {
        // Drops the message instead of sending it when no room was entered or there is no text.
        if (mTRTCCloud == null|| locationAddress==null) {
            Logger.d("sendLocation mTRTCCloud is null", mTRTCCloud == null,"locationAddress is null",locationAddress==null);
            return;
        }
        // Sends the text as custom command 1, encoded with the platform default charset and marked
        // reliable and ordered; the listener below decodes received messages with new
        // String(message), which also uses the default charset.
        mTRTCCloud.sendCustomCmdMsg(1,locationAddress.getBytes(),true,true);
    }
    @Override
    public void destroy() {
        // Base cleanup and unregistering run first, even when no room was ever entered.
        super.destroy();
        TRTCHolder.unregisterInterviewListener(this);
        if (mTRTCCloud==null) return;
        // Local capture stops before leaving the room. The listener is then detached so no later
        // SDK event reaches the presenter, and the field is nulled so every guarded method becomes
        // a no-op before the shared instance is released.
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.exitRoom();
        mTRTCCloud.setListener(null);
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }
    @Override
    public boolean switchCamera() {
        if (mTXDeviceManager == null) {
            Logger.d("mTXDeviceManager is null true");
            return false;
        }
        // Asks for the opposite of the current facing, then returns the facing read back from the
        // device manager, so true means the front camera is now active; false is also returned
        // when no room was entered.
        boolean isFrontCamera = !mTXDeviceManager.isFrontCamera();
        mTXDeviceManager.switchCamera(isFrontCamera);
        return mTXDeviceManager.isFrontCamera();
    }


    @Override
    public void enterRoom(RoomInfoBean info) {
        // Guards against entering twice: once mTRTCCloud exists, or once the presenter is flagged
        // as destroyed, the call only logs.
        if (mTRTCCloud != null || isDestroy) {
            Logger.d("enterRoom mTRTCCloud != null", mTRTCCloud != null,"isDestroy", isDestroy);
            return;
        }

        mTRTCCloud = TRTCCloud.sharedInstance(App.getInstance());

        // The listener holds mPresenter weakly; with no presenter the room is still entered, but
        // no SDK events are forwarded.
        if (mPresenter != null) {
            mTRTCCloud.setListener(new TRTCCloudImplListener(mPresenter));
        } else {
            Logger.d("enterRoom mPresenter is null");
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // The numeric ids come from strings through Utils.parseInt, with 0 passed as the fallback.
        params.sdkAppId = Utils.parseInt(info.getSdkAppId(), 0);
        params.userId = info.getUserId();
        params.roomId = Utils.parseInt(info.getMeetingId(), 0);
        params.userSig = info.getUserSig();

        mTXDeviceManager = mTRTCCloud.getDeviceManager();
        // Microphone capture starts before the room is joined, using the speech quality preset.
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);

        // 视频编码参数：分辨率、帧率、码率
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // Tablets encode in landscape and phones in portrait; resolution, frame rate and bitrate
        // are fixed at 640x480, 15 fps and 600 kbps.
        if (App.isPad()){
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }else {
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
        encParam.videoFps = 15;
        encParam.videoBitrate = 600;
        mTRTCCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = 1;
        mTRTCCloud.setLocalRenderParams(renderParams);
        mTRTCCloud.enterRoom(params, 0);
        if (mPresenter != null) {
            // Reapplies the stored mute flag through the owning presenter now that a cloud exists,
            // because muteLocalAudio here has no effect while mTRTCCloud is null.
            mPresenter.muteLocalAudio(isMuteLocalAudio);
        } else {
            Logger.d("enterRoom mPresenter is null");
        }

    }
    @Override
    public void muteLocalAudio(boolean mute) {
        // Unlike the view methods, this also refuses once the presenter is flagged as destroyed.
        if (mTRTCCloud == null || isDestroy) {
            Logger.d("muteLocalAudio mTRTCCloud is null", mTRTCCloud == null, "isDestroy", isDestroy);
            return;
        }
        mTRTCCloud.muteLocalAudio(mute);
    }

    @Override
    public void updateLocalView(TXCloudVideoView selfVideoView) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        mTRTCCloud.updateLocalView(selfVideoView);
    }

    @Override
    public void startLocalPreview(boolean isFrontCarma, TXCloudVideoView selfVideoView) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        mTRTCCloud.startLocalPreview(isFrontCarma, selfVideoView);
    }

    @Override
    public void stopRemoteView(String userId, boolean isSmallStream) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        // The boolean picks the small or big stream type, so the flag passed here must match the
        // one used when the view was started.
        mTRTCCloud.stopRemoteView(userId,isSmallStream?TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    @Override
    public void stopLocalPreview() {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        mTRTCCloud.stopLocalPreview();
    }

    @Override
    public void startRemoteView(String userId, boolean isSmallStream, TXCloudVideoView videoView) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        // For example, startRemoteView(id, true, v) applies the shared render params to the small
        // stream and then binds that stream to v.
        mTRTCCloud.setRemoteRenderParams(userId,isSmallStream?TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                params);
        mTRTCCloud.startRemoteView(userId,isSmallStream?TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoView);
    }

    @Override
    public void updateRemoteView(String userId, boolean isSmallStream, TXCloudVideoView preview) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        mTRTCCloud.updateRemoteView(userId,isSmallStream?TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,preview);
    }

    /**
     * Binds one user's video to the view stored on that user, using isPlaying to choose between
     * starting and rebinding.
     */
    @Override
    public void render(InterviewVideoUserInfoV2 userInfo) {
        if (mTRTCCloud == null) {
            Logger.d("mTRTCCloud is null true");
            return;
        }
        // playingView is read before any null check, and the self path checks it before use.
        InterviewVideoV2View playingView = userInfo.getPlayingView();
        // For the local user, a preview that is already playing is only moved to the new view;
        // otherwise the flag is set and preview starts with the stored camera facing.
        if (userInfo.isSelf()) {
            if (playingView == null) {
                Logger.d("PlatformInterviewGroupView render:playingView==null");
                return;
            }
            if (userInfo.isPlaying()) {
                mTRTCCloud.updateLocalView(playingView.getSelfVideoView());
            } else {
                userInfo.setPlaying(true);
                mTRTCCloud.startLocalPreview(userInfo.isFrontCarma(), playingView.getSelfVideoView());
            }
            return;
        }
        // A remote user with no picture has the big stream stopped and is marked not playing; this
        // runs before the view check, so it happens even when there is no view.
        if (!userInfo.isPictureAvailable()) {
            userInfo.setPlaying(false);
            mTRTCCloud.stopRemoteView(userInfo.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            return;
        }

        if (playingView == null) {
            Logger.d("PlatformInterviewGroupView render:playingView==null");
            return;
        }
        // Remote rendering here always uses the big stream and the shared static render params.
        userInfo.setPlaying(true);
        // 先停止原有渲染，再绑定到新的 view
        mTRTCCloud.stopRemoteView(userInfo.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCCloud.setRemoteRenderParams(userInfo.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);
        mTRTCCloud.startRemoteView(userInfo.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, playingView.getVideoView());
    }

    /**
     * Forwards SDK callbacks to the interview presenter held in a WeakReference, so the SDK
     * holding this listener does not keep the presenter alive; each forward is skipped once the
     * presenter has been collected.
     */
    private static class TRTCCloudImplListener extends TRTCCloudListener {

        private final WeakReference<AbstractInterviewV2Presenter> host;

        public TRTCCloudImplListener(AbstractInterviewV2Presenter presenter) {
            host = new WeakReference<>(presenter);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onRemoteUserEnterRoom(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onRemoteUserLeaveRoom(userId, reason);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onExitRoom(reason);
            }
        }

        @Override
        public void onEnterRoom(long result) {
            super.onEnterRoom(result);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onEnterRoom(result);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            super.onUserVideoAvailable(userId, available);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            super.onError(errCode, errMsg, extraInfo);
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                // Errors reach the presenter under its onInterviewError method.
                presenter.onInterviewError(errCode, errMsg, extraInfo);
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            super.onWarning(warningCode, warningMsg, extraInfo);
            // Warnings are only logged, never forwarded.
            Logger.d(this.getClass().getName() + " onWarning" +
                    "warningCode:" + warningCode + " warningMsg:" + warningMsg);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
            // Logs the payload decoded as text, then forwards the raw bytes unchanged.
            Logger.d(this.getClass().getName() + " cmdID" + cmdID + " " + new String(message));
            AbstractInterviewV2Presenter presenter = host.get();
            if (presenter != null) {
                presenter.onRecvCustomCmdMsg(userId, cmdID, seq, message);
            }

        }
    }


}
