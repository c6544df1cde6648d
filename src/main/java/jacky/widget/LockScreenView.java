/*
 * A FrameLayout that, once inflated, places a black overlay view and a vertical brightness SeekBar
 * over its XML children. Moving the bar sets the host Activity window's brightness and changes the
 * overlay's darkness with it. A lock flag, flipped by toggleLock, makes the view swallow all
 * touches and ignore brightness changes. The context must be an Activity, because
 * setScreenBrightness casts it to reach the window. The overlay and bar are created only in
 * onFinishInflate, so they exist only when the view is inflated from XML.
 */
package jacky.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.IntRange;

import app.support.util.DensityUtils;

public class LockScreenView extends FrameLayout {


    /**
     * Full-size black layer whose alpha follows the brightness value; null until onFinishInflate.
     */
    public View overlay;
    public SeekBar brightnessBar;
    /**
     * When true, dispatchTouchEvent consumes every touch and setScreenBrightness returns without
     * changing anything.
     */
    public boolean locked;


    public LockScreenView(Context context) {
        super(context);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Entry point for the SeekBar listener. It forwards to the private setter, so the lock check
     * still applies.
     */
    public static void updateBrightness(LockScreenView lockScreenView, int progress) {
        lockScreenView.setScreenBrightness(progress);

    }

    /**
     * Seeds the bar from the system brightness setting, whose 0–255 scale matches the bar's max of
     * 255. The bar is hidden at first and made visible one second later by a posted callback.
     */
    private void initBrightnessBar(Context context) {
        int initBrightness = getActivityBrightness();
        String msg = "current bright : " + initBrightness;
        brightnessBar = new SeekBar(context);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(initBrightness);


        brightnessBar.setAlpha(0f);
        brightnessBar.postDelayed(() -> revealBrightnessBar(), 1000);

        // Fires for programmatic setProgress calls as well as drags, so the tap restore below also
        // restores the brightness.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBrightness(LockScreenView.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // A short tap restores the progress from before the touch
        brightnessBar.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state for the anonymous listener: when ACTION_DOWN happened and the
            // progress before the touch.
            long downTime = 0L;
            int savedProgress;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        savedProgress = brightnessBar.getProgress();
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up within 200 ms of the down counts as a tap. The saved progress is
                        // put back, and consuming the up keeps the SeekBar from handling it.
                        // Longer gestures return false and reach the SeekBar normally.
                        if (System.currentTimeMillis() - downTime < 200) {
                            brightnessBar.setProgress(savedProgress);
                            return true;
                        }

                }
                return false;
            }
        });
        // The bar is a full-width strip 30dp tall, centered in the frame, then rotated -90° so it
        // runs vertically.
        int controlHeight = DensityUtils.dp2px(context, 30);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, controlHeight);
        layoutParams.gravity = Gravity.CENTER;
        addView(brightnessBar, layoutParams);

        // The half-width is an integer division before it becomes a float. For example, a
        // 1080px-wide screen and 30dp = 90px at density 3 give translationX 540 - 90 = 450. The 1
        // ms duration makes the move effectively immediate.
        float start = getResources().getDisplayMetrics().widthPixels / 2;
        brightnessBar.animate()
                .rotation(-90)
                .translationX(start - controlHeight)
                .setDuration(1l);

    }


    /**
     * Maps 0–255 onto the window's 0–1 brightness, raising 0 to 1 so the window never gets zero;
     * 128 gives 128/255 ≈ 0.502. -1 releases the override. The overlay alpha is 255 minus the
     * input, so 200 gives alpha 55 and lower brightness darkens the overlay more.
     */
    private void setScreenBrightness(@IntRange(from = 0, to = 255) final int scalePercentage) {
        if (locked) return;
        Window mWindow = ((Activity) getContext()).getWindow();

        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        if (scalePercentage == -1) {
            mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            int toScale = scalePercentage <= 0 ? 1 : scalePercentage;
            mParams.screenBrightness = toScale / 255f;
        }
        mWindow.setAttributes(mParams);
        overlay.setBackgroundColor(Color.argb(255 - scalePercentage, 0, 0, 0));

    }


    private void revealBrightnessBar() {
        brightnessBar.setAlpha(1f);
    }

    /**
     * Reads the system-wide brightness setting, not the window's own value, and returns -1 if the
     * setting is absent.
     */
    private int getActivityBrightness() {
        int current = -1;
        //获取当前亮度的位置
        try {
            current = Settings.System.getInt(getContext().getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return current;
    }


    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While locked, touches are consumed here and never delivered to this view or its
        // children, the brightness bar included.
        if (locked)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flips the lock and announces the new state with a short toast.
     */
    public void toggleLock() {
        locked = !locked;
        if (locked) {
            Toast.makeText(getContext(), "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after the XML children are added, so the overlay and then the bar are appended above
     * them in drawing order.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        overlay = new View(context);
        addView(overlay);
        initBrightnessBar(context);

    }
}
