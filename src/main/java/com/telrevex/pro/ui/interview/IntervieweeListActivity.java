package com.telrevex.pro.ui.interview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.notification.OverlayNotifyManager;
import com.telrevex.pro.ui.BaseActivity;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.InterviewSocketManager;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.InterviewVideos;
import com.telrevex.pro.ui.interview.video.service.WebSocket;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoQueueItemBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.zenvatro.util.AppUtil;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.utils.AppUtils;
import jacky.utils.DrawableFactory;
import jacky.utils.ToastUtil;
import jacky.widget.status.DefaultStatusViewProvider;
import jacky.widget.status.StatusViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntervieweeListActivity extends BaseActivity {
    private static final int REQUEST_TALK_CODE = 1;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_interviewee_list;
    }

    @Override
    protected void initStatusBar() {
        AppUtils.setStatusBarColor(this,0xFFFFFFFF);
    }

    private boolean isNotRequest=true;
    private String userId,userName;
    @Override
    protected void initCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        // When the caller passes no userId, the logged-in user is used; userName is taken from the
        // extras only when userId was present there.
        if (userId==null){
            UserBean user = App.getCurrentUser();
            if (user!=null){
                userId =user.id;
                userName = user.realName;
            }
        }
        mRecyclerView = findViewById(R.id.mRecyclerView);
        statusViewContainer = findViewById(R.id.statusViewContainer);
        refreshLayout = findViewById(R.id.refreshView);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshView) {
                UserBean user = App.getCurrentUser();
                if (user==null){
                    refreshView.finishRefreshing();
                    return;
                }
                // Pull-to-refresh bypasses the isNotRequest guard, so it can run alongside
                // requestList; whichever answer arrives last decides the list contents.
                InterviewVideoService.getInstance().queryVideoOrderQueue(userId, user.getOrgId(), (code, message, list) -> runOnUiThread(() -> {
                    if (code==0){
                        update(list==null?Collections.emptyList(): list);
                    }else {
                        // On failure an already filled list is kept and shown; the error status
                        // appears only when there is nothing to show.
                        if (adapter.getItemCount()==0){
                            statusViewContainer.notifyStatus(-3);
                        }else {
                            statusViewContainer.notifyStatus(0);
                        }
                    }
                    refreshView.finishRefreshing();
                }));
            }
        });
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));

        DefaultStatusViewProvider provider = new DefaultStatusViewProvider(this);
        provider.setEmptyText("暂无待接队列~");
        statusViewContainer.setStatusViewProvider(provider);
        getLifecycle().addObserver(new LifecycleEventObserver() {
            private Lifecycle.Event mEvent = Lifecycle.Event.ON_CREATE;
            private final WebSocket.Listener listener = new WebSocket.Listener() {
                @Override
                public void onConnected() {
                    if (mEvent== Lifecycle.Event.ON_RESUME){
                        requestList();
                    }
                }

                @Override
                public void onConnectError(int status, String message) {

                }

                @Override
                public void onReceiveError(int status, String message) {

                }

                @Override
                public void onMessage(String userId, Object o) {
                    // Here the first argument is compared against event names, not a user id; only
                    // these five events cause a reload, and only while resumed.
                    if (TextUtils.equals(userId, "join") || TextUtils.equals(userId, "refresh") || TextUtils.equals(userId, "cancel") || TextUtils.equals(userId, "close") || TextUtils.equals(userId, "interviewed")) {
                        if (mEvent== Lifecycle.Event.ON_RESUME){//只在前台时刷新数据
                            requestList();
                        }
                    }
                }
            };

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // The last lifecycle event is remembered so socket callbacks can tell whether the
                // screen is in the foreground; any event after ON_RESUME (such as ON_PAUSE) stops
                // socket-driven refreshes until the next resume.
                this.mEvent = event;
                // ON_CREATE shows the loading status and loads once; ON_RESUME loads again, and
                // the isNotRequest guard drops the second call if the first is still pending.
                if (event== Lifecycle.Event.ON_CREATE){
                    statusViewContainer.notifyStatus(-4);
                    requestList();
                    // The socket is looked up by userId, so the intent extra or the logged-in user
                    // must have supplied one before ON_CREATE; ON_DESTROY looks it up with the
                    // same id to unbind the same listener.
                    InterviewSocketManager.Socket socket = InterviewSocketManager.getInstance().getSocket(userId);
                    socket.setUserName(userName);
                    socket.bind(listener);
                }else if (event== Lifecycle.Event.ON_RESUME){
                    requestList();
                }else if (event== Lifecycle.Event.ON_DESTROY){
                    InterviewSocketManager.getInstance().getSocket(userId).unbind(listener);
                }
            }
        });
    }
    private StatusViewContainer statusViewContainer;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private Adapter adapter;
    void onViewOrderClick(VideoQueueItemBean bean){
        InterviewCompat.openOrderDetail(this,bean.getBizOrderNo());
    }
    void onHangupClick(VideoQueueItemBean bean){
        // A call already open in the video window must be hung up there, so hanging up the same
        // order from the list is refused.
        String value = InterviewVideos.getProcessingVideoOrderNo();
        if (value!=null&&TextUtils.equals(bean.getVideoOrderNo(),value)){
            ToastUtil.showMsg("视频接谈中，请在视频窗口内挂断");
            return;
        }
        // Invited items are refused through a separate service call that also sends the user name;
        // other items are disconnected with denyConnect.
        if (bean.isInvited()){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("是否拒绝");
            SpannableString span = new SpannableString(bean.getCreateUserName());
            span.setSpan(new ForegroundColorSpan(0xFF2A81FF),0,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            builder.append("的邀请？");
            new AlertDialog().setContent(builder).setBtnOk("确定",(dialog, which) -> {
                showLoadingDialog("拒绝中");
                InterviewVideoService.getInstance().refuse(bean.getVideoOrderNo(),this.userId,this.userName, (code,message) -> runOnUiThread(() -> {
                    if (code==0){
                        // On success any overlay notifications are cleared and the queue reloaded
                        // so the hung-up item disappears.
                        OverlayNotifyManager.getInstance(IntervieweeListActivity.this).cancelAll();
                        requestList();
                        ToastUtil.showMsg(bean.getCreateUserName()+"的邀请已挂断！");
                    }else {
                        // An empty server message falls back to a fixed text; message is assumed
                        // non-null here.
                        ToastUtil.showMsg(message.isEmpty()?"拒绝失败":message);
                    }
                    dismissLoadingDialog();
                }));
            }).setBtnCancel("取消",null).show(this);
        }else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("是否确认挂断");
            SpannableString span = new SpannableString(bean.getCreateUserName());
            span.setSpan(new ForegroundColorSpan(0xFF2A81FF),0,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            builder.append("的连线？");
            new AlertDialog().setContent(builder).setBtnOk("确定",(dialog, which) -> {
                showLoadingDialog("取消中");
                InterviewVideoService.getInstance().denyConnect(bean.getVideoOrderNo(), userId, (code, message) -> runOnUiThread(() -> {
                    if (code==0){
                        OverlayNotifyManager.getInstance(IntervieweeListActivity.this).cancelAll();
                        requestList();
                        ToastUtil.showMsg(bean.getCreateUserName()+"的接谈已挂断");
                    }else {
                        ToastUtil.showMsg("取消失败");
                    }
                    dismissLoadingDialog();
                }));
            }).setBtnCancel("取消",null).show(this);
        }
    }

    private VideoQueueItemBean requestInterviewer;
    /**
     * Only one interview may be open at a time, so answering is blocked while any order is being
     * processed.
     */
    void onAnswerClick(VideoQueueItemBean bean){
        String id = InterviewVideos.getProcessingVideoOrderNo();
        if (id!=null){
            if (TextUtils.equals(bean.getVideoOrderNo(),id)){
                ToastUtil.showMsg("视频接谈中，请勿重复接入");
            }else {
                ToastUtil.showMsg("已有一个接谈在处理");
            }
            return;
        }
        // The item is held until the permission result arrives, since the request is asynchronous;
        // it is cleared there whether or not permission was granted.
        requestInterviewer = bean;
        AppUtil.requestPermission(this,REQUEST_TALK_CODE, Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA);
    }
    void openInterview(VideoQueueItemBean bean,RoomInfoBean roomInfoBean){
        // Notifications are cleared even if opening is then refused by the processing check below.
        OverlayNotifyManager.getInstance(this).cancelAll();
        String id = InterviewVideos.getProcessingVideoOrderNo();
        if (id!=null){
            if (TextUtils.equals(bean.getVideoOrderNo(),id)){
                ToastUtil.showMsg("该工单正在处理");
            }else {
                ToastUtil.showMsg("已有一个接谈在处理");
            }
            return;
        }
        InterviewArgument argument = new InterviewArgument();
        argument.setCall(false);
        argument.setVideoOrderNo(bean.getVideoOrderNo());
        argument.setUserId(userId);
        argument.setUserName(userName);
        roomInfoBean.setUserId(userId);
        // An invited order calls its interviewer; other orders call the first interviewee, and the
        // recipient stays unset when that list is null or empty.
        if (bean.isInvited()){
            IntervieweeBean user = bean.getInterviewerUser();
            if (user!=null){
                argument.setRecipientId(user.getVideoUserId());
                argument.setRecipientName(user.getVideoUserName());
            }
        }else {
            if (bean.getIntervieweeUsers()!=null&&!bean.getIntervieweeUsers().isEmpty()){
                IntervieweeBean user = bean.getIntervieweeUsers().get(0);
                argument.setRecipientId(user.getVideoUserId());
                argument.setRecipientName(user.getVideoUserName());
            }
        }
        argument.setRoom(roomInfoBean);
        // Any previous video session is finished before the new one starts.
        TRTCHolder.finish();
        TRTCHolder.start(this,argument);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==REQUEST_TALK_CODE){
            boolean isGranted = true;
            // Every requested permission must be granted; one denial blocks answering, but only
            // camera and location denials show a message.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isGranted = false;
                    if (TextUtils.equals(permissions[i],Manifest.permission.CAMERA)){//camera
                        ToastUtil.showMsg("相机权限未开启，需授权后才可进入视频连线");
                    }else if (TextUtils.equals(permissions[i],Manifest.permission.ACCESS_FINE_LOCATION)){//location
                        ToastUtil.showMsg("定位权限未开启，需授权后才可进入视频连线");
                    }
                }
            }
            if (isGranted){
                if (requestInterviewer!=null){
                    requestAnswer(requestInterviewer);
                }
            }
            requestInterviewer = null;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestList(){
        // Only one queue query runs at a time; calls made while one is pending are dropped, not
        // queued, so a socket event arriving mid-request does not trigger a second fetch.
        if (isNotRequest){
            UserBean user = App.getCurrentUser();
            // Without a logged-in user there is no org id to query with; the flag stays true so a
            // later call can still try.
            if (user==null){
                return;
            }
            isNotRequest = false;
            // The busy flag is cleared inside the UI-thread callback, so overlapping triggers
            // (create, resume, socket connect, socket messages) collapse into one request until
            // the answer arrives; if the service never calls back, this method stays a no-op for
            // the life of the activity.
            InterviewVideoService.getInstance().queryVideoOrderQueue(userId, user.getOrgId(), (code, message, list) -> runOnUiThread(() -> {
                if (code==0){
                    update(list==null?Collections.emptyList(): list);
                }else {
                    if (adapter.getItemCount()==0){
                        statusViewContainer.notifyStatus(-3);
                    }else {
                        statusViewContainer.notifyStatus(0);
                    }
                }
                isNotRequest=true;
            }));
        }
    }
    private void requestAnswer(VideoQueueItemBean bean){
        Activity activity = getActivity();
        if (activity==null){
            return;
        }
        // From Android 6.0 drawing overlays needs a separate grant; choosing settings leaves the
        // answer unsent, while cancelling answers anyway without the floating window.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.canDrawOverlays(activity)){
            new AlertDialog().setContent("为了最小化窗口，请使用授予悬浮窗权限").setBtnOk("去设置",(dialog, which) -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())))).setBtnCancel("取消",(dialog, which) -> answer(bean)).show(activity);
            return;
        }
        answer(bean);
    }
    private void answer(VideoQueueItemBean bean){
        // The processing check is repeated because the overlay dialog and the permission flow may
        // pass time between the click and this point.
        String id = InterviewVideos.getProcessingVideoOrderNo();
        if (id!=null){
            if (TextUtils.equals(bean.getVideoOrderNo(),id)){
                ToastUtil.showMsg("该工单正在处理");
            }else {
                ToastUtil.showMsg("已有一个接谈在处理");
            }
            return;
        }
        showLoadingDialog();
        if (bean.isInvited()){
            InterviewVideoService.getInstance().acceptInvite(bean.getVideoOrderNo(), userId, (code, message, value) -> runOnUiThread(() -> {
                // A success code without room info is treated as a failure, and the list is
                // reloaded to show the order's current state.
                if (code==0&&value!=null){
                    requestInterview(bean,value);
                }else {
                    requestList();
                    ToastUtil.showMsg(message);
                }
                dismissLoadingDialog();
            }));
        }else {
            InterviewVideoService.getInstance().acceptVideoOrder(bean.getVideoOrderNo(), userId, (code, message, value) -> runOnUiThread(() -> {
                if (code==0&&value!=null){
                    requestInterview(bean,value);
                }else {
                    requestList();
                    ToastUtil.showMsg(message);
                }
                dismissLoadingDialog();
            }));
        }
    }
    /**
     * forceExit runs before the room opens; openInterview is reached only if it reports code 0.
     */
    private void requestInterview(final VideoQueueItemBean bean, final RoomInfoBean roomInfoBean){
        showLoadingDialog();
        InterviewVideoService.getInstance().forceExit(userId, 2, (code, message) -> runOnUiThread(() -> {
            if (code==0){
                openInterview(bean,roomInfoBean);
            }else {
                ToastUtil.showMsg(message);
            }
            dismissLoadingDialog();
        }));
    }
    /**
     * The adapter list is replaced wholesale; an empty result shows the empty status.
     */
    void update(List<VideoQueueItemBean> data){
        adapter.dataList.clear();
        adapter.dataList.addAll(data);
        adapter.notifyDataSetChanged();
        if (data.isEmpty()){
            statusViewContainer.notifyStatus(-2);
        }else {
            statusViewContainer.notifyStatus(0);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ItemHolder>{
        private final List<VideoQueueItemBean> dataList;

        private Adapter() {
            dataList = new ArrayList<>();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ItemHolder itemHolder = new ItemHolder(parent);
            itemHolder.viewOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the list is changing, which
                    // would make get throw, so such clicks are ignored.
                    int position = itemHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    onViewOrderClick(dataList.get(position));
                }
            });
            itemHolder.hangupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    onHangupClick(dataList.get(position));
                }
            });
            itemHolder.talkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    onAnswerClick(dataList.get(position));
                }
            });
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            VideoQueueItemBean newChatQueueItem = dataList.get(position);
            holder.nameTextView.setText(newChatQueueItem.getCreateUserName());
            holder.timeTextView.setText(newChatQueueItem.getCreateTime() + " 发起连线");
            // Enabled states are reset on every bind because holders are reused between rows.
            holder.viewOrderIconView.setEnabled(true);
            holder.viewOrderTextView.setEnabled(true);
            holder.talkIconView.setEnabled(true);
            holder.talkTextView.setEnabled(true);
            // Invited items always show the invite label and an enabled reject button; other items
            // show their call type and allow hangup only when the item permits it for this user.
            if (newChatQueueItem.isInvited()) {
                holder.updateStatusLabel(2);
                holder.hangupIconView.setEnabled(true);
                holder.hangupTextView.setEnabled(true);
                holder.hangupButton.setEnabled(true);
                holder.hangupTextView.setText("拒绝");
            } else {
                holder.updateStatusLabel(newChatQueueItem.getCallType());
                boolean allow = newChatQueueItem.isAllowHangup(userId);
                holder.hangupIconView.setEnabled(allow);
                holder.hangupTextView.setEnabled(allow);
                holder.hangupButton.setEnabled(allow);
                holder.hangupTextView.setText("挂断");
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
    static class ItemHolder extends RecyclerView.ViewHolder{
        final TextView nameTextView;
        final TextView statusTextView;
        final TextView timeTextView;

        final View hangupButton;//挂断
        final ImageView hangupIconView;
        final TextView hangupTextView;

        final View viewOrderButton;//查看工单
        final ImageView viewOrderIconView;
        final TextView viewOrderTextView;

        final View talkButton;//接谈
        final ImageView talkIconView;
        final TextView talkTextView;

        public ItemHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interviewee, parent, false));
            nameTextView = itemView.findViewById(R.id.nameTextView);
            statusTextView = itemView.findViewById(R.id.statusTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);

            hangupButton = itemView.findViewById(R.id.hangupButton);

            hangupButton.setBackground(actionButtonDrawable());

            hangupIconView = itemView.findViewById(R.id.hangupIconView);

            hangupIconView.setImageDrawable(
                    new DrawableFactory.StateListDrawableBuilder()
                    .origin(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_hang_up_small_enable))
                    .disable(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_hang_up_small_disable)).build()
            );

            hangupTextView = itemView.findViewById(R.id.hangupTextView);

            hangupTextView.setTextColor(new DrawableFactory.ColorStateListBuilder()
                    .normal(0xFFFF5A20)
                    .disable(0xFFDBDBDB).build());

            viewOrderButton = itemView.findViewById(R.id.viewOrderButton);

            viewOrderButton.setBackground(actionButtonDrawable());

            viewOrderIconView = itemView.findViewById(R.id.viewOrderIconView);

            viewOrderIconView.setImageDrawable(new DrawableFactory.StateListDrawableBuilder()
                    .origin(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_view_order_enable))
                    .disable(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_view_order_disable)).build()
            );

            viewOrderTextView = itemView.findViewById(R.id.viewOrderTextView);

            viewOrderTextView.setTextColor(new DrawableFactory.ColorStateListBuilder()
            .normal(0xFF2A81FF)
            .disable(0xFFDBDBDB).build());

            talkButton = itemView.findViewById(R.id.talkButton);

            talkButton.setBackground(actionButtonDrawable());

            talkIconView = itemView.findViewById(R.id.talkIconView);

            talkIconView.setImageDrawable(new DrawableFactory.StateListDrawableBuilder()
                    .origin(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_circle_talk_enable))
                    .disable(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_interview_circle_talk_disable)).build()
            );

            talkTextView = itemView.findViewById(R.id.talkTextView);
            talkTextView.setTextColor(new DrawableFactory.ColorStateListBuilder()
                    .normal(0xFF2A81FF)
                    .disable(0xFFDBDBDB).build());
        }
        private Drawable actionButtonDrawable(){
            return new DrawableFactory.GradientDrawableBuilder().strokeColor(0xFFAFB0B2).strokeWidth(AppUtil.dip2px(itemView.getContext(),1)).radius(AppUtil.dip2px(itemView.getContext(),2)).dashWidth(AppUtil.dip2px(itemView.getContext(),3)).dashGap(AppUtil.dip2px(itemView.getContext(),1)).build();
        }

        /**
         * 1 is an appointment, 0 a queue entry and 2 an invitation; any other value leaves the
         * previous label of a reused holder in place.
         */
        private void updateStatusLabel(int status){
            if (status == 1){
                statusTextView.setText("预约");
                statusTextView.setBackground(new DrawableFactory.GradientDrawableBuilder()
                        .radius(AppUtil.dip2px(itemView.getContext(),2))
                        .color(0x1701D171)
                        .build());
                statusTextView.setTextColor(0xFF01D171);
            }else if (status == 0) {
                statusTextView.setText("排队");
                statusTextView.setBackground(new DrawableFactory.GradientDrawableBuilder()
                        .radius(AppUtil.dip2px(itemView.getContext(),2))
                        .color(0x1AFFAA34)
                        .build());
                statusTextView.setTextColor(0xFFFFAA34);
            }else if (status==2){
                statusTextView.setText("邀请");
                statusTextView.setBackground(new DrawableFactory.GradientDrawableBuilder()
                        .radius(AppUtil.dip2px(itemView.getContext(),2))
                        .color(0x1701D171)
                        .build());
                statusTextView.setTextColor(0xFF01D171);
            }
        }
    }
}
