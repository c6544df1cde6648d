/*
 * Runs the screen of a video interview. It reads an InterviewArgument from the fragment arguments,
 * builds a call or default presenter around an InterviewVideoStore it shares with the video group,
 * and then serves as the InterviewV2View that the presenter drives. Taps on the bottom action bar,
 * the hangup buttons, the back view and the tool button become presenter calls or open other
 * pages, and several of those first shrink the interview into mini mode through the host
 * InterviewV2Activity. Presenter callbacks update the video group, the waiting-for-connection view
 * and the recording indicator. Once onFloatShowChanged supplies a binder, they also update the
 * floating window.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.flutter.FlutterBoost;
import com.telrevex.pro.R;
import com.telrevex.pro.notification.Notifications;
import com.telrevex.pro.ui.BaseFragment;
import com.telrevex.pro.ui.interview.InterviewCompat;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.LoggerFactory;
import com.telrevex.pro.ui.interview.video.service.TraceLogEnum;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.telrevex.pro.ui.interview.video.widget.BreatheInterpolator;
import com.telrevex.pro.ui.interview.video.widget.InterviewBottomActionBar;
import com.telrevex.pro.ui.interview.video.widget.InterviewPersonsDialog;
import com.telrevex.pro.ui.interview.video.widget.MorePopupWindow;
import com.telrevex.pro.ui.interview.video.widget.WaitConnectView;
import com.zenvatro.log.Logger;
import com.zenvatro.util.AppUtil;

import jacky.utils.AppUtils;
import jacky.utils.BitmapUtils;
import jacky.utils.DrawableFactory;
import jacky.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Views and state belong to one interview session, which starts in onViewCreated and ends through
 * exit() or onDestroyView.
 */
public class InterviewV2Fragment extends BaseFragment implements InterviewV2View {
    /**
     * Replaced in onViewCreated by the parcelable stored under "arguments", or by a default
     * InterviewArgument, so it is not null after that method.
     */
    protected InterviewArgument arguments;


    /**
     * A CallInterviewV2Presenter or a DefaultInterviewV2Presenter, picked by arguments.isCall().
     * It receives the same userDataStore as the video group, so both read one set of users.
     */
    private InterviewV2Presenter mPresenter;
    protected InterviewBottomActionBar bottomActionBar;
    protected InterviewVideoGroupView interviewVideoGroup;
    protected View hangupButton;
    private View recordTipContainer;
    private ObjectAnimator recordTipAnimator;
    private ImageView recordTipView;
    private TextView recordTextView;
    private WaitConnectView waitConnectView;
    /**
     * While true, the waiting view is visible, its hangup button cancels the connection, and
     * updateWaitSecond refreshes the countdown text.
     */
    private boolean isWaitMode = false;
    private final LoggerFactory.Logger logger = LoggerFactory.getDefault();
    private View toolBar;
    private View waitLoadingRoomView;
    private View startRecordTipChildView;
    /**
     * Holds the pulsing scale animation that showStartRecordTipView starts. It is cancelled and
     * set to null whenever the tip is hidden, so at most one is running.
     */
    Animator startRecordTipAnimator;
    private View statusBarSpace;
    /**
     * Reusable x/y buffer filled by getLocationInWindow when the start-record tip is positioned.
     */
    final int tempViewRect[] = new int[]{0, 0};
    private TextView tvTips;
    private View tvTool;
    /**
     * Set by onFloatShowChanged. When true, interviewEnd exits with a toast and a notification
     * instead of showing a dialog.
     */
    private boolean isFloatMode = false;
    /**
     * Becomes true only in exit() and is exposed through shouldDestroy().
     */
    private boolean shouldDestroy = false;
    /**
     * Set by houseKeeper. When true, the tool button is hidden and the face comparison item is
     * left out of the more menu.
     */
    private boolean isKeeperHouse = false;
    private final InterviewVideoStore userDataStore = new InterviewVideoStore();
    /**
     * Null until onFloatShowChanged supplies one. Each user update below is forwarded to it only
     * when it is non-null.
     */
    private MiniInterviewV2Service.Binder binder ;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_phone_interview_video_v2;
    }

    /**
     * Final, so subclasses customise the layout through initChildView instead of overriding this
     * setup.
     */
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no bundle, an empty one is used, so the getParcelable call below returns null
        // instead of throwing.
        if (arguments == null) {
            arguments = new Bundle();
        }
        this.arguments = arguments.getParcelable("arguments");
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("view arguments:" + this.arguments));
        }
        // A default argument keeps every later getter call on this.arguments free of null checks.
        if (this.arguments == null) {
            this.arguments = new InterviewArgument();
        }
        waitLoadingRoomView = view.findViewById(R.id.waitLoadingRoomView);
        statusBarSpace = view.findViewById(R.id.statusBarSpace);
        toolBar = view.findViewById(R.id.toolBar);
        waitConnectView = view.findViewById(R.id.waitConnectView);
        bottomActionBar = view.findViewById(R.id.bottomActionBar);
        recordTipContainer = view.findViewById(R.id.recordTipContainer);
        recordTipView = view.findViewById(R.id.recordTipView);
        recordTextView = view.findViewById(R.id.recordTextView);
        tvTips = view.findViewById(R.id.tvTips);
        startRecordTipChildView = view.findViewById(R.id.startRecordTipChildView);
        interviewVideoGroup = view.findViewById(R.id.interviewVideoGroup);
        hangupButton = view.findViewById(R.id.hangupButton);

        // The presenter has to exist before the listeners below are registered, because every
        // listener calls into it.
        if (this.arguments.isCall()) {
            mPresenter = new CallInterviewV2Presenter(requireActivity(), this, this.arguments, userDataStore);
        } else {
            mPresenter = new DefaultInterviewV2Presenter(requireActivity(), this, this.arguments, userDataStore);
        }

        ViewCompat.setBackground(startRecordTipChildView, new DrawableFactory.GradientDrawableBuilder()
                .color(0xFFFF5A20)
                .radius(15)
                .build());

        // action ids: 1 mute, 2 record, 4 order detail, 8 add notary, 16 more
        bottomActionBar.setOnActionItemClick(actionId -> {
            if (actionId == 1) {
                // Passes the negation of the bar's current mute flag, so each tap flips it. The
                // bar's own flag changes only later, in updateAudioAvailable, when the presenter
                // reports the local user's audio state.
                mPresenter.muteLocalAudio(!bottomActionBar.isMuteEnable());
            } else if (actionId == 2) {
                // Starts or stops depending on the bar's recording flag. That flag is set in
                // updateRecordTime from the elapsed seconds the presenter reports.
                if (bottomActionBar.isRecording()) {
                    mPresenter.stopRecord();
                } else {
                    mPresenter.startRecord();
                }
            } else if (actionId == 4) {
                onOrderClick();
            } else if (actionId == 8) {
                onAddNotaryClick();
            } else if (actionId == 16) {
                onRecordMore();
            }
        });

        // The store is handed to the video group before the current user is set, so the group has
        // its data source first.
        interviewVideoGroup.init(userDataStore);
        interviewVideoGroup.setCurrentUser(this.arguments.getUserId(), this.arguments.getUserName(), this.arguments.getUserAvatar());
        interviewVideoGroup.setOnSwitchCameraClickListener(v -> mPresenter.switchCamera());

// 创建一个椭圆形的GradientDrawable
        GradientDrawable ovalDrawable = new GradientDrawable();
        ovalDrawable.setColor(0xFFEC2018); // 设置背景颜色
        ovalDrawable.setShape(GradientDrawable.OVAL); // 设置形状为椭圆

// 将椭圆形的GradientDrawable设置给ImageView
        recordTipView.setImageDrawable(ovalDrawable);

        bottomActionBar.initMenu(21);

        // Outside wait mode the waiting view's hangup button does nothing.
        waitConnectView.setHangupClickListener(v -> {
            if (isWaitMode) {
                mPresenter.cancelConnect();
            }
        });
        waitConnectView.setNameText(this.arguments.getRecipientName());
        waitConnectView.loadAvatar("");

        // One listener serves both the standalone hangup button and the bar's hangup action, so
        // the two always behave alike.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.hangup();
            }
        };
        hangupButton.setOnClickListener(l);
        bottomActionBar.setHangupClickListener(l);
        // The back view goes through the activity's back handling instead of finishing directly.
        toolBar.findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // The spacer is sized to the status bar height so the toolbar sits below the status bar.
        ViewGroup.LayoutParams layoutParams = statusBarSpace.getLayoutParams();
        layoutParams.height = AppUtils.getStatusBarHeight(requireContext());
        statusBarSpace.setLayoutParams(layoutParams);

        // Subclass views are set up before the presenter starts, so they exist when its first
        // callbacks arrive.
        initChildView(view);

        // Called only after all views and listeners are wired, since presenter callbacks touch
        // them.
        mPresenter.start();

        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage(" onCreate"));
        }

        // The tool button starts hidden. houseKeeper(false) is the only place that shows it.
        tvTool = view.findViewById(R.id.tvTool);
        tvTool.setSelected(true);
        tvTool.setOnClickListener(this::onMoreTool);
        tvTool.setVisibility(View.GONE);

    }


    /**
     * Empty hook for subclasses, called with the inflated root view just before the presenter
     * starts.
     */
    protected void initChildView(View view) {

    }

    @Override
    public void showWaitRoomInfo(boolean show) {
        waitLoadingRoomView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the video group from the presenter's list. The bar gets the extra action 10 only when
     * the local user in the store is not an invited one.
     */
    @Override
    public void initUserList(List<IntervieweeBean> userList) {
        interviewVideoGroup.initUserList(userList);
        if (!this.userDataStore.getSelfUser().isInvite()) {
            bottomActionBar.addAction(10);
        }
    }

    @Override
    public void insertUser(IntervieweeBean intervieweeBean) {
        interviewVideoGroup.insertUser(intervieweeBean);
    }

    @Override
    public void removeUser(IntervieweeBean intervieweeBean) {
        interviewVideoGroup.removeUser(intervieweeBean);
    }

    /**
     * Returns early when the mode is unchanged, so repeated calls do not touch the view's
     * visibility.
     */
    @Override
    public void setWaitMode(boolean isWaitMode) {
        if (this.isWaitMode == isWaitMode) {
            return;
        }
        this.isWaitMode = isWaitMode;
        this.waitConnectView.setVisibility(isWaitMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isWaitMode() {
        return isWaitMode;
    }

    @Override
    public void showAlertDialog(AlertDialog alertDialog) {
        alertDialog.show(this.requireActivity());
    }


    /**
     * With no message given, a fixed message is chosen by code. For example, code 2 without a
     * message gives the refusal text. Codes 4 and any unknown code also write that text into the
     * waiting view's tip. The dialog cannot be cancelled, and its single button dismisses it and
     * calls exit(), so every error shown here ends the screen.
     */
    @Override
    public void showErrorDialog(int code, String errorMessage) {
        if (errorMessage == null) {
            if (code == 4) {
                errorMessage = "连接失败，请稍候再试";
                waitConnectView.setTipText("连接失败，请稍候再试");
            } else if (code == 2) {
                errorMessage = "公证员拒绝连线，请稍候再试";
            } else if (code == 1) {
                errorMessage = "公证员当前离线，请稍候再试";
            } else if (code == 3) {
                errorMessage = "公证员当前繁忙，请稍候再试";
            } else {
                errorMessage = "";
                waitConnectView.setTipText("");
            }
        }
        new AlertDialog()
                .setCancelable(false)
                .setContent(errorMessage)
                .setSingleBtn("确定", (dialog, which) -> {
                    dialog.dismiss();
                    exit();
                })
                .show(this.requireActivity());
    }

    @Override
    public void updateWaitSecond(int secondGap) {
        if (isWaitMode) {
            waitConnectView.setTipText(String.format(Locale.getDefault(), "正在为您连线中（%dS）", secondGap));
        }
    }

    @Override
    public void showBusyTip(boolean show) {
        waitConnectView.setShowBusyTip(show);
    }

    /**
     * Also published through TRTCHolder, which onDestroyView resets to null.
     */
    @Override
    public void setTRTCCloud(AbstractRTCPresenter abstractRTCPresenter) {
        interviewVideoGroup.setTRTCCloud(abstractRTCPresenter);
        TRTCHolder.set(abstractRTCPresenter);
    }

    /**
     * Each call with available true renders the local picture and opens a new prompt. Its OK
     * button starts recording through the presenter, and its cancel button has no action.
     */
    @Override
    public void setSelfPicture(boolean available) {
        renderPicture(this.arguments.getUserId(), available);
        if (available) {
            AlertDialog alertDialog = new AlertDialog();
            alertDialog.setTitle("视频录制提醒")
                    .setContent("您已进入视频房间，是否立即开始录制视频")
                    .setBtnCancel("稍后录制", null)
                    .setBtnOk("立即录制", (dialog, which) -> mPresenter.startRecord())
                    .show(this.getActivity());
        }
    }

    /**
     * Updates the tile in the video group, then the floating window if one is bound.
     */
    @Override
    public void renderPicture(String userId, boolean available) {
        interviewVideoGroup.updateUserVideoAvailable(userId, available);
        if (this.binder != null) {
            this.binder.updateUserVideo(userId);
        }
    }

    /**
     * Only the local user's state reaches the bar: unavailable audio sets the mute flag to true,
     * and available audio sets it to false.
     */
    @Override
    public void updateAudioAvailable(String userId, boolean available) {
        interviewVideoGroup.updateUserAudioAvailable(userId, available);
        if (TextUtils.equals(userId, arguments.getUserId())) {
            bottomActionBar.setMuteEnable(!available);
        }
        if (this.binder != null) {
            this.binder.updateUserAudio(userId);
        }
    }

    /**
     * A negative value means no recording. The indicator and its animation change only when this
     * state differs from the bar's flag, so repeated ticks just update the text. For example, 3725
     * seconds gives 62 minutes, so hours 1, minutes 2 and seconds 5, shown as 01:02:05. Hours are
     * not wrapped.
     */
    @Override
    public void updateRecordTime(int recordPassSeconds) {
        boolean isRecord = recordPassSeconds >= 0;
        if (isRecord != bottomActionBar.isRecording()) {
            bottomActionBar.setRecording(isRecord);
            if (isRecord) {
                recordTipContainer.setVisibility(View.VISIBLE);
                // Fades the dot's alpha between 0 and 1 over 3000 ms through BreatheInterpolator,
                // repeating until recording stops.
                recordTipAnimator = ObjectAnimator.ofFloat(recordTipView, "alpha", 0.0f, 1.0f);
                recordTipAnimator.setDuration(3000);
                recordTipAnimator.setInterpolator(new BreatheInterpolator());
                recordTipAnimator.setRepeatCount(ValueAnimator.INFINITE);
                recordTipAnimator.start();
            } else {
                recordTipContainer.setVisibility(View.GONE);
                // Setting the animator to null lets the next start build a fresh one.
                if (recordTipAnimator != null) {
                    recordTipAnimator.cancel();
                    recordTipAnimator = null;
                }
            }
        }
        if (isRecord) {
            int seconds = recordPassSeconds;
            int minutes = seconds / 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            recordTextView.setText(String.format(Locale.getDefault(), "录制中 %02d:%02d:%02d", hours, minutes, seconds));
        } else {
            recordTextView.setText("");
        }

    }

    /**
     * In float mode there is no dialog to show, so the user gets a toast and a notification
     * carrying the order number, and the screen exits at once. Otherwise the error dialog is shown
     * with code 4 and an explicit message, and its button exits.
     */
    @Override
    public void interviewEnd() {
        if (isFloatMode) {
            ToastUtil.showMsg("视频接谈已结束");
            Notifications.notifyInterviewEnd(requireContext(), mPresenter.getOrderNo());
            exit();
        } else {
            showErrorDialog(4, "视频接谈已结束");
        }
    }

    @Override
    public void updateUserLocation(String userId, String location) {
        interviewVideoGroup.updateUserLocation(userId, location);
        if (this.binder != null) {
            this.binder.updateLocation(userId);
        }

    }

    /**
     * With exit true, the detail page opens and this screen finishes. With exit false, the page
     * opens only if mini mode was entered, so the interview stays alive in the floating window.
     */
    @Override
    public void openOrderDetail(boolean exit) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (exit) {
            InterviewCompat.openOrderDetail(activity, mPresenter.getOrderNo());
            exit();
        } else {
            if (openMiniMode(true)) {
                InterviewCompat.openOrderDetail(activity, mPresenter.getOrderNo());
            }
        }
    }

    /**
     * Opens the Flutter opinion page with the video order number, then finishes this screen.
     */
    @Override
    public void openInterviewOpinion() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("videoOrderNo", arguments.getVideoOrderNo());
        FlutterBoost.startActivity(activity, "edit_video_opinion", param);
        exit();

    }

    @Override
    public void remoteUserEnterRoom(String userId) {
        this.interviewVideoGroup.enterRoom(userId);
    }

    @Override
    public void remoteUserLeaveRoom(String userId, int reason) {
        this.interviewVideoGroup.leaveRoom(userId, reason);
    }

    @Override
    public void updateSwitchCamera(boolean enable) {
        interviewVideoGroup.updateSwitchCamera(enable);
    }

    /**
     * Also refreshes the main user's location in the floating window, because that setting changes
     * what the window shows.
     */
    @Override
    public void setDisableShowLocation(boolean disable) {
        interviewVideoGroup.setDisableShowLocation(disable);
        if (this.binder != null) {
            InterviewVideoUserInfoV2 mainUser = this.userDataStore.getMainUser();
            if (mainUser != null) {
                this.binder.updateLocation(mainUser.getUserId());
            }
        }
    }

    /**
     * shouldDestroy is set before the activity finishes, so code that checks it during teardown
     * sees true. The presenter is destroyed here before the activity is finished.
     */
    @Override
    public void exit() {
        shouldDestroy = true;
        mPresenter.destroy();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The tip points at the record action's icon. If the bar has no action 2 or no window manager
     * is available, the tip is hidden and any running animation is cancelled.
     */
    @Override
    public void showStartRecordTipView(boolean share) {
        final InterviewBottomActionBar.CommonMenuView startScreenRecordMenu = bottomActionBar.getActionView(2);
        if (startScreenRecordMenu == null) {
            startRecordTipChildView.setVisibility(View.GONE);
            if (startRecordTipAnimator != null) {
                startRecordTipAnimator.cancel();
                startRecordTipAnimator = null;
            }
            return;
        }
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            startRecordTipChildView.setVisibility(View.GONE);
            if (startRecordTipAnimator != null) {
                startRecordTipAnimator.cancel();
                startRecordTipAnimator = null;
            }
            return;
        }
        // Posted so it runs after layout, when the icon's window position and measured width are
        // known.
        startRecordTipChildView.post(() -> {
            if (share) {
                final View startScreenRecordIcon = startScreenRecordMenu.getIconView();
                startScreenRecordIcon.getLocationInWindow(tempViewRect);
                startRecordTipChildView.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) startRecordTipChildView.getLayoutParams();
                // The tip's left edge sits at the icon's right edge. For example, an icon at x 300
                // with width 60 gives a left margin of 360.
                layoutParams.leftMargin = tempViewRect[0] + startScreenRecordIcon.getMeasuredWidth();
                startRecordTipChildView.setLayoutParams(layoutParams);
                // Both axes scale 1.0 to 1.2 and back in 750 ms, repeating forever until the tip
                // is hidden.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(startRecordTipChildView, "scaleX", 1.0f, 1.2f, 1.0f);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(startRecordTipChildView, "scaleY", 1.0f, 1.2f, 1.0f);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(750);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.setTarget(startRecordTipChildView);
                animatorSet.start();
                startRecordTipAnimator = animatorSet;
            } else {
                if (startRecordTipAnimator != null) {
                    startRecordTipAnimator.cancel();
                    startRecordTipAnimator = null;
                }
                startRecordTipChildView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refuseInvite(VideoUser videoUser) {
        interviewVideoGroup.refuseInvite(videoUser);
    }

    @Override
    public void houseKeeper(boolean b) {
        isKeeperHouse = b;
        tvTool.setVisibility(isKeeperHouse ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage(" onResume"));
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage(" onStop"));
        }
    }

    /**
     * Resets TRTCHolder, stops the recording indicator's animation and destroys the presenter
     * whenever the view goes away, including teardown that does not pass through exit().
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TRTCHolder.set(null);
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage(" onDestroy"));
        }
        if (recordTipAnimator != null) {
            recordTipAnimator.cancel();
        }
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    /**
     * Builds the more menu. The click handler matches the item's drawableId, not its position, so
     * it dispatches correctly whether or not the face item was added.
     */
    public void onRecordMore() {
        final List<MorePopupWindow.MoreItem> toolList = new ArrayList<>();
        toolList.add(new MorePopupWindow.MoreItem(R.mipmap.more_interview_video, "视频记录"));
        if (!isKeeperHouse){
            toolList.add(new MorePopupWindow.MoreItem(R.mipmap.more_interview_face, "比对结果"));
        }
        MorePopupWindow popupWindow = new MorePopupWindow(getActivity(), (parent, view, position, id) -> {
            MorePopupWindow.MoreItem moreItem = toolList.get(position);
            if (moreItem.drawableId == R.mipmap.more_interview_video) {
                onViewRecordClick();
            } else if (moreItem.drawableId == R.mipmap.more_interview_face) {
                onRecordFace();
            }
        });
        int navigator = getNavigator(getContext());
        // Anchored to the bottom end of the action bar and offset upward by the navigation area
        // plus the bar height.
        popupWindow.setData(toolList)
                .setItemTextColor(0xFFFFFFFF)
                .setBgColor(0xFF292E36)
                .setBgDrawable(R.drawable.top_round_gray_shape)
                .show(bottomActionBar, Gravity.BOTTOM | Gravity.END, 0, navigator + bottomActionBar.getHeight());
    }

    /**
     * Returns the real display height minus the bottom of the visible window frame. For example,
     * 2400 minus 2268 gives 132 px, and it is 0 when the frame reaches the bottom of the screen.
     */
    private int getNavigator(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        Rect rect = new Rect();
        bottomActionBar.getWindowVisibleDisplayFrame(rect);
        int dy = metrics.heightPixels - rect.bottom;
        Logger.d("navigation rect.bottom", rect.bottom, "dy", dy, "real height", metrics.heightPixels, "bottom height", bottomActionBar.getHeight());
        return dy;
    }

    /**
     * Opens the Flutter video-record page only after mini mode succeeds, logging the trace event
     * first. onRecordFace and onAddNotaryClick follow the same steps with their own page and
     * event.
     */
    public void onViewRecordClick() {
        if (openMiniMode(true)) {
            mPresenter.tradeLog(TraceLogEnum.interviewVideo, null);
            HashMap<String, Object> param = new HashMap<>();
            param.put("videoOrderNo", arguments.getVideoOrderNo());
            FlutterBoost.startActivity(getActivity(), "interview/video", param);
        }

    }

    public void onRecordFace() {
        if (openMiniMode(true)) {
            mPresenter.tradeLog(TraceLogEnum.interviewFace, null);
            HashMap<String, Object> param = new HashMap<>();
            param.put("videoOrderNo", arguments.getVideoOrderNo());
            FlutterBoost.startActivity(getActivity(), "interview/face", param);
        }

    }

    /**
     * Logs the trace event, then opens order details without exiting, which requires mini mode.
     */
    public void onOrderClick() {
        mPresenter.tradeLog(TraceLogEnum.orderDetail, null);
        openOrderDetail(false);
    }

    /**
     * The menu has one item, so any click starts face verification. It is raised 80 dp above the
     * offset used for the more menu.
     */
    public void onMoreTool(View toolView) {
        final List<MorePopupWindow.MoreItem> toolList = new ArrayList<>();
        toolList.add(new MorePopupWindow.MoreItem(R.mipmap.more_face, "实人核验"));
        MorePopupWindow popupWindow = new MorePopupWindow(getActivity(), (parent, view, position, id) -> {
            onFaceClick();
        });
        int navigator = getNavigator(getContext());
        int dy = navigator + AppUtil.dip2px(getContext(), 80);
        popupWindow.setData(toolList)
                .setItemTextColor(0xFFFFFFFF)
                .setBgColor(0xFF2A81FF)
                .setBgDrawable(R.drawable.left_round_blue_selector)
                .show(toolView, Gravity.BOTTOM | Gravity.END, 0, dy + bottomActionBar.getHeight());
    }

    public void onAddNotaryClick() {
        if (openMiniMode(true)) {
            mPresenter.tradeLog(TraceLogEnum.inviteNotary, null);
            HashMap<String, Object> param = new HashMap<>();
            param.put("videoOrderNo", arguments.getVideoOrderNo());
            FlutterBoost.startActivity(getActivity(), "interview/invite", param);
        }
    }


    /**
     * Assumes the host is an InterviewV2Activity. It returns false when detached, otherwise
     * whatever the activity reports.
     */
    public boolean openMiniMode(boolean autoShow) {
        InterviewV2Activity activity = (InterviewV2Activity) getActivity();
        if (activity == null) {
            return false;
        }
        return activity.openMiniMode(autoShow);
    }

    /**
     * Counts users who are not invited and are in the room. With none, a toast is shown and no
     * request is made. Otherwise a loading dialog covers the room-user request, and the person
     * dialog lets the user pick whom to compare.
     */
    public void onFaceClick() {
        int mainUserCount = 0;
        List<InterviewVideoUserInfoV2> userInfoList = this.userDataStore.getUserInfoList();
        for (InterviewVideoUserInfoV2 userInfo : userInfoList) {
            if (!userInfo.isInvite()) {
                if (userInfo.isRoom()) {
                    mainUserCount++;
                }
            }
        }
        if (mainUserCount == 0) {
            ToastUtil.showMsg("暂无可比对主体");
            return;
        }
        showLoadingDialog();
        mPresenter.tradeLog(TraceLogEnum.faceAuth, null);
        InterviewVideoService.getInstance().clientUser(arguments.getVideoOrderNo(), (code, message, videoUsersBean) -> {
            dismissLoadingDialog();
            if (code == 0 && videoUsersBean != null) {
                new InterviewPersonsDialog()
                        .setData(videoUsersBean.getRoomUsers())
                        .setOkListener((dialog, which) -> {
                            InterviewPersonsDialog interviewPersonsDialog = (InterviewPersonsDialog) dialog;
                            VideoJoinUserBean.User[] users = interviewPersonsDialog.getSelected();
                            // Only the first selected user is compared, and an empty selection
                            // does nothing.
                            if (users.length == 0) {
                                return;
                            }
                            // The frame is taken when OK is pressed. Without a main video frame, a
                            // toast explains that the applicant is not in the room and the
                            // comparison stops.
                            String mainBase64Image = getMainBase64Image();
                            if (ToastUtil.emptyToast(mainBase64Image, "当前画面的申请人不在房间内，无法比对")) {
                                return;
                            }
                            faceAuth(users[0], mainBase64Image);
                        }).show(getActivity());
            } else {
                ToastUtil.showMsg(message);
            }

        });
    }

    /**
     * Encodes the main video frame as Base64. The bitmap is recycled in finally once encoded, and
     * null is returned when there is no frame, the fragment is detached, or encoding throws.
     */
    private String getMainBase64Image() {
        Bitmap bitmap = null;
        try {
            bitmap = interviewVideoGroup.getMainVideoBitmap();
            if (bitmap == null || getContext() == null) {
                return null;
            }
            String base64 = BitmapUtils.getBase64(bitmap, true);
            return base64;
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return null;
    }


    /**
     * The shown name adds the sub name in parentheses when present, for example A(B). The
     * in-progress tip is shown during the request and hidden on reply. A failed request is
     * reported as a failed comparison.
     */
    public void faceAuth(VideoJoinUserBean.User user, String imageBase64) {
        String videoUserId = user.getVideoUserId();
        String name = user.getVideoUserName() + (TextUtils.isEmpty(user.getSubVideoUserName()) ? "" : ("(" + user.getSubVideoUserName() + ")"));
        tvTips.setText(String.format("%s人脸结果比对中", name));
        tvTips.setVisibility(View.VISIBLE);
        InterviewVideoService.getInstance().userFaceAuth(arguments.getVideoOrderNo(), videoUserId, imageBase64,
                (code, message, data) -> {
                    tvTips.setVisibility(View.GONE);
                    if (code == 0 && data != null) {
                        ToastUtil.showMsg(data.getAuthResult());
                        showFaceResult(String.format("%s人脸结果比对%s", name, data.isAuthSuccess() ? "通过" : "失败"));
                    } else {
                        ToastUtil.showMsg(message);
                        showFaceResult(String.format("%s人脸结果比对失败", name));
                    }
                });
    }

    /**
     * Waits 800 ms before showing the result, so it does not overlap the toast shown just before,
     * then hides it 3000 ms later.
     */
    private void showFaceResult(String tip) {
        tvTips.postDelayed(() -> {
            tvTips.setText(tip);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.postDelayed(() -> {
                tvTips.setVisibility(View.GONE);
            }, 3000);
        }, 800);


    }

    /**
     * Read by code that decides whether this session should be torn down. It is true only after
     * exit().
     */
    public boolean shouldDestroy() {
        return this.shouldDestroy;
    }

    /**
     * The binder is stored even when the window is hidden. When the window is shown, the user the
     * video group moves into float mode is bound to the window, provided both exist.
     */
    public void onFloatShowChanged(MiniInterviewV2Service.Binder binder, boolean show) {
        this.binder = binder;
        isFloatMode = show;
        if (isFloatMode) {
            InterviewVideoUserInfoV2 user = interviewVideoGroup.setUserFloatMode(true);
            if (binder != null && user != null) {
                binder.bindUser(user);
            }
        } else {
            interviewVideoGroup.setUserFloatMode(false);
        }
    }


    /**
     * Prefixes every debug message from this screen with one tag.
     */
    private String getLogMessage(String message) {
        return "[InterviewActivity] " + message;
    }
}
