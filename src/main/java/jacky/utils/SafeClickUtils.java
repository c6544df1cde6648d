/*
 * Click listener base that ignores clicks arriving within an interval of the last accepted click,
 * 500 ms by default, and passes accepted clicks to onSafeClick. setSafeOnClickListener only
 * installs such a listener on a view.
 */
package jacky.utils;

import android.view.View;

/**
 * 点击安全工具类
 * 提供防重复点击和防抖动功能，避免快速连续点击导致的问题
 */
public class SafeClickUtils {

    // 默认防抖时间间隔（毫秒）
    private static final long DEFAULT_MIN_CLICK_INTERVAL = 500;

    /**
     * 安全的点击监听器
     * 在点击事件中添加防抖动和防重复点击逻辑
     */
    public abstract static class SafeClickListener implements View.OnClickListener {

        // 上次点击时间
        private long lastClickTime = 0;
        // 防抖时间间隔
        private final long minInterval;

        /**
         * 构造函数，使用默认的时间间隔
         */
        public SafeClickListener() {
            this.minInterval = DEFAULT_MIN_CLICK_INTERVAL;
        }

        /**
         * 构造函数，自定义时间间隔
         * @param minInterval 防抖时间间隔（毫秒）
         */
        public SafeClickListener(long minInterval) {
            this.minInterval = minInterval;
        }

        @Override
        public final void onClick(View v) {
            // Each listener instance keeps its own last time, so one listener shared by several
            // views throttles them together.
            long nowTime = System.currentTimeMillis();

            // 防抖动逻辑，防止快速重复点击
            if (nowTime - lastClickTime < minInterval) {
                // The first click always passes because lastClickTime starts at 0.
                return;
            }
            // Only accepted clicks move the reference time. With 500 ms, clicks at 1000, 1300 and
            // 1600 ms run, skip and run, since 1600 is 600 ms after 1000.
            lastClickTime = nowTime;

            // 执行实际处理逻辑（由子类实现）
            onSafeClick(v);
        }

        /**
         * 实际的点击处理方法，由子类实现
         * @param view 被点击的视图
         */
        public abstract void onSafeClick(View view);
    }

    /**
     * 设置防抖动的点击监听
     * @param view 需要绑定点击事件的视图
     * @param listener 点击回调
     */
    public static void setSafeOnClickListener(View view, SafeClickListener listener) {
        view.setOnClickListener(listener);
    }
}
