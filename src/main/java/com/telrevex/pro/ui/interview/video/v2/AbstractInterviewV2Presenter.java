/*
 * Drives one video-interview session on Android: it joins a socket room for the video order, turns
 * socket and RTC callbacks into updates on an InterviewV2View, and runs the hangup and complete
 * flow. Socket callbacks and service responses go through postMain, so view work runs on the main
 * looper and is dropped once destroy has set isDestroy. Subclasses supply mRTCPresenter and call
 * bindSocket, enterRoom and the on* room hooks, and recording is delegated to
 * RecordVideoPresenter. Hangup runs through the inner HangupDelegate, whose flags change how a
 * room dismissal is handled while a completion request is pending. Most actions are also reported
 * through tradeLog, which first obtains a trace code and queues callers while a fetch is in
 * flight.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.pro.App;
import com.telrevex.pro.AppConfig;
import com.telrevex.pro.LocationService;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.service.Https;
import com.telrevex.pro.ui.interview.video.service.InterviewSocketManager;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoCallback;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.TraceLogEnum;
import com.telrevex.pro.ui.interview.video.service.WebSocket;
import com.telrevex.pro.ui.interview.video.service.bean.ForceExitInfo;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewDetailDTO;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.telrevex.pro.ui.interview.widget.CompleteVideoPartyDialog;
import com.telrevex.service.ServiceFactory;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import com.zenvatro.util.StringUtil;

import jacky.utils.RxSimpleObserver;
import jacky.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractInterviewV2Presenter implements InterviewV2Presenter,LogRecorder {


    /**
     * Store of the session's users, keyed by video user id; whether a user is already in it
     * decides if socket invite, refuse and cancel messages apply.
     */
    protected final InterviewVideoStore userDataStore;
    protected final RecordVideoPresenter recordVideoPresenter;
    protected static final int CMD_LOCATION = 1;
    /**
     * Every callback is re-posted through postMain so handlers can touch the view, and callbacks
     * arriving after destroy are dropped; onConnectError discards its code and message.
     */
    private final WebSocket.Listener mWebSocketListener = new WebSocket.Listener() {
        @Override
        public void onConnected() {
            postMain(() -> onSocketConnected());
        }

        @Override
        public void onConnectError(int i, String s) {
            postMain(() -> onSocketConnectError());
        }

        @Override
        public void onMessage(String s, Object o) {
            postMain(() -> onSocketMessage(s, o));
        }

        @Override
        public void onReceiveError(int i, String s) {
            postMain(()->onSocketReceiveError(i, s));
        }
    };
    /**
     * Assigned by subclasses; until then the methods here that use it return early, except
     * onEnterRoom, which expects it to be set.
     */
    protected AbstractRTCPresenter mRTCPresenter;
    /**
     * Set only in destroy and never cleared, so teardown is one-way for this instance.
     */
    private boolean isDestroy = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between bindSocket and unbindSocket; call sends nothing while it is null.
     */
    private InterviewSocketManager.Socket mSocket;
    private final Context context;
    private final InterviewV2View mView;
    private final InterviewArgument arguments;
    /**
     * Latest order detail from updateUserInfo; while it is null, getOrderNo returns an empty
     * string and hangup offers a plain exit.
     */
    protected InterviewDetailDTO detailDTO;
    private final HangupDelegate hangupDelegate = new HangupDelegate();

    public AbstractInterviewV2Presenter(Context context, InterviewV2View view, InterviewArgument arguments,InterviewVideoStore userDataStore) {
        this.userDataStore=userDataStore;
        this.context = context;
        this.mView = view;

        this.arguments = arguments;
        // This presenter is passed twice, once as the presenter and once as the LogRecorder, so
        // recording actions can write trace logs through tradeLog.
        this.recordVideoPresenter = new RecordVideoPresenter(arguments.getVideoOrderNo(), view, this, userDataStore,this);

    }

    /**
     * True while a completeInterview request sent from the hangup flow is still waiting for its
     * response.
     */
    public boolean isBeginCompleteInterview(){
        return hangupDelegate.beginCompleteInterview;
    }


    /**
     * Refetches the whole order detail, not just one user, and stores it in detailDTO. It also
     * updates the housekeeper flag, then refreshes the profile of the matching user only if that
     * user is already in the store. A non-zero code or a null result is ignored.
     */
    public void updateUserInfo(String videoUserId) {


        InterviewVideoService.getInstance().queryVideoOrderDetail(arguments.getVideoOrderNo(), (code, msg, result) -> {
            if (code == 0 && result != null) {
                // Applied on the main thread because it writes detailDTO, which the hangup flow
                // reads, and it updates the view.
                postMain(() -> {
                    AbstractInterviewV2Presenter.this.detailDTO = result;
                    mView.houseKeeper(result.isHouseKeeper());
                    for (IntervieweeBean bean : result.getVideoUsers()) {
                        if (TextUtils.equals(videoUserId, bean.getVideoUserId())) {
                            InterviewVideoUserInfoV2 user = userDataStore.getUser(videoUserId);
                            if (user != null) {
                                user.refreshUserInfo(bean);
                                user.updateProfile();
                            }
                            break;
                        }
                    }

                });
            }
        });
    }

    @Override
    public void start() {

        // Reports online status 2 to the user service; destroy reports status 1.
        ServiceFactory.getInstance().userService().updateOnlineStatus(2).subscribe(RxSimpleObserver.instance());

    }

    @Override
    public String getOrderNo() {

        return detailDTO != null ? detailDTO.getBizOrderNo() : "";
    }

    /**
     * Completed orders produce error dialog type 4 and a false result, so the caller can stop
     * joining.
     */
    boolean checkVideoOrderValidate(InterviewDetailDTO order) {
        if (order.isComplete()) {
            mView.showErrorDialog(4, "工单已完成");
            return false;
        }
        return true;
    }




    @Override
    public void switchCamera() {
        if (mRTCPresenter == null) return;
        mView.updateSwitchCamera(mRTCPresenter.switchCamera());
    }

    @Override
    public void startRecord() {
        recordVideoPresenter.startRecord();
    }

    @Override
    public void stopRecord() {
        recordVideoPresenter.stopRecord();
    }


    @Override
    public void hangup() {
        // detailDTO may still be null here if the detail fetch has not returned; the delegate then
        // offers a plain exit.
        hangupDelegate.hangup(detailDTO);
    }




    /**
     * A null location is ignored. The RTC check runs inside the posted task, so the presenter is
     * looked up on the main thread when the send actually happens.
     */
    protected void sendLocation(final LocationService.LocationInfo info) {
        if (info == null) {
            return;
        }
        postMain(() -> {
            if (mRTCPresenter == null) {
                return;
            }
            mRTCPresenter.sendLocation(info.getAddrStr());
        });
    }

    @Override
    public void cancelConnect() {

    }


    @Override
    public void destroy() {
        // Order matters: recording stops first, then isDestroy is set so queued postMain work is
        // dropped, and then the socket room and RTC are released. Queued trace-log callbacks are
        // also discarded.
        recordVideoPresenter.destroy();
        ServiceFactory.getInstance().userService().updateOnlineStatus(1).subscribe(RxSimpleObserver.instance());
        isDestroy = true;
        unbindSocket();
        if (mRTCPresenter != null) {
            mRTCPresenter.destroy();
        }
        tradeLogRetryCallbacks.clear();
    }

    @Override
    public void recordOperateLog(String labelName) {

    }

    /**
     * Does nothing while a socket is already bound or after destroy. Otherwise it gets the socket
     * for this user, joins the room for the order, and attaches the listener.
     */
    protected void bindSocket() {
        if (mSocket != null) return;
        if (isDestroy) return;
        mSocket = InterviewSocketManager.getInstance().getSocket(arguments.getUserId());
        mSocket.setUserName(arguments.getUserName());
        mSocket.setRoom(true, arguments.getVideoOrderNo());
        mSocket.bind(mWebSocketListener);
    }

    /**
     * Leaves the room before unbinding the listener, and clears mSocket so a later bindSocket can
     * bind again.
     */
    protected void unbindSocket() {

        if (mSocket != null) {
            mSocket.setRoom(false, arguments.getVideoOrderNo());
            mSocket.unbind(mWebSocketListener);
            mSocket = null;
        }

    }

    /**
     * Sends a "call" message carrying the order number; does nothing when no socket is bound.
     */
    protected final void call() {
        if (mSocket != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("videoOrderNo", arguments.getVideoOrderNo());
            mSocket.send("call", msg);
        }
    }

    /**
     * After entering the room, hands the RTC presenter to the view and marks the local user's
     * audio as available.
     */
    protected void enterRoom(RoomInfoBean roomInfoBean) {
        if (mRTCPresenter == null) return;
        mRTCPresenter.enterRoom(roomInfoBean);
        mView.setTRTCCloud(mRTCPresenter);
        mView.updateAudioAvailable(arguments.getUserId(), true);

        tradeLog(TraceLogEnum.enterRoom,"userId",arguments.getUserId());


    }

    /**
     * The view is updated before the RTC null check, so the mute icon changes even when there is
     * no RTC presenter; only a real mute is trace-logged, with the data {"mute": mute}.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        mView.updateAudioAvailable(arguments.getUserId(), !mute);
        if (mRTCPresenter == null) return;
        mRTCPresenter.muteLocalAudio(mute);
        JsonObject data = new JsonObject();
        data.addProperty("mute", mute);
        tradeLog(TraceLogEnum.muteAudio, data);
    }

    /**
     * isDestroy is checked both when posting and when the task runs, because destroy can happen in
     * between.
     */
    protected final void postMain(Runnable runnable) {
        if (isDestroy) return;
        mainHandler.post(() -> {
            if (isDestroy) return;
            runnable.run();
        });
    }

    /**
     * Same guard as postMain, with the task delayed by delay milliseconds.
     */
    protected final void postMainDelay(int delay, Runnable runnable) {
        if (isDestroy) return;
        mainHandler.postDelayed(() -> {
            if (isDestroy) return;
            runnable.run();
        }, delay);
    }


    /**
     * Dispatches on the tag and casts the payload to the type that tag carries. Refuse and
     * cancelInvitation apply only to users of this order who are already in the store. Invite
     * applies only to users not yet in it, so a repeated invite for a present user is ignored.
     */
    protected void onSocketMessage(String tag, Object object) {
        if (TextUtils.equals(tag, "refuse")) {
            VideoUser user = ((VideoUser) object);
            if (user != null) {
                if (TextUtils.equals(user.getVideoOrderNo(), arguments.getVideoOrderNo()) && userDataStore.getUser(user.getId()) != null) {
                    mView.refuseInvite(user);
                }
            }
        } else if (TextUtils.equals(tag, "cancelInvitation")) {
            VideoUser user = ((VideoUser) object);
            if (user != null) {
                if (TextUtils.equals(user.getVideoOrderNo(), arguments.getVideoOrderNo()) && userDataStore.getUser(user.getId()) != null) {
                    IntervieweeBean bean = user.intervieweeBean();
                    mView.removeUser(bean);
                }
            }

        } else if (TextUtils.equals(tag, "invite")) {
            VideoUser user = ((VideoUser) object);
            if (user != null) {
                if (TextUtils.equals(user.getVideoOrderNo(), arguments.getVideoOrderNo()) && userDataStore.getUser(user.getId()) == null) {
                    IntervieweeBean bean = user.intervieweeBean();
                    mView.insertUser(bean);

                }
            }
        } else if (TextUtils.equals(tag, "forcedexit")) {
            ForceExitInfo exitInfo = (ForceExitInfo) object;
            if (exitInfo == null) {
                onSameDeviceUse();
                return;
            }
            if (exitInfo.getExitType() == 1) {
                if (TextUtils.equals(Https.getClientType(), exitInfo.getClientType())) {
                    App.logout("您有其他设备在别处登录，请注意账号安全", 2);
                }
            } else if (exitInfo.getExitType() == 2) {
                if (!TextUtils.equals(exitInfo.getDeviceId(), Https.deviceId)) {
                    onSameDeviceUse();
                }
            }
        }

    }

    /**
     * Runs from onSocketMessage, which is already on the main thread. destroy comes first so no
     * pending posted work runs after the dialog is shown.
     */
    private void onSameDeviceUse() {
        destroy();
        mView.showErrorDialog(4, "您有其他设备正在使用");
    }

    /**
     * Only error code 10201 is handled: a type-4 dialog is shown, then the session is torn down.
     * All other codes are ignored here.
     */
    protected void onSocketReceiveError(int errCode, String errMsg){
        if (errCode == 10201) {
            mView.showErrorDialog(4, "视频接谈已结束");
            destroy();
        }
    }
    /**
     * Empty hook for subclasses.
     */
    protected void onSocketConnected() {
    }

    protected void onSocketConnectError() {
    }



    /**
     * An unknown user is inserted as a placeholder bean holding only the id, and updateUserInfo
     * fills in the profile later. The view, the recorder and the trace log are notified in every
     * case.
     */
    protected void onRemoteUserEnterRoom(String userId) {

        if(userDataStore.getUser(userId)==null){
            IntervieweeBean bean=new IntervieweeBean();
            bean.setVideoUserId(userId);
            mView.insertUser(bean);
            updateUserInfo(userId);

        }
        mView.remoteUserEnterRoom(userId);
        recordVideoPresenter.remoteUserEnterRoom(userId);
        tradeLog(TraceLogEnum.remoteEnter,"userId",userId);
        Logger.d(getClass().getSimpleName() + " onRemoteUserEnterRoom userId:" + userId);

    }

    /**
     * Unlike enter, this does not check the store before notifying the view and the recorder.
     */
    protected void onRemoteUserLeaveRoom(String userId, int reason){
        mView.remoteUserLeaveRoom(userId, reason);
        recordVideoPresenter.remoteUserLeaveRoom(userId);
        Logger.d(getClass().getSimpleName() + " onRemoteUserLeaveRoom userId:" + userId + " reason:" + reason);
        tradeLog(TraceLogEnum.remoteLeave,"userId",userId);


    }

    /**
     * Only reason 2 is acted on. If a completion request is pending, it just sets isRoomDismiss,
     * so that request's callback treats a failure as success. Otherwise the session is torn down
     * and a dismissal dialog is shown.
     */
    protected void onExitRoom(int reason) {
        if (reason == 2) {
            if (hangupDelegate.beginCompleteInterview) {
                hangupDelegate.isRoomDismiss = true;
                return;
            }
            postMain(() -> {
                tradeLog(TraceLogEnum.leaveRoom, "userId", arguments.getUserId());
                destroy();
                mView.showErrorDialog(4, "房间已解散");
            });


        }
        Logger.d(getClass().getSimpleName() + " onExitRoom" + "reason:" + reason);

    }

    /**
     * Requires mRTCPresenter to have been set by the subclass.
     */
    protected void onEnterRoom(long result){
        Logger.d(getClass().getSimpleName() + " onEnterRoom" + "result:" + result);
        mRTCPresenter.onEnterRoom(result);
    }


    public void onUserAudioAvailable(String userId, boolean available){
        mView.updateAudioAvailable(userId, available);
        Logger.d(getClass().getSimpleName() + " onUserAudioAvailable" + "userId:" + userId + " available:" + available);
    }

    public void onUserVideoAvailable(String userId, boolean available){
        mView.renderPicture(userId, available);
        Logger.d(getClass().getSimpleName() + " onUserVideoAvailable" + "userId:" + userId + " available:" + available);
    }


    public void onInterviewError(int errCode, String errMsg, Bundle extraInfo){
        Logger.d(getClass().getSimpleName() + " onError" + "errCode:" + errCode + " errMsg:" + errMsg + " extraInfo:" + extraInfo);
    }



    /**
     * Empty hook.
     */
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message){

    }



    /**
     * beginCompleteInterview is set just before each completeInterview request and cleared in its
     * callback. isRoomDismiss is set by onExitRoom and never cleared here, so once set, every
     * later completion response is treated as success.
     */
    class HangupDelegate {

        private boolean isRoomDismiss = false;
        private boolean beginCompleteInterview = false;

        /**
         * Three paths. Without order detail, confirming destroys the session and exits. A
         * non-interviewer gets a confirm whose text depends on recent recording and which opens
         * the order detail or exits. An interviewer's confirm starts the completion flow.
         */
        public void hangup(InterviewDetailDTO order) {
            tradeLog(TraceLogEnum.hangup, "status", "click");
            if (order == null) {
                mView.showAlertDialog(new AlertDialog()
                        .setCancelable(true)
                        .setContent("是否确定退出视频接谈?")
                        .setBtnOk("确定", (dialog1, which) -> {
                            destroy();
                            mView.exit();
                        })
                        .setBtnCancel("取消", null));
                return;
            }

            // 非接谈员
            if (!isInterviewer(order)) {
                if (recordVideoPresenter.isUseRecordRecently()) {
                    mView.showAlertDialog(new AlertDialog()
                            .setCancelable(true)
                            .setContent("录制视频将保存在订单证据材料，是否确定退出视频接谈? ")
                            .setBtnOk("确定", (dialog, which) -> mView.openOrderDetail(true))
                            .setBtnCancel("取消", null));
                } else {
                    mView.showAlertDialog(new AlertDialog()
                            .setCancelable(true)
                            .setContent("是否确定退出视频接谈?")
                            .setBtnOk("确定", (dialog, which) -> mView.exit())
                            .setBtnCancel("取消", null));
                }
                return;
            }

            // 接谈员
            mView.showAlertDialog(new AlertDialog()
                    .setCancelable(true)
                    .setContent("是否确定退出视频接谈?")
                    .setBtnOk("确定", (dialog1, which) -> beginComplete(order))
                    .setBtnCancel("取消", null));
        }

        private boolean isInterviewer(InterviewDetailDTO order) {
            return order.isInterviewer(arguments.getUserId());
        }

        private boolean isAllowEditMeetingRecord(InterviewDetailDTO order) {
            return order.isAllowEditMeetingRecord(arguments.getUserId());
        }

        /**
         * A taped count of 0 completes with no party and exits. A count above 0 goes on to
         * ensureVideoParty with the loading dialog still shown. An error dismisses the loading
         * dialog and shows a toast.
         */
        private void beginComplete(InterviewDetailDTO order) {
            mView.showLoadingDialog("请求中");

            InterviewVideoService.getInstance().getTapedCount(arguments.getVideoOrderNo(), (code, msg, count) -> postMain(() -> {
                if (code == 0 && count != null) {
                    if (count == 0) {
                        directCompleteInterview(mView::exit);
                    } else {
                        ensureVideoParty(order);
                    }
                } else {
                    mView.dismissLoadingDialog();
                    ToastUtil.showMsg(msg);
                }
            }));
        }

        /**
         * With no join users, it completes directly. For a housekeeper order, it auto-completes
         * with the taped clients. Otherwise the user picks the party in a dialog, with every join
         * user preselected. The housekeeper check reads detailDTO, not order.
         */
        private void ensureVideoParty(InterviewDetailDTO order) {
            InterviewVideoService.getInstance().searchJoinUser(arguments.getVideoOrderNo(), (code, msg, videoJoinUserBean) -> postMain(() -> {
                mView.dismissLoadingDialog();
                if (code == 0) {
                    if (videoJoinUserBean == null || videoJoinUserBean.getJoinUsers() == null
                            || videoJoinUserBean.getJoinUsers().isEmpty()) {
                        directCompleteInterview(mView::exit);
                    } else {
                        if (detailDTO.isHouseKeeper()) {
                            compatVideoComplete(order, videoJoinUserBean.getTapedUsers());
                        } else {
                            mView.dismissLoadingDialog();
                            showConfirmCompleteVideoParty(videoJoinUserBean.getJoinUsers()
                                    , videoJoinUserBean.getJoinUsers(), videoJoinUserBean.getTapedUsers());

                        }
                    }
                } else {
                    ToastUtil.showMsg(msg);
                }
            }));
        }

        /**
         * On confirm, sends all join users plus the chosen subset. On success or room dismissal it
         * tears down and routes: an editable record with a non-empty selection opens the opinion,
         * an empty selection exits, and anything else opens the order detail. On failure it
         * reopens the dialog with the last selection. Example: with 3 join users and none
         * selected, a successful response exits.
         */
        private void showConfirmCompleteVideoParty(final List<VideoJoinUserBean.User> joinUsers
                , final List<VideoJoinUserBean.User> selected
                , List<VideoJoinUserBean.User> tapUser) {
            new CompleteVideoPartyDialog((Activity) context).setUser(joinUsers)
                    .setSelect(selected)
                    .setTapUser(tapUser)
                    .setOnConfirmListener(selectedUsers -> {
                        beginCompleteInterview = true;
                        mView.showLoadingDialog("请求中");
                        InterviewVideoService.getInstance().completeInterview(arguments.getVideoOrderNo()
                                , joinUsers
                                , selectedUsers
                                , (code, msg) -> AbstractInterviewV2Presenter.this.postMain(() -> {
                                    mView.dismissLoadingDialog();
                                    if (code == 0 || isRoomDismiss) {
                                        tradeLog(TraceLogEnum.leaveRoom,"status","success");
                                        destroy();
                                        if (isAllowEditMeetingRecord(detailDTO) && !selectedUsers.isEmpty()) {
                                            mView.openInterviewOpinion();
                                        } else {
                                            if (selectedUsers.isEmpty()) {
                                                mView.exit();
                                            } else {
                                                mView.openOrderDetail(true);
                                            }
                                        }
                                    } else {
                                        showConfirmCompleteVideoParty(joinUsers, selectedUsers, tapUser);
                                        ToastUtil.showMsg(msg);
                                    }
                                    beginCompleteInterview = false;
                                }));
                    }).show();
        }

        /**
         * Sends null party lists. The loading dialog is dismissed in every outcome, but the
         * callback runs only on success or room dismissal.
         */
        private void directCompleteInterview(Runnable callback) {
            beginCompleteInterview = true;
            InterviewVideoService.getInstance().completeInterview(arguments.getVideoOrderNo()
                    , null
                    , null
                    , (code, msg) -> postMain(() -> {
                        if (code == 0 || isRoomDismiss) {
                            destroy();
                            callback.run();
                        } else {
                            ToastUtil.showMsg(msg);
                        }
                        mView.dismissLoadingDialog();
                        beginCompleteInterview = false;
                    }));
        }

        /**
         * Keeps only taped users whose role is "client" and sends that list as both the join users
         * and the selected users. Example: taped users [client A, staff B] give [A], which then
         * opens the opinion or the order detail. A null list gives an empty one, so a successful
         * response exits.
         */
        private void compatVideoComplete(final InterviewDetailDTO order, List<VideoJoinUserBean.User> tapedUsers) {
            List<VideoJoinUserBean.User> complete = new ArrayList<>();
            if (tapedUsers != null) {
                for (VideoJoinUserBean.User user : tapedUsers) {
                    if (TextUtils.equals(user.getVideoUserRole(), "client")) {
                        complete.add(user);
                    }
                }
            }
            beginCompleteInterview = true;
            InterviewVideoService.getInstance().completeInterview(arguments.getVideoOrderNo()
                    , complete
                    , complete
                    , (code, msg) -> AbstractInterviewV2Presenter.this.postMain(() -> {
                        if (code == 0 || isRoomDismiss) {
                            destroy();

                            if (isAllowEditMeetingRecord(order) && !complete.isEmpty()) {
                                mView.openInterviewOpinion();
                            } else {
                                if (complete.isEmpty()) {
                                    mView.exit();
                                } else {
                                    mView.openOrderDetail(true);
                                }
                            }
                        } else {
                            ToastUtil.showMsg(msg);
                        }
                        mView.dismissLoadingDialog();
                        beginCompleteInterview = false;
                    }));
        }
    }

    /**
     * Callbacks waiting for a trace code, including replays of failed log sends. The list is
     * flushed and cleared after a successful fetch, and cleared by destroy.
     */
    private final List<InterviewVideoCallback.ResultCallback<String>> tradeLogRetryCallbacks = new ArrayList<>();

    /**
     * Start time of the last trace-code fetch in milliseconds; 0 means no fetch has started.
     */
    private long tradeTime;

    /**
     * A cached code is returned at once with code 0. A call within 5 seconds of the last fetch
     * only joins the queue. Otherwise a new fetch starts, and on success it caches the code and
     * flushes the whole queue. On failure the queue is kept for the next fetch. Example: calls at
     * 0 s and 2 s share one request, and a call at 7 s with no code starts another.
     */
    protected void getTradeCode(InterviewVideoCallback.ResultCallback<String> callback) {
        if (arguments.getTraceCode() != null && !arguments.getTraceCode().isEmpty()) {
            callback.onCallback(0, "", arguments.getTraceCode());
            return;
        }

        if (tradeTime > 0 && System.currentTimeMillis() - tradeTime < 5 * 1000) {
            tradeLogRetryCallbacks.add(callback);
            return;
        }

        tradeTime = System.currentTimeMillis();
        tradeLogRetryCallbacks.add(callback);
        InterviewVideoService.getInstance().getTraceCode(arguments.getVideoOrderNo(), arguments.getUserId(), (code, msg, data) -> {
            if (code == 0 && data != null && !data.isEmpty()) {
                arguments.setTraceCode(data);
                for (InterviewVideoCallback.ResultCallback<String> c : tradeLogRetryCallbacks) {
                    c.onCallback(code, msg, data);
                }
                tradeLogRetryCallbacks.clear();
            }
        });
    }

    /**
     * Wraps a single key/value pair into a JSON object for the main tradeLog.
     */
    protected void tradeLog(TraceLogEnum tle, String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        tradeLog(tle, object);
    }

    /**
     * Fills in operationContent, deviceType, appType and, if absent, operationTime on the passed
     * object itself. Once a trace code is available, it sends the log using the code stored in the
     * arguments.
     */
    @Override
    public void tradeLog(TraceLogEnum tle, JsonObject data) {
        JsonObject logData = data;
        if (logData == null) {
            logData = new JsonObject();
        }
        logData.addProperty("operationContent", tle.getContent());
        if (!logData.has("operationTime")) {
            logData.addProperty("operationTime", StringUtil.formatMillisTime("yyyy-MM-dd HH:mm:ss:SSS", System.currentTimeMillis()));
        }
        logData.addProperty("deviceType", "8");
        logData.addProperty("appType", AppConfig.APP_TYPE);

        final JsonObject finalData = logData;
        getTradeCode((code, msg, traceCode) -> {
            InterviewVideoService.getInstance().traceLog(arguments.getTraceCode()
                    , arguments.getVideoOrderNo()
                    , tle.getName()
                    , finalData
                    , (code1, msg1, data1) -> {
                        if (code1 != 0) {
                            // A failed send queues a replay of the same data object. Because
                            // operationTime is already present in it, the replay keeps the time of
                            // the first attempt.
                            tradeLogRetryCallbacks.add((code2, msg2, data2) -> tradeLog(tle, data));
                        }
                    });
        });
    }
}
