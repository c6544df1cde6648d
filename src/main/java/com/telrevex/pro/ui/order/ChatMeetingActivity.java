/*
 * Runs a two-party video meeting screen built on the TRTCMeeting wrapper. Once camera and
 * microphone permissions are granted, it asks the backend for room credentials, builds the local
 * member and the paged member grid, logs in, and then creates the meeting room or enters it if
 * creation fails. Members live in both mMembers, which drives the RecyclerView adapter, and
 * mMemberMap, which maps user id to entity for the SDK delegate callbacks. A 60-second wait timer
 * is replaced by a 30-minute countdown when the first remote user arrives. When the countdown ends
 * or the user confirms exit, the room is dissolved on the server, which may lead on to an opinion
 * screen.
 */
package com.telrevex.pro.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.OpinionBean;
import com.telrevex.pro.ui.web.WebFragment;
import com.tencent.liteav.meeting.MeetingPageLayoutManager;
import com.tencent.liteav.meeting.MeetingVideoView;
import com.tencent.liteav.meeting.MemberEntity;
import com.tencent.liteav.meeting.MemberListAdapter;
import com.tencent.liteav.meeting.TRTCMeeting;
import com.tencent.liteav.meeting.TRTCMeetingCallback;
import com.tencent.liteav.meeting.TRTCMeetingDef;
import com.tencent.liteav.meeting.TRTCMeetingDelegate;
import com.tencent.trtc.TRTCCloudDef;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;
import com.lib.util.PermissionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import common.util.TimeUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the meeting SDK delegate, so every TRTCMeetingDelegate callback below updates the member
 * list. It also supplies WebFragment extras for the document panel.
 */
public class ChatMeetingActivity extends BaseActivity implements TRTCMeetingDelegate, WebFragment.ExtrasProvider {

    /**
     * Local broadcast action. When it arrives, the receiver registered in setupMemberList copies
     * mAudioEvaluationEnabled onto every member.
     */
    public static final String AUDIO_EVALUATION_CHANGED_ACTION = "AUDIO_EVALUATION_CHANGED";
    /**
     * Appointment interview id read from the launch intent. It is sent to room creation, room
     * dissolution and the opinion screen.
     */
    public String mInterviewId;

    public String mPath;
    public String mOrderNoId;
    /**
     * 1 selects the order-based room creation API and marks the opinion flow as an order; any
     * other value uses createRoom(interviewId).
     */
    public int mMeetingType;
    @BindView(R.id.tvName)
    public TextView tvWenShuName;
    /**
     * Server-assigned id from the room response. It is reported back through reportMeetingCreated
     * only when this client created the meeting.
     */
    public long mRoomMemberId;
    /**
     * Set in createMeetingRoom. It decides whether exitMeeting destroys or merely leaves the room,
     * and which exit message onBackPressed shows.
     */
    private boolean mIsCreator = false;
    private TRTCMeeting mMeeting;

    /**
     * Request code passed to PermissionHelper for the camera and audio permission request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    @BindView(R.id.rv_list)
    public  RecyclerView          mListRv;
    @BindView(R.id.fl_container)
    public  FrameLayout           mContainerFl;
    /**
     * Video view of the local user. It is taken from the first member, so initMeeting must have
     * run before setupMemberList.
     */
    private MeetingVideoView      mLocalVideoView;
    private MemberListAdapter     mMemberAdapter;
    /**
     * Ordered member list backing the adapter. addMember inserts at index 0, so the newest member
     * comes first and the local user drifts toward the end.
     */
    private List<MemberEntity>    mMembers;
    /**
     * Members visible after the last onItemVisible call, diffed against the new visible range to
     * start or stop remote streams.
     */
    private List<MemberEntity>    mPreviousMembers;
    /**
     * User id to entity lookup. addMember and removeMember keep it in step with mMembers.
     */
    private Map<String, MemberEntity>  mMemberMap;

    /**
     * Applied to each new remote member and to muteRemoteAudio when that member joins.
     */
    private boolean      mMuteAudio             = false;
    private boolean      mCameraOn              = true;
    private boolean      mSpeakerOn             = true;
    /**
     * Zero until initMeeting stores the server room number. The record button and dissolveMeeting
     * treat zero as no room.
     */
    public  int          mRoomId;                // 会议室id
    public  String       mSelfUserId;

    private boolean      mAudioEvaluationEnabled = true;
    private boolean      mMicOn                 = true;
    /**
     * User id of the member currently moved into mContainerFl, or empty when nothing is
     * fullscreen. Leave and video-off callbacks compare against it.
     */
    private String       mFullscreenUserId      = "";
    private BroadcastReceiver mAudioEvaluationReceiver;

    /**
     * 30 * 60 = 1800 seconds of meeting time, counted down once a remote user joins.
     */
    private static final int             MEETING_DURATION_SECONDS = 30 * 60;
    @BindView(R.id.tvTime)
    public TextView mTime;
    /**
     * Holds either the 60-second no-answer timer from setupMeeting or the countdown from
     * startCountdownTimer. Disposing it cancels whichever is running.
     */
    public Disposable mTimerDisposable;
    @BindView(R.id.layout_wenshu)
    public View mLayoutWenShu;
    @BindView(R.id.progress_circular)
    public View mProgressBar;

    /**
     * Toggles a member's video view between its grid cell and the fullscreen container on double
     * click.
     */
    private MeetingVideoView.Listener mVideoViewListener = new MeetingVideoView.Listener() {
        @Override
        public void onDoubleClick(View view) {
            // With only the local user present there is nothing to switch between, so the double
            // click is ignored.
            if (mMembers.size() == 1) {
                return;
            }
            MeetingVideoView meetingVideoView = (MeetingVideoView) view;
            MemberEntity entity = mMemberMap.get(meetingVideoView.getMeetingUserId());
            if (entity == null) {
                return;
            }
            ViewParent viewParent = meetingVideoView.getViewParent();

            // The view is already fullscreen. Clearing showOutSide and refreshing its parent puts
            // it back into its grid cell, and the container is hidden.
            if (viewParent == mContainerFl) {
                entity.setShowOutSide(false);
                mContainerFl.removeView(meetingVideoView);
                mContainerFl.setVisibility(View.GONE);
                mFullscreenUserId = "";
                meetingVideoView.refreshParent();
            } else if (viewParent instanceof ViewGroup) {
                // Marking the entity as shown outside makes updateVisibleMembers and
                // refreshVideoView skip reparenting it while it sits in the container.
                entity.setShowOutSide(true);
                mFullscreenUserId = entity.getUserId();
                meetingVideoView.detach();
                mContainerFl.setVisibility(View.VISIBLE);
                meetingVideoView.addViewToViewGroup(mContainerFl);
            }
        }
    };

    /**
     * 渲染会议成员所需的 RecyclerView
     * 1、本地需要渲染一路流，{@see MeetingVideoView} 中提供了渲染本地摄像头流
     * 2、远端用户加入房间后需要为每路流生成一个 {@see MeetingVideoView}
     */
    private void setupMemberList() {
        // Needs mMembers and mMeeting from initMeeting. The adapter shares the same list instance,
        // so later addMember and removeMember calls must be paired with notify calls.
        mLocalVideoView = mMembers.get(0).getMeetingVideoView();
        mMemberAdapter = new MemberListAdapter(this, mMeeting, mMembers, null);
        mListRv.setHasFixedSize(true);

        // Paged grid layout. The PagerSnapHelper attached below makes scrolling stop on whole
        // pages.
        MeetingPageLayoutManager layoutManager = new MeetingPageLayoutManager(2, 2, 1);
        layoutManager.setAllowContinuousScroll(false);
        layoutManager.setPageListener(new MeetingPageLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {

            }

            @Override
            public void onItemVisible(int fromItem, int toItem) {
                // When the range reaches the last entry, which is the earliest added member (the
                // local user from initMeeting), that entry is only reparented. It is excluded from
                // the remote start/stop pass, e.g. range 0..2 of 3 members updates 0..1 and
                // refreshes 2.
                if (toItem == mMembers.size() - 1) {
                    refreshVideoView(toItem);
                    updateVisibleMembers(fromItem, toItem - 1);
                } else {
                    updateVisibleMembers(fromItem, toItem);
                }
            }

            @Override
            public void onPageSelect(int pageIndex) {

            }
        });
        mListRv.setLayoutManager(layoutManager);

        mListRv.setAdapter(mMemberAdapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mListRv);
        // 注册接收显示音量评估开关改变的广播，收检测收到显示音量评估开关开启的广播后，显示音量大小
        IntentFilter audioEvaluationFilter = new IntentFilter(AUDIO_EVALUATION_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy. The receiver reference is kept in the
        // field for that purpose.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mAudioEvaluationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Uses the field, not any extra in the intent, so a broadcast only
                        // reapplies the current flag. The "volume_show" payload lets the adapter
                        // do a partial rebind of every row.
                        boolean enable = mAudioEvaluationEnabled;
                        for (MemberEntity entity : mMembers) {
                            entity.setShowAudioEvaluation(enable);
                        }
                        mMemberAdapter.notifyItemRangeChanged(0, mMembers.size(), "volume_show");
                    }
                }, audioEvaluationFilter);
    }

    /**
     * Launches the meeting with FLAG_ACTIVITY_NEW_TASK, so it can be started from a context that
     * is not an activity.
     */
    public static void start(Context context,
                             String appointmentInterviewId,
                             int meetingType,
                             String path,
                             String documentName,
                             String orderNo,
                             String productNo,
                             String orderNoId
    ) {
        Intent starter = createIntent(context, appointmentInterviewId, meetingType, path, documentName, orderNo, productNo, orderNoId);
        context.startActivity(starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Map handed out through WebFragment.ExtrasProvider: type "chat" and url set to mPath, the
     * document path from the intent.
     */
    @Override
    public Map<String, String> getExtras() {
        Map<String, String> stringStringMap = new ArrayMap<>();
        stringStringMap.put("type", "chat");
        stringStringMap.put("url", mPath);
        return stringStringMap;
    }

    /**
     * Handles the toolbar buttons. Close goes through the same confirmation dialog as the back
     * key.
     */
    @OnClick({R.id.btn_close, R.id.btn_look, R.id.btn_sound, R.id.btn_record, R.id.btn_close_web})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_close_web:
                mLayoutWenShu.setVisibility(View.GONE);
                break;
            case R.id.btn_look:
                // When ToastUtils.showIfEmpty returns true for mPath, the document panel is not
                // opened.
                if (ToastUtils.showIfEmpty(mPath, "当前无文书"))
                    break;
                mLayoutWenShu.setVisibility(View.VISIBLE);
                ActivityNavigator.showFragment(ChatMeetingActivity.this, WebFragment.class, R.id.container);
                break;
            case R.id.btn_sound:
            {
                // Before createOrJoinRoom succeeds, mMeeting is null and the mic toggle does
                // nothing.
                if (mMeeting == null) {
                    return;
                }

                // mMicOn starts true because setupMeeting starts the microphone. Each press flips
                // the SDK state and the icon together.
                if (mMicOn) {
                    mMeeting.stopMicrophone();
                    ((ImageView) view).setImageResource(R.mipmap.ic_mic_off);
                } else {
                    mMeeting.startMicrophone();
                    ((ImageView) view).setImageResource(R.mipmap.ic_mic_on);
                }
                mMicOn = !mMicOn;
                break;
            }
            case R.id.btn_record:
                // Recording needs a server room number, so the confirmation dialog only appears
                // after initMeeting has set mRoomId.
                if (mRoomId != 0) {
                    new DialogBuilder()
                            .setLayout(R.layout.dialog_sign_layout)
                            .setStyle(R.style.DialogTranslucent)
                            .setFullWidth(false)
                            .setCanceledOnTouchOutside(true)
                            .setTitle("录制提示")
                            .setOnDismissListener(this::onRecordDialogDismiss)
                            .setMessage("所有咨询人是否均已进入会议？若未\n进入，则开始录制后续进入会议参与\n人会生成新的混流视频")
                            .setPositiveButton(null, (dialog, which) -> onStartRecordConfirmed(view, dialog, which))
                            .show(this);
                }
                break;
        }
    }

    /**
     * Dismissing the recording dialog, whether confirmed or not, refreshes the screen, the same
     * way onResume does.
     */
    private void onRecordDialogDismiss(DialogInterface dialog1) {
        refreshScreen();
    }

    /**
     * The clicked view is the record ImageView, and startRecording uses it to show progress.
     */
    private void onStartRecordConfirmed(View view, DialogInterface dialog, int which) {
        startRecording((ImageView) view);
    }

    @Override
    public void onDestroy() {
        // exitMeeting runs while the delegate is still attached, and only then is the delegate
        // cleared and the preview stopped. mMeeting is nulled so later code sees no meeting.
        if (mMeeting != null) {
            exitMeeting();
            mMeeting.setDelegate(null);
            mMeeting.stopCameraPreview();
        }
        mMeeting = null;
        // Matches the registration in setupMemberList. The receiver is null if permissions were
        // never granted.
        if (mAudioEvaluationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAudioEvaluationReceiver);
            mAudioEvaluationReceiver = null;
        }
        super.onDestroy();
        // Cancels whichever timer is still pending, so no dialog or dissolve fires after
        // destruction.
        mTimerDisposable = EventBus.dispose(mTimerDisposable);
    }

    /**
     * SDK errors are only logged and shown as a toast. The meeting is not closed.
     */
    @Override
    public void onError(int code, String message) {
        Logger.info(code, message);
        ToastUtils.show(message);
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
        Logger.verbose("onNetworkQuality: ");
        // The local quality has no user id of its own, so it is applied to the entity stored under
        // mSelfUserId.
        updateQuality(localQuality, mMemberMap.get(mSelfUserId));

        for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
            updateQuality(quality, mMemberMap.get(quality.userId));
        }
    }

    /**
     * Reduces the SDK quality to three levels: Excellent or Good to 3, Vbad or Down to 1, and all
     * other values to 2. Unknown users are ignored.
     */
    private void updateQuality(TRTCCloudDef.TRTCQuality quality, MemberEntity entity) {
        if (entity == null) {
            return;
        }

        int oldQuality = entity.getQuality();
        switch (quality.quality) {
            case TRTCCloudDef.TRTC_QUALITY_Excellent:
            case TRTCCloudDef.TRTC_QUALITY_Good:
                entity.setQuality(3);
                break;

            case TRTCCloudDef.TRTC_QUALITY_Vbad:
            case TRTCCloudDef.TRTC_QUALITY_Down:
                entity.setQuality(1);
                break;

            default:
                entity.setQuality(2);
                break;
        }
        // The row is only rebound with the "quality" payload when the level actually changed, e.g.
        // Good then Excellent stays 3 and triggers no notify.
        if (oldQuality != entity.getQuality()) {
            mMemberAdapter.notifyItemChanged(mMembers.indexOf(entity), "quality");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // All setup waits for the result of this request. The content view is not set until
        // onRequestPermissionsResult.
        PermissionHelper.request(this, CAMERA_PERMISSION_REQUEST_CODE,
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant, the layout is inflated and bound here, after which the views exist and room
        // creation starts.
        if (PermissionHelper.isGranted(permissions, grantResults)) {
            setContentView(R.layout.chat_meet_activity);
            bindViews();
            Intent intent = getIntent();

            // Keys match those written in createIntent. A missing meetingType defaults to 0, which
            // selects createRoom.
            mInterviewId = intent.getStringExtra("interviewId");
            mPath = intent.getStringExtra("path");
            mOrderNoId = intent.getStringExtra("orderNoId");
            mMeetingType = intent.getIntExtra("meetingType", 0);
            tvWenShuName.setText(intent.getStringExtra("documentName"));
            // Without a document path, the document name label is hidden.
            if (TextUtils.isEmpty(mPath)) {
                ActivityNavigator.setVisibility(tvWenShuName, View.GONE);
            }
            createOrJoinRoom(intent.getStringExtra("orderNo"), intent.getStringExtra("productNo"));
        } else {
            // Retry calls initView again to repeat the permission request, and leave finishes the
            // activity. The dialog cannot be cancelled by the back key.
            new DialogBuilder()
                    .setTitle("")
                    .setMessage("相机或录音权限缺失")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("开启权限", (dialog, which) -> onPermissionRetryClick(dialog, which))
                    .setNegativeButton("离开", (dialog, which) -> onPermissionExitClick(dialog, which))
                    .show(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreen();
    }

    @Override
    public void onRoomDestroy(String roomId) {
        // mRoomId is an int while the callback passes a string, so the id is converted before
        // comparing. Other rooms' destroy events are ignored.
        if (String.valueOf(mRoomId).equals(roomId)) {
            ToastUtils.show("创建者已结束会议");
            finish();
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        // Callbacks for users not in the map, such as users who have already left, are dropped.
        MemberEntity entity = mMemberMap.get(userId);
        if (entity != null) {
            entity.setAudioAvailable(available);
        }
    }

    @Override
    public void onUserEnterRoom(final String userId) {
        Logger.info("user enter room", userId);

        // A list of size one means only the local user is present, so this is the first remote
        // arrival. The 60-second no-answer timer is cancelled, and the 30-minute countdown starts.
        if (mMembers.size() == 1) { // 对方进入房间
            mTimerDisposable = EventBus.dispose(mTimerDisposable);
            mProgressBar.setVisibility(View.GONE);
            startCountdownTimer();
        }

        // New remote member. Video and audio start as unavailable until the availability callbacks
        // arrive, and the view is not attached until onUserVideoAvailable enables it.
        final MemberEntity member = new MemberEntity();
        MeetingVideoView videoView = new MeetingVideoView(this);
        videoView.setMeetingUserId(userId);
        videoView.setNeedAttach(false);
        videoView.setListener(mVideoViewListener);
        member.setUserId(userId);
        member.setMeetingVideoView(videoView);
        member.setMuteAudio(mMuteAudio);
        member.setMuteVideo(false);
        member.setVideoAvailable(false);
        member.setAudioAvailable(false);
        member.setShowAudioEvaluation(mAudioEvaluationEnabled);
        // Inserted at index 0, which matches the notifyItemInserted(0) below. applyVideoConfig
        // sees the new member count.
        addMember(member);
        applyVideoConfig();
        mMemberAdapter.notifyItemInserted(0);
        // Applies the current remote-audio mute setting to the newcomer.
        mMeeting.muteRemoteAudio(member.getUserId(), mMuteAudio);
        // Name and avatar arrive asynchronously. The row index is looked up inside the callback
        // because positions may have shifted since the insert.
        mMeeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> userInfos) {
                if (code == 0 && userInfos != null && userInfos.size() != 0) {
                    member.setUserName(userInfos.get(0).userName);
                    member.setUserAvatar(userInfos.get(0).userAvatar);
                    mMemberAdapter.notifyItemChanged(mMembers.indexOf(member));
                }
            }
        });
    }

    @Override
    public void onUserLeaveRoom(String userId) {
        // If the leaving user was fullscreen, the container is emptied and hidden before the
        // entity is removed.
        if (mFullscreenUserId.equals(userId)) {
            mFullscreenUserId = "";
            mContainerFl.removeAllViews();
            mContainerFl.setVisibility(View.GONE);
        }
        // The position is taken before removal, so notifyItemRemoved gets the old index. -1 means
        // the user was unknown and nothing is notified.
        int pos = removeMember(userId);
        applyVideoConfig();
        if (pos >= 0) {
            mMemberAdapter.notifyItemRemoved(pos);
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        MemberEntity entity = mMemberMap.get(userId);
        // 如果此时全屏，则退出全屏
        if (!available && mFullscreenUserId.equals(userId)) {
            // The member's own flag is cleared too, so the grid will reparent the view again.
            mFullscreenUserId = "";
            mContainerFl.removeAllViews();
            mContainerFl.setVisibility(View.GONE);
            if (entity != null) {
                entity.setShowOutSide(false);
            }
        }

        if (entity != null) {
            // needFresh makes the next updateVisibleMembers pass stop or restart this member's
            // stream even if the member stayed visible.
            entity.setNeedFresh(true);
            entity.setVideoAvailable(available);
            entity.getMeetingVideoView().setNeedAttach(available);
            mMemberAdapter.notifyItemChanged(mMembers.indexOf(entity));
        }
    }

    @Override
    public void onUserVolumeUpdate(String userId, int volume) {
        // Volume updates are dropped entirely when audio evaluation is off.
        if (!mAudioEvaluationEnabled) {
            return;
        }

        // A null user id stands for the local user.
        if (userId == null) {
            userId = mSelfUserId;
        }

        MemberEntity entity = mMemberMap.get(userId);
        if (entity != null) {
            entity.setAudioVolume(volume);
            mMemberAdapter.notifyItemChanged(mMembers.indexOf(entity), "volume");
        }
    }

    private void refreshVideoView(int end) {
        // A fullscreen view stays in the container, so it is not pulled back into its grid cell.
        if (mMembers.get(end).isShowOutSide()) {
            return;
        }
        mMembers.get(end).getMeetingVideoView().refreshParent();
    }

    private void updateVisibleMembers(int start, int end) {
        // Diffs the newly visible range against mPreviousMembers. New or refreshed members start
        // or stop their remote view by availability, and members that scrolled out are stopped.
        // start and end are inclusive indexes into mMembers.
        List<String> previousIds = new ArrayList<>();
        List<String> currentIds = new ArrayList<>();
        List<String> pendingRemoveIds = new ArrayList<>();
        List<MemberEntity> currentEntities = new ArrayList<>();
        // On the first call nothing was visible before, so every member in range counts as newly
        // visible.
        if (mPreviousMembers == null) {
            mPreviousMembers = new ArrayList<>();
        }

        // 获取到当前可见区域所有Member
        for (int i = start; i <= end; i++) {
            currentIds.add(mMembers.get(i).getUserId());
            currentEntities.add(mMembers.get(i));
        }

        // Ids that were visible before but are outside the new range are collected for stopping at
        // the end.
        for (MemberEntity p : mPreviousMembers) {
            previousIds.add(p.getUserId());
            // 对于之前可见后不可见的，加入待停止  Video 列表
            if (!currentIds.contains(p.getUserId())) {
                pendingRemoveIds.add(p.getUserId());
            }
        }

        // Each visible member is reparented first, then its playback state is reconciled.
        for (MemberEntity member : currentEntities) {
            // 如果此时正在全屏显示，则不渲染父控件
            if (member.isShowOutSide()) {
                continue;
            }

            MeetingVideoView videoView = member.getMeetingVideoView();
            videoView.refreshParent();
            // 如果发生交换，需要停止并重新开启
            if (member.isNeedFresh()) {
                // The flag is consumed here, so a change from onUserVideoAvailable is acted on
                // once. Muted or unavailable video stops only if it was playing, otherwise the
                // stream is started.
                member.setNeedFresh(false);
                if (member.isMuteVideo() || !member.isVideoAvailable()) {
                    if(videoView.isPlaying()) {
                        videoView.setPlaying(false);
                        mMeeting.stopRemoteView(member.getUserId(), null);
                    }
                } else {
                    videoView.setPlaying(true);
                    mMeeting.startRemoteView(member.getUserId(), member.getMeetingVideoView().getPlayVideoView(), null);
                }
            } else {
                // 对于新的可见项开启视频播放
                if (!previousIds.contains(member.getUserId())) {
                    // Newly visible members start only if their video is available and not already
                    // playing, and the view is refreshed again after starting.
                    if (member.isMuteVideo() || !member.isVideoAvailable()) {
                        if(videoView.isPlaying()) {
                            videoView.setPlaying(false);
                            mMeeting.stopRemoteView(member.getUserId(), null);
                        }
                    } else {
                        if (!videoView.isPlaying()) {
                            videoView.setPlaying(true);
                            mMeeting.startRemoteView(member.getUserId(), member.getMeetingVideoView().getPlayVideoView(), null);
                            // 启动播放手动 未来得及将自己填充到父控件。。。。。。
                            videoView.refreshParent();
                        }
                    }
                } else {
                    // 对于之前可见的，若此时已无图像则停止播放
                    if ((member.isMuteVideo() || !member.isVideoAvailable())
                            && videoView.isPlaying()) {
                        // Members that were already visible are only ever stopped here, when their
                        // video has gone away while still playing.
                        videoView.setPlaying(false);
                        mMeeting.stopRemoteView(member.getUserId(), null);
                    }
                }
            }
        }

        // 对于之前可见然后又不可见的，停止视频播放
        for (String willRemoveId : pendingRemoveIds) {
            // The view's playing flag is reset without changing visibility, and stopRemoteView is
            // called for the id even if the entity has already been removed.
            MemberEntity entity = mMemberMap.get(willRemoveId);
            if (entity != null) {
                entity.getMeetingVideoView().setPlayingWithoutSetVisible(false);
            }
            mMeeting.stopRemoteView(willRemoveId, null);
        }
        // The current range becomes the baseline for the next diff.
        mPreviousMembers = currentEntities;
    }

    /**
     * 修改房间状态
     */
    private void setupMeeting() {
        // Runs only after a successful login. The delegate is set first so that callbacks from
        // room creation or entry reach this activity.
        mMeeting.setDelegate(this);
        mMeeting.setSelfProfile("mUserName", "mUserAvatar", null);
        // Room creation is asynchronous. The mic, camera and audio settings below are applied
        // without waiting for it.
        createMeetingRoom();
        mMeeting.setAudioQuality(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        mMeeting.startMicrophone();
        mMeeting.startCameraPreview(mCameraOn, mLocalVideoView.getLocalPreviewView());
        mMeeting.setSpeaker(mSpeakerOn);
        // Turns on volume callbacks, which feed onUserVolumeUpdate. Then a one-shot 60-second
        // timer is started, and onUserEnterRoom cancels it when the first remote user joins.
        mMeeting.enableAudioEvaluation(true);

        // 开始倒计时
        mTimerDisposable = Observable.timer(60L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // 一分钟后 还没有对方进入
                    mProgressBar.setVisibility(View.GONE);
                    // Fires only if nobody joined in time. The dialog cannot be cancelled, and its
                    // only button finishes the activity.
                    new DialogBuilder().setMessage("当前用户无反应，请稍后再试")
                            .setCancelable(false)
                            .setSingleButton(null, (dialog, which) -> finish())
                            .setTitle("提示")
                            .show(getActivity());
                });
    }

    /**
     * Removes the member from both collections and returns its former index, or -1 if the id was
     * unknown.
     */
    private int removeMember(String uid) {
        MemberEntity entity = mMemberMap.remove(uid);
        if (entity != null) {
            int pos = mMembers.indexOf(entity);
            mMembers.remove(entity);
            return pos;
        }
        return -1;
    }

    private void startRecording(ImageView recordIcon) {
        // Without a room number there is nothing to record.
        if (mRoomId == 0) {
            return;
        }

        // The icon stays disabled while the request is pending, and it also stays disabled after a
        // successful start.
        recordIcon.setEnabled(false);
        // A "success" flag starts recording. A "retry" flag repeats the call with the icon still
        // disabled. Any other result or an error enables the icon again.
        HttpClient.create(NfcApi.class)
                .startRecord(mRoomId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (ResponseObserver.getBoolean(response, "success")) {
                            ToastUtils.show("视频开始录制");
                            recordIcon.setImageResource(R.mipmap.ic_recording);
                        } else if (ResponseObserver.getBoolean(response, "retry")) {
                            startRecording(recordIcon);
                        } else {
                            recordIcon.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Runs the base error handling first, then lets the user press record
                        // again.
                        recordIcon.setEnabled(true);
                    }
                });
    }

    private void startCountdownTimer() {
        // Only starts if no timer is held, so a second remote arrival does not restart the
        // countdown.
        if (mTimerDisposable != null) {
            return;
        }
        // Emits 0..1799 once per second from the start, on the main thread so the label can be
        // updated.
        mTimerDisposable = Observable.intervalRange(0, MEETING_DURATION_SECONDS, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        // Remaining seconds shown as time: tick 0 shows 1800, and tick 1799 gives
                        // remain 1, which dissolves the meeting.
                        int remain = (int) (MEETING_DURATION_SECONDS - time);
                        mTime.setText(TimeUtils.toHourMinuteSecond(remain));
                        if (remain == 1) {
                            ChatMeetingActivity.this.dissolveMeeting();
                        }
                    }
                });
    }

    private void applyVideoConfig() {
        // Sets the smooth QoS preference, then picks the encoder settings by member count. Called
        // after every join, leave and room create or enter.
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        mMeeting.setNetworkQosParam(qosParam);

        // Four or fewer members use resolution constant 108 at 700 bitrate. Five or more use 106
        // at 350, with 15 fps in both cases.
        if (mMembers.size() < 5) {
            mMeeting.setVideoResolution(108);
            mMeeting.setVideoFps(15);
            mMeeting.setVideoBitrate(700);
        } else {
            mMeeting.setVideoResolution(106);
            mMeeting.setVideoFps(15);
            mMeeting.setVideoBitrate(350);
        }
    }

    private void createOrJoinRoom(String orderNo, String productNo) {
        (mMeetingType == 1 ? HttpClient.create(NfcApi.class).createRoomForOrder(orderNo, productNo, mMeetingType, mInterviewId)
                : HttpClient.create(NfcApi.class).createRoom(mInterviewId))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    // On success, the credentials come back in the JSON and are read as doubles,
                    // then cast, e.g. 1234.0 becomes roomNum 1234. initMeeting must precede
                    // setupMemberList, and both run before login.
                    @Override
                    public void onSuccess(JsonObject response) {
                        if (ResponseObserver.getBoolean(response, "success")) {
                            int sdkAppId = (int) ResponseObserver.getDouble(response, "sdkAppId");
                            String userSig = ResponseObserver.getString(response, "userSign");
                            int roomNum = (int) ResponseObserver.getDouble(response, "roomNum");
                            mRoomMemberId = (long) ResponseObserver.getDouble(response, "roomMemberId");
                            initMeeting(sdkAppId, userSig, roomNum);
                            setupMemberList();
                            // Logs in with the ids set up in initMeeting. setupMeeting runs only
                            // when the login code is 0, and a failure is shown as a toast without
                            // leaving the screen.
                            mMeeting.login(sdkAppId, mSelfUserId, userSig, new TRTCMeetingCallback.ActionCallback() {
                                @Override
                                public void onCallback(int code, String msg) {
                                    Logger.debug("is login success", code == 0, "code", code, "msg", msg);
                                    if (code != 0) {
                                        ToastUtils.show("登录房间失败：" + code + msg);
                                        return;
                                    }
                                    setupMeeting();
                                }
                            });
                        } else {
                            // Without a room, the screen closes. A network error also finishes it,
                            // after the base handling.
                            ToastUtils.show("视频会议房间创建失败");
                            finish();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        finish();
                    }
                });
    }

    private void createMeetingRoom() {
        Logger.log("createMeeting:", mRoomId);
        // Tries to create the room. If that fails, for example because the other side already
        // created it, this client enters the existing room as a non-creator.
        mMeeting.createMeeting(mRoomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                Logger.log("createMeeting back:", code, msg);
                // Creator path: the flag makes later exits destroy the room, and the server is
                // told of the creation using mRoomMemberId. The response is ignored.
                if (code == 0) {
                    mIsCreator = true;
                    ToastUtils.show("会议创建成功");
                    applyVideoConfig();
                    HttpClient.create(NfcApi.class)
                            .reportMeetingCreated(mRoomMemberId)
                            .compose(HttpClient.applySchedulers())
                            .subscribe(new ResponseObserver<Object>() {
                                @Override
                                public void onSuccess(Object response) {}
                            });
                } else {
                    mIsCreator = false;
                    // A failed entry shows the message and finishes. applyVideoConfig still runs
                    // after it either way.
                    mMeeting.enterMeeting(mRoomId, new TRTCMeetingCallback.ActionCallback() {
                        @Override
                        public void onCallback(int code, String msg) {
                            if (code != 0) {
                                ToastUtils.show(msg);
                                finish();
                            }
                            applyVideoConfig();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs out first. The creator then destroys the room, while other members only leave it.
     */
    private void exitMeeting() {
        if (mMeeting == null) {
            return;
        }

        mMeeting.logout(null);
        if (mIsCreator) {
            mMeeting.destroyMeeting(mRoomId, null);
        } else {
            mMeeting.leaveMeeting(null);
        }
    }

    private void dissolveMeeting() {
        // With no room number, the screen just closes.
        if (mRoomId == 0) {
            finish();
            return;
        }

        // A successful dissolve may return members for the opinion flow. A "retry" flag calls
        // dissolve again. Any other failure shows a toast and closes.
        HttpClient.create(NfcApi.class)
                .dissolveRoom(mRoomId, mInterviewId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (ResponseObserver.getBoolean(response, "success")) {
                            // "members" is only used when it is a JSON array. Missing or other
                            // types count as empty.
                            JsonArray jsonArray = response.has("members") && response.get("members").isJsonArray()
                                    ? response.getAsJsonArray("members") : null;
                            // A non-empty list is mapped to OpinionBean and opens the opinion
                            // screen, flagged as an order when meetingType is 1.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                ArrayList<OpinionBean> list = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<OpinionBean>>() {
                                }.getType());
                                BaseActivity activity = getActivity();
                                OpinionActivity.startAddOpinion(activity, mInterviewId, mOrderNoId, mMeetingType == 1, list);
                            } else {
                                // Without members to review, the caller is told RESULT_OK. Finish
                                // runs in both branches.
                                setResult(RESULT_OK);
                            }
                            finish();
                        } else if (ResponseObserver.getBoolean(response, "retry")) {
                            dissolveMeeting();
                        } else {
                            ToastUtils.show("解散失败。。");
                            finish();
                        }
                    }
                });
    }

    public static Intent createIntent(Context context,
                                      String appointmentInterviewId,
                                      int meetingType,
                                      String path,
                                      String documentName,
                                      String orderNo,
                                      String productNo,
                                      String orderNoId
    ) {
        // Extra keys must match the reads in onRequestPermissionsResult.
        Intent intent = new Intent(context, ChatMeetingActivity.class);
        intent.putExtra("interviewId", appointmentInterviewId);
        intent.putExtra("meetingType", meetingType);
        intent.putExtra("path", path);
        intent.putExtra("documentName", documentName);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("orderNoId", orderNoId);
        intent.putExtra("productNo", productNo);
        return intent;
    }

    private void initMeeting(int sdkAppId, String userSig, int roomId) {
        // The local user id comes from the current user when one exists, and is fixed to
        // "test-user" otherwise.
        if (App.getCurrentUser() != null) {
            mSelfUserId = App.getCurrentUser().notaryCaseNotaryId;
        } else {
            mSelfUserId = "test-user";
        }

        mRoomId = roomId;
        // Takes the shared TRTCMeeting instance and initialises it with the server-issued app id
        // and signature.
        mMeeting = TRTCMeeting.sharedInstance(this);
        mMeeting.initAppId(sdkAppId, mSelfUserId, userSig);

        // Both collections are created here, so every member callback and the adapter need this
        // method to have run.
        mMemberMap = new HashMap<>();
        mMembers = new ArrayList<>();
        // The local member starts with audio and video available and unmuted. Its view attaches
        // immediately because it renders the camera preview.
        MemberEntity entity = new MemberEntity();
        MeetingVideoView videoView = new MeetingVideoView(this);
        videoView.setSelfView(true);
        videoView.setMeetingUserId(mSelfUserId);
        videoView.setListener(mVideoViewListener);
        videoView.setNeedAttach(true);
        entity.setMeetingVideoView(videoView);
        entity.setShowAudioEvaluation(mAudioEvaluationEnabled);
        entity.setAudioAvailable(true);
        entity.setVideoAvailable(true);
        entity.setMuteAudio(false);
        entity.setMuteVideo(false);
        entity.setUserId(mSelfUserId);
        entity.setUserName("mUserName");
        entity.setUserAvatar("mUserAvatar");
        addMember(entity);
    }

    private void addMember(MemberEntity member) {
        // Index 0 insertion makes the list newest first. The map entry replaces any earlier entity
        // with the same user id.
        mMembers.add(0, member);
        mMemberMap.put(member.getUserId(), member);
    }

    /**
     * 处理返回键
     */
    @Override
    public void onBackPressed() {
        // Always passes FALSE, so the dialog offers the confirm button that exits and dissolves.
        showExitDialog(mIsCreator ? "您是会议创建者，退出后会议将结束!" : "确认退出会议?", Boolean.FALSE);
    }

    private void onPermissionRetryClick(DialogInterface dialog, int which) {
        // Calls initView again to repeat the permission request.
        initView(null);
    }

    private void onPermissionExitClick(DialogInterface dialog, int which) {
        finish();
    }

    public void showExitDialog(String msg, Boolean isError) {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(msg).setCanceledOnTouchOutside(true);
        // For a non-error message, confirming leaves or destroys the SDK room and then dissolves
        // it on the server. An error message only gets a plain dismiss button.
        if (!isError) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 退出会议并解散房间
                    ChatMeetingActivity.this.exitMeeting();
                    ChatMeetingActivity.this.dissolveMeeting();
                }
            });
        } else {
            builder.setSingleButton("确定", null);
        }

        // Every dismissal, including cancellation by touching outside, refreshes the screen.
        builder.setOnDismissListener(this::onExitDialogDismiss);
        builder.show(this);
    }

    private void onExitDialogDismiss(DialogInterface dialog) {
        refreshScreen();
    }

    @Override
    public int getLayoutId() {
        // No layout id is given here. The content view is set in onRequestPermissionsResult after
        // permissions are granted.
        return 0;
    }
}
