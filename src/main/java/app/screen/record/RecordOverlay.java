/*
 * The constructor adds the label at once when it can; if the overlay permission is missing or
 * adding the window fails, timeView stays null and every method still works, only without drawing.
 * updateTime keeps the latest elapsed text, and mark copies it with the tap time into infoArray.
 * release removes the window but leaves infoArray for the caller to read.
 */
package app.screen.record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 录屏时悬浮在屏幕上的计时标签（需要悬浮窗权限，没有时只记录不显示）。
 * 点击标签记下一个取证时间点，录屏结束时随结果一起上报（infoArray）。
 */
public class RecordOverlay {

    /** 录制过程中点击标签记下的时间点：time（毫秒）、timeText、elapsed（录制时长文本） */
    public final List<Map<String, Object>> infoArray = new ArrayList<>();

    private final Context context;
    private final WindowManager windowManager;
    private TextView timeView;
    /**
     * Shown and recorded as is if a mark happens before the first updateTime.
     */
    private String elapsed = "00:00:00";

    public RecordOverlay(Context context) {
        // The application context is kept so the overlay does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        show();
    }

    /**
     * 更新显示的录制时长（界面线程）
     */
    public void updateTime(String time) {
        elapsed = time;
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * 移除悬浮标签
     */
    public void release() {
        if (timeView != null && windowManager != null) {
            try {
                windowManager.removeView(timeView);
            } catch (RuntimeException ignore) {
                // 已被移除
            }
        }
        timeView = null;
    }

    private void show() {
        // The overlay permission check only exists from API 23; below that the window is added
        // directly and a failure is caught further down.
        if (windowManager == null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))) {
            return;
        }
        TextView view = new TextView(context);
        int padding = dp(8);
        // The sides get twice the vertical padding: 16 dp left and right, 8 dp top and bottom.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCCE53935);
        bg.setCornerRadius(dp(16));
        view.setBackground(bg);
        view.setText(elapsed);
        view.setOnClickListener(v -> mark());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // Pinned to the top right corner, 80 dp down.
        params.y = dp(80);
        try {
            windowManager.addView(view, params);
            timeView = view;
        } catch (RuntimeException e) {
            timeView = null;
        }
    }

    private void mark() {
        long now = System.currentTimeMillis();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("time", now);
        info.put("timeText", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date(now)));
        info.put("elapsed", elapsed);
        infoArray.add(info);
        if (timeView != null) {
            // E.g. the third mark at 00:01:05 shows "00:01:05 · 3"; the next updateTime replaces
            // it with the plain time.
            timeView.setText(elapsed + " · " + infoArray.size());
        }
    }

    private int dp(int value) {
        // The cast truncates, e.g. 8 dp at density 1.3 gives 10.4 and so 10 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
