/*
 * Runs the joining side of a video interview when the room info already comes in the arguments.
 * After the order detail loads, it initialises the RTC layer, validates the order and fills the
 * user list from the detail. If a room is present it then binds the socket and enters the room,
 * and the view leaves wait mode either way. Location arrives as custom command 1 from a remote
 * user, and hasLocation records whether any has come.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.content.Context;

import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;

public class DefaultInterviewV2Presenter extends AbstractInterviewV2Presenter {

    private final InterviewV2View mView;
    private final InterviewArgument mArguments;
    private RoomInfoBean mRoomInfo;
    private boolean hasLocation;

    public DefaultInterviewV2Presenter(Context context, InterviewV2View mView, InterviewArgument mArguments, InterviewVideoStore dataStore) {
        super(context, mView, mArguments, dataStore);
        this.mView = mView;
        this.mArguments = mArguments;
    }

    @Override
    public void start() {
        super.start();
        mView.showWaitRoomInfo(true);
        InterviewVideoService.getInstance().queryVideoOrderDetail(mArguments.getVideoOrderNo(), (code, msg, dto) -> {
            if (code == 0 && dto != null) {
                postMain(() -> {
                    // 初始化RTC
                    mRTCPresenter = AbstractRTCPresenter.init(dto.getChannel(), userDataStore, DefaultInterviewV2Presenter.this);
                    this.detailDTO = dto;
                    mView.houseKeeper(this.detailDTO.isHouseKeeper());

                    // 验证订单
                    if (!checkVideoOrderValidate(dto)) {
                        // A failed validation stops setup here and leaves the view in its waiting
                        // state.
                        return;
                    }

                    // 获取追踪码
                    getTradeCode((code1, msg1, data) -> {
                    });
                    // 初始化用户列表
                    mView.initUserList(dto.getVideoUsers());
                    // 设置房间
                    mRoomInfo = mArguments.getRoom();
                    // Without a room there is no socket or room entry, yet the view still leaves
                    // wait mode below.
                    if (mRoomInfo != null) {
                        // 连接到Socket
                        bindSocket();
                        // 进入视频房间
                        enterRoom(mRoomInfo);
                    }
                    mView.setSelfPicture(true);
                    mView.showWaitRoomInfo(false);
                    mView.showStartRecordTipView(true);
                    mView.setWaitMode(false);
                });
                // Three seconds after a successful query, the location panel stays disabled unless
                // a location command has arrived by then; a later command still enables it through
                // onRecvCustomCmdMsg.
                postMainDelay(3000, () -> mView.setDisableShowLocation(!hasLocation));
            } else {
                //错误信息提示
                postMain(() -> mView.showErrorDialog(4, msg.isEmpty() ? "获取房间信息失败" : msg));
            }
        });
    }


    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] msg) {
        super.onRecvCustomCmdMsg(userId, cmdID, seq, msg);
        if (cmdID == 1) {
            hasLocation = true;
            // The payload is decoded with the platform default charset, which is UTF-8 on Android.
            String locationInfo = new String(msg);
            //显示和隐藏地图
            mView.setDisableShowLocation(false);
            //地图信息更新
            mView.updateUserLocation(userId, locationInfo);
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        stopRecord();
    }

}
