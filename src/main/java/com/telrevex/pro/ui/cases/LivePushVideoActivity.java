/*
 * Runs a camera session that streams video over RTMP. Tapping record sends the current location to
 * the server and gets back a push URL. The pusher then starts, and a one-second countdown runs,
 * capped by an allowance derived from the account balance. Recording stops in three ways: by the
 * user, when the countdown ends, or on certain pusher events. Stopping tells the server the stream
 * ended, and the activity then closes with RESULT_OK. The shared fields recording, streamId,
 * countDownSecond and the elapsed-seconds tag on mRecordTime link these paths. Notices for the
 * current stream are listed on screen and dropped after 10 seconds, and a connectivity receiver
 * keeps the network tip current.
 */
package com.telrevex.pro.ui.cases;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.bean.PushUrlBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import core.app.dialog.DialogBuilder;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.core.net.ApiClient;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import core.app.helper.ui.video.TextureProcessor;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import common.util.view.DensityUtil;
import com.zenvatro.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import common.util.ToastUtils;
import common.utils.NetUtils;
import common.util.TimeUtils;

import jacky.widget.LockScreenView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own pusher listener, so push events and network statistics from TXLivePusher arrive
 * in onPushEvent and onNetStatus.
 */
public class LivePushVideoActivity extends BaseActivity implements ITXLivePushListener {

    /**
     * Identifiers read from the launching intent in initView; all except groupId-independent ones
     * are forwarded unchanged to getPushUrl.
     */
    private String groupId;
    private String caseId;
    private String mainId;
    private String sonId;
    private String orgId;
    private String flowId;

    @BindView(R.id.video_view)
    public TXCloudVideoView mVideoView;//录像展现view
    @BindView(R.id.tv_bitrate)
    public TextView mTvBitrate;// 码率view
    @BindView(R.id.lock_view)
    public LockScreenView mLockView;//锁屏view
    @BindView(R.id.text_view_time)
    public TextView mRecordTime;
    @BindView(R.id.layout_count_down)
    public View mLayoutCountDown;// 最大录像时间tips
    @BindView(R.id.count_down_tips)
    public TextView mCountDownTips;
    @BindView(R.id.text_view_count_down)
    public TextView mTvCountDown;//显示时间的 时分秒的view
    @BindView(R.id.imageview_carema_switch)
    public View mIvSwitchCamera;//摄像头切换image

    @BindView(R.id.imageView_flash_light)
    public ImageView mIvFlashLight;//闪光灯开启
    @BindView(R.id.tv_video)
    public TextView mTvRecord;   //录像按钮的提示字
    @BindView(R.id.button_start_and_stop)
    public View mBtnRecord;//录像按钮
    @BindView(R.id.iv_time_point)
    public View mIvTimePoint;//录制时候闪缩的image

    @BindView(R.id.tv_net_tip)
    public TextView mMobileView;//移动网络提示view
    @BindView(R.id.imageView_wifi)
    public View mWifiView;//wifi图标
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    private NoticeAdapter noticeAdapter;

    /**
     * Created in initPusher and set to null by stopPush; the record and camera-switch taps do
     * nothing once it is null.
     */
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    /**
     * Starts false, so initPusher configures the rear camera; each camera-switch tap flips it.
     */
    private boolean frontCamera;//前置摄像头
    private boolean flashOn;//闪光灯开启
    /**
     * Set true in startPush or on push event 1002 and false in stopRecord; it decides whether the
     * record button and back key start or stop, and whether network tips show.
     */
    private boolean recording;

    private TextureProcessor textureProcessor;
    private LocationHelper recordHelper;//经纬度获取

    /**
     * Taken from the getPushUrl response; it is used both to tell the server about start and stop
     * and to filter incoming notices, and those server calls are skipped while it is empty.
     */
    private String streamId;

    /**
     * Remaining-seconds threshold at which the countdown layout becomes visible, i.e. the last
     * five minutes.
     */
    public static final int countDownTipSeconds = 300;
    private Disposable countDownSubscription;
    /**
     * Seconds left in the current recording, set by startCountDown and decremented once per tick.
     */
    private int countDownSecond;
    private int balance;
    private int superMoney;
    /**
     * Allowed seconds computed from the balance; -1 means no allowance, and any value of 0 or less
     * blocks recording unless payUnderline is set.
     */
    private int allowRecordSeconds = -1;

    /**
     * When true the balance allowance is ignored both when starting and when sizing the countdown.
     */
    private boolean payUnderline = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        caseId = intent.getStringExtra("caseId");
        mainId = intent.getStringExtra("mainId");
        sonId = intent.getStringExtra("sonId");
        balance = intent.getIntExtra("balance", -1);
        superMoney = intent.getIntExtra("superMoney", -1);
        groupId = intent.getStringExtra("groupId");
        orgId = intent.getStringExtra("orgId");
        flowId = intent.getStringExtra("flowId");
        payUnderline = intent.getBooleanExtra("payUnderline", false);

        // Must run after balance and superMoney are read above, since it derives the allowance
        // from them.
        computeAllowRecordTime();

        initPusher();
        registerEvent();

        recordHelper = new LocationHelper();
        recordHelper.start(this);

        mRecyclerView.setAdapter(noticeAdapter = new NoticeAdapter());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void requestStartRecord() {
        // Example: balance 0 gives allowRecordSeconds -1, so without payUnderline only the toast
        // appears and no request is made.
        if (!payUnderline && allowRecordSeconds <= 0) {
            ToastUtils.show("账户余额不足或已欠费，无法进行手机录像");
            return;
        }
        showLoading("正在请求数据，请稍后");
        mBtnRecord.setEnabled(false);

        LocationHelper helper = recordHelper;
        if (helper == null) return;

        // The location is read once and the helper is stopped, so the coordinates sent are the
        // last fix available at tap time.
        final LocationHelper.LocationInfo location = helper.getLocation();
        recordHelper.stop();

        ApiClient.create(CaseApi.class)
                .getPushUrl(caseId, mainId, sonId, "720p", location.getLongitude(), location.getLatitude(), location.getAddress(), groupId, orgId,flowId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<PushUrlBean>() {
                    @Override
                    public void onSuccess(final PushUrlBean bean) {
                        final String pushUrl = bean.pushUrl;
                        streamId = bean.streamId;
                        textureProcessor.setServerTime(bean.serverTime);
                        // Network type 1 is the case refreshNetTip shows as Wi-Fi; any other type
                        // first needs the user to confirm in a non-cancelable dialog before
                        // pushing starts.
                        if (NetUtils.getNetworkType(getActivity()) == 1) {
                            startPush(pushUrl, bean.allowRecordTime);
                        } else {
                            new DialogBuilder().setLayout(R.layout.dialog_sign_layout)
                                    .setStyle(R.style.DialogTranslucent)
                                    .setCancelable(false)
                                    .setTitle("网络确认")
                                    .setMessage("当前为移动网络，开启直播录制将会消耗流量（标清录制10分钟约52MB，超清约100MB），是否继续操作？")
                                    .setPositiveButton("继续使用", (di, i1) -> onContinueConfirmed(pushUrl, bean, di, i1))
                                    .setNegativeButton(null, null)
                                    .show(getActivity());
                        }
                    }

                    private void onContinueConfirmed(final String pushUrl, PushUrlBean bean, DialogInterface di, int i1) {
                        startPush(pushUrl, bean.allowRecordTime);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        mBtnRecord.setEnabled(true);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Code 95 shows a dialog whose confirmation closes two functions on the
                        // cached user and leaves the screen; every other error uses the default
                        // handling.
                        if (code == 95) {
                            new DialogBuilder().setTitle("提示").setMessage("此功能已被关闭！").setSingleButton(null, (di, i1) -> onCloseDialogConfirmed(di, i1)).show(getActivity());
                        } else {
                            super.onError(code, msg);
                        }
                    }

                    private void onCloseDialogConfirmed(DialogInterface di, int i1) {
                        UserBean bean = App.getCurrentUser();
                        if (bean != null) {
                            // The user object is changed and then saved through App, so the closed
                            // functions persist beyond this activity.
                            bean.closeFunction(8014);
                            bean.closeFunction(8011);
                            App.getInstance().saveUser(bean);
                        }
                        finish();
                    }
                });
    }

    private void startPush(final String pushUrl, final int maxTime) {
        final String rtmpUrl = (!TextUtils.isEmpty(pushUrl) && pushUrl.split("###").length > 0) ? pushUrl.split("###")[0] : "";
        if (!rtmpUrl.startsWith("rtmp://")) {
            ToastUtils.show("推流地址不合法，目前只支持rtmp推流!");
            return;
        }

        if (pusher == null) {
            ToastUtils.show("直播推流异常，请退出重新进入该界面");
            return;
        } else {
            // Always applies the high-quality preset here, since the argument is false.
            applyVideoQuality(false);
        }

        // The start result decides the outcome: -5 gets its own toast, any other non-zero value is
        // shown with its number, and only 0 continues.
        final int startPusher = pusher.startPusher(rtmpUrl.trim());
        Logger.info("live push back :", startPusher);
        if (ToastUtils.showIf(startPusher == -5, "推流失败，license缺少或错误")) {
            return;
        }
        if (ToastUtils.showIf(startPusher != 0, "推流失败" + startPusher)) {
            return;
        }

        // Setting the flag before push event 1002 arrives keeps onPushEvent from calling
        // notifyStreamStart a second time.
        recording = true;
        notifyStreamStart();//通知服务端 直播录制已经开始；
        // maxTime arrives in minutes; e.g. 10 becomes 600 seconds, which startCountDown may still
        // cut down to the allowance.
        startCountDown(maxTime * 60);

        // The bitrate text and camera switch stay hidden while recording; stopRecord shows them
        // again.
        mTvBitrate.setVisibility(View.GONE);
        mIvSwitchCamera.setVisibility(View.GONE);
        updateRecordButton(true);
        refreshNetTip();//刷新网络状态
    }

    /**
     * true selects quality level 1 with a fixed 700 bitrate, auto-adjust off and software
     * encoding; false selects level 3 with hardware encoding from SDK 18 up.
     */
    private void applyVideoQuality(boolean isBitrateStandard) {
        if (isBitrateStandard) {//用于标清
            pusher.setVideoQuality(1, true, false);//这个是标清
            pushConfig.setAutoAdjustBitrate(false);
            pushConfig.setVideoBitrate(700);
            applyHardwareAcceleration(true);
        } else {//用于超清
            pusher.setVideoQuality(3, true, false);//这个是超清
            applyHardwareAcceleration(Build.VERSION.SDK_INT < 18);//硬件编码，小于Android4.3时，采用软编码
        }
    }

    /**
     * Builds the pusher and its config, then starts the preview into mVideoView and installs a
     * frame processor that also prunes the notice list.
     */
    private void initPusher() {
        pusher = new TXLivePusher(this);
        pusher.setPushListener(this);//设置回调

        pushConfig = new TXLivePushConfig();
        // Hardware acceleration 1 on SDK 18 and above, 0 below; the same split is used in
        // applyVideoQuality.
        if (Build.VERSION.SDK_INT < 18) {
            pushConfig.setHardwareAcceleration(0);
        } else {
            pushConfig.setHardwareAcceleration(1);
        }
        ToastUtils.show("已开启手动对焦");
        pushConfig.setFrontCamera(frontCamera);
        pusher.setConfig(pushConfig);

        pusher.startCameraPreview(mVideoView);
        // The processor is kept in a field so requestStartRecord can hand it the server time from
        // the push URL response.
        pusher.setVideoProcessListener(textureProcessor = new TextureProcessor() {
            private void updateNotices(List list) {
                noticeAdapter.setData(list);
            }

            private void pruneNotices(long currentTimeMillis) {
                boolean changed = false;
                List<PushNotice> list = noticeAdapter.getData();
                // Only the head of the list is checked, so this relies on notices being added in
                // time order. Notices 10 s old or older are dropped as frames arrive, and the
                // list and adapter are changed on the UI thread.
                while (!list.isEmpty() && (currentTimeMillis - list.get(0).time >= 10000)) {
                    list.remove(0);
                    changed = true;
                }
                // The adapter is refreshed only when something was removed, so frames that remove
                // nothing cause no list update.
                if (changed) {
                    updateNotices(list);
                }
            }

            @Override
            public int onTextureCustomProcess(int textureId, int width, int height) {
                // The time is taken on the frame callback before posting, so age is measured from
                // frame arrival rather than from when the UI thread runs.
                final long currentTimeMillis = System.currentTimeMillis();

                runOnUiThread(() -> pruneNotices(currentTimeMillis));

                // Frame processing itself is left to the base processor, whose return value is
                // passed back unchanged.
                return super.onTextureCustomProcess(textureId, width, height);
            }
        });

    }

    /**
     * Appends a notice and scrolls to getItemCount, one past the last index, so the list follows
     * the newest entry.
     */
    private void addPushNotice(PushNotice notice) {
        noticeAdapter.addData(notice);
        mRecyclerView.smoothScrollToPosition(noticeAdapter.getItemCount());
    }

    /**
     * 接收事件消息
     */
    @Override
    public void onEvent(int event, Object object) {
        // Only event 16 is handled, and the notice is added on the UI thread because the adapter
        // and RecyclerView are changed there.
        switch (event) {
            case 16: {
                PushNotice notice = (PushNotice) object;
                // Notices for another stream, or arriving before streamId is set, are dropped
                // because equals then returns false.
                if (notice != null && notice.streamId.equals(streamId)) {
                    runOnUiThread(() -> addPushNotice(notice));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * l is the elapsed-second value from intervalRange, starting at 1. Each tick lowers the
     * remaining seconds, shows the elapsed time and stores it as the tag on mRecordTime. The
     * 30-second check and the end dialog read that tag. Example: with 600 seconds allowed, after
     * tick 300 the remaining value is 300 and the countdown layout appears.
     */
    private void onCountDownTick(Long l) throws Exception {
        countDownSecond--;
        final int state = countDownSecond;
        if (state <= countDownTipSeconds) {//剩5分钟后开始显示倒计时
            mLayoutCountDown.setVisibility(View.VISIBLE);
            mTvCountDown.setText(TimeUtils.toHourMinuteSecond(state));
        }
        final int value = l.intValue();
        Logger.log(value);
        mRecordTime.setText(TimeUtils.toHourMinuteSecond(value));
        mRecordTime.setTag(value);
        // The time point toggles its selected state each second, on for even elapsed values.
        mIvTimePoint.setSelected(value % 2 == 0);//设置动态显示时间点

        // Reaching zero stops recording and notifies the server without the 30-second check.
        if (state <= 0) {//剩0分钟后停止录像
            stopRecord(true, false);
        }
    }

    /**
     * Without payUnderline the countdown is the smaller of the requested seconds and the
     * allowance. Example: 600 requested with 300 allowed gives 300 and the insufficient-balance
     * tip. With payUnderline the requested value is used as is.
     */
    private void startCountDown(int recordSecond) {
        if (!payUnderline) {
            if (recordSecond > allowRecordSeconds) {
                countDownSecond = allowRecordSeconds;
                mCountDownTips.setText(R.string.allow_record_time_money_no_enough);
            } else {
                countDownSecond = recordSecond;
                mCountDownTips.setText(R.string.allow_record_time);
            }
        } else {
            countDownSecond = recordSecond;
            mCountDownTips.setText(R.string.allow_record_time);
        }

        // intervalRange emits 1 through countDownSecond, the first at once and then one per
        // second, so the last emission is the tick that brings countDownSecond to zero.
        countDownSubscription = Observable.intervalRange(1, countDownSecond, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//主线程
                .subscribe(this::onCountDownTick);
    }

    /**
     * Tells the server the stream has started; the response body is ignored.
     */
    private void notifyStreamStart() {
        if (TextUtils.isEmpty(streamId)) return;
        ApiClient.create(CaseApi.class).startLive(streamId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject res) {
                    }
                });
    }

    /**
     * Stops the push and the preview and detaches the listener before dropping the pusher, so no
     * further push events reach this activity.
     */
    private void stopPush() {
        if (pusher != null) {
            pusher.stopPusher();
            pusher.stopCameraPreview(true);
            pusher.setPushListener(null);
            pusher = null;
        }
    }

    // check30：为false时，为倒数完成的回调；为true时，为手动点击完成
    private void stopRecord(final boolean needNoticeServer, final boolean check30) {
        mBtnRecord.setEnabled(false);

        // The tag holds elapsed seconds from the last tick and is 0 before the first tick; e.g. 30
        // is rejected with a toast and the button re-enabled, 31 proceeds.
        if (check30) {//只有30秒之后才能点击完成
            Object tag = mRecordTime.getTag();
            int value = 0;
            if (tag != null) {
                value = (int) tag;
            }
            if (value <= 30) {
                ToastUtils.show("请录制最少30秒的视频");
                mBtnRecord.setEnabled(true);
                return;
            }
        }

        // Disposing before the UI reset stops any further tick from calling stopRecord again.
        if (countDownSubscription != null) {
            countDownSubscription.dispose();//取消订阅RXJava
            countDownSubscription = null;
        }
        recording = false;
        updateRecordButton(false);
        mTvBitrate.setVisibility(View.VISIBLE);
        mIvSwitchCamera.setVisibility(View.VISIBLE);
        refreshNetTip();//刷新网络状态
        if (needNoticeServer) {
            notifyRecordEnd();
        } else {
            mBtnRecord.setEnabled(true);
        }
    }

    /**
     * Rows are plain TextViews built in code, with no layout resource.
     */
    public class NoticeAdapter extends BaseAdapter<PushNotice> {
        private NoticeAdapter() {
        }

        @Override
        public View createItemView(ViewGroup group, int viewType) {
            TextView view = new TextView(group.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 5dp in pixels and the left and right margins are twice that,
            // 10dp.
            params.leftMargin = params.rightMargin = (params.bottomMargin = DensityUtil.dp2px(LivePushVideoActivity.this.getApplicationContext(), 5)) * 2;
            view.setLayoutParams(params);
            return view;
        }

        @Override
        public void bindItem(ViewHolder holder, PushNotice notice, int position) {
            final TextView itemView = (TextView) holder.itemView;
            itemView.setText(notice.msg);
            // Code 1 gets white text on the content background and code 2 red text on the tag
            // background; other codes set neither color nor background.
            switch (notice.code) {
                case 1: {
                    itemView.setTextColor(Color.WHITE);
                    itemView.setBackgroundResource(R.drawable.push_notice_content);
                    break;
                }
                case 2: {
                    itemView.setTextColor(Color.RED);
                    itemView.setBackgroundResource(R.drawable.push_notice_tag);
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_push_video_activity;
    }

    @Override
    public boolean isPortraitOnly() {
        return false;
    }

    /**
     * Both indicators are hidden when not recording. While recording, type 1 shows the Wi-Fi icon.
     * Type 0 shows the mobile-data tip, and any other type shows the unknown-network text.
     */
    private void refreshNetTip() {
        if (!recording) {
            mWifiView.setVisibility(View.GONE);
            mMobileView.setVisibility(View.GONE);
            return;
        }

        final int v = NetUtils.getNetworkType(this);
        if (v == 1) {
            mWifiView.setVisibility(View.VISIBLE);
            mMobileView.setVisibility(View.GONE);
        } else {
            mWifiView.setVisibility(View.GONE);
            mMobileView.setVisibility(View.VISIBLE);
            if (v == 0) {
                mMobileView.setText(R.string.live_publisher_net_tip);
            } else {
                mMobileView.setText(R.string.live_publisher_un_know_net);
            }
        }
    }

    /**
     * @param isChecked 为true时采用软编码
     */
    private void applyHardwareAcceleration(boolean isChecked) {
        // true maps to acceleration 0 (software) and false to 1; the config is reapplied so the
        // pusher picks up the change.
        pushConfig.setHardwareAcceleration(isChecked ? 0 : 1);
        pusher.setConfig(pushConfig);
    }

    @OnClick({R.id.imageview_carema_switch, R.id.imageView_flash_light, R.id.button_start_and_stop, R.id.ivBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_carema_switch: //处理切换前后摄像头
                if (pusher == null) break;

                frontCamera = !frontCamera;
                // The flash button is hidden on the front camera; switching to it also resets
                // flashOn and the flash icon.
                mIvFlashLight.setVisibility(frontCamera ? View.GONE : View.VISIBLE);
                pusher.switchCamera();
                pusher.setMirror(frontCamera);
                pushConfig.setFrontCamera(frontCamera);

                if (frontCamera) {
                    flashOn = false;
                    mIvFlashLight.setImageResource(R.mipmap.img_flash_light_turn_on);
                } else {
                    // Switching back to the rear camera enables touch focus in the config.
                    pushConfig.setTouchFocus(true);
                    if (pusher.isPushing()) {
                        ToastUtils.show("已开启手动对焦");
                    }
                }

                break;
            case R.id.imageView_flash_light: //打开/关闭闪光灯
                // flashOn is flipped first, and the icon changes only if the pusher reports the
                // flash call succeeded.
                flashOn = !flashOn;
                if (pusher.turnOnFlashLight(flashOn)) {
                    mIvFlashLight.setImageResource(flashOn ? R.mipmap.img_flash_light_turn_up : R.mipmap.img_flash_light_turn_on);
                }
                break;
            case R.id.button_start_and_stop://控制录像按钮
                if (pusher == null) break;

                // A tap while recording stops with the 30-second check and a server notice;
                // otherwise it requests a new push URL.
                if (recording) {//录制中，再次点击则停止录制，先判断是否最少录制了30秒
                    stopRecord(true, true);
                } else {//开始录制
                    requestStartRecord();
                }
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 根据余额计算允许录制的秒数
     */
    private void computeAllowRecordTime() {
        // Whole minutes are balance divided by superMoney, with 0 treated as 1, then converted to
        // seconds. Example: balance 25 with superMoney 10 gives 2 minutes, so 120 seconds. A
        // balance of 0 or less gives -1.
        if (balance > 0) {
            allowRecordSeconds = balance / (superMoney == 0 ? 1 : superMoney);
            allowRecordSeconds *= 60;
        } else {
            allowRecordSeconds = -1;
        }
        Logger.debug("cal:", balance, allowRecordSeconds, superMoney);
    }

    private void notifyRecordEnd() {
        if (TextUtils.isEmpty(streamId)) return;
        // Both the success path and the error path finish the activity with RESULT_OK; onFinish
        // re-enables the button and stops the pusher in either case.
        ApiClient.create(CaseApi.class).stopLive(streamId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject res) {
                 //剩余秒数为0，且tag显示的秒数与分配的一致时，显示自动停止录像。
                final Object tag = mRecordTime.getTag();
                final int value = tag == null ? 0 : (int) tag;
                // Example: an allowance of 120 seconds that ran down fully leaves tag 120, so the
                // auto-complete dialog shows; a countdown capped by the server time instead leaves
                // a different tag and takes the toast path.
                if (countDownSecond <= 0 && value==allowRecordSeconds) {
                    new DialogBuilder().setLayout(R.layout.dialog_sign_layout)
                            .setStyle(R.style.DialogTranslucent)
                            .setCancelable(false)
                            .setTitle("自动完成")
                            .setMessage("公证币已用尽，自动完成录制")
                            .setSingleButton("", (di, i1) -> finishWithSuccessClick(di, i1))
                            .show(getActivity());
                }else{
                    ToastUtils.show("录制成功");
                    finishWithSuccess();
                }
            }

            private void finishWithSuccessClick(DialogInterface di, int i1) {
                finishWithSuccess();
            }

            @Override
            public void onFinish() {
                mBtnRecord.setEnabled(true);
                stopPush();
            }

            @Override
            public void onError(int code, final String msg) {
                // The error message is shown in a non-cancelable dialog, and the activity finishes
                // as successful when it is dismissed.
                new DialogBuilder().setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("录像完成")
                        .setMessage(msg)
                        .setSingleButton(null, null)
                        .setOnDismissListener(di -> finishWithSuccessDialog(di))
                        .show(getActivity());
            }

            private void finishWithSuccessDialog(DialogInterface di) {
                finishWithSuccess();
            }

            private void finishWithSuccess() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While recording, back goes through the 30-second check, so before 31 elapsed seconds it
        // only shows the toast.
        if (recording) {
            stopRecord(true, true);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the countdown, pusher and location helper, and unregisters the receiver that
        // onCreate registered.
        super.onDestroy();
        if (countDownSubscription != null) {
            countDownSubscription.dispose();
            countDownSubscription = null;
        }
        stopPush();
        if (recordHelper != null) recordHelper.stop();
        unregisterReceiver(networkReceiver);
    }

    /**
     * The button and its label share the selected state, and the label switches between end and
     * start text.
     */
    private void updateRecordButton(boolean isRecording) {
        mTvRecord.setSelected(isRecording);
        mBtnRecord.setSelected(isRecording);
        if (isRecording) {
            mTvRecord.setText("结束录像");
        } else {
            mTvRecord.setText("开始录像");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the location helper started in initView.
        recordHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes are mapped first. Back is swallowed while the lock view is locked. Key 203
        // goes through onClick, so it gets the same null and recording checks as a tap.
        keyCode = VerifyHelper.mapKeyCode(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLockView.isLocked()) return true;
        } else if (keyCode == 202) {//锁屏键
            mLockView.toggleLock();
            return true;
        } else if (keyCode == 203) {//录像键
            onClick(mBtnRecord);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetStatus(Bundle status) {
        // Formats the pusher's statistics and writes them into the pusher's own log.
        String strBuilder = buildNetStatusText(status);
        pusher.onLogRecord("[net state]:\n" + strBuilder + "\n");
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        final String playEventLog = "receive event: " + event + ", " + param.getString("EVT_MSG");
        Logger.log(playEventLog);

        if (event == 1002) { //开始推流
            Logger.warn("begin push", recording);
            // If the pusher reports start while the flag is still false, the flag is set here and
            // the server is told; from startPush the flag is already true.
            if (!recording) {
                recording = true;
                notifyStreamStart();//通知服务端 直播录制已经开始；
            }
        } else if (event == -1308) {
            // These three codes stop the recording and notify the server only while recording, so
            // a repeated event does not stop twice.
            if (recording) {
                stopRecord(true, false);
            }
        } else if (event == -1309) {
            if (recording) {
                stopRecord(true, false);
            }
        } else if (event == -1307) {
            if (recording) {
                stopRecord(true, false);
            }
        } else if (event == 1005) {
            Logger.log("change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Logger.log("change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1101) {// 网络状况不佳
            ToastUtils.showLong("当前网络质量很糟糕，建议您拉近离路由器的距离，避免WiFi穿墙！");
            Logger.log("net busy....");
        } else if (event == -1301) {
            // This code stops without a server notice and closes the screen with no result set.
            stopRecord(false, false);
            finish();
        } else if (event == 1008) {
            // Hardware encoding is kept only when EVT_PARAM1 is 1; any other value switches to
            // software.
            applyHardwareAcceleration(param.getInt("EVT_PARAM1") != 1);
        } else if (event == 1103) {// 采用软编码
            applyHardwareAcceleration(true);
        } else if (event == -1302) {
            ToastUtils.show(param.getString("EVT_MSG"));
        }
    }

    /**
     * Lays out twelve labelled values in four rows of three, four, three and two fixed-width
     * columns; the QUE and DRP labels carry no value.
     */
    public String buildNetStatusText(Bundle status) {
        String cpuRate = "CPU:"+status.getString("CPU_USAGE");//当前整机CPU使用率
        String rtStatus = "RES:"+status.getInt("VIDEO_WIDTH")+"*"+status.getInt("VIDEO_HEIGHT");//分辨率(宽＊高)
        String netStatus = "SPD:"+status.getInt("NET_SPEED")+"Kbps";//实时生成视频大小、流出带宽
        String netJitter = "JIT:"+status.getInt("NET_JITTER");//网络抖动
        String frameCount = "FPS:"+status.getInt("VIDEO_FPS");//视频帧率
        String gop = "GOP:"+status.getInt("VIDEO_GOP")+"s";//关键帧(GOP)间隔
        String vDelte = "ARA:"+status.getInt("AUDIO_BITRATE")+"Kbps";//音频码率
        String asCache = "QUE:";//缓冲队列 QUE
        String asDrop = "DRP:";//丢帧
        String vDistort = "VRA:"+status.getInt("VIDEO_BITRATE")+"Kbps";//视频码率
        String serverIP = "SVR:"+status.getString("SERVER_IP");//服务器IP地址
        String audioInfo = "AUDIO:"+status.getString("AUDIO_PLAY_INFO");//播放的音频码率，采样率，声道数

        final String format = "%-14s %-14s %-12s\n%-8s %-8s %-8s %-8s\n%-14s %-14s %-12s\n%-14s %-14s";
        return String.format(format,cpuRate,rtStatus,netStatus,netJitter,frameCount,gop,vDelte,asCache,asDrop,vDistort,serverIP,audioInfo);
    }

    @Override
    public void onPause() {
        // Pauses the view and the pusher with the activity; onResume mirrors this, and both skip a
        // pusher already released.
        super.onPause();
        if (mVideoView != null) {
            mVideoView.onPause();
        }
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.onResume();
        }
        if (pusher != null) {
            pusher.resumePusher();
        }
    }

    /**
     * Only the connectivity-change action refreshes the tip; a null intent leaves the action empty
     * and is ignored.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                refreshNetTip();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshScreen();
        // The receiver is registered before any recording, and refreshNetTip hides the tips while
        // not recording.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // With no current user, RootActivity is started with 3, and this activity still continues
        // its own setup.
        if (App.getCurrentUser() == null) RootActivity.start(this, 3);
    }
}
