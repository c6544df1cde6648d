/*
 * Hosts a video meeting inside a FrameLayout, with a paged two-by-two RecyclerView grid of member
 * tiles and an overlay container that shows one tapped tile enlarged. joinRoom builds the member
 * state with the self member first, builds the grid and logs in. On success, setupMeeting either
 * creates the room or, if creation fails, enters it, and then starts the mic, camera preview and
 * audio evaluation. SDK callbacks from TRTCMeetingDelegate keep members and memberMap in step and
 * notify the adapter, while the layout manager's visibility callback decides which remote streams
 * are pulled. Events for the host side go out as command/data pairs through the ChatEventCallback.
 */
package com.galsavan.tx_live_plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.tencent.liteav.meeting.MeetingPageLayoutManager;
import com.tencent.liteav.meeting.MeetingVideoView;
import com.tencent.liteav.meeting.MemberEntity;
import com.tencent.liteav.meeting.MemberListAdapter;
import com.tencent.liteav.meeting.TRTCMeeting;
import com.tencent.liteav.meeting.TRTCMeetingCallback;
import com.tencent.liteav.meeting.TRTCMeetingDef;
import com.tencent.liteav.meeting.TRTCMeetingDelegate;
import com.tencent.trtc.TRTCCloudDef;

import app.plugin.common.util.AppLogger;
import app.plugin.common.util.ChatBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxLiveChatMeetView extends FrameLayout implements TRTCMeetingDelegate {

    // 中间头像列表
    private RecyclerView recyclerView;
    /**
     * Shared SDK instance from sharedInstance; release sets it to null, and later callbacks check
     * for that.
     */
    private TRTCMeeting meeting;
    // 离开重新进入用作重新进入会议的唯一标识
    private String selfUserId;
    /**
     * Kept together with selfUserId and userSign so rejoin can repeat joinRoom; rejoin treats a
     * zero value as not yet joined.
     */
    private int sdkAppId, roomId;

    private String userSign;

    /**
     * Tiles in display order. Every remote member is inserted at index 0, so the self member added
     * first stays at the last index.
     */
    private List<MemberEntity> members;
    private MemberListAdapter adapter;

    /**
     * Holds the same MemberEntity objects as members, keyed by user id; addMemberFirst and
     * removeMember update both collections together.
     */
    private Map<String, MemberEntity> memberMap;

    /**
     * Members that were in the visible range on the previous onItemVisible call, used to find
     * which streams have left the screen.
     */
    private List<MemberEntity> previousMembers;

    /**
     * The self tile's view, taken from members in initRecycler; setupMeeting renders the camera
     * preview into it.
     */
    private MeetingVideoView localVideoView;

    /**
     * Overlay above the grid that holds at most the one tile whose user id is in outsideUserId; an
     * empty outsideUserId means the overlay is unused.
     */
    private FrameLayout outsideContainer;

    // 自己创建的会议还是进入别人的会议
    private boolean isCreated = false;
    // 是否默认静音
    private boolean defaultMuteAudio = false;
    // 麦克风状态
    private boolean micEnabled = true;
    // 是否开启前置摄像头
    private boolean frontCamera = true;
    // 是否开启扬声器
    private boolean speakerOn = true;
    // 是否显示语音音量
    private boolean showAudioEvaluation = true;

    /**
     * Shared by every tile, so a tap on any of them reaches onVideoViewClick.
     */
    private final MeetingVideoView.Listener videoViewListener = this::onVideoViewClick;
    private String outsideUserId = "";

    private ChatBridge.ChatEventCallback chatCallback;

    public TxLiveChatMeetView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TxLiveChatMeetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TxLiveChatMeetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    private void notifyRoomCreated(){
        notifyChat("notifyRoomCreate", "会议创建成功");
    }
    /**
     * Sends startTime with the flag under intoRoom and a timeCount of 1800 when true or 60 when
     * false; setupMeeting sends false, and the first remote user to enter triggers true.
     */
    private void notifyStartTime(boolean isCreated){
        Map<String, Object> data = new HashMap<>();
        data.put("intoRoom", isCreated);
        data.put("timeCount", isCreated ? 1800 : 60);
        notifyChat("startTime", data);
    }

    /**
     * Toggles a tapped tile between the grid and the overlay, and is ignored while the self member
     * is alone. A tile already in the overlay goes back to its cell and the overlay is hidden; any
     * other tile is detached from its cell, added to the overlay, and its user id is recorded.
     */
    private void onVideoViewClick(View view) {
        if (members.size() == 1) {
            return;
        }
        MeetingVideoView meetingVideoView = (MeetingVideoView) view;
        String userId = meetingVideoView.getMeetingUserId();
        MemberEntity entity = memberMap.get(userId);
        if (entity == null) {
            return;
        }
        // The tile's current parent decides which way the toggle goes.
        ViewParent viewParent = meetingVideoView.getViewParent();
        if (viewParent == outsideContainer) {
            entity.setShowOutSide(false);
            outsideContainer.removeView(meetingVideoView);
            outsideContainer.setVisibility(GONE);
            outsideUserId = "";
            meetingVideoView.refreshParent();
        } else if (viewParent instanceof ViewGroup) {
            entity.setShowOutSide(true);
            outsideUserId = entity.getUserId();
            meetingVideoView.detach();
            outsideContainer.setVisibility(VISIBLE);
            meetingVideoView.addViewToViewGroup(outsideContainer);
        }
    }

    /**
     * Calls refreshParent on the tile at position unless that member is shown in the overlay, so
     * an enlarged tile is left where it is.
     */
    private void refreshItemParent(int position) {
        AppLogger.logDebug("---------isShowOutSide " + members.get(position).isShowOutSide());
        if (members.get(position).isShowOutSide()) {
            return;
        }
        members.get(position).getMeetingVideoView().refreshParent();
    }

    /**
     * Reconciles remote streams with the inclusive range fromPosition..toPosition. Each visible
     * member that is not in the overlay gets refreshParent. A member flagged needFresh is started
     * or stopped by its current video state, a newly visible member is started if its video is
     * usable, and a member that was already visible is only stopped if its video became unusable.
     * Example: previous [B, C] and now [A, B] means A is newly visible, B is checked for stopping
     * and C is stopped.
     */
    private void updateVisibleItems(int fromPosition, int toPosition) {
        List<String> tempFirstIds = new ArrayList<>();
        List<String> nowIds = new ArrayList<>();
        List<String> goneDatas = new ArrayList<>();
        List<MemberEntity> tempMember = new ArrayList<>();

        if (previousMembers == null) {
            previousMembers = new ArrayList<>();
        }

        for (int i = fromPosition; i <= toPosition; i++) {
            nowIds.add(members.get(i).getUserId());
            tempMember.add(members.get(i));
        }
        for (MemberEntity temp : previousMembers) {
            tempFirstIds.add(temp.getUserId());
            if (!nowIds.contains(temp.getUserId())) {
                goneDatas.add(temp.getUserId());
            }
        }

        for (MemberEntity tempEntity : tempMember) {
            if (tempEntity.isShowOutSide()) {
                continue;
            }
            MeetingVideoView meetingVideoView = tempEntity.getMeetingVideoView();
            meetingVideoView.refreshParent();
            // 如果需要更新流的情况
            if (tempEntity.isNeedFresh()) {
                // Clearing the flag first means each availability change is acted on only once.
                tempEntity.setNeedFresh(false);
                if (tempEntity.isMuteVideo() || !tempEntity.isVideoAvailable()) {
                    if (meetingVideoView.isPlaying()) {
                        meetingVideoView.setPlaying(false);
                        meeting.stopRemoteView(tempEntity.getUserId(), null);
                    }
                } else {
                    meetingVideoView.setPlaying(true);
                    meeting.startRemoteView(tempEntity.getUserId(), tempEntity.getMeetingVideoView().getPlayVideoView(), null);
                }
            } // 新进入可见范围的成员，视频可用时拉流
            else if (!tempFirstIds.contains(tempEntity.getUserId())) {
                if (!tempEntity.isMuteVideo() && tempEntity.isVideoAvailable()) {
                    if (!meetingVideoView.isPlaying()) {
                        meetingVideoView.setPlaying(true);
                        meeting.startRemoteView(tempEntity.getUserId(), tempEntity.getMeetingVideoView().getPlayVideoView(), null);
                        meetingVideoView.refreshParent();
                    }
                } else {
                    if (meetingVideoView.isPlaying()) {
                        meetingVideoView.setPlaying(false);
                        meeting.stopRemoteView(tempEntity.getUserId(), null);
                    }
                }
            } // 之前已可见的成员，视频不可用时停止拉流
            else {
                if ((tempEntity.isMuteVideo() || !tempEntity.isVideoAvailable())) {
                    if (meetingVideoView.isPlaying()) {
                        meetingVideoView.setPlaying(false);
                        meeting.stopRemoteView(tempEntity.getUserId(), null);
                    }
                }
            }
        }
        // 不需要使用的流
        for (String userId : goneDatas) {
            // A user who left may already be missing from memberMap, so the view update is skipped
            // but the stream is still stopped.
            MemberEntity tempEntity = memberMap.get(userId);
            if (tempEntity != null) {
                tempEntity.getMeetingVideoView().setPlayingWithoutSetVisible(false);
            }
            meeting.stopRemoteView(userId, null);
        }

        // Keeps the current range for the next call's comparison.
        previousMembers = tempMember;

    }

    /**
     * Removes the user from both collections and returns the list index it held before removal, or
     * -1 for an unknown id, so the caller can notify the adapter of the exact row.
     */
    private int removeMember(String userId) {
        int index = -1;
        MemberEntity temp = memberMap.remove(userId);
        if (temp != null) {
            index = members.indexOf(temp);
            members.remove(temp);
        }
        return index;
    }

    /**
     * Runs only from a successful login. The delegate is set before createMeeting so that room
     * callbacks reach this view, and the camera preview uses localVideoView, which initRecycler
     * assigned earlier in joinRoom.
     */
    private void setupMeeting() {
        meeting.setDelegate(this);
        meeting.setSelfProfile("mUserName", "mUserAvatar", null);
        createMeeting();
        meeting.setAudioQuality(2);
        meeting.startMicrophone();
        micEnabled = true;
        meeting.startCameraPreview(frontCamera, localVideoView.getLocalPreviewView());
        meeting.setSpeaker(speakerOn);
        meeting.enableAudioEvaluation(true);
        notifyStartTime(false);
    }


    private void showToast(String message) {
        notifyChat("toast", message);
    }

    /**
     * Front insertion makes a new member appear first and leaves the self member at the last
     * index.
     */
    private void addMemberFirst(MemberEntity member) {
        members.add(0, member);
        memberMap.put(member.getUserId(), member);
    }

    /**
     * Events are dropped while no callback is set.
     */
    private void notifyChat(String command, Object data) {
        if (chatCallback != null) {
            chatCallback.onEvent(command, data);
        }
    }

    // 更换视频参数
    private void applyVideoParams() {
        // Runs after entering the room and on every join or leave, because the branch depends on
        // the current member count: 4 members get the first settings, 5 or more get the second.
        TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
        // 流畅模式，网络不佳时优先保证流畅
        param.preference = 1;
        meeting.setNetworkQosParam(param);
        // 人数少于5人时使用较高的分辨率和码率
        if (members.size() < 5) {
            // 帧率：15fps，码率：700Kbps
            meeting.setVideoResolution(108);
            meeting.setVideoFps(15);
            meeting.setVideoBitrate(700);
        } else {
            // 帧率：15fps，码率：350Kbps
            meeting.setVideoResolution(106);
            meeting.setVideoFps(15);
            meeting.setVideoBitrate(350);
        }
    }

    /**
     * Tries to create the room first; on a nonzero result it enters the existing room instead.
     * isCreated records which path was taken so that exitMeeting either destroys or only leaves
     * the room.
     */
    private void createMeeting() {
        AppLogger.logValues("createMeeting:", roomId);
        meeting.createMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {

            @Override
            public void onCallback(int code, String msg) {
                AppLogger.logValues("createMeeting back:", code, msg);
                if (code == 0) {
                    isCreated = true;
                    notifyRoomCreated();
                    applyVideoParams();
                } else {
                    isCreated = false;
                    meeting.enterMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
                        @Override
                        public void onCallback(int code, String msg) {
                            if (code != 0) {
                                notifyFail(msg);
                            }
                            // Video settings are applied even when entering fails.
                            applyVideoParams();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs out, then destroys the room if this view created it, or leaves it otherwise; does
     * nothing once release has cleared meeting.
     */
    private void exitMeeting() {
        if (meeting == null) {
            return;
        }
        meeting.logout(null);
        if (isCreated) {
            meeting.destroyMeeting(roomId, null);
        } else {
            meeting.leaveMeeting(null);
        }
    }

    private void notifyFail(String message) {
        notifyChat("fail", message);
    }

    /**
     * Both children fill the view, and the overlay is added second so it draws above the grid.
     */
    private void initViews(Context context) {
        recyclerView = new RecyclerView(context);
        outsideContainer = new FrameLayout(context);
        addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(outsideContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stores the join parameters, initialises the shared SDK instance and replaces members and
     * memberMap with fresh collections holding only a new self member, marked available and
     * unmuted. A repeated call, as made by rejoin, drops every earlier tile.
     */
    private void initMeeting(int appId, String useId, String sign, int rId) {
        this.selfUserId = useId;
        this.roomId = rId;
        this.sdkAppId = appId;
        this.userSign = sign;
        // 初始化会议SDK
        meeting = TRTCMeeting.sharedInstance(getContext());
        meeting.initAppId(appId, useId, sign);

        memberMap = new HashMap<>();
        members = new ArrayList<>();

        // 自己的view
        MemberEntity selfMember = new MemberEntity();
        String userId = useId;
        MeetingVideoView meetingVideoView = new MeetingVideoView(getContext());
        meetingVideoView.setSelfView(true);
        meetingVideoView.setMeetingUserId(userId);
        meetingVideoView.setListener(videoViewListener);
        meetingVideoView.setNeedAttach(true);
        selfMember.setMeetingVideoView(meetingVideoView);
        selfMember.setShowAudioEvaluation(showAudioEvaluation);
        selfMember.setAudioAvailable(true);
        selfMember.setVideoAvailable(true);
        selfMember.setMuteAudio(false);
        selfMember.setMuteVideo(false);
        selfMember.setUserId(userId);
        selfMember.setUserName("mUserName");
        selfMember.setUserAvatar("mUserAvatar");

        addMemberFirst(selfMember);
    }

    /**
     * Must run right after initMeeting, while the self member is the only entry at index 0. The
     * layout manager lays pages out as 2-by-2 grids, and a PagerSnapHelper snaps scrolling to
     * whole pages.
     */
    private void initRecycler() {
        localVideoView = members.get(0).getMeetingVideoView();
        adapter = new MemberListAdapter(getContext(), meeting, members, null);
        recyclerView.setHasFixedSize(true);
        MeetingPageLayoutManager layoutManager = new MeetingPageLayoutManager(2, 2, 1);
        layoutManager.setAllowContinuousScroll(false);
        layoutManager.setPageListener(new MeetingPageLayoutManager.PageListener() {

            @Override
            public void onPageSelect(int position) {

            }

            @Override
            public void onItemVisible(int fromPosition, int toPosition) {
                AppLogger.logInfo("onItemVisible: " + fromPosition + " to " + toPosition + " memberSize " + members.size());
                // The last index holds the self member, whose local preview is not a remote
                // stream, so it only gets refreshParent and is left out of the range passed to
                // updateVisibleItems.
                if (toPosition == members.size() - 1) {
                    refreshItemParent(toPosition);
                    updateVisibleItems(fromPosition, toPosition - 1);
                } else {
                    updateVisibleItems(fromPosition, toPosition);
                }
            }

            @Override
            public void onPageSizeChanged(int size) {

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // attachToRecyclerView throws when a fling listener is already set, which would be the
        // case on a second joinRoom.
        if (recyclerView.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
        }
    }


    /**
     * Maps the SDK quality onto the tile's level: 1 or 2 become 3, 5 or 6 become 1, and anything
     * else becomes 2. The adapter gets a partial "quality" update only when the level changed; for
     * example, a member already at 1 that reports 6 causes no redraw.
     */
    private void updateQuality(TRTCCloudDef.TRTCQuality quality, MemberEntity entity) {
        if (entity == null) {
            return;
        }
        int position =
                entity.getQuality();
        if (quality.quality == 1 || quality.quality == 2) {
            entity.setQuality(3);
        } else if (quality.quality == 5 || quality.quality == 6) {
            entity.setQuality(1);
        } else {
            entity.setQuality(2);
        }
        if (position != entity.getQuality()) {
            adapter.notifyItemChanged(members.indexOf(entity), "quality");
        }
    }

    /**
     * Leaves the room, detaches the delegate and stops the preview, then clears meeting so that a
     * pending login result and later exitMeeting calls do nothing.
     */
    public void release() {
        if (meeting != null) {
            exitMeeting();
            meeting.setDelegate(null);
            meeting.stopCameraPreview();
        }
        meeting = null;
    }

    /**
     * Sets up the member state and the grid synchronously, then logs in; the room is created or
     * entered only from the login callback.
     */
    public void joinRoom(int appId, String userId, String sign, int rId) {
        initMeeting(appId, userId, sign, rId);
        initRecycler();
        meeting.login(appId, userId, sign, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                AppLogger.logPairs("is login success", code == 0, "code", code, "msg", msg);
                if (code == 0) {
                    // release may have run before the login result arrived.
                    if (meeting != null) {
                        setupMeeting();
                    }
                } else {
                    showToast("登录房间失败：" + code + msg);
                }
            }
        });
    }

    public void leave(){
        exitMeeting();
    }

    /**
     * Returns the new mic state, or null when no meeting is active.
     */
    public Boolean toggleMic(){
        if (meeting == null) {
            return null;
        }
        boolean current = micEnabled;
        boolean newStatus = !current;
        if (current) {
            meeting.stopMicrophone();
        } else {
            meeting.startMicrophone();
        }
        micEnabled = newStatus;
        return newStatus;
    }

    /**
     * Error
     * 错误通知，SDK 不可恢复的错误，一定要监听，并分情况给用户适当的界面提示。
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        AppLogger.logMessage(errorCode, errorMsg);
        showToast(errorMsg);
    }

    /**
     * NetworkQuality
     * 实时展示自己和订阅用户的网络信号质量
     *
     * @param localQuality  自己当前的网络质量
     * @param remoteQuality 一个列表，存放的是每个远端用户的网络质量
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
        AppLogger.logInfo("onNetworkQuality: ");

        // Local quality has no user id to look up, so it is applied to the self member.
        updateQuality(localQuality, memberMap.get(selfUserId));

        for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
            updateQuality(quality, memberMap.get(quality.userId));
        }
    }

    /**
     * MeetingDestroy
     * 房间销毁
     *
     * @param meetingId 房间的ID
     */
    @Override
    public void onRoomDestroy(String meetingId) {
        // meetingId arrives as a string, so the numeric room id is converted before comparing;
        // destroy events for other rooms are ignored.
        if (String.valueOf(roomId).equals(meetingId)) {
            notifyFail("创建者已结束会议");
        }
    }

    /**
     * UserAudioAvailable
     * 远端用户是否存在可播放的音频码流
     *
     * @param userId 用户 ID
     * @param av     是否有可用的音频数据
     */
    @Override
    public void onUserAudioAvailable(String userId, boolean av) {
        MemberEntity member = memberMap.get(userId);
        if (member != null) {
            member.setAudioAvailable(av);
        }
    }

    /**
     * UserEnter
     * 有用户加入当前会议
     *
     * @param userId 用户 ID
     */
    @Override
    public void onUserEnterRoom(String userId) {
        AppLogger.logMessage("txLiveChat user enter room",userId,"member size", members.size());
        // Checked before the new member is added, so a size of 1 means this is the first remote
        // user.
        if(members.size() == 1){
            notifyStartTime(true);
        }
        MemberEntity member = new MemberEntity();
        MeetingVideoView meetingVideoView = new MeetingVideoView(getContext());
        meetingVideoView.setMeetingUserId(userId);
        meetingVideoView.setNeedAttach(false);
        meetingVideoView.setListener(videoViewListener);
        member.setUserId(userId);
        member.setMeetingVideoView(meetingVideoView);
        member.setMuteAudio(defaultMuteAudio);
        member.setMuteVideo(false);
        member.setVideoAvailable(false);
        member.setAudioAvailable(false);
        member.setShowAudioEvaluation(showAudioEvaluation);
        addMemberFirst(member);
        // Called after the insertion so the member count includes the newcomer.
        applyVideoParams();
        // Row 0 is where addMemberFirst placed the member.
        adapter.notifyItemInserted(0);
        // 初始化是否静音
        meeting.muteRemoteAudio(userId, defaultMuteAudio);

        meeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list) {
                if (code != 0 || list == null || list.size() == 0) {
                    return;
                }

                member.setUserName(list.get(0).userName);
                member.setUserAvatar(list.get(0).userAvatar);
                // The row is looked up when the reply arrives, because other joins or leaves may
                // have shifted it in the meantime.
                adapter.notifyItemChanged(members.indexOf(member));
            }
        });
    }

    /**
     * UserLeave
     * 有用户离开当前会议
     *
     * @param userId 用户 ID
     */
    @Override
    public void onUserLeaveRoom(String userId) {
        // If the leaving user is the enlarged one, the overlay is emptied first so the view does
        // not stay on screen.
        if (outsideUserId.equals(userId)) {
            outsideUserId = "";
            outsideContainer.removeAllViews();
            outsideContainer.setVisibility(GONE);
        }
        int index = removeMember(userId);
        applyVideoParams();
        // Only rows that really existed are reported as removed.
        if (index >= 0) {
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * UserVideoAvailable
     * 远端用户是否存在可播放的视频画面（即是否已开启摄像头）
     *
     * @param userId  用户 ID
     * @param avaiable 是否有可用的视频数据
     */
    @Override

    public void onUserVideoAvailable(String userId, boolean avaiable) {
        AppLogger.logMessage( "txLiveChat onUserVideoAvailable",  userId, avaiable);
        MemberEntity member = memberMap.get(userId);
        // 视频不可用时，收回放大显示在外层的画面
        if(!avaiable && outsideUserId.equals(userId)){
            outsideUserId = "";
            outsideContainer.removeAllViews();
            outsideContainer.setVisibility(GONE);
            if(member != null){
                member.setShowOutSide(false);
            }
        }
        if (member != null) {
            // needFresh makes the next updateVisibleItems start or stop this member's stream to
            // match the new state.
            member.setNeedFresh(true);
            member.setVideoAvailable(avaiable);
            // 判断是否刷新父View
            member.getMeetingVideoView().setNeedAttach(avaiable);
            adapter.notifyItemChanged(members.indexOf(member));
        }
    }

    /**
     * UserAudioVolume
     * 房间里任意一个用户的声音音量回调，包括自己
     * userId 为 null 时，是自己的音量大小
     *
     * @param userId       用户 ID
     * @param audioVolume 音量大小
     */

    // 更新用户音量条
    @Override
    public void onUserVolumeUpdate(String userId, int audioVolume) {
        if (!showAudioEvaluation) {
            return;
        }

        if (userId == null) {
            userId = selfUserId;
        }
        MemberEntity member = memberMap.get(userId);
        if (member != null) {
            member.setAudioVolume(audioVolume);
            // The "volume" payload lets the adapter bind just the volume instead of the whole row.
            adapter.notifyItemChanged(members.indexOf(member), "volume");
        }
    }
    public void setOnChatCallback(ChatBridge.ChatEventCallback chatCallback){
        this.chatCallback = chatCallback;
    }
    public void rejoin(){
        // Repeats joinRoom only when an earlier joinRoom has stored every parameter.
        if(roomId != 0 && selfUserId != null && userSign != null && sdkAppId != 0){
            joinRoom(sdkAppId, selfUserId, userSign, roomId);
        }
    }

    /**
     * True only when createMeeting succeeded in the current session.
     */
    public boolean isOwner (){
        return isCreated;
    }

    public boolean isMicEnabled(){
        return micEnabled;
    }
}
