/*
 * Shows one floating overlay window holding an InterviewVideoV2View above other apps, lets the
 * user drag it around the screen, and brings the interview activity back to the front when it is
 * tapped. The overlay is added once, from either onCreate or onStartCommand, and is removed in
 * onDestroy. Clients reach the service through Binder, whose calls go to bindUser and the update
 * methods. Each update method acts only when the given user id matches the user bound to the view,
 * and then refreshes that user's video, audio status or location.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.video.TRTCHolder;

public class MiniInterviewV2Service extends Service {

    private WindowManager windowManager;

    private InterviewVideoV2View mPictureView;
    private InterviewVideoUserInfoV2 currentUserInfo;
    /**
     * Guards tryToShow so the overlay is added at most once per service instance; it is set before
     * the WindowManager check, so a null manager is not retried later.
     */
    private boolean isShow;


    /**
     * Returned from onBind; it keeps a reference to the service and passes each call straight to
     * the service method of the same name.
     */
    public static class Binder extends android.os.Binder {
        private final MiniInterviewV2Service service;

        public Binder(MiniInterviewV2Service service) {
            this.service = service;
        }

        public void bindUser(InterviewVideoUserInfoV2 userInfo) {
            service.bindUser(userInfo);
        }

        public void updateUserVideo(String userId) {
            service.updateUserVideo(userId);
        }

        public void updateUserAudio(String userId) {
            service.updateUserAudio(userId);
        }

        public void updateLocation(String userId) {
            service.updateLocation(userId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both onCreate and onStartCommand try to show the overlay, so it appears whether the
        // service is bound or started; the isShow flag makes the second call do nothing.
        tryToShow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tryToShow();
        return super.onStartCommand(intent, flags, startId);
    }

    private void tryToShow() {
        if (isShow) {
            return;
        }
        isShow = true;
        // 获取WindowManager
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = generationLayoutParams();
        InterviewVideoV2View floatView = createFloatView(layoutParams);
        windowManager.addView(floatView, layoutParams);
        mPictureView = floatView;
        // Stored only after addView succeeds; the drag handler and onDestroy both use this field,
        // not a fresh system lookup.
        this.windowManager = windowManager;
    }

    private WindowManager.LayoutParams generationLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置LayoutParams相关参数
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);

        layoutParams.format = PixelFormat.RGBA_8888; // 设置图片格式

        // 设置Window flag
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the small window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置悬浮窗口长宽数据

        if (App.isPad()) {
            layoutParams.width = (int) (point.y * 0.3f);
            layoutParams.height = (int) (point.y * 0.4f);
        } else {
            layoutParams.width = (int) (point.x * 0.4f);
            layoutParams.height = (int) (point.x * 0.6f);
        }

        // 以屏幕左上角为原点，设置x、y初始值
        layoutParams.x = point.x - layoutParams.width - 10;
        layoutParams.y = 0;
        return layoutParams;
    }

    private InterviewVideoV2View createFloatView(WindowManager.LayoutParams layoutParams) {
        InterviewVideoV2View floatView = new InterviewVideoV2View(this);
        floatView.setMode(3);
        // Drags the window using raw screen coordinates. Down and move return false, so the view
        // still receives the gesture for its click handling. Up returns true, which consumes the
        // event and suppresses the click, only when the finger moved far enough to count as a
        // drag.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private int x;
            private int y;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = x = (int) event.getRawX();
                        startY = y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        // Deltas are taken from the previous event, not from the start point. The
                        // layoutParams object passed to addView is changed in place and then
                        // pushed with updateViewLayout.
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        x = nowX;
                        y = nowY;
                        layoutParams.x = layoutParams.x + movedX;
                        layoutParams.y = layoutParams.y + movedY;
                        // 更新悬浮窗控件布局
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        return isNotClick();
                    default:
                        break;
                }
                return false;
            }

            private boolean isNotClick() {
                // A release within 30 px of the press on both axes counts as a click; for example,
                // from (100,200) to (120,240), the y difference of 40 exceeds 30, so the click is
                // suppressed.
                return Math.abs(startX - x) > 30
                        || Math.abs(startY - y) > 30;
            }
        });
        // Does nothing when no interview activity is held; otherwise it asks the system to move
        // that activity's task to the front, then repeats the request 500 ms later on the main
        // thread.
        floatView.setOnClickListener(v -> {
            Activity activity = TRTCHolder.getActivity();
            if (activity != null) {
                // 将界面移到前台
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }, 500);
            }
        });
        return floatView;
    }

    /**
     * Stops the local preview when the stored user is the local user, otherwise stops that remote
     * user's view, and then clears the stored user.
     */
    private void releaseCurrentPicture() {
        if (currentUserInfo != null && TRTCHolder.get() != null) {
            if (currentUserInfo.isSelf()) {
                TRTCHolder.get().stopLocalPreview();
            } else {
                TRTCHolder.get().stopRemoteView(currentUserInfo.getUserId(), true);
            }
        }
        currentUserInfo = null;
    }

    /**
     * A non-null user is bound to the view and rendered right away through updateUserVideo; null
     * releases the current picture instead. Without an overlay view, nothing happens.
     */
    public void bindUser(InterviewVideoUserInfoV2 userInfo) {
        if (mPictureView != null) {
            if (userInfo != null) {
                mPictureView.bindUser(userInfo);
                updateUserVideo(userInfo.getUserId());
            } else {
                releaseCurrentPicture();
            }
        }
    }

    public void updateUserVideo(String userId) {
        if (mPictureView != null) {
            InterviewVideoUserInfoV2 userInfo = mPictureView.getUserInfo();
            // TextUtils.equals treats two null ids as equal, so a null id matches a bound user
            // whose id is also null.
            if (userInfo != null && TextUtils.equals(userId, userInfo.getUserId())) {
                mPictureView.updateVideo();
                // Rendering needs the shared TRTC instance; without it, only the view's own video
                // state is refreshed.
                if (TRTCHolder.get() != null) {
                    userInfo.setPlayingView(mPictureView);
                    InterviewVideoRender.render(TRTCHolder.get(), userInfo);
                }
            }
        }
    }

    public void updateUserAudio(String userId) {
        if (mPictureView != null) {
            InterviewVideoUserInfoV2 userInfo = mPictureView.getUserInfo();
            if (userInfo != null && TextUtils.equals(userId, userInfo.getUserId())) {
                mPictureView.updateAudioStatus();
            }
        }
    }

    public void updateLocation(String userId) {
        if (mPictureView != null) {
            InterviewVideoUserInfoV2 userInfo = mPictureView.getUserInfo();
            if (userInfo != null && TextUtils.equals(userId, userInfo.getUserId())) {
                mPictureView.updateLocation();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay only if tryToShow actually added it, since both fields are set only
        // after a successful addView.
        if (windowManager != null && mPictureView != null) {
            windowManager.removeView(mPictureView);
        }
    }
}
