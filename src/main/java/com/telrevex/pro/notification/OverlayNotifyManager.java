/*
 * Shows incoming call-style alerts as overlay popups and plays their ringtones. One lazily created
 * instance holds the context it was first given, two RingPresenters and a map from increasing
 * integer ids to visible popup controllers. showPopupMessage(AppNotifyDTO) drops a popup already
 * superseded by a later cancel message, builds a controller on the main thread and removes it when
 * either of its click handlers runs. closeMsgViewByVideoOrderNo records cancel messages and closes
 * matching popups. A second showPopupMessage reuses one inflated window view with a 30-second auto
 * close, and cancelAll tears down both kinds.
 */
package com.telrevex.pro.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.telrevex.pro.ui.interview.video.ui.RingPresenter;
import com.zenvatro.log.Logger;

import jacky.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OverlayNotifyManager {

    /**
     * volatile, paired with the double-checked lock in getInstance, so other threads see a fully
     * built instance.
     */
    private static volatile OverlayNotifyManager INSTANCE;

    public static final String SYSTEM_VIDEO_INVITATION = "SYSTEM_VIDEO_INVITATION";
    public static final String SYSTEM_VIDEO_INVITATION_CANCEL = "SYSTEM_VIDEO_INVITATION_CANCEL";
    public static final String SYSTEM_ORDER_VIDEO_TOAMINE = "SYSTEM_ORDER_VIDEO_TOAMINE";
    public static final String video = "video";
    public static final String video_cancel = "video_cancel";

    /**
     * View work in showPopupMessage and cancelAll is posted here, so it runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Popups currently shown through showPopupMessage(AppNotifyDTO), keyed by ids. Entries leave
     * through dismissPopup, closeMsgViewByVideoOrderNo or cancelAll.
     */
    private final Map<Integer, OverlayNotifyViewController> controllerMap = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final RingPresenter ringPresenter;
    /**
     * Played only for review messages. stopRingtone and cancelAll stop only ringPresenter.
     */
    private final RingPresenter videoReviewRingPresenter;
    private final Context mContext;
    /**
     * The single reusable title and message overlay. It is null whenever it is not attached to the
     * window manager.
     */
    private View connectView;
    /**
     * Every cancel message passed to closeMsgViewByVideoOrderNo is added here and never removed.
     * Later popups for the same order are checked against it.
     */
    private List<AppNotifyDTO> cancelMsgList = new ArrayList<>();

    /**
     * The pending auto-close for connectView. It is cleared before a new one is scheduled, so at
     * most one close is queued.
     */
    private Runnable dismissDelayRunnable;

    /**
     * The context passed on the first call is kept for the instance's lifetime. Later calls ignore
     * their argument.
     */
    public static OverlayNotifyManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OverlayNotifyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OverlayNotifyManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private OverlayNotifyManager(Context context) {
        ringPresenter = new RingPresenter(context, R.raw.interview_notice);
        videoReviewRingPresenter = new RingPresenter(context, R.raw.video_review_notification, true);
        mContext = context;
    }

    /**
     * 连线消息弹窗
     */
    public void showPopupMessage(AppNotifyDTO dto) {
        // 已有更晚的同videoOrderNo取消消息时不再弹出
        for (int i = 0; i < cancelMsgList.size(); i++) {
            AppNotifyDTO item = cancelMsgList.get(i);
            if (AppUtils.equalsString(item.getVideoOrderNo(), dto.getVideoOrderNo())) {
                if (AppUtils.equalsString(item.getTopicCode(), OverlayNotifyManager.video) || AppUtils.equalsString(item.getTopicCode(), OverlayNotifyManager.SYSTEM_VIDEO_INVITATION)) {
                    // Only a cancel created strictly later suppresses the popup: a cancel at
                    // 10:00:05 drops an invite from 10:00:00, but equal times still show it.
                    // closeMsgViewByVideoOrderNo uses >=, so equal times do close a popup that is
                    // already showing.
                    if (item.getCreatedTime().compareTo(dto.getCreatedTime()) > 0) {
                        Logger.d("JPushReceiver2 message:","dto.getCreatedTime()==" + dto.getCreatedTime());
                        Logger.d("JPushReceiver2 message:","item.getCreatedTime()==" + item.getCreatedTime());
                        return;
                    }
                }
            }
        }
        // 审核消息
        if (AppUtils.equalsString(dto.getTopicCode(), SYSTEM_ORDER_VIDEO_TOAMINE)) {
            // The review sound plays on the caller's thread before the popup is attempted. It
            // sounds even if show later fails.
            videoReviewRingPresenter.play();
        }
        mainHandler.post(() -> {
            OverlayNotifyViewController controller = new OverlayNotifyViewController(mContext);
            // Gives each popup a distinct controllerMap key, starting at 0.
            int id = ids.getAndIncrement();
            Runnable delay = () -> dismissPopup(controller, id);
            // When show returns false, the controller is not stored and no ringtone plays.
            if (!controller.show(
                    dto,
                    v -> {
                        // The first handler routes the DTO through NotifyRouterClient and then
                        // dismisses the popup; the second handler only dismisses. Both drop any
                        // queued delay before dismissing.
                        NotifyRouterClient.getInstance().route(mContext, dto);
                        mainHandler.removeCallbacks(delay);
                        dismissPopup(controller, id);
                    },
                    v -> {
                        mainHandler.removeCallbacks(delay);
                        dismissPopup(controller, id);
                    })
            ) {
                Logger.d("JPushReceiver2 message: 视频连线 not show", id);
                return;
            }
            controllerMap.put(id, controller);
            // Rings only for popups that are not expired and ask for a ring. playRingtone skips
            // starting when already playing, so several popups share one ringtone.
            if (!dto.isExpireTime() && dto.isRing()) {
                playRingtone();
            }
        });
    }

    /**
     * All popups share ringPresenter, so stopping it here silences every popup, not just this one.
     */
    private void dismissPopup(OverlayNotifyViewController controller, int id) {
        stopRingtone();
        controller.hide();
        controllerMap.remove(id);
    }

    /**
     * 视频连线悬浮窗提示，30秒后自动关闭
     */
    public void showPopupMessage(
            String title,
            String message,
            boolean ring,
            Runnable launcherRunnable
    ) {
        mainHandler.post(() -> {
            // Cancels the previous auto-close, so a new message restarts the 30-second timer
            // instead of closing early.
            if (dismissDelayRunnable != null) {
                mainHandler.removeCallbacks(dismissDelayRunnable);
                dismissDelayRunnable = null;
            }
            // Without overlay permission nothing is shown and launcherRunnable is not called.
            if (AppUtils.canDrawOverlays(mContext)) {
                WindowManager windowManager = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) return;
                // The view is inflated and added only once. Later calls just replace its texts, so
                // at most one such overlay exists.
                if (connectView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    connectView = inflater.inflate(R.layout.layout_notify_interview, null);
                    windowManager.addView(connectView, buildWindowParams());
                }
                TextView titleTxtView = connectView.findViewById(R.id.titleTextView);
                TextView messageTxtView = connectView.findViewById(R.id.messageTitleView);
                titleTxtView.setText(title);
                messageTxtView.setText(message);
                // Closing removes the view and nulls connectView, so the next call inflates a
                // fresh view.
                dismissDelayRunnable = () -> {
                    stopRingtone();
                    windowManager.removeView(connectView);
                    connectView = null;
                };
                if (ring) {
                    playRingtone();
                }
                // 30 * 1000L = 30000 ms.
                mainHandler.postDelayed(dismissDelayRunnable, 30 * 1000L);
                // A tap stops the ring and runs launcherRunnable, ignoring its exceptions. It then
                // posts the close right away instead of waiting for the timer.
                connectView.setOnClickListener(v -> {
                    stopRingtone();
                    if (launcherRunnable != null) {
                        try {
                            launcherRunnable.run();
                        } catch (Exception ignore) {
                        }
                    }
                    mainHandler.removeCallbacks(dismissDelayRunnable);
                    mainHandler.post(dismissDelayRunnable);
                });
            }
        });
    }

    public void cancelAll() {
        // The ringtone stops at once on the caller's thread, while popups and the window view are
        // cleared later on the main thread.
        stopRingtone();
        mainHandler.post(() -> {
            if (dismissDelayRunnable != null) {
                mainHandler.removeCallbacks(dismissDelayRunnable);
                dismissDelayRunnable = null;
            }
            for (OverlayNotifyViewController controller : controllerMap.values()) {
                // Controllers are hidden inside the loop, and the map is cleared only after it, so
                // the map is never changed while being iterated.
                controller.hide(false);
            }
            controllerMap.clear();
            WindowManager windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) return;
            if (connectView != null) {
                windowManager.removeView(connectView);
                connectView = null;
            }
        });
    }


    /**
     * 根据videoOrderNo主动关闭弹窗
     */
    public void closeMsgViewByVideoOrderNo(AppNotifyDTO notifyDTO) {
        // Stored first, so a popup for this order that arrives later with an earlier creation time
        // is suppressed in showPopupMessage. This method runs on the caller's thread and touches
        // controllerMap and views directly.
        cancelMsgList.add(notifyDTO);
        // Iterator removal lets entries leave controllerMap during the loop.
        Iterator<Map.Entry<Integer, OverlayNotifyViewController>> iterator = controllerMap.entrySet()
                .iterator();
        boolean isHasOtherRing = false;
        while (iterator.hasNext()) {
            Map.Entry<Integer, OverlayNotifyViewController> entryItem = iterator.next();
            int key = entryItem.getKey();
            OverlayNotifyViewController value = entryItem.getValue();
            // Only popups with the same videoOrderNo and topic video or SYSTEM_VIDEO_INVITATION
            // can close. Unexpired ringing popups for other orders keep the ringtone on.
            if (AppUtils.equalsString(value.getNotifyDTO().getVideoOrderNo(), notifyDTO.getVideoOrderNo())) {
                if (AppUtils.equalsString(value.getNotifyDTO().getTopicCode(), OverlayNotifyManager.video) ||
                        AppUtils.equalsString(value.getNotifyDTO().getTopicCode(), OverlayNotifyManager.SYSTEM_VIDEO_INVITATION)) {
                    // 取消消息不早于弹窗消息时关闭弹窗
                    if (notifyDTO.getCreatedTime().compareTo(value.getNotifyDTO().getCreatedTime()) >= 0) {
                        value.hide();
                        iterator.remove();
                        Logger.d("JPushReceiver2 message:","value.getNotifyDTO().getCreatedTime()==" + value.getNotifyDTO().getCreatedTime());
                        Logger.d("JPushReceiver2 message:","notifyDTO.getCreatedTime()==" + notifyDTO.getCreatedTime());
                    }

                    Logger.d("JPushReceiver2 message:","controllerMap.remove(key)==" + key);
                }
            } else if (!value.getNotifyDTO().isExpireTime() && value.getNotifyDTO().isRing()) {
                isHasOtherRing = true;
            }
        }
        Logger.d("JPushReceiver2 message:","isHasOtherRing==" + isHasOtherRing);
        // ringPresenter stops only when no other order's popup still rings. For example, closing
        // order A while order B's invite rings keeps the sound playing.
        if (!isHasOtherRing) {
            Logger.d("JPushReceiver2 message:","ringPresenter.stop()==" + notifyDTO.getTopicCode());
            ringPresenter.stop();
        }
    }

    private void playRingtone() {
        if (!ringPresenter.isPlaying()) {
            ringPresenter.play();
        }
    }

    private void stopRingtone() {
        ringPresenter.stop();
    }

    /**
     * The window is not focusable, so key input stays with the app beneath, and it is shown over
     * the lock screen. On pads it sits at the bottom-end with fixed offsets and width; on phones
     * it spans the top edge.
     */
    private WindowManager.LayoutParams buildWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = windowType();
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (App.isPad()) {
            params.x = 16;
            params.y = 28;
            params.width = 710;
            params.gravity = Gravity.BOTTOM | Gravity.END;
        } else {
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required for app overlays from Android O onward. Older versions
     * use TYPE_PHONE.
     */
    private int windowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
