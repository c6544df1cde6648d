/*
 * Adapts the DingRtc engine to the AbstractRTCPresenter contract for a video interview. enterRoom
 * creates the engine, registers a weakly held callback pointing at mPresenter, joins the channel
 * and stores a local preview canvas on the self user. Engine events reach DingEngineCallback,
 * which posts each one to the UI thread and forwards it to the host presenter, while onEnterRoom
 * here starts publishing local audio and video after a zero result. render chooses between local
 * preview and remote subscription per user, and remote users lazily receive a TextureView canvas
 * kept on their user record. Every method that uses the engine, other than enterRoom, returns
 * early while mRtcEngine is null.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.view.TextureView;

import com.ding.rtc.DingRtcAuthInfo;
import com.ding.rtc.DingRtcEngine;
import com.ding.rtc.DingRtcEngineEventListener;
import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.zenvatro.log.Logger;
import com.tencent.rtmp.ui.TXCloudVideoView;

import jacky.utils.ThreadUtils;
import jacky.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class RTCDingPresenter extends AbstractRTCPresenter {


  /**
   * Null before enterRoom and after destroy; a non-null value also acts as the guard that keeps
   * enterRoom from creating a second engine.
   */
  protected DingRtcEngine mRtcEngine = null;
  /**
   * One listener instance for this presenter's lifetime; enterRoom points it at the current host
   * before registering it on a new engine.
   */
  private final DingEngineCallback mRtcCallback = new DingEngineCallback();
  /**
   * Starts as true and is flipped only when the engine reports a successful camera switch, so it
   * follows the camera actually in use.
   */
  private boolean isFontCamera = true;


  @Override
  public void start() {

  }

  public static class DingEngineCallback extends DingRtcEngineEventListener {
    /**
     * Held weakly so the registered listener does not keep the interview presenter alive; each
     * callback checks both the reference and its referent before forwarding.
     */
    private WeakReference<AbstractInterviewV2Presenter> host;

    /**
     * The old reference is cleared before the new one is stored; passing null clears the current
     * host without replacing it, so later events take the "host is null" branch.
     */
    public void setHandler(AbstractInterviewV2Presenter host) {
      if (this.host != null) {
        this.host.clear();
      }
      if (host != null) {
        this.host = new WeakReference<>(host);
      }
    }


    //退出频道结果回调
    @Override
    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats stats) {
      // The host is read inside the posted runnable, so a host collected between the engine event
      // and the UI-thread run is handled by the logging branch.
      ThreadUtils.runOnUiThread(() -> {
        if (host != null && host.get() != null) {
          Logger.d("onLeaveChannelResult result", result);
          host.get().onExitRoom(result);
        } else {
          Logger.d("onLeaveChannelResult host is null", result);
        }
      });
    }

    //远端用户上线
    @Override
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
      ThreadUtils.runOnUiThread(() -> {

        if (host != null && host.get() != null) {
          Logger.d("onRemoteUserOnLineNotify uid", uid, elapsed);
          host.get().onRemoteUserEnterRoom(uid);

        } else {
          Logger.d("onRemoteUserOnLineNotify host is null", uid, elapsed);
        }
      });
    }

    //远端用户下线
    @Override
    public void onRemoteUserOffLineNotify(String uid, DingRtcEngine.DingRtcUserOfflineReason reason) {
      ThreadUtils.runOnUiThread(() -> {

        if (host != null && host.get() != null) {
          Logger.d("onRemoteUserOffLineNotify ", uid, reason.getValue());
          host.get().onRemoteUserLeaveRoom(uid, reason.getValue());

        } else {
          Logger.d("onRemoteUserOffLineNotify host is null", uid, reason.getValue());
        }
      });
    }

    //远端音路，视频路可用回调
    @Override
    public void onRemoteTrackAvailableNotify(String uid, DingRtcEngine.DingRtcAudioTrack audioTrack,
        DingRtcEngine.DingRtcVideoTrack videoTrack) {
      ThreadUtils.runOnUiThread(() -> {
        if (host != null && host.get() != null) {
          Logger.d("onRemoteTrackAvailableNotify ", uid, "audioTrack", audioTrack.getValue(), "videoTrack", videoTrack.getValue());
          AbstractInterviewV2Presenter presenter = host.get();
          // Audio counts as available only when the track equals the mic value exactly, while
          // video counts as available for any track value other than DingRtcVideoTrackNo.
          presenter.onUserAudioAvailable(uid, audioTrack.getValue() == DingRtcEngine.DingRtcAudioTrack.DingRtcAudioTrackMic.getValue());
          presenter.onUserVideoAvailable(uid, videoTrack.getValue() != DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackNo.getValue());
        } else {
          Logger.d("onRemoteTrackAvailableNotify host is null", uid, "audioTrack", audioTrack.getValue(), "videoTrack", videoTrack.getValue());
        }
      });

    }

    //远端用户静音回调
    @Override
    public void onUserAudioMuted(String uid, boolean isMute) {
      ThreadUtils.runOnUiThread(() -> {
        if (host != null && host.get() != null) {
          Logger.d("onUserAudioMuted ", uid, "是否静音isMute", isMute);
          // Audio mute maps directly to availability: isMute true reports audio unavailable, false
          // reports it available.
          host.get().onUserAudioAvailable(uid, !isMute);
        } else {
          Logger.d("onUserAudioMuted host is null", uid, "isMute", isMute);
        }
      });

    }

    //远端用户静音，停用视频采集回调
    @Override
    public void onUserVideoMuted(String uid, boolean isMute, DingRtcEngine.DingRtcVideoTrack videoTrack) {
      ThreadUtils.runOnUiThread(() -> {
        if (host != null && host.get() != null) {
          Logger.d("onUserVideoMuted ", uid, "是否静音isMute", isMute, videoTrack.getValue());
          AbstractInterviewV2Presenter presenter = host.get();
          // A video mute event drives only the video availability flag; a muted video or a missing
          // track reports that user's video as unavailable.
          presenter.onUserVideoAvailable(uid, !isMute && videoTrack.getValue() != DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackNo.getValue());
        } else {
          Logger.d("onUserVideoMuted host is null", uid, "isMute", isMute, "videoTrack", videoTrack.getValue());
        }
      });
    }

    //加入频道回调
    @Override
    public void onJoinChannelResult(int result, String channel, String uid, int elapsed) {
      ThreadUtils.runOnUiThread(() -> {
        if (host != null && host.get() != null) {
          // The join result code is handed to the host unchanged; the host decides what counts as
          // success.
          host.get().onEnterRoom(result);
        } else {
          Logger.d("onJoinChannelResult host is null");
        }
      });
    }


  }


  @Override
  public void enterRoom(RoomInfoBean mRoomInfo) {
    if (mRtcEngine == null && !isDestroy) {
      // The handler is set before the engine is created and the listener registered, so the
      // earliest events already find a host.
      mRtcCallback.setHandler(mPresenter);
      // Remote audio is subscribed for everyone, but remote video is not, because video is
      // subscribed per user later in startRemoteView.
      mRtcEngine = DingRtcEngine.create(App.getInstance(), "");
      //设置默认是否接收所有的远端音频流
      mRtcEngine.subscribeAllRemoteAudioStreams(true);
      //是否默认接收所有的远端视频流。
      mRtcEngine.subscribeAllRemoteVideoStreams(false);
      //默认的视频质量
      mRtcEngine.setRemoteDefaultVideoStreamType(DingRtcEngine.DingRtcVideoStreamType.DingRtcVideoStreamTypeFHD);

      //设置回调监听
      mRtcEngine.setRtcEngineEventListener(mRtcCallback);

      // The self user's id becomes the engine userId, the same kind of uid that remote events
      // carry.
      InterviewVideoUserInfoV2 userInfo = mDataStore.getSelfUser();
      final String SELF_UID = userInfo.getUserId();
      String userName = userInfo.getName();

      // Every auth field comes from the room info: user signature as token, meeting id as channel
      // id, send server as the GSLB address.
      DingRtcAuthInfo configInfo = new DingRtcAuthInfo();
      configInfo.userId = SELF_UID; //用户id
      configInfo.token = mRoomInfo.getUserSig(); //鉴权token
      configInfo.appId = mRoomInfo.getSdkAppId(); //应用id
      configInfo.channelId = mRoomInfo.getMeetingId(); //房间id，取会议id
      configInfo.gslbServer = mRoomInfo.getAppSendServer(); //网址
      Logger.d("enterRoom", "userId", SELF_UID, "userName", userName, "room", configInfo.appId, configInfo.channelId, configInfo.gslbServer);
      //加入频道
      int ret = mRtcEngine.joinChannel(configInfo, userName);

      // A nonzero return means the join call itself failed; the engine is kept, so repeated
      // enterRoom calls hit the guard until destroy runs.
      if (ret != 0) {
        ToastUtil.showMsg("进入房间失败" + ret);
        Logger.d("进入房间失败", ret);
      } else {

        //创建视图渲染器
        DingRtcEngine.DingRtcVideoCanvas canvas = new DingRtcEngine.DingRtcVideoCanvas();
        // The preview canvas is built only after a successful join call; if no TextureView can be
        // created, the method returns with no local preview configured.
        TextureView textureView = mRtcEngine.createRenderTextureView(App.getCurrentActivity());
        if (textureView == null) {
          ToastUtil.showMsg("创建本地画面失败");
          Logger.d("创建本地画面失败");
          return;
        } else {

          //配置本地预览
          canvas.view = textureView;
          canvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;

          // The preview is bound to the camera track, and the startPreview return code is only
          // logged, not checked.
          mRtcEngine.setLocalViewConfig(canvas, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
          // Storing the canvas on the self user gives other parts of the presenter access to the
          // local preview view.
          Logger.d("setLocalViewConfig startPreview res", mRtcEngine.startPreview());

          //更新canvas
          userInfo.setCanvas(canvas);
          Logger.d("setLocalViewConfig updateCanvas");
        }
      }
    } else {
      Logger.d("enterRoom mRtcEngine != null", mRtcEngine != null, "isDestroy", isDestroy);
    }

  }

  @Override
  public void destroy() {
    // Teardown runs in order: stop preview, stop publishing, unsubscribe remote streams, leave the
    // channel, detach the listener, destroy the engine, then clear the field so guarded methods
    // become no-ops.
    super.destroy();
    Logger.d("destroy");
    if (mRtcEngine == null) {
      return;
    }
    mRtcEngine.stopPreview();

    mRtcEngine.publishLocalAudioStream(false);

    //停止发布本地视频
    mRtcEngine.publishLocalVideoStream(false);

    //取消订阅所有的远端流
    mRtcEngine.subscribeAllRemoteAudioStreams(false);
    mRtcEngine.subscribeAllRemoteVideoStreams(false);

    //退出频道
    mRtcEngine.leaveChannel();

    mRtcEngine.setRtcEngineEventListener(null);

    //销毁引擎
    mRtcEngine.destroy();

    mRtcEngine = null;
  }

  @Override
  public void updateLocalView(TXCloudVideoView localVideoView) {
    if (mRtcEngine == null) {
      Logger.d("mRtcEngine is null true");
      return;
    }


  }

  @Override
  public void startLocalPreview(boolean frontCamera, TXCloudVideoView localVideoView) {
    if (mRtcEngine == null) {
      Logger.d("mRtcEngine is null true");
      return;
    }

  }

  @Override
  public void startRemoteView(String userId, boolean simpleMode, TXCloudVideoView videoView) {
    // The user must already be in the data store; an unknown userId returns before any canvas is
    // created or stream subscribed.
    InterviewVideoUserInfoV2 userBean = mDataStore.getUser(userId);
    if (mRtcEngine == null || userBean == null) {
      Logger.d("mRtcEngine is null", mRtcEngine == null, "userBean is null", userBean == null, "userId", userId, userBean != null ? userBean.getName() : "");
      return;
    }

    //创建视图渲染器
    if (userBean.getCanvas() == null) {
      Logger.d("startRemoteView getCanvas is null init", userBean.getName(), userBean.getUserId(), userId);
      // Each remote user gets a canvas once and keeps it; if view creation fails, the method
      // returns before subscribing, so a later call retries.
      DingRtcEngine.DingRtcVideoCanvas canvas = new DingRtcEngine.DingRtcVideoCanvas();
      TextureView textureView = mRtcEngine.createRenderTextureView(App.getCurrentActivity());
      if (textureView == null) {
        ToastUtil.showMsg("创建远端人员画面失败");
        Logger.d("创建远端人员画面失败", userBean.getName(), userBean.getUserId(), userId);
        return;
      } else {
        //配置远端画面
        canvas.view = textureView;
        canvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
        userBean.setCanvas(canvas);
      }

    }
    // Subscription comes before the view is bound to the canvas; both return codes are only
    // logged, and any exception is logged and swallowed so it does not escape into render.
    try {
      // hasUser only shows in the log whether the engine already knows this uid.
      boolean hasUser = mRtcEngine.getUserInfo(userId) != null;
      int ret = mRtcEngine.subscribeRemoteVideoStream(userId, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera, true);
      int config = mRtcEngine.setRemoteViewConfig(userBean.getCanvas(), userId, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
      Logger.d("startRemoteView subscribeRemoteVideoStream ret", ret, "hasUser", hasUser, "config", config, userBean.getName(), userId);
    } catch (Exception e) {
      Logger.e(e);
    }
  }


  @Override
  public void updateRemoteView(String userId, boolean smallView, TXCloudVideoView videoView) {
    InterviewVideoUserInfoV2 userBean = mDataStore.getUser(userId);
    if (mRtcEngine == null || userBean == null || userBean.getCanvas() == null) {
      Logger.d("mRtcEngine is null", mRtcEngine == null, "userBean is null", userBean == null, "userBean.getCanvas() is null", userBean == null || userBean.getCanvas() == null);
      return;
    }

    Logger.d("updateRemoteView getCanvas ", userBean.getCanvas() != null, userBean.getName(), userBean.getUserId(), userId);
  }


  @Override
  public void stopRemoteView(String userId, boolean smallView) {
    InterviewVideoUserInfoV2 userBean = mDataStore.getUser(userId);
    if (mRtcEngine == null || userBean == null) {
      Logger.d("mRtcEngine is null", mRtcEngine == null, "userBean is null", userBean == null, "userId", userId, userBean != null ? userBean.getName() : "");
      return;
    }
    Logger.d("stopRemoteView", userBean.getName(), userId);
    // Only the camera video subscription is dropped; the user's canvas stays stored, so a later
    // startRemoteView reuses it.
    mRtcEngine.subscribeRemoteVideoStream(userId, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera, false);
  }

  @Override
  public void stopLocalPreview() {
    if (mRtcEngine == null) {
      Logger.d("mRtcEngine is null true");
      return;
    }
    Logger.d("stopLocalPreview");
    // Stops only the camera preview; publishing state set in onEnterRoom is left as is.
    mRtcEngine.stopPreview();


  }

  @Override
  public void muteLocalAudio(boolean mute) {
    if (mRtcEngine == null) {
      Logger.d("mRtcEngine is null true");
      return;
    }
    mRtcEngine.muteLocalAudio(mute);
  }

  @Override
  public boolean switchCamera() {
    if (mRtcEngine == null) {
      Logger.d("switchCamera mRtcEngine is null true");
      return false;
    }
    // The flag flips only on a zero result. Example: starting at true, a success returns false,
    // while a failure returns true unchanged; with no engine the method returns false whatever
    // camera is active.
    int result = mRtcEngine.switchCamera();
    Logger.d("switchCamera result", result);
    if (result == 0) {
      isFontCamera = !isFontCamera;
    }
    return isFontCamera;
  }

  @Override
  public void onEnterRoom(long result) {
    // Local audio and video are published only when an engine exists and the join result is zero;
    // otherwise nothing is published.
    if (mRtcEngine != null && result == 0) {
      mRtcEngine.publishLocalAudioStream(true);
      mRtcEngine.publishLocalVideoStream(true);
    } else {
      Logger.d("mRtcEngine is null", mRtcEngine == null, "result", result);
    }
  }

  @Override
  public void render(InterviewVideoUserInfoV2 userBean) {
    if (mRtcEngine == null || userBean == null) {
      Logger.d("mRtcEngine is null", mRtcEngine == null, "userBean is null", userBean == null, "userBean.getCanvas() is null", userBean == null || userBean.getCanvas() == null);
      return;
    }
    InterviewVideoV2View videoView = userBean.getPlayingView();
    // The self user goes through the local preview path, and every other user goes through remote
    // subscription.
    if (userBean.isSelf()) {
      Logger.d("render isSelf true, user.isPlaying()", userBean.isPlaying(), userBean.getName());
      if (videoView == null) {
        Logger.d("PlatformInterviewGroupView render:playingView==null");
        return;
      }
      // isPlaying separates the first render, which marks the user playing and starts preview,
      // from later renders, which only update the view.
      if (userBean.isPlaying()) {
        updateLocalView(videoView.getSelfVideoView());
      } else {
        userBean.setPlaying(true);
        startLocalPreview(userBean.isFrontCarma(), videoView.getSelfVideoView());
      }
    } else {
      // A remote user without an available picture is marked not playing and the method stops; no
      // existing subscription is dropped here.
      if (!userBean.isPictureAvailable()) {
        userBean.setPlaying(false);
        Logger.d("render isPictureAvailable false", userBean.getName(), "playingView", videoView != null);
        return;
      }

      if (videoView == null) {
        Logger.d("PlatformInterviewGroupView render:playingView==null");
        // Even without a playing view the remote stream is subscribed, because rendering goes to
        // the canvas stored on the user record.
        startRemoteView(userBean.getUserId(), false, null);
        return;
      }

      // 显示模式 2 为小窗
      boolean simpleMode = userBean.getShowMode() == 2;
      // The user is marked playing before subscribing, whatever startRemoteView later returns or
      // logs.
      userBean.setPlaying(true);
      Logger.d("render startRemoteView true", userBean.getName(), "mode", userBean.getShowMode(), "small", simpleMode, "playingView true smallView", userBean.getSmallView() != null);
      startRemoteView(userBean.getUserId(), false, videoView.getVideoView());
    }

  }
}
