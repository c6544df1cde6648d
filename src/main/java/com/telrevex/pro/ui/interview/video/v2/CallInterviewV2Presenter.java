/*
 * Runs the calling side of a video interview while it waits for the other party to answer. start
 * shows the wait screen, loops a ring and starts a one-second timer whose ticks reach
 * handleMessage on the main thread, then loads the order detail, sets up the RTC layer and binds
 * the socket, which in turn leads to call(). A "join" message enters the room and a matching
 * "close" ends the call. releaseWait stops the ring, timer and queued ticks on room entry, timeout
 * and destroy, and once in the room location fixes are sent at most once per 20 s.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telrevex.pro.LocationService;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.interview.service.bean.CloseBean;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.telrevex.pro.ui.interview.video.ui.RingPresenter;
import com.zenvatro.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主动呼叫-请求远程拉房
 */
class CallInterviewV2Presenter extends AbstractInterviewV2Presenter implements Handler.Callback {
    private static final int MSG_WAIT_COUNTER = 1;
    private static final int MAX_WAIT_TIME = 300; //最大拨号时间：5min
    private static final int MID_WAIT_TIME = 30; //提示对方忙碌的时间：30s

    private final Context context;
    private final RingPresenter ringPresenter;
    private final InterviewV2View mView;
    private final InterviewArgument mArguments;
    /**
     * Uses this class as its callback, so ticks from the timer thread are handled by handleMessage
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    private Timer waitTimer;
    private long currentSendLocationTime = 0;
    private final static int MIN_SEND_LOCATION_INTERVAL = 1000 * 20;//发送定位最小时间间隔
    private LocationService.LocationInfo currentLocation;
    private LocationService mLocationService;

    public CallInterviewV2Presenter(Context context, InterviewV2View view, InterviewArgument mArguments, InterviewVideoStore dataStore) {
        super(context, view, mArguments, dataStore);
        this.context = context;
        this.mView = view;
        this.mArguments = mArguments;
        this.ringPresenter = new RingPresenter(context, R.raw.wait_call);
    }

    @Override
    protected void onSocketConnected() {
        call();
    }

    @Override
    public void cancelConnect() {
        // 主动取消请求远程拉房
        InterviewVideoService.getInstance().cancelConnect(mArguments.getVideoOrderNo(), mArguments.getUserId(), null);
        // Teardown happens before exit so the ring, timer and location updates stop first.
        destroy();
        mView.exit();
    }

    @Override
    public void start() {
        super.start();
        mView.setDisableShowLocation(true);
        mView.showWaitRoomInfo(false);
        mView.setWaitMode(true);
        mView.updateWaitSecond(0);
        ringPresenter.play();
        waitTimer = new Timer();
        // First tick after 1 s, then every second, with tick n in arg1: tick 30 shows the busy
        // tip, and tick 301 cancels this task and is treated by handleMessage as a timeout.
        waitTimer.schedule(new TimerTask() {
            int time = 0;

            @Override
            public void run() {
                time++;
                Message message = new Message();
                message.what = MSG_WAIT_COUNTER;
                message.arg1 = time;
                mainHandler.sendMessage(message);
                if (time > MAX_WAIT_TIME) {
                    cancel();
                } else if (time == MID_WAIT_TIME) {
                    //30s提示用户在忙
                    postMain(() -> mView.showBusyTip(true));
                }
            }
        }, 1000, 1000);

        // 初始化视频通话
        InterviewVideoService.getInstance().queryVideoOrderDetail(mArguments.getVideoOrderNo(), (code, msg, dto) -> {
            if (code == 0 && dto != null) {
                postMain(() -> {
                    // 初始化RTC
                    mRTCPresenter = AbstractRTCPresenter.init(dto.getChannel(), userDataStore, CallInterviewV2Presenter.this);
                    this.detailDTO = dto;
                    mView.houseKeeper(this.detailDTO.isHouseKeeper());

                    // 验证订单
                    if (!checkVideoOrderValidate(dto)) {
                        destroy();
                        return;
                    }
                    // 获取追踪码
                    getTradeCode((code1, msg1, data) -> {
                    });
                    // Two entries: the arguments' user first, then the recipient.
                    List<IntervieweeBean> list = new ArrayList<>();
                    IntervieweeBean bean = new IntervieweeBean();
                    bean.setVideoUserId(mArguments.getUserId());
                    bean.setVideoUserName(mArguments.getUserName());
                    list.add(bean);
                    IntervieweeBean bean1 = new IntervieweeBean();
                    bean1.setVideoUserId(mArguments.getRecipientId());
                    bean1.setVideoUserName(mArguments.getRecipientName());
                    list.add(bean1);
                    mView.initUserList(list);
                    bindSocket();
                });
            } else {
                postMain(() -> {
                    destroy();
                    // Any failure, a null detail included, destroys the presenter and shows dialog
                    // 4, with a fallback text when the message is empty.
                    mView.showErrorDialog(4, msg.isEmpty() ? "网络繁忙" : msg);
                });
            }
        });
    }

    /**
     * 绑定的socket消息
     *
     * @param type 消息类型
     */
    @Override
    protected void onSocketMessage(String type, Object data) {
        super.onSocketMessage(type, data);
        if (TextUtils.equals(type, "join")) {
            if (data != null) {
                enterRoom((RoomInfoBean) data);
            }
        } else if (TextUtils.equals(type, "close")) {
            if (data != null) {
                CloseBean bean = (CloseBean) data;
                // Only a close for this order sent by the recipient ends the call; all others are
                // ignored.
                if (TextUtils.equals(bean.getVideoOrderNo(), mArguments.getVideoOrderNo())
                        && TextUtils.equals(bean.getId(), mArguments.getRecipientId())) {
                    //对方挂断
                    destroy();
                    // destroy has already run, so whichever screen follows is shown after
                    // teardown.
                    if (mView.isWaitMode()) {
                        //等待模式：未建立连接
                        mView.showErrorDialog(2, null);
                    } else {
                        //接通模式：已建立连接
                        mView.interviewEnd();
                    }
                }
            }
        }
    }

    @Override
    protected void onRemoteUserEnterRoom(String userId) {
        super.onRemoteUserEnterRoom(userId);
        // Sends the newest fix at once, outside the 20 s throttle, so a newly joined user sees a
        // location.
        if (currentLocation != null) {
            sendLocation(currentLocation);
        }
    }

    @Override
    protected void onEnterRoom(long joinRtcDt) {
        super.onEnterRoom(joinRtcDt);
        // Whether entry succeeded or failed, the wait ends here.
        releaseWait();
        // A negative join time counts as failure: the socket is dropped and dialog 4 is shown.
        if (joinRtcDt < 0) {
            unbindSocket();
            mView.showErrorDialog(4, null);
        } else {
            mView.setSelfPicture(true);
            mView.setWaitMode(false);
            //android系统定位，一进房间就开启定位
            mLocationService = new LocationService();
            // The context is cast to Activity, so this presenter must be built with one.
            mLocationService.startLocation((Activity) context, currentLocation -> {
                this.currentLocation = currentLocation;
                long now = SystemClock.elapsedRealtime();
                // Every fix is stored but sends are throttled: fixes at t, t+5 s and t+21 s send
                // t, only store t+5 s, and send t+21 s.
                if (now - currentSendLocationTime >= MIN_SEND_LOCATION_INTERVAL) {
                    Logger.d("send location");
                    //定位上报时间间隔控制，最短间隔：20s
                    currentSendLocationTime = now;
                    sendLocation(currentLocation);
                }
            });

        }
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseWait();
        if (mLocationService != null) {
            mLocationService.stopLocation();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_WAIT_COUNTER) {
            // Tick 301: cancel the request, drop the socket, show timeout dialog 3 and release the
            // wait.
            if (msg.arg1 > MAX_WAIT_TIME) {
                //超过最大等待时间
                InterviewVideoService.getInstance().cancelConnect(mArguments.getVideoOrderNo(), mArguments.getUserId(), null);
                unbindSocket();
                mView.showErrorDialog(3, null);
                releaseWait();
            } else {
                mView.updateWaitSecond(msg.arg1);
            }
        }
        return false;
    }

    private void releaseWait() {
        // A null token removes every pending message and callback on mainHandler, so no stale tick
        // arrives after release.
        mainHandler.removeCallbacksAndMessages(null);
        ringPresenter.destroy();
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

    }
}
