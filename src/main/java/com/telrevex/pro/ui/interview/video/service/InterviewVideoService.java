/*
 * Declares the client API for video interviews as abstract methods that all return void and hand
 * their results to a ResultCallback typed by the result or to an ActionCallback; recordLog is the
 * only one with no callback. Callers reach the one implementation through getInstance(), which
 * builds an InterviewVideoServiceImpl on first use and returns that same object ever after.
 * SingleWebSocket calls getWebSocketAuthVoucher from here before every connection attempt and
 * treats an empty voucher string as a reason to ask again.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.telrevex.pro.ui.interview.video.service.InterviewVideoCallback.ActionCallback;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoCallback.ResultCallback;
import com.telrevex.pro.ui.interview.video.service.bean.CreateVideoOrderDTO;
import com.telrevex.pro.ui.interview.video.service.bean.FaceAuthBean;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewDetailDTO;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewerVideoItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoQueueItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoUsersBean;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 视频问询相关API接口
 *
 */

public abstract class InterviewVideoService {
    public static final int ROLE_CLIENT = 0;
    public static final int ROLE_NOTARY = 1;
    /**
     * EXIT_TYPE_LOGIN and EXIT_TYPE_CONNECT hold 1 and 2, the values documented for the type
     * argument of forceExit.
     */
    public static final int EXIT_TYPE_LOGIN = 1;
    public static final int EXIT_TYPE_CONNECT = 2;
    /**
     * @param videoOrderNo 订单编号
     */
    public abstract void getTraceCode(String videoOrderNo, String userId, ResultCallback<String> callback);

    /**
     * 获取堂审次数
     *
     * @param videoOrderNo
     * @param callback
     */
    public abstract void getTapedCount(String videoOrderNo, ResultCallback<Integer> callback);

    /**
     * 获取待开始的视频问询列表
     *
     * @param status   0: 全部; status: 1 待开始，2 视频中,3 已完成等待签发, 4 已完成
     * @param callback
     */
    public abstract void queryVideoList(String status, ResultCallback<List<InterviewerVideoItemBean>> callback);

    /**
     * 公证员进入房间状态通知
     *
     * @param videoOrderNo
     * @param videoUserId
     * @param videoUserName
     * @param callback
     */
    public abstract void traceLog(String videoOrderNo, String videoUserId, String videoUserName, JsonObject recordInfo, ResultCallback<String> callback);

    /**
     * 退出接口
     *
     * @param videoOrderNo
     * @param type         1：非公证员退出登录，2：非公证员和客户退出问询
     * @param callback
     */
    public abstract void forceExit(String videoOrderNo, int type, ActionCallback callback);

    /**
     * 接受问询，用户接受问询邀请或者接受排队问询
     *
     * @param videoOrderNo
     * @param videoUserId
     * @param callback
     */
    public abstract void acceptVideoOrder(String videoOrderNo, String videoUserId, ResultCallback<RoomInfoBean> callback);

    /**
     * 接受问询单邀请
     */
    public abstract void acceptInvite(String videoOrderNo, String paraInviteType, ResultCallback<RoomInfoBean> callback);


    /**
     * @param videoOrderNo 订单编号
     * @param callback
     */
    public abstract void getWebSocketAuthVoucher(String videoOrderNo, String videoUserId, ResultCallback<String> callback);

    /**
     * @param videoOrderDTO 问询单信息
     */
    public abstract void createVideoOrder(CreateVideoOrderDTO videoOrderDTO, ResultCallback<String> callback);

    /**
     * 问询单详情
     *
     * @param orderNo
     */
    public abstract void queryVideoOrderDetail(String orderNo, ResultCallback<InterviewDetailDTO> callback);

    /**
     * 查询当前可问询的人员
     *
     * @param videoOrderNo
     * @param userId       单人问询类型，传当前登录用户userId；多人问询类型不需要传
     */
    public abstract void queryVideoOrderQueue(String videoOrderNo, String userId, ResultCallback<List<VideoQueueItemBean>> callback);

    /**
     * 分享视频页面，视频问询状态，直接点击加入时候，需要获取下状态判断走问询还是堂审逻辑
     *
     * @param inviteNo
     * @param callback
     */
    public abstract void queryVideoOrderStatus(String inviteNo, ResultCallback<Integer> callback);

    /**
     * 公证员发起问询或发起排队
     *
     * @param videoOrderNo
     * @param type         """  单人问询（接受排队单）：0； 单人问询：1  多人问询：2  堂审：3 """
     * @params userPhone  类型非2，非空
     */
    public abstract void invite(String videoOrderNo, String userPhone, String invitationTitle, int type, ActionCallback callback);

    /**
     * 公证员面签返回当前问询详情
     *
     * @param videoOrderNo
     * @param callback     callback
     */
    public abstract void clientUser(String videoOrderNo, ResultCallback<VideoUsersBean> callback);

    /**
     * 客户发起连线
     *
     * @param videoOrderNo 问询单id
     * @param userId       公证员id
     */
    public abstract void userFaceAuth(String videoOrderNo, String userId, String inviteNo, ResultCallback<FaceAuthBean> callback);

    /**
     * 取消连线
     *
     * @param videoOrderNo
     * @param userId
     * @param callback
     */
    public abstract void cancelConnect(String videoOrderNo, String userId, ActionCallback callback);

    /**
     * 指定客户连线
     *
     * @param videoOrderNo
     * @param videoUserIds
     * @param callback
     */
    public abstract void startTaped(String videoOrderNo, List<String> videoUserIds, ResultCallback<String> callback);

    /**
     * searchJoinUser
     *
     * @param videoOrderNo
     * @param callback
     */
    public abstract void searchJoinUser(String videoOrderNo, ResultCallback<VideoJoinUserBean> callback);

    /**
     * saveJoinUser
     *
     * @param videoOrderNo
     * @param videoUserId
     */
    public abstract void saveJoinUser(String videoOrderNo, String videoUserId, ActionCallback callback);

    /**
     * stopTaped
     *
     * @param videoOrderNo
     * @param callback
     */
    public abstract void stopTaped(String videoOrderNo, ActionCallback callback);

    /**
     * denyConnect
     *
     * @param videoOrderNo
     * @param userId
     * @param callback
     */
    public abstract void denyConnect(String videoOrderNo, String userId, ActionCallback callback);


    /**
     * 拒绝接受发起邀请
     */
    public abstract void refuse(String orderNo, String inviteNo, String reason, ActionCallback callback);

    public abstract void tapedJoinUser(String videoOrderNo, String userId, List<String> videoOrderIds, ResultCallback<String> callback);



    /**
     * recordLog
     *
     * @param videoOrderNo
     * @param userId
     * @param logType
     * @param logContent
     */
    public abstract void recordLog(String videoOrderNo, String userId, String logType, String logContent);


    /**
     * completeInterview
     *
     * @param videoOrderNo
     * @param callback
     */
    public abstract void completeInterview(String videoOrderNo, List<VideoJoinUserBean.User> users, List<VideoJoinUserBean.User> rejectUsers, ActionCallback callback);

    /**
     * volatile is needed for the double-checked locking in getInstance: a thread that reads
     * INSTANCE without taking the lock still sees a fully constructed object, not one that is only
     * partly initialised.
     */
    private static volatile InterviewVideoService INSTANCE = null;

    /**
     * After creation the outer null check returns without locking. Only the first callers contend
     * for the class monitor, and they wait there one at a time.
     */
    public static InterviewVideoService getInstance() {
        if (INSTANCE == null) {
            synchronized (InterviewVideoService.class) {
                // This second check runs inside the lock because another thread may have created
                // the instance while this one waited. Without it a second
                // InterviewVideoServiceImpl would be built and would replace the first.
                if (INSTANCE == null) {
                    INSTANCE = new InterviewVideoServiceImpl();
                }
            }
        }
        return INSTANCE;
    }
}
